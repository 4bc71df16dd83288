/*
 * Shows the login page as a local HTML page in the inherited web view, with optional title-bar
 * controls. Intent extras steer it: hflag "0" shows the title bar, and rflag "1" makes the refresh
 * button hand loadPage() to the page instead of reloading. A drop-down of tab names lets the user
 * jump to a MainActivity tab, which is recorded in GStore as MainTaborder. Back defers to
 * GApplication, and destroying the screen clears the reopen entry in GStore.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.ykg.R;

import java.util.ArrayList;
import java.util.List;

public class LoginByPageActivity extends WebViewActivity {

	public String TAG = LoginByPageActivity.class.getSimpleName();
	public String url;
	private SpinerPopWindow mSpinerPopWindow;

	private LinearLayout btn_menu;
	/**
	 * Null when the extra is missing, which leaves the title bar hidden, as does any value other
	 * than "0".
	 */
	private String hflag = null;
	private String rflag = null;
	private List<String> nameList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.common_webview_layout);
		Intent intent = this.getIntent();
		url = CommonUtil.getLocalPage("appmy/login.html");
		title = "登录";
		hflag = intent.getStringExtra("hflag");
		rflag = intent.getStringExtra("rflag");
		RelativeLayout titleBar = (RelativeLayout) this
				.findViewById(R.id.common_title_bar);
		// Hidden by default; only hflag "0" shows the bar, and "1" keeps it hidden.
		titleBar.setVisibility(View.GONE);
		if ("0".equals(hflag)) {
			titleBar.setVisibility(View.VISIBLE);
		}
		if ("1".equals(hflag)) {
			titleBar.setVisibility(View.GONE);
		}
		LinearLayout btnBack;
		// 绑定抬头中的 返回按钮
		btnBack = (LinearLayout) this.findViewById(R.id.common_title_btn_back);
		// This button finishes the activity directly, unlike the Back key, which goes through
		// GApplication.
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				LoginByPageActivity.this.finish();
			}
		});

		String[] names = this.getResources().getStringArray(R.array.tab_name);
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		mSpinerPopWindow = new SpinerPopWindow(this);
		// The popup is filled from R.array.tab_name in array order, so a selected position equals
		// a tab index.
		mSpinerPopWindow.refreshData(nameList, 0);

		btn_menu = (LinearLayout) this.findViewById(R.id.btn_menu);

		// The menu and refresh buttons may be absent from the layout, so each is wired only if
		// found.
		if (btn_menu != null) {

			btn_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Width is two fifths of the title bar, computed with integer math that
					// multiplies first; a 1080 px bar gives 432 px.
					mSpinerPopWindow.setWidth(titleBar.getWidth() * 2 / 5);
					mSpinerPopWindow.showAsDropDown(btn_menu);
				}
			});

		}
		btn_refresh = (LinearLayout) this.findViewById(R.id.btn_refresh);
		if (btn_refresh != null) {

			btn_refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// rflag "1" asks the page to reload itself through loadPage(); otherwise the
					// whole web view reloads.
					if (rflag != null && "1".equals(rflag)) {
						GLogUtil.debug(TAG, "rflag" + rflag);
						post("loadPage()");
					} else {
						mWebView.reload();
					}

				}
			});

		}
		mSpinerPopWindow.setItemListener(new SpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				// Negative positions are ignored. A valid one is stored as MainTaborder before
				// MainActivity is brought forward and this screen closes.
				if (pos >= 0 && pos <= nameList.size()) {
					GStore.getInst().putObject("MainTaborder", pos);
					Intent intent = new Intent(LoginByPageActivity.this,
							MainActivity.class);
					// REORDER_TO_FRONT brings an existing MainActivity forward instead of starting
					// another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					LoginByPageActivity.this.finish();
				}
			}
		});

		titleTv = (TextView) findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);
		initViews();

		GLogUtil.debug(TAG, String.valueOf(DeviceUtil.DISPLAY_WIDTH));
		GLogUtil.debug(TAG, String.valueOf(CommonUtil.dip2px(this,
				DeviceUtil.DISPLAY_WIDTH)));

	}

	private void initViews() {
		setWebView(R.id.gd_webview);
		// Cache and history are cleared before loading, so the login page starts without earlier
		// content or back history.
		getWebView().clearCache(true);
		getWebView().clearHistory();

		loadUrl(url);
		getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the web view still handle the touch after focus is
				// requested.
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
		// Back is handed to GApplication and the method returns false without calling super. Menu
		// is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			GApplication.getInstance().back();
			ret = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			ret = true;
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
		getWebView().clearCache(true);
		getWebView().clearHistory();
		// clear reopen url
		GLogUtil.info(TAG, "clearReOpenurl");

		// The entry is overwritten with an empty string rather than removed.
		GStore.getInst().putObject("reopen", "");

		super.onDestroy();

	}

	/**
	 * Shared static listener that hides an EditText's hint while it has focus: the hint moves into
	 * the view's tag on focus and back on blur. It only works on an EditText and overwrites any
	 * tag the view had. It expects focus before blur, because only the focus branch sets the tag.
	 */
	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = ((EditText) v);

			if (hasFocus) {
				String hint;
				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				String hint = textView.getTag().toString();
				textView.setHint(hint);

			}
		}
	};
}
