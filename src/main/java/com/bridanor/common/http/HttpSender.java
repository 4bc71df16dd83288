/*
 * Posts raw byte records to a server and reports whether it answered with errNo 0. All posts share
 * one lazily built static DefaultHttpClient: getHttpClient creates it on first use with 15-second
 * connect and read timeouts, a user agent built from package name and version, and a retry
 * handler. releaseHttpClient shuts its connection manager down and clears the field, so the next
 * send builds a fresh client. sendCrashRecord and sendSyncRecord differ only in the endpoint they
 * pass to sendRecord.
 */
package com.bridanor.common.http;

import com.bridanor.common.collector.PackageCollector;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpSender {
    /**
     * Shared by every send until releaseHttpClient clears it.
     */
    private static DefaultHttpClient mHttpClient;
    private static String mUserAgent;
    public static String LOG_TAG = "HttpSender";

    protected static DefaultHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            final HttpParams params = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpProtocolParams.setUserAgent(params, getUserAgent());
            // 请求重试
            mHttpClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
                @Override
                public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                    // executionCount starts at 1, so retries follow the first and second failures,
                    // giving at most three attempts per request.
                    if (executionCount <= 2) {
                        return true;
                    }
                    return false;
                }
            });
        }
        return mHttpClient;
    }

    private static String getUserAgent() {
        if (mUserAgent == null) {
            // Built once from PackageCollector and cached for the life of the class.
            mUserAgent = "gatSDK/1.0.3 (" + PackageCollector.getPkgName() + " " + PackageCollector.getVN() + ")";
        }
        return mUserAgent;
    }

    public static void releaseHttpClient() {
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    public static boolean sendCrashRecord(byte[] b) {
        return sendRecord("http://gatsdk.ganji.com/booster/index.php?m=Sdk&a=postCrash", b);

    }

    public static boolean sendRecord(String url, byte[] b) {
        boolean flag = false;
        try {
            HttpPost httpPost = new HttpPost(url);
            // Asks the server to close the connection after each post instead of keeping it alive.
            httpPost.addHeader("Connection", "close");
            httpPost.addHeader("Content-Type", "application/octet-stream");
            // The header declares gzip, but the bytes are sent exactly as given; no compression
            // happens here.
            httpPost.addHeader("Content-Encoding", "gzip");
            HttpEntity httpEntity = new ByteArrayEntity(b);
            httpPost.setEntity(httpEntity);
            HttpResponse response = getHttpClient().execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                // The body is read fully into a string before the stream is closed and parsed.
                String body = StreamUtil.stream2String(instream);

                instream.close();

                JSONObject json = new JSONObject(body);
                // errNo must be a JSON integer; if it is missing or of another type, the cast or
                // get throws and the catch returns false.
                int resultNo = (Integer) json.get("errNo");
                GLogUtil.debug(LOG_TAG, "resultNo==" + resultNo);
                // Only 0 gives true; every other listed code and the default case all give false.
                switch (resultNo) {
                    case 0:
                        flag = true;
                        break;
                    case 1:
                        flag = false;
                        break;
                    case 2:
                        flag = false;
                        break;
                    case 3:
                        flag = false;
                        break;
                    case -1:
                        flag = false;
                        break;
                    default:
                        flag = false;
                        break;
                }
            } else {
                flag = false;
            }
        } catch (Exception e) {
            // Network, parse and cast failures all end up here and report false.
            flag = false;
        }
        return flag;
    }

    public static boolean sendSyncRecord(byte[] b) {
        return sendRecord("http://gatsdk.ganji.com/booster/index.php?m=Sdk&a=postSync", b);
    }

}
