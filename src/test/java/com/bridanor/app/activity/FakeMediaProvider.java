/*
 * Serves an in-memory content provider under the "media" authority for tests. install registers it
 * with Robolectric. insert appends an image row with a generated path. query returns the rows of
 * the thumbnail or image list as a MatrixCursor, restricted to the requested columns and
 * optionally to one id. Tests can fill the package-visible lists directly before the code under
 * test queries them.
 */
package com.bridanor.app.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's "media" provider for tests: rows of _id, _data, image_id per table (thumbnails, media). */
public class FakeMediaProvider extends ContentProvider {
	/**
	 * Each row holds _id, _data and image_id in that order; query maps projection names onto these
	 * positions.
	 */
	final List<Object[]> thumbnails = new ArrayList<Object[]>();
	final List<Object[]> images = new ArrayList<Object[]>();

	static FakeMediaProvider install() {
		return Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Any path containing "thumbnails" reads the thumbnail list; every other path reads
		// images.
		List<Object[]> rows = uri.getPath().contains("thumbnails") ? thumbnails : images;
		// The id filter comes from the first selection argument if there is one, else from a
		// numeric last path segment. A uri ending in /105 filters on "105", while one ending in
		// /media has no filter and returns all rows.
		String id = args != null ? args[0] : uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
		String[] all = { "_id", "_data", "image_id" };
		String[] cols = projection != null ? projection : all;
		MatrixCursor cursor = new MatrixCursor(cols);
		for (Object[] row : rows) {
			if (id != null && !id.equals(String.valueOf(row[0])))
				continue;
			Object[] out = new Object[cols.length];
			// Each requested column is copied from the position its name has in all, so a
			// projection of just _data yields one-column rows.
			for (int i = 0; i < cols.length; i++)
				out[i] = row[java.util.Arrays.asList(all).indexOf(cols[i])];
			cursor.addRow(out);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Ids start at 100 and grow with the image count, so the first insert gets 100 and the
		// second 101. image_id stays null, and the returned uri ends in the id so a later query on
		// it finds the row.
		int id = 100 + images.size();
		images.add(new Object[] { id, "/sdcard/DCIM/Camera/" + id + ".jpg", null });
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
