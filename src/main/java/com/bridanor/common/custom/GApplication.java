/*
 * Application subclass that sets up shared services when the process starts and keeps its own list
 * of open activities. onCreate stores the application context in a static field and then
 * initialises resources, crash handling, device info, the image loader and the pattern-lock
 * helper. Static helpers such as initCookiesIfHaveNot read that context, so they depend on
 * onCreate having run. Activities register through addActivity, and startActivity, back and
 * deleteActivityFront finish and drop entries by their 1-based position in the list.
 * initSysSetting clears session data and cookies and rebuilds the storage paths in Constant. exit
 * notifies the server, clears session data and cookies, finishes every tracked activity and ends
 * the process.
 */
package com.bridanor.common.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.baidu.android.pushservice.PushManager;
import com.bridanor.app.Constant;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.crash.GCrashHandler;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ThreadPool;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.FileUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.common.widget.lock.LockPatternUtils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class GApplication extends Application {

	/**
	 * Assigned in onCreate if it is still null at that point.
	 */
	private static GApplication instance;
	public String TAG = "GApplication";
	/**
	 * Activities in the order they were added, so the last element is the most recently opened one
	 * that is still tracked.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private LockPatternUtils mLockPatternUtils;
	private AppAssets mAppAssets;

	private static Context mContext;

	/**
	 * Becomes true once a non-empty cookie list has been handed to the web cookie store.
	 */
	private static boolean isCookiesInited = false;

	public static GApplication getInstance() {
		if (instance == null) {
			instance = new GApplication();
		}
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is stored rather than an Activity context, so static callers can
		// keep using it.
		mContext = GApplication.this.getApplicationContext();
		GLogUtil.info(TAG, "GApplication  onCreate");

		GResource.getInstance(mContext);// 初始化 获取 外部APP的String
		
		GCrashHandler.getInstance().init(getApplicationContext());// 初始化崩溃处理
		DeviceUtil.init(mContext);
		// Kept only if getInstance has not already assigned an instance.
		if (instance == null) {
			instance = this;
		}
		initImageLoader();
		// 手势锁工具
		mLockPatternUtils = new LockPatternUtils(this);
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	private void initImageLoader() {

		// Images use an LRU memory cache of 2 * 1024 * 1024 bytes (2 MiB), and memory holds only
		// one decoded size per image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).build();
		ImageLoader.getInstance().init(config);// 初始化ImageLoader的图片缓存机制

	}

	public void initSysSetting() {
		clearAll();
		GCookie.removeCookie(mContext);
		StringBuffer filepath = new StringBuffer();
		// With external storage the base path is <external>/bridanor/ with a trailing separator.
		// Otherwise it is <filesDir>/bridanor without one.
		if (DeviceUtil.isExistSdCard()) {
			filepath.append(Environment.getExternalStorageDirectory())
					.append(File.separator).append("bridanor")
					.append(File.separator);
		} else {
			filepath.append(mContext.getFilesDir().getPath())
					.append(File.separator).append("bridanor");
		}
		Constant.BASEPATH = filepath.toString();
		File mediaStorageDir = new File(Constant.BASEPATH);
		// The parent folder and then the base folder are created if missing, before the subfolders
		// below are derived from BASEPATH.
		if (!mediaStorageDir.getParentFile().exists()) {
			mediaStorageDir.getParentFile().mkdirs();
		}
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// Each subpath is BASEPATH plus a fixed suffix, e.g. <filesDir>/bridanor/tmp. mkdirs
		// leaves folders that already exist as they are.
		Constant.PICTURE_TEMP = Constant.BASEPATH + "/tmp";
		Constant.PICTURE_PATH = Constant.BASEPATH + "/image";
		Constant.VOICE_PATH = Constant.BASEPATH + "/audio";
		Constant.APK_SAVE = Constant.BASEPATH + "/apk";
		new File(Constant.PICTURE_TEMP).mkdirs();
		new File(Constant.PICTURE_PATH).mkdirs();
		new File(Constant.VOICE_PATH).mkdirs();
		new File(Constant.APK_SAVE).mkdirs();
		FileUtil.deleteAllTempFile();
		FileUtil.cleanCacheFile();

		// Asset info is loaded through the application context, and its package name feeds
		// Constant.PROJECT_ID.
		mAppAssets = AppAssets.getAppAssets(mContext);
		Constant.PROJECT_ID = StringUtil.split(mAppAssets.getPackageName(),
				"\\.", -1);
		Constant.GDRES_PROJECT = "gdres";
		String pack = mAppAssets.getPackageName();
		String app_name = GResource.getInstance().getString("app_name");
		String developer = CommonUtil.getMetaValue(this, "developer");
		CommonUtil.getMetaValue(this, "gapi_key");
		new StringBuilder(String.valueOf(pack)).append(app_name)
				.append(developer).toString();

	}

	/**
	 * The copy runs on the ThreadPool, so callers return before the web cookie store is updated.
	 */
	private static void initCookies(final List<Cookie> cookies) {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				GCookie.initCookies(mContext, cookies);
			}
		});
	}

	/**
	 * 功能 获取所在的网络环境 初始化Cookie
	 * 
	 * */
	public static void initCookiesIfHaveNot(DefaultHttpClient httpClient) {
		// The flag is set only once a client with cookies is copied; later calls then return at once.
		if (isCookiesInited)
			return;

		CookieStore cookieStore = httpClient.getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		// An empty store leaves the flag false, so the next call tries again. The empty list is
		// still passed on, where it only triggers a sync.
		isCookiesInited = !cookies.isEmpty();
		initCookies(cookies);
	}

	/**
	 * Removes each named session entry from GStore and then calls the store's clear(). Both exit
	 * and initSysSetting start from this.
	 */
	public void clearAll() {
		GStore.getInst().removeObject("userid");
		GStore.getInst().removeObject("hydm");
		GStore.getInst().removeObject("mbcode");
		GStore.getInst().removeObject("username");
		GStore.getInst().removeObject("hyname");
		GStore.getInst().removeObject("shopno");
		GStore.getInst().removeObject("sessionid");
		GStore.getInst().removeObject("key");
		GStore.getInst().removeObject("cookie");
		GStore.getInst().removeObject("tokenid");
		GStore.getInst().removeObject("userinfo");
		GStore.getInst().removeObject("contactid");
		GStore.getInst().removeObject("buyerid");
		GStore.getInst().removeObject("categoryData");
		GStore.getInst().removeObject("MainTaborder");
		GStore.getInst().clear();

	}

	/**
	 * Returns the 1-based position of the first activity whose class name equals actname, or 0 if
	 * none matches. For example, with [A, B, C] and B's name it returns 2.
	 */
	public int isExist(String actname) {
		int i = 0;
		for (Activity act : activityList) {
			i++;
			if (act.getClass().getName().equals(actname)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
		showsAllActivity("add");
	}

	/**
	 * back(0) passes the list size as the position, so only the last activity is finished.
	 */
	public void back() {
		back(0);
	}

	/**
	 * i shifts the start position. With 3 entries, back(-1) gives position 2 and finishes the 3rd
	 * and then the 2nd.
	 */
	public void back(int i) {
		int size = activityList.size() + i;
		deleteActivityFront(size);
	}

	/**
	 * Finishes and removes each activity from the last one down to 1-based position iIndex.
	 * Working from the end keeps the earlier indexes valid. iIndex must be at least 1, and an
	 * iIndex above the size removes nothing.
	 */
	public void deleteActivityFront(int iIndex) {
		GLogUtil.debug(TAG, "iIndex-----:" + iIndex);
		int size = activityList.size();
		GLogUtil.debug(TAG, "size-----:" + size);
		showsAllActivity("delete前");
		size = activityList.size();
		for (int i = size; i >= iIndex; i--) {
			activityList.get(i - 1).finish();
			activityList.remove(i - 1);
		}
		showsAllActivity("delete后");
	}

	public void startActivity(Activity fromActivity, Class<?> toActivityClass) {
		startActivity(fromActivity, toActivityClass, null);
	}

	public void startActivity(Activity fromActivity, Class<?> toActivityClass,
			HashMap argsMap) {
		startActivity(fromActivity, toActivityClass, argsMap, 0);
	}

	/**
	 * If the target class is already tracked, it and every activity after it are finished first,
	 * and a fresh instance is started in their place. Each map value is sent as a String extra
	 * made with toString(). A non-zero closeflag also finishes fromActivity.
	 */
	public void startActivity(Activity fromActivity, Class<?> toActivityClass,
			HashMap argsMap, int closeflag) {
		int i = isExist(toActivityClass.getName());
		if (i != 0) {
			GLogUtil.debug(TAG, "exists-----:" + i + toActivityClass.getName());
			deleteActivityFront(i);
		} else {
			GLogUtil.debug(TAG, "not exists-----:");
		}

		Intent intent = new Intent(fromActivity, toActivityClass);
		if (argsMap != null) {
			Iterator<Map.Entry<String, Object>> entries = argsMap.entrySet()
					.iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Object> entry = entries.next();
				intent.putExtra(entry.getKey().toString(), entry.getValue()
						.toString());

			}
		}
		fromActivity.startActivity(intent);
		if (closeflag != 0)
			removeActivity(fromActivity);
		showsAllActivity("start前:");
	}

	/**
	 * 清理activity盛放器
	 */
	public void removeActivity(Activity fromActivity) {
		showsAllActivity("finish前:");
		// The activity is finished even when it is not tracked; only the list removal depends on
		// it being in the list.
		fromActivity.finish();
		if (activityList.contains(fromActivity)) {

			activityList.remove(fromActivity);
		} else {
			GLogUtil.debug(TAG, "未找到Activity的名字-------:"
					+ fromActivity.getClass().getName());
		}
		showsAllActivity("finish后:");
	}

	private void doServerExit() {
		// The post runs on its own thread (no network on the main thread), and this waits for it,
		// so it is sent before exit() clears the store and ends the process.
		final String tokenid = GStore.getInst().getString("tokenid");
		final String userid = GStore.getInst().getString("userid");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpParam param = new HttpParam();
					param.putMapParams("tokenid", tokenid);
					param.putMapParams("userid", userid);
					param.putMapParams("uuid", DeviceUtil.UUID);
					param.setFinalUrl(Constant.ECSERVER + "/m/exit.do");
					GHttpRequest.sendPost(param, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		try {
			// An interrupt ends the wait early, and exit carries on without waiting for the
			// request.
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Logs the label and then each tracked activity with a 0-based index, unlike the 1-based
	 * positions from isExist.
	 */
	public void showsAllActivity(String from) {
		GLogUtil.debug(TAG, from);
		int i = 0;
		for (Activity act : activityList) {

			GLogUtil.debug(TAG, i + ":--------:" + act.getClass().getName());
			i++;
		}
	}

	public void exit() {
		// doServerExit has to run first, because clearAll removes the tokenid and userid that it
		// sends.
		doServerExit();
		clearAll();
		GCookie.removeCookie(mContext);
		for (Activity activity : activityList) {
			GLogUtil.debug(TAG,
					"结束Activity的名字-------:" + activity.getClass().getName());
			activity.finish();
		}
		// System.exit(0) follows below and ends the process.
		activityList = null;
		// 停止Push服务
		try {
			// Failures while stopping the push service are ignored, so the process still exits.
			stopBaiduPushService();
		} catch (Exception e) {
		}
		System.exit(0);
	}

	public void startBaiduPushService() {
		GLogUtil.info(TAG, "need startBaiduPushService");
		// Starts the push SDK with the manifest meta-data value named api_key.
		PushManager.startWork(getApplicationContext(),
				0, CommonUtil.getMetaValue(this,
						"api_key"));
	}
	
	public void stopBaiduPushService() {
		// Stops the service matched by this action string through Context.stopService.
		Intent intent = new Intent("com.baidu.android.pushservice.PushService");
		stopService(intent);
	}

}
