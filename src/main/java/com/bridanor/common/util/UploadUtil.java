/*
 * Uploads one file with optional text fields as multipart/form-data over HttpURLConnection on a
 * new thread. The body holds the field parts, then the file part, then the closing boundary. The
 * listener gets the file size, a running byte count after each chunk of up to 1 KB, and finally
 * the status code and reply. Each outcome, including a missing file or an exception, ends in one
 * onUploadDone call, with -1 for local failures. The singleton shares one listener slot and one
 * static elapsed time across uploads.
 */
package com.bridanor.common.util;

import com.bridanor.common.log.GLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data上传文件和参数，进度与结果交给OnUploadProcessListener
 */
public class UploadUtil {
	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static UploadUtil uploadUtil;
	/**
	 * Seconds taken by the upload that finished last, whether it succeeded or failed.
	 */
	private static int requestTime = 0;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 在新线程中上传文件
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL, final Map<String, String> params) {
		// Captured when the upload starts, so a listener set later does not affect it. A listener
		// must already be set, since every path calls it.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			public void run() {
				upload(new File(filePath), fileKey, requestURL, params, listener);
			}
		}).start();
	}

	private void upload(File file, String fileKey, String requestURL, Map<String, String> params, OnUploadProcessListener listener) {
		if (!file.exists()) {
			listener.onUploadDone(-1, bytesOf("文件不存在"));
			return;
		}
		long start = System.currentTimeMillis();
		// A random UUID as the boundary makes a clash with the file's bytes unlikely.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			// This boundary must match the one written between the parts below.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// Each field part is --boundary, a Content-Disposition line, a blank line, the
					// value and CRLF.
					out.write((PREFIX + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
							+ LINE_END + param.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			out.write((PREFIX + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName()
					+ "\"" + LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			listener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			int sent = 0;
			while ((len = is.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				sent += len;
				// Called once per chunk of at most 1024 bytes with the total sent so far.
				listener.onUploadProcess(sent);
			}
			is.close();
			// The closing delimiter: CRLF ending the file data, then --boundary--.
			out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			int code = conn.getResponseCode();
			// Status 400 and above puts the body in the error stream. A null stream gives an empty
			// reply.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (in != null && (len = in.read(bytes)) != -1) {
				body.write(bytes, 0, len);
			}
			// Measured from just before opening the connection, so it includes connecting, sending
			// and reading the reply.
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			// 按字节读出，由调用方按UTF-8还原
			listener.onUploadDone(code, body.toString("ISO-8859-1"));
		} catch (Exception e) {
			GLogUtil.error(TAG, "上传失败：" + e.getMessage());
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			// -1 matches no HTTP status, which lets the listener tell local failures from server
			// replies.
			listener.onUploadDone(-1, bytesOf("上传失败：" + e.getMessage()));
		}
	}

	// 与服务器回复一样，以UTF-8字节的ISO-8859-1形式交出
	private static String bytesOf(String message) {
		// Example: a character taking two UTF-8 bytes becomes two ISO-8859-1 chars.
		// getBytes(ISO_8859_1) followed by UTF-8 decoding restores it.
		return new String(message.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/**
	 * 上次上传耗时（秒）
	 */
	public static int getRequestTime() {
		return requestTime;
	}

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
