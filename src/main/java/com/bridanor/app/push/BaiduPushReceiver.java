/*
 * Handles Baidu push callbacks. A successful bind stores appid, userId and channelId in
 * preferences. Each message is logged, passed as the message extra to BaiduMessageService, and
 * announced with a GET_NEW_MESSAGE broadcast carrying msgtype 0.
 */
package com.bridanor.app.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.PreferenceUtil;

/**
 * 百度云推送回调：绑定后保存appid、userId、channelId，收到消息后交给BaiduMessageService
 */
public class BaiduPushReceiver extends PushMessageReceiver {
	public static final String TAG = "BaiduPushReceiver";

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId) {
		GLogUtil.debug(TAG, "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId);
		// A non-zero errorCode means the bind failed, so any ids saved earlier stay as they were.
		if (errorCode == 0) {
			PreferenceUtil.getInstance(context).setBaiduId(appid, userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message) {
		GLogUtil.debug(TAG, "onMessage " + message);
		context.startService(new Intent(context, BaiduMessageService.class).putExtra("message", message));
		context.sendBroadcast(new Intent("GET_NEW_MESSAGE").putExtra("msgtype", "0"));
	}
}
