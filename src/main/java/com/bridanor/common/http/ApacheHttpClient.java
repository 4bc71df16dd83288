/*
 * Sends single GET or form POST requests, each through a new Apache HttpClient created for that
 * call. It always returns a String instead of throwing: the response body on status 200, otherwise
 * a Chinese failure message carrying the status code or the exception message.
 */
package com.bridanor.common.http;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ApacheHttpClient {

	public String httpGet(String urlString){
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(urlString);
		String response;
		try{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success, so a 204 or a 301 also produces the failure
			// text, ending in that code.
			if (HttpStatus.SC_OK == responseCode) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else{
				response = "连接失败，返回码："+responseCode;
			}
			
       } catch (Exception e){
    	   response = " 发生错误，原因为："+e.getMessage();
       }
		return response;
	}
	
	public String httpPost(String urlString,List<NameValuePair> params){
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlString);
		String response;
		try{
			// Fields are URL-encoded as UTF-8. A null params list fails inside the try and comes
			// back as the error text, not as an exception.
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			httpPost.setEntity(urlEncodedFormEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == responseCode) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else{
				response = "连接失败，返回码："+responseCode;
			}
			
        } catch (Exception e){
        	response = " 发生错误，原因为："+e.getMessage();
        }
		return response;
	}
	
}
