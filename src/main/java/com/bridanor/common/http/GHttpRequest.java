/*
 * Wraps Apache HttpClient for GET and form-POST calls, each building a new client through
 * getHttpClient, which picks timeouts and a proxy from NetworkManager. Most methods return the
 * body on status 200 and an empty string otherwise. sendPost(HttpParam) also attaches the stored
 * JSESSIONID cookie, hands the client to GApplication after a LOGIN call, and turns failures into
 * BaseException codes. assembHead turns a map into headers, and appendUrl appends encoded
 * parameters to a URL.
 */
package com.bridanor.common.http;

import android.content.Context;

import com.bridanor.common.base.BaseException;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.NetworkManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GHttpRequest {
	/**
	 * Pool ceiling across all routes; getHttpClient also caps each route at 10 connections.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS = 30;  
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;  
    /**
     * Direct-connection limits in milliseconds: 10 s to connect and 30 s of socket inactivity.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;  
    private static final int SO_TIMEOUT = 30 * 1000; 
    
    /**
     * Longer limits, 20 s and 60 s, used when NetworkManager supplies a proxy host.
     */
    private static final int REQUEST_TIMEOUT_G = 20 * 1000;  
    private static final int SO_TIMEOUT_G = 60 * 1000; 
    private static final String TAG = "GHttpRequest";
	
	public     String httpGet(String url) throws ClientProtocolException, IOException, URISyntaxException
	{
		return  httpPost(url, null);
	}
	public     String httpGet(String url, List<Header> headlist, Context context) throws ClientProtocolException, IOException, URISyntaxException
	{
		 DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient(context);  
        
         HttpGet httpGet = new HttpGet();  
         
         
         // Only spaces are escaped, so "/a b" becomes "/a%20b". Any other illegal character makes
         // new URI throw URISyntaxException to the caller.
         httpGet.setURI(new URI(url.replaceAll(" ", "%20")));
         //添加http头信息  
         if (headlist != null) {
        	 Header header;
        	 for (Iterator iter = headlist.iterator(); iter.hasNext();) {
        		 header = (Header) iter.next();
        		 httpGet.addHeader(header);
        	 }
 		} 
         
         StringBuffer sb = new StringBuffer();  
         HttpResponse httpResponse = httpClient.execute(httpGet); 
         
         if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
        	 // The reader uses the platform default charset, not the UTF-8 that httpPost decodes
        	 // with.
        	 BufferedReader bufreader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent())); 
             String line = null;
           
             // readLine strips line terminators, so a multi-line body comes back joined on one
             // line. A non-200 status skips reading and returns an empty string.
             while ((line = bufreader.readLine()) != null) {
            	 sb.append(line);
             }
             bufreader.close();
         }  
         
         // Called only after the body has been copied into sb, so aborting loses nothing the
         // method returns.
         httpGet.abort();
         return sb.toString();
	}
	

	public     void httpGetOnly(String url,Context context) throws ClientProtocolException, IOException, URISyntaxException
	{
		
		
		 DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient(context);  
        
         HttpGet httpGet = new HttpGet(url);   
 		try
         {
        	 // The response is discarded unread. Any execution failure is printed and swallowed,
        	 // so despite the throws clause a caller never sees a network error from this call.
        	 httpClient.execute(httpGet); 
 		} catch(Exception e)
         {
 			e.printStackTrace();
         }
	}
	
	
	
	
	public     String httpPost(String url) throws ClientProtocolException, IOException, URISyntaxException
	{
		return httpPost(url, null, null);
	}
	public     String httpPost(String url, List<Header> headlist) throws ClientProtocolException, IOException, URISyntaxException
	{
		return httpPost(url, headlist, null);
	}
	@SuppressWarnings("deprecation")
	public     String httpPost(String url, List<Header> headlist, List<NameValuePair> pairlist) throws ClientProtocolException, IOException, URISyntaxException
	{
		// Takes its Context from GApplication rather than a parameter, so the proxy choice follows
		// the application context.
		DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient(GApplication.getContext());
		HttpPost httpPost = new HttpPost(new URI(url.replaceAll(" ", "%20")));
		if (headlist != null) {
			for (Header header : headlist) {
				httpPost.addHeader(header);
			}
		}
		if (pairlist != null) {
			// Without pairs no entity is set and the POST has no body. Pairs are encoded as UTF-8,
			// and the reply is decoded as UTF-8 as well.
			httpPost.setEntity(new UrlEncodedFormEntity(pairlist, HTTP.UTF_8));
		}
		String response = "";
		HttpResponse httpResponse = httpClient.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
		}
		httpPost.abort();
		return response;
	}
	 /**
	  * Entries in headers become request headers, not query parameters. A non-200 status returns
	  * "".
	  */
	 public static  String sendGet(String url, Map<String, String> headers,Context context)  
	            throws ClientProtocolException, IOException {  
		 	DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient(context);
	        // Unlike httpGet, the URL is used as given, so a space in it makes the HttpGet
	        // constructor throw IllegalArgumentException.
	        HttpGet httpGet = new HttpGet(url);  
	        String response = "";  
	        if (headers != null) {  
	         httpGet.setHeaders(assembHead(headers));  
	        }  
	        HttpResponse httpResponse = httpClient.execute(httpGet);  
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
	         response = EntityUtils.toString(httpResponse.getEntity());  
	        }  
	        httpGet.abort();  
	        return response;  
	}
	 
	 public static  String sendPost(HttpParam param, Context context) throws BaseException  
	            {  
	        String response = "";  
	        DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient(context);
	        List<NameValuePair> list = param.getParas();  
	    	GLogUtil.debug(TAG, param.getFinalUrl());
	        HttpPost httpPost = new HttpPost(param.getFinalUrl());
	        
	        // Builds the Cookie header from the stored session id plus any extra stored cookie
	        // string. For example, sessionid "abc" and cookie "k=v" give "JSESSIONID=abc;k=v".
	        // With no session id, no Cookie header is sent even if a cookie is stored.
	        Object obj = GStore.getInst().getObject("sessionid");
	        if(obj != null)
	        {
		        String scookie = "JSESSIONID" + "=" + obj.toString();
		        obj = GStore.getInst().getObject("cookie");
		        if(obj != null)
		        {
	            	scookie += (";" + obj.toString());
	            }
				httpPost.setHeader("Cookie", scookie);  
	        } 
	        try  
	        {  
	            // A null parameter list from HttpParam fails here and ends in the generic
	            // Exception branch with code -4.
	            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(list, HTTP.UTF_8);  
	            httpPost.setEntity(urlEncodedFormEntity);  
	            HttpResponse httpResponse = httpClient.execute(httpPost);  
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
	            {  
	                response = EntityUtils.toString(httpResponse.getEntity());  
		                // Each call builds its own client, so after a 200 reply to LOGIN this is
		                // the one instance that holds what the login exchange set.
		                if("LOGIN".equals(param.getFuncid()))//首次登陆获取全局sessionid
		                {
		                	GApplication.getInstance().initCookiesIfHaveNot(httpClient);
		                }
	            }
	            httpPost.abort();  
	            
	        } catch (ClientProtocolException e)  
	        {  
	        	// ClientProtocolException and SocketTimeoutException are both IOException
	        	// subclasses, so they must be caught before IOException. Each branch aborts the
	        	// request, shuts down the client's connection manager and rethrows as
	        	// BaseException with code -2, -3 or -4.
	        	GLogUtil.error(TAG, "网络连接失败, 请检查您的网络设置, 或稍候重试!");
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown();
	            throw new BaseException("-2", "网络连接失败, 请检查您的网络设置, 或稍候重试!");
	        }catch (SocketTimeoutException e) { 
	        	GLogUtil.error(TAG, "Send HttpRequest SocketTimeoutException"); 
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown();
	            throw new BaseException("-3", "网络连接超时, 请检查您的网络设置, 或稍候重试!");
	        }catch (IOException e)  
	        { 
	            e.printStackTrace();
	            GLogUtil.error(TAG, "Send HttpRequest IOException");
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown();
	            throw new BaseException("-4", "网络连接失败, 请检查您的网络设置, 或稍候重试!");
	        }catch (Exception e)
	        { 
	            e.printStackTrace();
	            GLogUtil.error(TAG, "Send HttpRequest IOException");
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown();
	            throw new BaseException("-4", "网络连接失败, 请检查您的网络设置, 或稍候重试!");
	        }
	        return response;  
	    }
	 
	 
	 /**
	  * Unlike the HttpParam overload, failures are only logged and an empty string is returned, so
	  * a caller cannot tell a network error from a non-200 or empty reply.
	  */
	 public  static  String sendPost(String url, Map<String, String> paramsMap,  
	            Map<String, String> headers, Context context) {  
		 	DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient(context);
	        HttpPost httpPost = new HttpPost(url);  
	        String response = "";  
	        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();  
	        if (paramsMap != null) {  
	         Set<String> keys = paramsMap.keySet();  
	         for (String key : keys) {  
	          paramsList.add(new BasicNameValuePair(key, paramsMap  
	            .get(key)));  
	         }  
	        }  
	        try {  
	         // No charset is passed, so values use the library's default form encoding rather than
	         // the UTF-8 used by the other POST methods here.
	         httpPost.setEntity(new UrlEncodedFormEntity(paramsList));  
	         if (headers != null) {  
	          httpPost.setHeaders(assembHead(headers));  
	         }  
	         HttpResponse httpResponse = httpClient.execute(httpPost);  
	         if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
	          response = EntityUtils.toString(httpResponse.getEntity());  
	         }  
	         httpPost.abort();  
	        }
	        catch (ClientProtocolException e) { 
	            GLogUtil.error(TAG, "Send HttpRequest ClientProtocolException");
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown();
	        }catch (SocketTimeoutException e) { 
	            GLogUtil.error(TAG, "Send HttpRequest SocketTimeoutException"); 
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown(); 
	        }catch (IOException e) { 
	            GLogUtil.error(TAG, "Send HttpRequest IOException");
	            httpPost.abort();  
	            httpClient.getConnectionManager().shutdown();
	        }
	        return response;  
	}
	 
	 
	 /**
	  * Fills one BasicHeader per map entry in the map's iteration order. An empty map gives an
	  * empty array, and a null map throws NullPointerException, so callers check for null first.
	  */
	 public static Header[] assembHead(Map<String, String> headers) {  
	        Header[] allHeader = new BasicHeader[headers.size()];  
	        int i = 0;  
	        for (String key : headers.keySet()) {  
	         allHeader[i] = new BasicHeader(key, headers.get(key));  
	         i++;  
	        }  
	        return allHeader;  
	}
	 
	 /**
	  * Builds a new DefaultHttpClient on every call, so this class shares no connection pool,
	  * cookies or settings between requests.
	  */
	 public static HttpClient getHttpClient(Context context)  
	 {
    	HttpHost httpHost;
		HttpClient client;
		
	    HttpParams httpParams = new BasicHttpParams(); 

	    
	    // Turn off stale checking.
	    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

	    // Waits at most 1000 ms for a pooled connection. With stale checking off, pooled
	    // connections are not probed before reuse.
	    ConnManagerParams.setTimeout(httpParams, 1000L);  
	    httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(10));  
	    httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, DEFAULT_MAX_CONNECTIONS);  
	    
	    httpParams.setParameter(HttpProtocolParams.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);  
	    httpParams.setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, HTTP.UTF_8);  
	    // Redirects are not followed, so a 3xx reply reaches callers as a non-200 status and they
	    // return an empty string.
	    httpParams.setParameter("http.protocol.handle-redirects", false); 
	    httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Android client");
	    httpParams.setParameter(CoreConnectionPNames.TCP_NODELAY, true);  
	    httpParams.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, DEFAULT_SOCKET_BUFFER_SIZE);  
	    client = new DefaultHttpClient(httpParams);

	    // A non-null host from NetworkManager becomes the default proxy and switches to the longer
	    // 20 s and 60 s timeouts. Otherwise the direct 10 s and 30 s limits apply.
	    httpHost = NetworkManager.getHttpHost(context);
	    if (httpHost != null)
	    {  	
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT_G);  
		    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT_G); 
	    	HttpHost proxy;
	    	proxy = (HttpHost) client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
	    	if(proxy != null)
	    	{
	    		client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	    	}
	    	client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost); 
	    	
	    }
	    else
	    {
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);  
		    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); 
	    }
	    return client;
	
	}
	   /**
     * Build the url with parameters.
     */
    protected static String appendUrl(String origin, List params) {
        // A null origin is rejected. A null params list, or one whose encoded form is empty,
        // returns origin unchanged.
        if (origin == null) {
            throw new NullPointerException("origin is not allowed null");
        }

        StringBuilder result = new StringBuilder(origin);
        if (null != params) {
            String param = URLEncodedUtils.format(params, HTTP.UTF_8);

            if (param != null&&param.length()>0) {

                if(origin.contains("?")){
                    result.append("&");
                }else{
                    result.append("?");
                }
                
                result.append(param);
            }
        }
        return result.toString();
    }
}
