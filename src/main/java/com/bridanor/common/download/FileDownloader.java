/*
 * Downloads one URL over a single HttpURLConnection on the calling thread, so it must not run on
 * the UI thread. The body streams into a file named after the URL's last path segment plus
 * -incomplete. That file is renamed to the segment alone only after a full read, and progress
 * reaches the listener about once per percent. stop() sets a volatile flag that is checked before
 * writing and between reads. After a stop the partial file is deleted and neither the finish nor
 * the failure callback fires.
 */
package com.bridanor.common.download;

import android.content.Context;
import android.net.Uri;

import com.bridanor.common.log.GLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到保存目录：先写入“文件名-incomplete”，完成后改为文件名（取自下载地址的最后一段）
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";

	public interface DownloadProgressListener {
		void onDownloadStart(long filesize, File file);

		void onDownloadSize(long cursize);

		void onDownloadFinish(long cursize);

		void onDownloadFailed(String msg);
	}

	private String downloadUrl;
	private File saveDir;
	private volatile boolean stopped = false;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
	}

	public void stop() {
		stopped = true;
	}

	public void download(DownloadProgressListener listener) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onDownloadFailed("下载失败(" + conn.getResponseCode() + ")");
				return;
			}
			// getContentLength gives -1 when the server sends no length, and progress is then
			// reported on every read.
			long filesize = conn.getContentLength();
			// A URL with no path segment gives a null name, so the File constructor throws and the
			// catch reports a failure.
			File file = new File(saveDir, Uri.parse(downloadUrl).getLastPathSegment());
			File tmpFile = new File(saveDir, file.getName() + "-incomplete");
			// A stop that happened before this point passes a null file, signalling that nothing
			// will be written.
			listener.onDownloadStart(filesize, stopped ? null : file);
			if (stopped) {
				return;
			}
			saveDir.mkdirs();
			long cursize = 0;
			long percent = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmpFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while (!stopped && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					cursize += len;
					// 每增加1%报告一次
					if (filesize <= 0 || cursize * 100 / filesize > percent) {
						percent = filesize <= 0 ? 0 : cursize * 100 / filesize;
						listener.onDownloadSize(cursize);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				tmpFile.delete();
			} else if (tmpFile.renameTo(file)) {
				listener.onDownloadFinish(cursize);
			} else {
				listener.onDownloadFailed("保存失败");
			}
		} catch (Exception e) {
			// Any URL or IO error ends in a single failure callback. The connection is still
			// disconnected by the finally block.
			GLogUtil.error(TAG, e.getMessage());
			listener.onDownloadFailed("下载失败");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
