/*
 * Shows locally stored push messages in a list and lets the user open or delete them. A message
 * passed in the launching intent as JSON is stored through the content resolver first. The list is
 * then loaded from the same store with the same user id, so that new message appears in it. A long
 * press records the row and opens a confirm dialog; its positive button deletes that row by its
 * key and reloads the list. A plain tap opens the detail screen with the row's model.
 */
package com.bridanor.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridanor.app.push.MessageModel;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.db.GoldenDb;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.ykg.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseActivity {
	public String TAG = "MyMessageActivity";
	private ListView listview;
	private MseeageAdapter adapter;
	/**
	 * Position from the last long press; the delete dialog reads it when its confirm button is
	 * pressed, not when the dialog is built.
	 */
	private int selectRow;
	private ContentResolver contentResolver;
	/**
	 * Handed by reference to the adapter in initViews; setModel refills this same instance, so
	 * notifyDataSetChanged shows the new rows.
	 */
	private List<MessageModel> messagelist = new ArrayList<MessageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mydesk_message_activity);
		contentResolver = this.getContentResolver();

		// 获取推送消息
		String msg = this.getIntent().getStringExtra("message");
		// Must run after contentResolver is set above and before initViews, so the stored message
		// is included when the list is first loaded.
		if (msg != null) {
			HttpResult result = new HttpResult();
			MessageModel model = result.getGson().fromJson(msg,
					MessageModel.class);
			// The time is the moment this activity received the message, not a value taken from
			// the JSON.
			model.setTime(new Date());
			// 插入当前最新的一条记录
			addMessageModel(model, "000000");
		}

		// Logs the raw extra, which is null when the activity was opened without a push message.
		GLogUtil.info(TAG, msg);

		this.setTitleRightButtonVisible(false);
		this.setTitleBackButtonVisible(true);
		super.setBarTitle("消息");
		initViews();
	}

	/**
	 * 插入一条记录（内容为空时忽略）
	 * 
	 * @param model
	 *            数据对象
	 * @param userid
	 *            用户标识
	 */
	public void addMessageModel(MessageModel model, String userid) {

		// Whitespace-only content counts as empty: for example, "  " trims to length 0 and nothing
		// is stored.
		if (model.getContent() == null || model.getContent().trim().length()==0) {
			return;
		}

		ContentValues values = new ContentValues();

		HttpResult result = new HttpResult();

		// The whole model, including title and time, is stored as one JSON string; queryChat
		// parses it back from the scontent column.
		String content = result.getGson().toJson(model);

		values.put("userid", userid);
		values.put("scontent", content);

		// The store assigns the row key. The returned Uri is not used, so the model's personid
		// stays unset here.
		contentResolver.insert(GoldenDb.MessageChat.CONTENT_URI, values);
	}

	/**
	 * 根据主键删除一条消息记录
	 * 
	 * @param personid
	 */
	public void deleteMessageModel(int personid) {
		// personid is the value queryChat read from the first column. It is appended to the
		// content URI (id 7 gives the URI ending in /7), so only that row is deleted.
		Uri deleteIdUri = ContentUris.withAppendedId(
				GoldenDb.MessageChat.CONTENT_URI, personid);
		contentResolver.delete(deleteIdUri, null, null);
	}

	/**
	 * 查询所有消息数据
	 * 
	 * @param userid
	 *            直接查询
	 * @return 消息数据集合
	 */
	public List<MessageModel> queryChat(String userid) {

		List<MessageModel> messageList = new ArrayList<MessageModel>();

		HttpResult result = new HttpResult();

		// userid is bound as a selection argument rather than written into the where clause.
		String[] selections = new String[] { userid };
		Cursor cursor = contentResolver.query(
				GoldenDb.MessageChat.CONTENT_URI, null,
				"userid = ?", selections,
				"created_date asc");

		// A null cursor, or one with no rows, leaves the returned list empty.
		if (cursor == null || cursor.isAfterLast()) {
			;
		} else {
			// The cursor starts before the first row, so moveToNext visits every row, oldest
			// created_date first.
			while (cursor.moveToNext()) {
				String message = cursor.getString(cursor
						.getColumnIndex("scontent"));
				MessageModel model = result.getGson().fromJson(message,
						MessageModel.class);
				// The int in column 0 becomes personid, the key that deleteMessageModel uses
				// later.
				model.setPersonid(cursor.getInt(0));
				GLogUtil.info(TAG, "personid=" + cursor.getInt(0)
						+ ",name=" + cursor.getString(1));
				messageList.add(model);
			}
		}
		// Closed whenever a cursor was returned, after all rows have been read.
		if (cursor != null)
			cursor.close();
		return messageList;
	}

	private void initViews() {
		listview = (ListView) findViewById(R.id.listview);
		// Bound to messagelist while it is still empty; setModel fills it just after.
		adapter = new MseeageAdapter(this, messagelist);
		listview.setAdapter(adapter);

		listview.setClickable(true);
		setModel();
		// 设置监听事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					MessageModel model = messagelist.get(position);
					Bundle b = new Bundle();
					// MessageDtlActivity reads the model back under the same "Model" key.
					b.putSerializable("Model", model);
					Intent intent = new Intent(
							MessageActivity.this, MessageDtlActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		// Returning true consumes the long press, so the item click listener above does not also
		// open the detail.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed row is kept for the delete dialog.
				selectRow = position;
				// 10 matches the id checked in onCreateDialog. The framework builds that dialog
				// once and shows the same instance on later calls, which is why the row is read
				// from selectRow at click time.
				showDialog(10);
				return true;
			}
		});
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if (id == 10) {
			return new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确认删除选择的消息吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes the row in the store, then reloads the list from it,
									// so positions shift to match the remaining rows.
									if (selectRow >= 0) {
										MessageModel model = messagelist.get(selectRow);
										GLogUtil.info(TAG, "personid="
												+ model.getPersonid());
										deleteMessageModel(model.getPersonid());
										setModel();
									}
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Rebuilds the list in place from the store, using the same user id as the insert, then tells
	 * the adapter to redraw.
	 */
	private void setModel() {
		// 初始化
		messagelist.clear();
		messagelist.addAll(queryChat("000000"));
		adapter.notifyDataSetChanged();
	}

}
