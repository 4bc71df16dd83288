/*
 * File housekeeping: delete temporary picture files with the configured extension from
 * Constant.PICTURE_TEMP, empty the app cache directory recursively, and read a stream into a UTF-8
 * string.
 */
package com.bridanor.common.util;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * 删除图片临时目录下的.tmp文件
	 */
	public static void deleteAllTempFile() {
		File[] files = new File(Constant.PICTURE_TEMP).listFiles();
		// listFiles gives null when the folder is missing or unreadable, and there is then nothing
		// to delete.
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(Constant.PICTURE_TEMP_EXTENSION)) {
				f.delete();
			}
		}
	}

	/**
	 * 清空应用缓存目录
	 */
	public static void cleanCacheFile() {
		if (GApplication.getContext() != null) {
			deleteChildren(GApplication.getContext().getCacheDir());
		}
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Children go first because delete fails on a non-empty directory. The cache directory
			// itself is kept.
			if (f.isDirectory())
				deleteChildren(f);
			f.delete();
		}
	}

	/**
	 * 读取流为UTF-8字符串
	 */
	public String getString(InputStream in) throws IOException {
		// The stream is closed after a full read but stays open if a read throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
