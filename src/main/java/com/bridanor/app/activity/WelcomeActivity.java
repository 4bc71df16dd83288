/*
 * Runs the splash screen: it records when it started, draws the background and welcome images,
 * starts location and push services, and sends two requests when the network is up, one for
 * welcome prompts and one for a version check. The version-check reply goes to callBack and then
 * refresh, which may start a background-image download and either shows an update dialog or calls
 * gotoMain. gotoMain waits out the rest of a fixed splash time on the handler, then opens the
 * first-run or main screen. GStore is the shared store for the prompt map and the location values.
 */
package com.bridanor.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bridanor.app.Constant;
import com.bridanor.app.model.AppConfig;
import com.bridanor.app.model.GdappPicture;
import com.bridanor.app.model.MTsCodes;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.download.DownloadModel;
import com.bridanor.common.download.UpdateService;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.IBaseModel;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.ykg.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 * 
 */
public class WelcomeActivity extends BaseActivity implements CallBackListener,
		AMapLocationListener{
	// 自定义部分消息
	public static final int MSG_LOCATION_START = 0;
	public static final int MSG_LOCATION_FINISH = 1;
	public static final int MSG_LOCATION_STOP = 2;
	public String TAG = "WelcomeActivity";

	private ImageView welcome;
	/**
	 * Shortest time in milliseconds the splash stays up, counted from onCreate.
	 */
	private int delayMilltime = 3000;
	/**
	 * Holds three values in turn: the start timestamp set in onCreate, then the elapsed time, then
	 * the remaining delay computed in gotoMain.
	 */
	private long tmpDate;
	private Context mContext = this;
	private LinearLayout welcome_bg;

	/**
	 * Downloaded background images are saved in this folder, and setBg reads them back by the
	 * stored name.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download/";

	private AppAssets mAppAssets;
	private ImageLoader mImageLoader;

	private String imgname;

	public GdappPicture pictureModel;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The start time is taken before any loading so that gotoMain subtracts setup and network
		// time from the splash delay.
		tmpDate = System.currentTimeMillis();
		this.setContentView(R.layout.welcome);

		// 初始化参数
		mAppAssets = AppAssets.getAppAssets(mContext);
		GApplication.getInstance().initSysSetting();
		// ---获取系统设置（appconfig.xml）
		getXml();

		welcome_bg = (LinearLayout) findViewById(R.id.welcome_bg);
		welcome = (ImageView) findViewById(R.id.welcome);
		setBg();

		// 程序异常退出重新启动
		if (getIntent().getBooleanExtra("flag", false)) {
			showToast("抱歉出错了，已重新启动！");
		}
		GApplication.getInstance().startBaiduPushService();

		// 开启定位服务
		startService(new Intent(this, LocateService.class));

		// 如果网络可用的话，去开启服务去更新数据
		if (NetworkManager.getInstance().isNetworkAvailable(this)) {
			// 欢迎语默认数据
			initPrompt();
			// initPrompt has already put a default map under "prompt", so the screen has text even
			// if this request fails; a good reply overwrites it.
			getPrompt();
			// 获取定位信息
			startLocation();
			// 检查更新
			updateAppNewVersion();

		} else {// 如果网络不可用，则更新数据为默认数据
			// 欢迎语默认数据
			initPrompt();
			showToast("亲,还没开网络哟！");
			// Offline, no version check or location runs, so gotoMain is called here directly.
			gotoMain();
		}
	}

	@SuppressLint("NewApi")
	private void setBg() {
		// 欢迎界面背景图片
		String welcomeBgJpg = Constant.GDRES_PROJECT + "/" + "welcome_bg.jpg";
		// The background is drawn from a packaged asset only when it exists; otherwise the
		// layout's own background stays.
		if (mAppAssets.fileExist(welcomeBgJpg)) {
			Bitmap resizeBmp = mAppAssets.getBitmap(welcomeBgJpg);
			Drawable drawable = new BitmapDrawable(resizeBmp);
			welcome_bg.setBackgroundDrawable(drawable);
		}
		// A non-empty stored name selects a file saved earlier by connectNet under ALBUM_PATH;
		// otherwise the packaged welcome.png is shown.
		imgname = PreferenceUtil.getInstance(this).getBgImgName();
		if (!"".equals(imgname)) {
			// 从本地获取
			Bitmap resizeBmp = BitmapFactory.decodeFile(ALBUM_PATH + imgname);
			if (resizeBmp != null && !resizeBmp.isRecycled()) {
				welcome.setImageBitmap(resizeBmp);
			}
		} else {// 欢迎界面默认图片
			String welcomePNG = Constant.GDRES_PROJECT + "/" + "welcome.png";
			if (mAppAssets.fileExist(welcomePNG)) {
				Bitmap resizeBmp = mAppAssets.getBitmap(welcomePNG);
				welcome.setImageBitmap(resizeBmp);
			}
		}
	}

	/**
	 * Parses the "system" node of the packaged appconfig.xml into AppConfig; a parse failure is
	 * only printed, and the model is logged only in this method.
	 */
	private void getXml() {
		String appconfigXml = Constant.GDRES_PROJECT + "/app/"
				+ "appconfig.xml";
		String appconfig = mAppAssets.getXmlString(appconfigXml);
		AppConfig model = new AppConfig();
		try {
			IBaseModel.loadXmlBean(model, appconfig, "system");
		} catch (Exception e) {
			e.printStackTrace();
		}
		GLogUtil.debug(TAG, model.getWelecomecolor());
	}

	/**
	 * 数据初始化
	 */
	private void refresh(ReturnResult resultData) {
		HttpResult parser = new HttpResult();

		JSONObject jsonobj = null;
		String str = resultData.getSdata();
		// Every [ and ] is removed, so a one-element array [{...}] becomes its object; brackets
		// inside values are removed as well.
		str = str.replace("[", "");
		str = str.replace("]", "");
		GLogUtil.debug(TAG, str);
		try {
			jsonobj = new JSONObject(str);
			downloadModel = parser.getGson().fromJson(
					jsonobj.getString("downinfo"), DownloadModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new background is fetched only when the server's image name differs from the stored
		// one, on a separate thread because loadImageSync blocks.
		if (downloadModel != null) {
			// 背景图片,若与本地图片名字不一样开启子线程联网获取
			if (!imgname.equals(downloadModel.getImgname())) {
				new Thread(connectNet).start();
			}
		}

		String curversion = DeviceUtil.VERSION_NAME;
		if (downloadModel != null && downloadModel.getUrl() != null) {
			// The APK name is the text after the last slash, so a URL ending in /files/app.apk
			// gives app.apk.
			Constant.APK_URL = downloadModel.getUrl();
			Constant.APK_NAME = downloadModel.getUrl().substring(
					downloadModel.getUrl().lastIndexOf("/") + 1);
			// If the current version is below supportversion, the forced dialog is shown. For
			// example, current 1.0, support 1.5 and new 2.0 give DIALOG_UPDATE_MUST; with support
			// 0.9 the optional DIALOG_UPDATE is shown instead.
			if (compareVersion(curversion, downloadModel.getNewversion()) < 0) {
				// 准新版本可用，提供两种
				if (downloadModel.getSupportversion() != null
						&& compareVersion(curversion, downloadModel
								.getSupportversion()) < 0) {
					super.dismissProgress();
					showDialog(DIALOG_UPDATE_MUST);
				} else {
					super.dismissProgress();
					showDialog(DIALOG_UPDATE);
				}
			} else {
				gotoMain();
			}
		} else {
			gotoMain();
		}
	}

	/**
	 * 版本号比较：按点分隔的各段数字比较
	 */
	private static int compareVersion(String v1, String v2) {
		// Missing segments count as 0. "1.2" against "1.10" compares 1=1, then 2<10, and returns
		// -1; "1.2" against "1.2.0" returns 0. Each segment goes through Integer.parseInt.
		String[] a = v1.trim().split("\\."), b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 系统欢迎语
	 */
	private void initPrompt() {
		// Single default prompt under key 1, matching the 1-based keys the prompt callback writes.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, "亲，请耐心等等哟!");
		GStore.getInst().putObject("prompt", map);
	}

	/**
	 * 获取欢迎语数据
	 */
	private void getPrompt() {
		HttpParam<String> param = new HttpParam<String>();
		GetInfoTask getTask = new GetInfoTask(WelcomeActivity.this);
		// The reply goes to the callBackListener field, not to this activity's callBack, which
		// handles only the version check.
		getTask.setCallback(callBackListener);

		param.setFuncid("getMarkedWords");
		param.setFinalUrl(Constant.ECSERVER + "/m/getMarkedWords.do");
		getTask.execute(param);
	}

	/**
	 * 欢迎语 回调
	 */
	private CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void callBack(ReturnResult resultData) {
			GLogUtil.info(TAG, " CallBackListener:" + resultData.getSdata());
			HttpResult parser = new HttpResult();
			// Only code "1" with a non-empty list replaces the prompts; an empty list or any other
			// code falls back to the default map.
			if ("1".equals(resultData.getCode())) {
				List<MTsCodes> list = parser.getGson().fromJson(
						resultData.getSdata(),
						new TypeToken<List<MTsCodes>>() {
						}.getType());
				if (list.size() > 0) {
					HashMap<Integer, String> map = new HashMap<Integer, String>();
					for (int i = 0; i < list.size(); i++) {
						// 键从1开始
						map.put(i + 1, list.get(i).getValue());
					}
					GStore.getInst().putObject("prompt", map);
				} else {
					initPrompt();
				}
			} else {
				initPrompt();
			}
		}

	};

	/**
	 * 获取网络数据
	 */
	private class GetInfoTask extends BaseAsyncTask {

		public GetInfoTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}

	private void gotoMain() {
		// 跳到主界面
		tmpDate = System.currentTimeMillis() - tmpDate;
		tmpDate = delayMilltime - tmpDate;
		if (tmpDate <= 0L) {
			tmpDate = 1L;
		}
		// The first-run flag is cleared before the delayed start, so the next launch takes the
		// main-screen path.
		if (PreferenceUtil.getInstance(this).isFirstIn()) {
			PreferenceUtil.getInstance(this).setisFirstIn(false);
			handler.postDelayed(new GoToFirsthandler(), tmpDate);
		} else {
			handler.postDelayed(new GoToMainhandler(), tmpDate);
		}
	}

	class GoToFirsthandler implements Runnable{
		@Override
		public void run(){
			AppAssets mAppAssets = AppAssets.getAppAssets(WelcomeActivity.this);
			// If html files exist under the project resource folder, the HTML intro opens;
			// otherwise the native intro opens.
			List<String> urlList = mAppAssets.getFileNameList(Constant.GDRES_PROJECT,"html");
			if (urlList.size() > 0){
				GApplication.getInstance().startActivity(WelcomeActivity.this, FirstTimeInHtmlActivity.class, null, 1);
			}else{
				GApplication.getInstance().startActivity(WelcomeActivity.this, FirstTimeInActivity.class, null, 1);
			}
		}
	}

	// 跳转到主activity
	class GoToMainhandler implements Runnable {
		public void run() {
			Intent intent = new Intent(WelcomeActivity.this,
					MainActivity.class);
			WelcomeActivity.this.startActivity(intent);
			// The splash is removed from the application's activity list once MainActivity has
			// been started.
			GApplication.getInstance().removeActivity(WelcomeActivity.this);
		}
	}

	/**
	 * App更新
	 */
	private boolean updateAppNewVersion() {
		HttpParam<String> param = new HttpParam<String>();
		GetInfoTask getTask = new GetInfoTask(WelcomeActivity.this);
		getTask.setCallback(this);
		param.setFuncid("appVersion");
		// This request turns off both parameter encryption and response decryption; the prompt
		// request keeps the defaults.
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFinalUrl(Constant.ECSERVER + "/service/Service!appVersion.do");
		getTask.execute(param);
		return false;
	}

	/**
	 * Dialog ids for showDialog. The forced dialog offers no way to skip the update.
	 */
	private static final int DIALOG_UPDATE_MUST = 400;
	private static final int DIALOG_UPDATE = 200;
	public DownloadModel downloadModel;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder alert;
		// Both dialogs read downloadModel, which refresh sets before calling showDialog. Managed
		// dialogs are created once per id and then reused.
		if (id == DIALOG_UPDATE) {
			alert = new AlertDialog.Builder(WelcomeActivity.this);
			alert.setTitle("有新版本可用");
			alert.setMessage("欢迎升级至" + downloadModel.getNewversion().trim()
					+ "新版!\n" + downloadModel.getUpdatemsg() + "\n当前版本:"
					+ DeviceUtil.VERSION_NAME);
			alert.setPositiveButton("现在升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Starts the update service and closes the splash, so gotoMain is
							// never reached on this path.
							launchUpdate();
							WelcomeActivity.this.finish();
						}
					});
			alert.setNegativeButton("以后再说",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Declining the optional update continues to the main screen with the
							// usual remaining delay.
							dialog.cancel();
							gotoMain();
						}
					});
			return alert.create();
		} else if (id == DIALOG_UPDATE_MUST) {
			// The forced variant has only a confirm button, so its only choice is the update,
			// which starts the service and closes the splash.
			alert = new AlertDialog.Builder(WelcomeActivity.this);
			alert.setTitle("有新版本可用");
			alert.setMessage("欢迎升级至" + downloadModel.getNewversion().trim()
					+ "新版!\n" + downloadModel.getUpdatemsg() + "\n当前版本:"
					+ DeviceUtil.VERSION_NAME);
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					launchUpdate();
					WelcomeActivity.this.finish();
				}
			});
			dialog = alert.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 运行app更新
	 */
	private void launchUpdate() {
		UpdateService.serviceStart(this, true);
	}

	/**
	 * 按钮事件响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back shows the exit confirmation; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setMessage("您确认要退出吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exitApplication();
									finish();
								}
							}).create().show();
		}
		return false;
	}

	/**
	 * 联网下载背景图片并保存到本地
	 */
	private Runnable connectNet = new Runnable() {

		@Override
		public void run() {
			try {
				// Runs on a worker thread started from refresh and reads the shared downloadModel
				// field.
				String imagePath = downloadModel.getImgurl();
				mImageLoader = ImageLoader.getInstance();
				Bitmap pic = mImageLoader.loadImageSync(imagePath);
				String fileName = downloadModel.getImgname();

				File file = new File(ALBUM_PATH);
				File imgfile = new File(ALBUM_PATH + fileName);
				// The canonical-path check keeps a server-given name such as "../x.png" from
				// writing outside ALBUM_PATH; in that case the bitmap is recycled and nothing is
				// saved.
				if (!isInsideFolder(file, imgfile)) {
					if (pic != null && !pic.isRecycled()) {
						pic.recycle();
					}
					return;
				}
				if (!file.exists()) {
					file.mkdir();
				}
				try {
					FileOutputStream out = new FileOutputStream(imgfile);
					try {
						// The name is stored only after a successful write, so setBg never points
						// at a file that failed to save. PNG output ignores the quality value.
						if (pic.compress(Bitmap.CompressFormat.PNG, 100, out)) {
							out.flush();
							PreferenceUtil.getInstance(WelcomeActivity.this).setBgImgName(
									downloadModel.getImgname());
						}
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (pic != null && !pic.isRecycled()) {
						pic.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private static boolean isInsideFolder(File folder, File target)
			throws IOException {
		// Both paths are resolved to canonical form, so "." and ".." segments and symbolic links
		// are taken into account before the comparison.
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		// The separator is appended so a sibling such as ".../download2/x" does not match
		// ".../download", and the folder itself does not count as inside.
		return path.startsWith(base + File.separator);
	}

	/**
	 * destroy
	 */
	@Override
	protected void onDestroy() {
		// The client exists only if startLocation ran, which happens only when the network was
		// available at startup.
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
		}
	};

	/**
	 * 版本检查回调
	 */
	@Override
	public void callBack(ReturnResult resultData) {
		// A failed result goes to the main screen, with or without an error message.
		if (!"1".equals(resultData.getCode())) {
			super.dismissProgress();
			gotoMain();
		} else {
			// An empty payload has no release to offer, so it goes to the main screen too.
			if (resultData.getSdata() == null || "".equals(resultData.getSdata())) {
				super.dismissProgress();
				gotoMain();
			} else {
				refresh(resultData);
			}
		}
	}

	// ----------------------------------高德定位----------------------------------------//
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	private void startLocation() {
		// The application context is used so the location client does not hold onto the activity.
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// With a one-time fix, onLocationChanged is expected once per startLocation call.
		locationOption.setOnceLocation(true);
		// 设置参数
		initOption();
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	private void initOption() {
		// 设置是否返回地址信息（默认返回地址信息）
		locationOption.setNeedAddress(true);
		// 设置定位间隔,单位毫秒
		String strInterval = "";
		if (!TextUtils.isEmpty(strInterval)) {
			locationOption.setInterval(Long.valueOf(strInterval));
		}
	}

	// 接收异步返回的定位结果
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// A failed fix (no permission, no network) comes with an error code and no position.
		if (loc != null && loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			Log.i(TAG, loc.getAddress());
			// Latitude and longitude are stored both separately and as a "lat,lon" string, and the
			// full location object is stored under "loc" for other screens.
			GStore.getInst().putObject("Latitude", loc.getLatitude());
			GStore.getInst().putObject("Longitude", loc.getLongitude());
			GStore.getInst().putObject("LatitudeAndLongitude",
					loc.getLatitude() + "," + loc.getLongitude());
			GStore.getInst().putObject("PROVINCE", loc.getProvince());
			GStore.getInst().putObject("CITY", loc.getCity());
			Log.i(TAG, "onLocationChanged" + loc.getProvince() + loc.getCity());
			GStore.getInst().putObject("loc", loc);
		}
	}

}
