// Stand-in for the Baidu push SDK's PushManager: records what startWork was given.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static Context lastContext;
	public static int lastLoginType = -1;
	public static String lastApiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		lastContext = context;
		lastLoginType = loginType;
		lastApiKey = apiKey;
	}
}
