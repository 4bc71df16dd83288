package com.bridanor.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.ykg.R;

import java.util.List;

public class FirstTimeInHtmlActivity extends WebViewActivity {

	public String TAG = FirstTimeInHtmlActivity.class.getSimpleName();
	private List<String> urlList;
	private AppAssets mAppAssets;
	/**
	 * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
	 * always shows only the hint.
	 */
	private long priorTime = 0;
	private String url;
	private Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.common_webview_layout);
		url = Constant.ECSERVER+"/m/login.html";
		RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.common_title_bar);

		titleBar.setVisibility(View.GONE);

		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);
		initViews();
		GLogUtil.debug(TAG, String.valueOf(DeviceUtil.DISPLAY_WIDTH));
		GLogUtil.debug(TAG, String.valueOf(CommonUtil.dip2px(this,
				DeviceUtil.DISPLAY_WIDTH)));

	}

	private void initViews() {
		setWebView(R.id.gd_webview);
		// Cache and history are cleared before loading, so the page starts without earlier cached
		// content or back history.
		getWebView().clearCache(true);
		getWebView().clearHistory();
		mAppAssets = AppAssets.getAppAssets(mContext);
		// urlList must hold at least one name: get(0) below throws on an empty list, and the first
		// name is the page shown.
		urlList = mAppAssets.getFileNameList(
				Constant.GDRES_PROJECT, "html");
		String myUrl = 	"file:///android_asset/gdres/"
			+ urlList.get(0);
		loadUrl(myUrl);
		getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWebView().requestFocus();
				return false;
			}
		});
		getWebView().requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		GLogUtil.debug(TAG, "goBack" + url);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Example: a hint shown at 8000 ms and a press at 10000 ms are 2000 ms apart, below
			// 2500, so the app exits. A press at 11000 ms would show the hint again and reset
			// priorTime.
			if ((System.currentTimeMillis() - priorTime) >= 2500) {
				Toast.makeText(
						this,
						"再按一次返回键退出"
								+ GResource.getInstance().getString("app_name"),
						Toast.LENGTH_SHORT).show();
				priorTime = System.currentTimeMillis();
				ret = true;
			} else {
				// exit application
				exitApplication();
				FirstTimeInHtmlActivity.this.finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate loaded the page.
		post("refresh()");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, while the web view is still held.
		getWebView().clearCache(true);
		getWebView().clearHistory();
		super.onDestroy();

	}

}
