/*
 * Performs GET and form POST requests over the platform's HttpURLConnection with a 5-second
 * connect timeout, reading a 200 body into a String through FileUtil. Each call opens its own
 * connection and disconnects it in finally. Failures are not thrown but returned as Chinese
 * message strings, so a caller has to tell a body from an error text by its content.
 */
package com.bridanor.common.http;

import com.bridanor.common.util.FileUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BasicHttpClient {

	private static final int HTTP_OK = 200;
	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";
	/**
	 * Applies only to connecting; no read timeout is set, so a server that stalls after accepting
	 * the connection can block the caller.
	 */
	private static final int TIME_OUT = 5000;
	
	/**
	 * 使用get方法获取远程数据
	 */
	public String httpGet(String urlString) {
		 HttpURLConnection conn = null;
		 String response; 
		 try {
			 URL url = new URL(urlString);
			 conn = (HttpURLConnection) url.openConnection();  //使用url打开连接
	         conn.setDoInput(true);  //设置打开连接以进行输入
	         conn.setDoOutput(false);  //GET不带请求体（打开输出时平台连接会改用POST）
	         conn.setConnectTimeout(TIME_OUT);  //设置时限
	         conn.setRequestMethod(METHOD_GET);
	         conn.setRequestProperty("accept", "*/*");
	         conn.connect();
	         int responseCode = conn.getResponseCode(); 
	         if (HTTP_OK  == responseCode) {
	        	 InputStream inputStream = conn.getInputStream();
	        	 response = new FileUtil().getString(inputStream);
	         } else {
	        	 response = "连接失败，返回码："+responseCode;
	         }
        } catch (Exception e){
        	response = " 发生错误，原因为："+e.getMessage();
        } finally{
           if (conn != null) {
             conn.disconnect();
           }
        }
        // conn stays null only when URL parsing or openConnection failed, so the exception text
        // built in the catch is replaced here by the generic unknown-error message.
        if (conn == null) {
        	return "连接失败，未知错误";
        }
         
        return response;
	}
	
	/**
	 * 使用post 进行远程数据通讯
	 * @param params  传输的参数
	 */
	public String httpPost(String urlString,String params){
		 HttpURLConnection conn = null;
		 String response;
		 // Encoded with the platform default charset, outside the try, so a null params throws
		 // NullPointerException to the caller instead of returning error text.
		 byte[] arrayParams = params.getBytes();
		 try {
			 URL url = new URL(urlString);
			 conn = (HttpURLConnection)url.openConnection();  //使用url打开连接
	         conn.setConnectTimeout(TIME_OUT);
	         conn.setDoInput(true);
	         conn.setDoOutput(true);
	         conn.setUseCaches(false);
	         conn.setRequestMethod(METHOD_POST);
	         conn.setRequestProperty("Connection", "Keep-Alive");
	         conn.setRequestProperty("Charset", "UTF-8");
	         conn.setRequestProperty("Content-Lenth",String.valueOf(arrayParams.length));
	         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	         conn.connect();
	         
	         // The body has to be written and the stream closed before getResponseCode, which
	         // waits for and reads the server's reply.
	         DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  //创建数据输出流（输出参数）
	         dos.write(arrayParams);
	         dos.flush();
	         dos.close();
	         
	         int responseCode = conn.getResponseCode();
	         if (HTTP_OK == responseCode) {
	        	 InputStream inputStream = conn.getInputStream();
	        	 response = new FileUtil().getString(inputStream);
	         } else {
	        	 response =  "连接失败，返回码："+responseCode;
	         } 
        } catch (Exception e){
            response = " 发生错误，原因为："+e.getMessage();
        } finally{
           if (conn != null) {
              conn.disconnect();
           }
        }
        if (conn == null) {
        	return "连接失败，未知错误";
        }
         
         return response;
	 } 
	
}
