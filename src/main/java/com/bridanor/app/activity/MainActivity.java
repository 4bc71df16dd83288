/*
 * Builds the app's four-tab shell. Every tab hosts TabBarActivity with a page URL under
 * Constant.ECSERVER and a title, and each tab change is saved in GStore as "MainTaborder" so
 * onResume and onActivityResult can reselect that tab. The TabHost itself is also placed in
 * GStore. A connectivity receiver is registered in onCreate and unregistered in onDestroy. When no
 * network is available it shows a toast; otherwise it asks the server for an access key if GStore
 * holds none, and it seeds the "prompt" map that MainFragment reads. The key and session id come
 * back through httpCallBack, which stores them in GStore.
 */
package com.bridanor.app.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.ykg.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity {
	public String TAG = MainActivity.class.getSimpleName();

	TabHost tabHost;

	/**
	 * Held in a field so onDestroy unregisters the same instance that initReceiver registered.
	 */
	private NetworkStateReceiver networkStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GApplication.getInstance().addActivity(this);
		setContentView(R.layout.new_main_activity);
		tabHost = getTabHost();
		// 首页
		Intent intentHomeFragement = new Intent(this, TabBarActivity.class);
		intentHomeFragement.putExtra("url", Constant.ECSERVER + "/mobile/tab_1.html");
		intentHomeFragement.putExtra("title", "首页");
		TabSpec indexSpec = tabHost.newTabSpec("index").setIndicator(getTabView(R.drawable.tab_icon1))
				.setContent(intentHomeFragement);
		tabHost.addTab(indexSpec);

		// 搜索
		Intent intentSalonFragement = new Intent(this, TabBarActivity.class);
		intentSalonFragement.putExtra("url", Constant.ECSERVER + "/mobile/tab_2.html");
		intentSalonFragement.putExtra("title", "搜索");
		TabSpec salonSpec = tabHost.newTabSpec("salon").setIndicator(getTabView(R.drawable.tab_icon2))
				.setContent(intentSalonFragement);
		tabHost.addTab(salonSpec);

		// 购物车
		Intent intentShareFragement = new Intent(this, TabBarActivity.class);
		intentShareFragement.putExtra("url", Constant.ECSERVER + "/mobile/tab_3.html");
		intentShareFragement.putExtra("title", "购物车");
		TabSpec shareSpec = tabHost.newTabSpec("share").setIndicator(getTabView(R.drawable.tab_icon3))
				.setContent(intentShareFragement);
		tabHost.addTab(shareSpec);

		// 个人中心
		Intent intentMineFragement = new Intent(this, TabBarActivity.class);
		intentMineFragement.putExtra("url", Constant.ECSERVER + "/mobile/tab_4.html");
		intentMineFragement.putExtra("title", "我的");
		TabSpec mineSpec = tabHost.newTabSpec("mine").setIndicator(getTabView(R.drawable.tab_icon4))
				.setContent(intentMineFragement);
		tabHost.addTab(mineSpec);

		// 设置默认进入的tab页
		tabHost.setCurrentTab(0);

		// Maps each tab tag to its index (index 0, salon 1, share 2, mine 3) and stores it as
		// "MainTaborder". The tags must match those given to newTabSpec above, or a tab change
		// leaves the stored index as it was.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("index".equals(tabId))
					GStore.getInst().putObject("MainTaborder", 0);
				if ("salon".equals(tabId))
					GStore.getInst().putObject("MainTaborder", 1);
				if ("share".equals(tabId))
					GStore.getInst().putObject("MainTaborder", 2);
				if ("mine".equals(tabId))
					GStore.getInst().putObject("MainTaborder", 3);
			}
		});
		// Stored under "TabHost" after every tab has been added, so anything that fetches it from
		// GStore gets the complete host.
		GStore.getInst().putObject("TabHost", tabHost);
		// Registered last, once tabHost is set. The connectivity broadcast is sticky, so the
		// receiver usually fires soon after registration, and that sends the first access-key
		// request.
		initReceiver();
	}

	/**
	 * Inflates the shared indicator layout and sets the given drawable as the background of its
	 * image view. It is called once per tab, so each tab gets its own view instance.
	 */
	public View getTabView(int rIcon) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View compview = inflater.inflate(R.layout.common_tab_indicator, null,
				false);
		ImageView iv = (ImageView) compview.findViewById(R.id.tab_item_bg_id);
		iv.setBackgroundResource(rIcon);
		return compview;
	}

	/**
	 * Only the result code is checked, whatever the request code. On Constant.RESULT_CODE_OK a
	 * login toast is shown; otherwise the tab index last saved under "MainTaborder" is selected
	 * again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断是哪一个返回码
		if (resultCode == Constant.RESULT_CODE_OK) {
			Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
		} else {
			tabHost.setCurrentTab((Integer) GStore.getInst().getObject("MainTaborder"));
		}
	}

	protected void onResume() {
		SharedPreferences setup = getSharedPreferences("phone", MODE_PRIVATE);
		String appVersion = setup.getString("Version", "0.0.0");
		// "MainTaborder" is written by the tab listener here and by MainFragment's menu. It is
		// parsed through toString, so any stored value that prints as an integer works, and when
		// it is absent the first tab is shown.
		Object obj = GStore.getInst().getObject("MainTaborder");
		int tabIndex = 0;
		if (obj != null) {
			tabIndex = Integer.valueOf(obj.toString());
		}
		tabHost.setCurrentTab(tabIndex);
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * init receiver
	 */
	private void initReceiver() {
		networkStateReceiver = new NetworkStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only CONNECTIVITY_ACTION is listened for; the matching unregisterReceiver call is in
		// onDestroy.
		registerReceiver(networkStateReceiver, intentFilter);
	}

	/**
	 * get Access Key
	 */
	private boolean getAccessKey() {
		// Sends an asynchronous "update" request to /m/access.do with the device UUID and full
		// device info. The reply arrives later in httpCallBack, not in this method's return value.
		HttpParam httpParam = new HttpParam();
		GetInfoTask getTask = new GetInfoTask(this);
		getTask.setCallback(httpCallBack);
		httpParam.putMapParams("uuid", DeviceUtil.UUID);
		httpParam.putMapParams("deviceinfo", DeviceUtil.getFullInfo());
		httpParam.setFuncid("update");
		httpParam.setFinalUrl(Constant.ECSERVER + "/m/access.do");
		getTask.execute(httpParam);
		return false;
	}

	/**
	 * async task
	 */
	private class GetInfoTask extends BaseAsyncTask {
		public GetInfoTask(Context context) {
			super(context);
		}

		/**
		 * Cancellation adds nothing here beyond what BaseAsyncTask itself does.
		 */
		protected void onCancel() {
		}
	}

	/**
	 * network state receiver
	 */
	public final class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts from NetworkManager's availability check; the per-type states below are
			// queried only when it reports a network.
			boolean success = NetworkManager.getInstance().isNetworkAvailable(
					MainActivity.this);
			if (success) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// A device without that kind of network (a wifi-only tablet has no mobile one) has
				// no NetworkInfo for it.
				NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				State wifi = wifiInfo == null ? null : wifiInfo.getState();
				if (State.CONNECTED == wifi) {
					success = true;
				}
				NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				State mobile = mobileInfo == null ? null : mobileInfo.getState();
				if (State.CONNECTED != mobile) {
					success = true;
				}
			}

			if (!success) {// not available
				Toast.makeText(MainActivity.this, "您的网络连接已中断",
						Toast.LENGTH_LONG).show();
			} else {
				// With a network present, the key is requested only while GStore holds none (null
				// or empty), so later broadcasts stop re-requesting once httpCallBack has stored a
				// key. initPrompt runs on every connected broadcast but returns early after its
				// first run.
				String key = GStore.getInst().getString("key");
				if (key == null || "".equals(key)) {
					GLogUtil.info(TAG, "getAccessKey");
					getAccessKey();
				}

				initPrompt();
			}

		}
	}

	/**
	 * http call back
	 */
	private CallBackListener httpCallBack = new CallBackListener() {
		@Override
		public void callBack(ReturnResult returnResult) {
			GLogUtil.info(TAG, returnResult.getSdata());
			// Only code "1" with non-empty sdata is used. The data is parsed as a flat JSON object
			// of strings, and its "sessionid" and "key" entries go into GStore; a missing entry is
			// stored as null.
			if ("1".equals(returnResult.getCode())) {
				if (returnResult.getSdata() != null
						&& !"".equals(returnResult.getSdata())) {

					HttpResult httpResult = new HttpResult();
					Map<String, String> result = httpResult.getGson().fromJson(
							returnResult.getSdata(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					GStore.getInst().putObject("sessionid",
							result.get("sessionid"));
					GStore.getInst().putObject("key", result.get("key"));
				}
			}
		}
	};

	/**
	 * init prompt
	 */
	private void initPrompt() {
		// Fills the map only once per GStore: once "prompt" is set, later calls return at once.
		// Keys start at 1 to match MainFragment's random pick, which ranges over 1 to size.
		if (GStore.getInst().getObject("prompt") != null) {
			return;
		}
		HashMap<Integer, String> promptMap = new HashMap<Integer, String>();
		promptMap.put(1, "亲，请耐心等等哟!");

		GStore.getInst().putObject("prompt", promptMap);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initReceiver, so the receiver does not outlive the
		// activity.
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}

}
