/*
 * Media-store lookups for gallery thumbnails: listing all thumbnails, mapping a thumbnail id to
 * its original image's path with two queries, or decoding the thumbnail file. Every lookup by id
 * goes through queryColumn, which returns the first row's single column or null.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * 手机图库的缩略图查询
 */
public class BitmapUtils {

	/**
	 * 所有图片缩略图（_ID, DATA）
	 */
	public static Cursor queryThumbnails(Context context) {
		// The returned cursor belongs to the caller, who must close it.
		String[] columns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA };
		return context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
	}

	/**
	 * 缩略图对应原图的文件路径
	 */
	public static String getOriginalPicPath(Context context, int thumbId) {
		// The first query reads the IMAGE_ID linking the thumbnail to its image row. The second
		// query reads that row's DATA path.
		String imageId = queryColumn(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID, thumbId);
		if (imageId == null) {
			return null;
		}
		return queryColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, Integer.parseInt(imageId));
	}

	/**
	 * 缩略图的图片
	 */
	public static Bitmap queryImageByThumbnailId(Context context, int thumbId) {
		String path = queryColumn(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.DATA, thumbId);
		// decodeFile returns null for a missing or undecodable file, so a caller gets null in
		// either failure case.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	private static String queryColumn(Context context, android.net.Uri uri, String column, int id) {
		// Selects by _id with the id bound as an argument, and reads only the first match.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, "_id=?", new String[] { String.valueOf(id) }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
