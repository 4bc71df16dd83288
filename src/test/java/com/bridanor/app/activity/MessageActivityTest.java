/*
 * Exercises MessageActivity, which stores a pushed JSON message passed in the "message" extra and
 * lists every stored message from GoldenDb.MessageChat. open builds the activity with or without
 * that extra. storedRows counts rows through the content resolver, so tests can compare what was
 * persisted with what the list adapter shows. The cases cover skipping blank content, rows without
 * a time, opening details on tap, and deleting after a long press and confirmation.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridanor.app.push.MessageModel;
import com.bridanor.common.db.GoldenDb;
import com.bridanor.ykg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	private MessageActivity open(String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		// Without the extra the activity stores nothing and only lists what is already stored.
		if (message != null)
			intent.putExtra("message", message);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/**
	 * Queries with no projection or selection, so every stored message row is counted.
	 */
	private int storedRows() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(GoldenDb.MessageChat.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void pushedMessageIsStampedStoredAndListedButAnEmptyOneIsNot() {
		open("{\"title\":\"通知\",\"content\":\"今日特价\"}");
		// Content of only spaces counts as empty: the assertions below expect it neither stored
		// nor listed.
		open("{\"title\":\"空\",\"content\":\"  \"}");
		ListView list = (ListView) open(null).findViewById(R.id.listview);
		assertEquals(1, storedRows());
		assertEquals(1, list.getAdapter().getCount());
		MessageModel model = (MessageModel) list.getAdapter().getItem(0);
		assertEquals("今日特价", model.getContent());
		// The JSON carries no time, so a non-null time shows the message was stamped when stored.
		assertNotNull(model.getTime());
	}

	@Test
	public void aRowReusedForAMessageWithoutTimeShowsNoDate() {
		open("{\"title\":\"一\",\"content\":\"有日期\"}");
		ContentValues undated = new ContentValues();
		// Inserted straight through the provider with no time column, unlike a message that goes
		// through open.
		undated.put("userid", "000000");
		undated.put("scontent", "{\"title\":\"二\",\"content\":\"无日期\"}");
		RuntimeEnvironment.getApplication().getContentResolver().insert(GoldenDb.MessageChat.CONTENT_URI, undated);
		ListView list = (ListView) open(null).findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		// The test does not fix the row order, so it finds where the dated message is: position 0
		// if item 0 has a time, else position 1.
		int dated = ((MessageModel) rows.getItem(0)).getTime() != null ? 0 : 1;
		// The dated row's view is built first and then passed as convertView for the undated row.
		// A date left over in the recycled view would therefore show up as non-empty time text.
		View row = rows.getView(1 - dated, rows.getView(dated, null, list), list);
		assertEquals("无日期", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_message_time)).getText().toString());
	}

	@Test
	public void tappingARowOpensItsDetails() {
		MessageActivity activity = open("{\"title\":\"通知\",\"content\":\"今日特价\"}");
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// A click on position 0 with a null view is enough to reach the item click listener.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageDtlActivity.class.getName(), next.getComponent().getClassName());

		MessageDtlActivity dtl = Robolectric.buildActivity(MessageDtlActivity.class, next).setup().get();
		assertEquals("通知", ((TextView) dtl.findViewById(R.id.tv_message_title)).getText().toString());
		// The detail screen shows only the date, formatted yyyy-MM-dd. It matches today because
		// the message was stamped when stored.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) dtl.findViewById(R.id.tv_message_time)).getText().toString());
		assertEquals("今日特价", ((TextView) dtl.findViewById(R.id.tv_message_content)).getText().toString());
	}

	@Test
	public void longPressAndConfirmDeletesThatRow() {
		open("{\"title\":\"一\",\"content\":\"第一条\"}");
		MessageActivity activity = open("{\"title\":\"二\",\"content\":\"第二条\"}");
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());

		// Item 1's content is remembered because the long press targets the first visible row,
		// which is item 0.
		String kept = ((MessageModel) list.getAdapter().getItem(1)).getContent();
		View row = list.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
		// A DOWN, two seconds of looper time, then an UP at the row's centre make a long press;
		// event times 0 and 2000 match that gap.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not also count as a tap that opens the details.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button confirms, which removes the row from both the database and the list.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, storedRows());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept, ((MessageModel) list.getAdapter().getItem(0)).getContent());
	}
}
