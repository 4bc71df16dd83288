/*
 * Gates Android logcat output behind a global on/off switch and a minimum level. Each method logs
 * only when printing is on and the stored level is at or below that method's own constant. The
 * tag-taking methods also repeat the tag inside the message text.
 */
package com.bridanor.common.log;

import android.util.Log;

public class GLogUtil {
	public static String LOG_TAG = "GOLDEN";
	public static int DEBUG = 2;
	public static int INFO = 3;
	public static int WARN = 4;
	public static int ERROR = 5;

	/**
	 * Each method compares this threshold with its constant. The default of INFO (3) drops debug
	 * calls (2) until setLevel(2) or lower is called.
	 */
	private static int level = INFO;

	private static boolean isPrintLog = true;

	public static void debug(String tagname, String message) {
		if (isPrintLog() && level <= DEBUG) {
			Log.d(tagname, getMsgTag(tagname) + message);
		}
	}

	public static void error(String tagname, String message) {
		if (isPrintLog() && level <= ERROR) {
			Log.e(tagname, getMsgTag(tagname) + message);
		}
	}

	/**
	 * Unlike the tag overload, this logs under the shared LOG_TAG with the throwable's stack trace
	 * and adds no prefix to the message.
	 */
	public static void error(String msg, Throwable tr) {
		if (isPrintLog() && level <= ERROR) {
			Log.e(LOG_TAG, msg, tr);
		}
	}

	private static String getMsgTag(String tagname) {
		return "glog >> " + tagname + " >> ";
	}

	public static void info(String tagname, String message) {
		if (isPrintLog() && level <= INFO) {
			Log.i(tagname, getMsgTag(tagname) + message);
		}
	}

	public static boolean isPrintLog() {
		return isPrintLog;
	}

	public static void warn(String tagname, String message) {
		if (isPrintLog() && level <= WARN) {
			Log.w(tagname, getMsgTag(tagname) + message);
		}
	}

	public static void setLevel(int level) {
		GLogUtil.level = level;
	}
}
