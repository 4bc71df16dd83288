/*
 * Turns each incoming push payload into a tappable system notification. onStartCommand parses the
 * "message" extra as JSON into a MessageModel. It picks ModuleActivity when the model has a
 * non-empty URL and MessageActivity otherwise, and posts a notification that opens that screen
 * with the raw payload attached. A static counter gives each notification its own id.
 */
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
	 * Shared by every start of the service and kept only while the process lives, so it restarts
	 * at 0 and the next id is 1.
	 */
	private static int notificationId = 0; 

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GLogUtil.debug(TAG, " Now is running BaiduMessageService onStartCommand() ");
		NotificationManager notifyManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String message = null;
		// A restarted service can receive a null intent; then nothing is parsed or posted.
		if(intent!=null){
			message = intent.getStringExtra("message");
		}
		if(message!=null){
				HttpResult httpResult = new HttpResult();
				GLogUtil.debug(TAG, " message BaiduMessageService" + message);
				MessageModel msg = httpResult.getGson().fromJson(message, MessageModel.class);
				Intent contentIntent ;
				if(msg.getUrl()!=null&&!"".equals(msg.getUrl())){
					contentIntent = new Intent(this, ModuleActivity.class);
					contentIntent.putExtra("url", msg.getUrl());
					contentIntent.putExtra("title", "我的消息");
					contentIntent.putExtra("hflag", "1");
					contentIntent.putExtra("rflag", "0");
				}else{
					contentIntent = new Intent(this, MessageActivity.class);
				}
				contentIntent.putExtra("message", message);
				// Serves as both the PendingIntent request code and the notification id, so with
				// FLAG_UPDATE_CURRENT messages 1 and 2 keep separate pending taps and payloads.
				notificationId++;
				PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, contentIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				getResources();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.app_logo).setContentTitle(msg.getTitle()).setContentText(msg.getContent());
				builder.setAutoCancel(true);
				builder.setContentIntent(pendingIntent);
				notifyManager.notify(notificationId,builder.build());			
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
