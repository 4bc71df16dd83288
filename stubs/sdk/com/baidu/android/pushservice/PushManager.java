// Stand-in for the Baidu push SDK's PushManager: startWork binds this install under the api key
// (a channel id kept for the install, a user id made from it and the key, an app id made from the
// key) and tells the app's receiver by a broadcast, as the SDK's service does.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String channelId = sp.getString("channel_id", null);
		if (channelId == null) {
			channelId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
			sp.edit().putString("channel_id", channelId).commit();
		}
		String userId = Long.toString(UUID.nameUUIDFromBytes((apiKey + channelId).getBytes())
				.getMostSignificantBits() & Long.MAX_VALUE);
		// Always reports errorCode 0 at once and ignores loginType; the real SDK binds over the
		// network and can report failures.
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("errorCode", 0).putExtra("appid", Integer.toString(apiKey.hashCode() & 0x7fffffff))
				.putExtra("userId", userId).putExtra("channelId", channelId));
	}
}
