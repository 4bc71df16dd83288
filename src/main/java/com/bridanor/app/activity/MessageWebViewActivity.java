/*
 * Shows a single web page whose url and title come from the launching intent, with the shared
 * title bar hidden. It removes the "massagenum" entry from GStore on create, and both "massagenum"
 * and "massageId" on destroy. It clears the WebView cache and history before loading and again on
 * destroy, and reloads the page on every resume. Back walks the page history when allowed;
 * otherwise it asks before exiting the application.
 */
package com.bridanor.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.webview.WebViewActivity;
import com.bridanor.ykg.R;

public class MessageWebViewActivity extends WebViewActivity {
	private String url;
	private String title;
	private String hflag;
	private String rflag;

	public String TAG = "MessageWebViewActivity";

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_layout);

		Intent intent = getIntent();
		GStore.getInst().removeObject("massagenum");
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		hflag = intent.getStringExtra("hflag");
		rflag = intent.getStringExtra("rflag");

		RelativeLayout relativeLayout = (RelativeLayout) this
				.findViewById(R.id.common_title_bar);
		relativeLayout.setVisibility(View.GONE);

		titleTv = (TextView) super.findViewById(R.id.common_title_tv_text);
		titleTv.setText(title);

		initViews();
	}

	private void initViews() {

		setWebView(R.id.gd_webview);

		// Cache and history are cleared before loading, so the first page is the bottom of the
		// back history and no earlier cached copy is used.
		getWebView().clearCache(true);
		getWebView().clearHistory();
		loadUrl(url);
		// Returning false leaves the touch to the WebView's own handling; the listener only moves
		// focus to it.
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
		GLogUtil.debug(TAG, "goBack" + url);
		// Steps back in page history only if both the WebView and the base class allow it and url
		// lacks login.html. url is the one from the intent, not the page now shown, so starting on
		// login.html disables history back for the whole session.
		if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK
				&& mWebView.canGoBack() && getWebViewCanGoBack()
				&& !(url.contains("login.html"))) {
			Log.d("goBack", "goBack");
			mWebView.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提醒").setMessage("您确认要退出吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirm calls the inherited exitApplication and then finishes this
							// activity.
							MessageWebViewActivity.this.exitApplication();
							finish();
						}
					}).create().show();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including the first one, right after onCreate has loaded the
		// url.
		mWebView.reload();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		GStore.getInst().removeObject("massageId");
		GStore.getInst().removeObject("massagenum");
		getWebView().clearCache(true);
		getWebView().clearHistory();
		super.onDestroy();
	}

}
