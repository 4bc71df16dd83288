// Stand-in for the Baidu push SDK's message receiver, with only the callbacks the app's receiver
// overrides. The SDK's service reaches the app by a broadcast to the app's declared subclass:
// ACTION_RECEIVE when a bind is done, ACTION_MESSAGE when a message is pushed.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra("message"));
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"),
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId);

	/**
	 * The SDK's onMessage also takes a custom-content string; this stub delivers only the message.
	 */
	public abstract void onMessage(Context context, String message);
}
