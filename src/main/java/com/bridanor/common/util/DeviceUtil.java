/*
 * Static device facts filled by init: the app version name, a random UUID, and the screen size and
 * density. The UUID is kept in the device preferences so it survives restarts. getFullInfo joins
 * these with build details into one semicolon-separated string. init must run first, or that
 * string carries empty values and zeros.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceUtil {
	public static String VERSION_NAME = "";
	public static String UUID = "";
	public static int DISPLAY_WIDTH;
	private static int DISPLAY_HEIGHT;
	private static float DENSITY;

	public static void init(Context context) {
		try {
			VERSION_NAME = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		UUID = sp.getString("uuid", "");
		// Generated only once; later runs reuse the stored value for as long as it stays in the
		// preferences.
		if ("".equals(UUID)) {
			UUID = java.util.UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before init returns.
			sp.edit().putString("uuid", UUID).commit();
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		DISPLAY_WIDTH = dm.widthPixels;
		DISPLAY_HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
	}

	public static boolean isExistSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 设备信息文本
	 */
	public static String getFullInfo() {
		return "brand=" + Build.BRAND + ";model=" + Build.MODEL + ";os=Android "
				+ Build.VERSION.RELEASE + ";sdk=" + Build.VERSION.SDK_INT
				+ ";screen=" + DISPLAY_WIDTH + "x" + DISPLAY_HEIGHT + ";density="
				+ DENSITY + ";version=" + VERSION_NAME + ";uuid=" + UUID;
	}
}
