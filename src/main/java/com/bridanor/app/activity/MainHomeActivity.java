/*
 * Hosts the home page in a pull-to-refresh WebView whose URL comes from the launching intent, with
 * the title bar hidden. A broadcast receiver sets one of two flags: msgtype "0" marks that new
 * messages should be loaded, and any other msgtype marks that user data should be pushed to the
 * page. The message flag is used on the next onResume, which calls the page's refresh(). The
 * storage flag is used on the next finished page load, which calls setUser2LocalStorage with
 * escaped user fields. The back key exits only when pressed twice within 2.5 seconds.
 */
package com.bridanor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.ykg.R;

/**
 * 首页activity
 * 
 * 
 * 
 */
public class MainHomeActivity extends WebViewActivity {

	public String TAG = MainHomeActivity.class.getSimpleName();

	private String url;

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows the toast.
	 */
	private long priorTime = 0;

	/**
	 * Both flags are cleared once acted on, so each broadcast leads to at most one JavaScript
	 * call.
	 */
	private boolean isNeedSetLocalstorage = false;

	private boolean isNeedLoadMessage = false;
	
	private MessageReceiver messageReceiver;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bridanor.common.webview.WebViewActivity#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refreshwebview_layout);
		Intent intent = getIntent();

		url = intent.getStringExtra("url");

		intent.getStringExtra("title");

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.common_title_bar);

		titleBar.setVisibility(View.GONE);

		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);
		initViews();
		GLogUtil.debug(TAG, String.valueOf(DeviceUtil.DISPLAY_WIDTH));
		GLogUtil.debug(TAG, String.valueOf(CommonUtil.dip2px(this, DeviceUtil.DISPLAY_WIDTH)));
		initReceiver();
	}

	/**
	 * initViews
	 * 
	 */
	private void initViews() {
		setRefreshWebView(R.id.pull_refresh_webview);
		// Cache and history are cleared before the first load, so the page is fetched fresh.
		getWebView().clearCache(true);
		getWebView().clearHistory();
		loadUrl(url);
		// Every touch gives the WebView focus; returning false lets the WebView still handle the
		// touch itself.
		getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				getWebView().requestFocus();
				return false;
			}
		});
		getWebView().requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bridanor.common.webview.WebViewActivity#onPageFinished(android.
	 * webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		setLocalstorage();
	}

	/**
	 * set user info to localstorage
	 */
	private void setLocalstorage() {
		if (isNeedSetLocalstorage) {
			// User data is sent only while logged in and not yet marked as sent. set2Page(true) is
			// set before the call, and the flag below is cleared even when nothing is sent, so a
			// retry needs another broadcast.
			if (UserInfoManager.getInstance().hasLogined()
					&& !UserInfoManager.getInstance().isSet2Page()) {
				UserInfoModel model = UserInfoManager.getInstance().getUser();
				UserInfoManager.getInstance().set2Page(true);
				post("setUser2LocalStorage('" + escapeJs(model.getUserId()) + "','"
						+ escapeJs(model.getTokenId()) + "','" + escapeJs(model.getHyName()) + "','"
						+ escapeJs(model.getBindName()) + "','" + escapeJs(model.getUserType())
						+ "')");
			}
			isNeedSetLocalstorage = false;
		}
	}

	/**
	 * escape a value for use inside a single-quoted js string
	 */
	private static String escapeJs(Object value) {
		// Backslashes are escaped first, so the backslashes added later for quotes and line breaks
		// are not doubled: O'Brien becomes O\'Brien. String.valueOf turns a null field into the
		// text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * get new message
	 */
	private void getNewMessage() {
		if (isNeedLoadMessage) {
			post("refresh()");
			isNeedLoadMessage = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bridanor.common.webview.WebViewActivity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GLogUtil.debug(TAG, "goBack" + url);
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// First press at t=10000 with priorTime 0 gives a gap of at least 2500, so the toast
			// is shown and priorTime becomes 10000. A second press at t=11000 gives a gap of 1000
			// ms, so the app exits.
			if (System.currentTimeMillis() - priorTime >= 2500L) {
				Toast.makeText(
						MainHomeActivity.this,
						"再按一次返回键退出"
								+ GResource.getInstance().getString("app_name"),
						Toast.LENGTH_SHORT).show();
				priorTime = System.currentTimeMillis(); // 更新priorTime
			} else {
				exitApplication();
				finish();
				flag = false;
			}
		} else if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& event.getRepeatCount() == 0) {
			// The menu key is consumed and does nothing.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bridanor.common.webview.WebViewActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getNewMessage();
	}

	@Override
	protected void onDestroy() {
		getWebView().clearCache(true);
		getWebView().clearHistory();
		// Pairs with registerReceiver in initReceiver.
		unregisterReceiver(messageReceiver); 
		super.onDestroy();
	}
	
	
	/**
	 * init receiver
	 */
	private void initReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NEED_SET_LOCALSTORAGE");
		intentFilter.addAction("GET_NEW_MESSAGE");
		registerReceiver(messageReceiver, intentFilter); 
	}

	/**
	 * message receiver
	 */
	public final class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgType = intent.getStringExtra("msgtype");
			// Any msgtype other than "0", including a missing one, sets the localstorage flag
			// instead.
			if(msgType != null && "0".equals(msgType)){
				isNeedLoadMessage = true;
			}else{
				isNeedSetLocalstorage = true;
			}
		}
	}
}
