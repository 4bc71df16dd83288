/*
 * Process-wide handler for uncaught exceptions. init stores a context and installs the singleton
 * as the default handler. On a crash it logs the stack trace, starts the app's launch activity in
 * a fresh task with the extra flag set to true, and kills the process.
 */
package com.bridanor.common.crash;

import android.content.Context;
import android.content.Intent;

import com.bridanor.common.log.GLogUtil;

/**
 * 未捕获异常时重新启动应用并结束进程
 */
public class GCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "GCrashHandler";
	private static GCrashHandler instance;
	private Context mContext;

	public static synchronized GCrashHandler getInstance() {
		if (instance == null) {
			instance = new GCrashHandler();
		}
		return instance;
	}

	/**
	 * Must be called before any crash, or mContext is null when uncaughtException runs.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		GLogUtil.error(TAG, android.util.Log.getStackTraceString(ex));
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
				mContext.getPackageName());
		if (intent != null) {
			intent.putExtra("flag", true);
			// NEW_TASK allows starting an activity from a context outside an activity; CLEAR_TASK
			// drops the activities of the crashed task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		}
		// Ends the process so the relaunched activity runs in a new one. The handler that was
		// installed before is not called.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
