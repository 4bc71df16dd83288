/*
 * Exercises the content provider behind the GoldenDb tables through the application's
 * ContentResolver. List URIs act on a whole table, and item URIs (a list URI plus a row id) act on
 * one row. The tests check insert, query, update and delete, the default values and timestamps
 * filled in on insert, and the rejection of URIs the provider does not match. The count assertions
 * assume each table starts empty in every test.
 */
package com.bridanor.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridanor.common.db.GoldenDb.BrowseHistory;
import com.bridanor.common.db.GoldenDb.KeywordHistory;
import com.bridanor.common.db.GoldenDb.MessageChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns the item URI of the new row. USERID is always "u1", which the selection test below
	 * relies on.
	 */
	private Uri insert(String content) {
		ContentValues values = new ContentValues();
		values.put(MessageChat.SCONTENT, content);
		values.put(MessageChat.USERID, "u1");
		return resolver.insert(MessageChat.CONTENT_URI, values);
	}

	/**
	 * Closes the cursor even if getCount throws.
	 */
	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void messageRowsAreInsertedQueriedUpdatedAndDeletedByListAndItemUri() {
		Uri first = insert("hello");
		Uri second = insert("world");
		assertNotNull(first);
		assertEquals(2, count(MessageChat.CONTENT_URI));
		assertEquals(1, count(second));

		Cursor c = resolver.query(first, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("hello", c.getString(c.getColumnIndex(MessageChat.SCONTENT)));
		// An MSGID that was not supplied reads back as an empty string. Both dates are filled and
		// equal on insert.
		assertEquals("", c.getString(c.getColumnIndex(MessageChat.MSGID)));
		assertTrue(c.getLong(c.getColumnIndex(MessageChat.CREATED_DATE)) > 0);
		assertEquals(c.getLong(c.getColumnIndex(MessageChat.CREATED_DATE)), c.getLong(c.getColumnIndex(MessageChat.MODIFIED_DATE)));
		c.close();

		ContentValues change = new ContentValues();
		change.put(MessageChat.SCONTENT, "changed");
		assertEquals(1, resolver.update(first, change, null, null));
		// An item URI combined with a selection must satisfy both, and the row's USERID is "u1",
		// so nothing is updated.
		assertEquals(0, resolver.update(first, change, MessageChat.USERID + "=?", new String[] {"other"}));
		c = resolver.query(second, null, null, null, null);
		c.moveToFirst();
		assertEquals("world", c.getString(c.getColumnIndex(MessageChat.SCONTENT)));
		c.close();

		assertEquals(1, resolver.delete(first, null, null));
		assertEquals(1, count(MessageChat.CONTENT_URI));
		// A list URI with no selection deletes every remaining row, here just one.
		assertEquals(1, resolver.delete(MessageChat.CONTENT_URI, null, null));
		assertEquals(0, count(MessageChat.CONTENT_URI));
	}

	@Test
	public void keywordAndBrowseRowsGetTheirModifiedDateOnInsert() {
		for (Uri list : new Uri[] {KeywordHistory.CONTENT_URI, BrowseHistory.CONTENT_URI}) {
			// Even empty values produce a row with both dates set. KeywordHistory's column names
			// are also used to read the BrowseHistory cursor, so the two tables share them.
			Cursor c = resolver.query(resolver.insert(list, new ContentValues()), null, null, null, null);
			assertTrue(c.moveToFirst());
			assertEquals(c.getLong(c.getColumnIndex(KeywordHistory.CREATED_DATE)), c.getLong(c.getColumnIndex(KeywordHistory.MODIFIED_DATE)));
			c.close();
		}
	}

	@Test
	public void unknownUriIsRefused() {
		// An unmatched path fails with IllegalArgumentException. Insert also refuses an item URI
		// and accepts only list URIs.
		Uri unknown = Uri.parse("content://com.bridanor.common.db/nothing");
		try {
			resolver.query(unknown, null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(ContentUris.withAppendedId(MessageChat.CONTENT_URI, 1), new ContentValues());
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
