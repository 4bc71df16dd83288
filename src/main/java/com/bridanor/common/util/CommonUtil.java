/*
 * Small helpers: read an application meta-data value from the manifest as text, build a URL under
 * the bundled asset folder m/, and convert dp to pixels.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtil {
	private static final String LOCAL_PAGE_ROOT = "file:///android_asset/m/";

	/**
	 * 读取manifest中application的meta-data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Values of any type come back through String.valueOf. A missing key or failed lookup
			// gives null.
			if (ai.metaData != null && ai.metaData.get(metaKey) != null) {
				return String.valueOf(ai.metaData.get(metaKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 页面名转为本地页面地址
	 */
	public static String getLocalPage(String page) {
		return LOCAL_PAGE_ROOT + page;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
