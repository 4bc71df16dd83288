/*
 * Shows one message's title, date and content, taken from the MessageModel that MessageActivity
 * serialises into the launching intent under "Model". The model is read in onCreate before
 * initViews fills the three text views from it.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bridanor.app.push.MessageModel;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.ykg.R;

import java.text.SimpleDateFormat;

//消息详情
public class MessageDtlActivity extends BaseActivity {

	public TextView tv_message_title;
	public TextView tv_message_time;
	public TextView tv_message_content;
	public String TAG = "MessageDtlActivity";
	public MessageModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mydesk_message_dtl_activity);
		
		Intent intent = getIntent();
		// The model must be read before initViews, which dereferences it for every field.
		model = (MessageModel) intent.getExtras().getSerializable("Model");
		
		this.setTitleRightButtonVisible(false);
		this.setTitleBackButtonVisible(true);
		super.setBarTitle("消息详情");
		
		initViews();
	}

	public void addMessageModel(MessageModel model, String userid) {
	}

	private void initViews() {
		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		tv_message_content = (TextView) findViewById(R.id.tv_message_content);
		
		tv_message_title.setText(model.getTitle());		//标题
		// Only year, month and day are shown; the time of day is dropped.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		// With a null time, the view keeps its layout text.
		if(model.getTime()!=null)
			tv_message_time.setText(df.format(model.getTime()));		//时间
		tv_message_content.setText(model.getContent());	//内容
	}

	private void setModel() {
	}

}
