package com.bridanor.app.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bridanor.app.activity.MessageActivity;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.ykg.R;

public class BaiduMessageService extends Service {
	public static final String TAG = "BaiduMessageService";
	/**
	 * Static so each message gets a fresh notification id and earlier ones stay visible; it
	 * restarts at 0 when the process is recreated.
	 */
	private static int push_num = 0; 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GLogUtil.debug(TAG, " Now is running BaiduMessageService onStartCommand() ");
		NotificationManager notifyManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String message = null;
		// A restarted sticky service can receive a null intent, and then nothing is posted.
		if(intent!=null){
			message = intent.getStringExtra("message");
		}
		if(message!=null){
				HttpResult httpResult = new HttpResult();
				GLogUtil.debug(TAG, " message BaiduMessageService" + message);
				MessageModel msg = httpResult.getGson().fromJson(message, MessageModel.class);
				Intent intent2 ;
				// A non-empty url opens ModuleActivity on that page; otherwise MessageActivity
				// gets the raw message.
				if(msg.getUrl()!=null&&!"".equals(msg.getUrl())){
					intent2 = new Intent(this, ModuleActivity.class);
					intent2.putExtra("url", msg.getUrl());
					intent2.putExtra("title", "我的消息");
					intent2.putExtra("hflag", "1");
					intent2.putExtra("rflag", "0");
				}else{
					intent2 = new Intent(this, MessageActivity.class);
				}
				intent2.putExtra("message", message);
				push_num++;
				PendingIntent pendingIntent = PendingIntent.getActivity(this, push_num, intent2,PendingIntent.FLAG_UPDATE_CURRENT);
				getResources();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.app_logo).setContentTitle(msg.getTitle()).setContentText(msg.getContent());
				builder.setAutoCancel(true);
				builder.setContentIntent(pendingIntent);
				notifyManager.notify(push_num,builder.build());			
		} 
			return super.onStartCommand(intent, flags, startId);		
	}	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}	
}
