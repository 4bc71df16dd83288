/*
 * Hosts a web page inside a fragment. It inflates the layout, wires the WebView with a client,
 * chrome client, download listener, settings and a script bridge, and toggles a loading/error
 * overlay around it. Page events flow from the WebViewClient into onPageStarted, onReceivedError
 * and onPageFinished. These drive openLoadPage and closeLoadPage through the shared mIsErrorPage
 * flag. Script calls reach WebViewHelper, which works with the WebviewHandler made in onAttach;
 * results of activities that handler starts come back to onActivityResult and are passed to the
 * page through the helper. onAttach must run before setWebView, because the helper is built with
 * mhandler.
 */
package com.bridanor.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.fragment.BaseFragment;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.ykg.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * WebViewActivity的fragment版本，页面通过ModuleActivity(OnOperateFragemntListener)打开和关闭
 */
public class WebViewFragment extends BaseFragment {

	private static final String TAG = WebViewFragment.class.getSimpleName();

	/**
	 * Created in onAttach on the main looper. It must exist before setWebView runs, since the
	 * helper is built with it.
	 */
	protected WebviewHandler mhandler;
	protected WebView mWebView;
	protected WebViewHelper helper; //JS交互类
	protected OnOperateFragemntListener mCallback;
	// 是否是错误页面
	protected boolean mIsErrorPage = false;
	/**
	 * Last page title that did not look like an error; onPageFinished puts it in the title bar.
	 */
	protected String title;
	protected String rflag;

	protected RelativeLayout titleBar;
	protected LinearLayout btn_menu;
	protected LinearLayout btn_refresh;
	protected TextView titleTv;				//标题控件
	protected TextView errPrompt;			//错误信息
	protected ImageView imgPrompt;			//加载中动画
	protected ImageView img_text;			//加载中文本图片
	protected ImageView img_error;
	protected TextView friendlyPrompt;		// 友好提示
	protected Button tv_transparent;		//部分透明的布局
	protected RelativeLayout rl_refresh;

	/**
	 * 宿主activity实现，页面通过WebviewHandler打开/关闭详情页和右侧菜单
	 */
	public interface OnOperateFragemntListener {
		void onOpenFragemnt();

		void onOpenFragemnt(String title, String url, String hflag, String rflag);

		void onCloseFragemnt();

		void onLoadUrl(String mainUrl, String detailUrl);

		void onOpenRightFragemnt();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Bound to the main looper, so whatever is posted to this handler runs its UI work on the
		// main thread.
		mhandler = new WebviewHandler(activity, Looper.getMainLooper());
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_webview_layout, container, false);
		// setWebView finds the overlay views through this WebView's root, so common_webview_layout
		// must contain them all.
		setWebView((WebView) view.findViewById(R.id.gd_webview));
		return view;
	}

	@Override
	protected void initWidgetActions(View rootView) {
	}

	public void loadUrl(String url) {
		if (mWebView != null) {
			GLogUtil.debug(TAG, url);
			mWebView.loadUrl(url);
		}
	}

	public void post(String value) {
		// helper stays null until setWebView has run with a non-null WebView.
		helper.post(value);
	}

	/**
	 * 下拉刷新时重新加载页面
	 */
	public void onRefresh() {
		// Asks the page to run its own loadPage() through the bridge instead of reloading the
		// WebView.
		post("loadPage()");
	}

	/**
	 * 清除openPage记录的重复打开页面
	 */
	public void clearReOpenurl() {
		GLogUtil.info(TAG, "clearReOpenurl");
		// Overwrites the shared store entry under "reopen" rather than removing the key.
		GStore.getInst().putObject("reopen", "");
	}

	/**
	 * 页面通过WebviewHandler打开的界面的返回结果(同WebViewActivity)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scan result: read SCAN_RESULT and ask for a retry when it is empty. Otherwise URL-decode
		// it as UTF-8, keeping the raw text if decoding throws, and hand it to the page.
		if (resultCode == Activity.RESULT_OK && requestCode == WebViewConstant.GET_CODE) {
			String scanResult = data.getExtras().getString("SCAN_RESULT");
			if (TextUtils.isEmpty(scanResult)) {
				showMessage(getString(R.string.scan_retry));
				return;
			}
			try {
				scanResult = URLDecoder.decode(scanResult, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			helper.retZbarScanData(scanResult);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == WebViewConstant.JS_GO_VOICE_SERVICE) {
			// Voice result: only the first recognition candidate is sent to the page.
			helper.display(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
		}
		// WebviewHandler starts the login screen with RESULT_CODE_OK as the request code. When it
		// returns with that same code, the page is told to refresh.
		if (requestCode == Constant.RESULT_CODE_OK && resultCode == Constant.RESULT_CODE_OK) {
			helper.post("refresh()");
		}
		if (resultCode == Activity.RESULT_OK && requestCode == WebViewConstant.JS_OPEN_ALIPAY) {
			// Payment result: builds a script call from two extras. For example, callback "onPay"
			// and parameter1 "'ok'" give onPay('ok'). The parameter is inserted as is, so it must
			// already be a valid script literal.
			helper.post(data.getStringExtra("callback") + "(" + data.getStringExtra("parameter1") + ")");
		}
	}

	/**
	 * 注销(同WebViewActivity.logout)：退出后清除登录信息并刷新页面
	 */
	public void logout() {
		// The device UUID goes to the logout endpoint. Local login keys are removed only in the
		// callback, after the request returns, and then the page refreshes.
		HttpParam<ReturnResult> param = new HttpParam<ReturnResult>();
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.setFuncid("logout");
		param.setFinalUrl(Constant.ECSERVER + "/m/logout.do");
		LogoutTask task = new LogoutTask(getActivity());
		task.setCallback(new CallBackListener() {
			@Override
			public void callBack(ReturnResult data) {
				for (String key : new String[] { "userid", "hydm", "mbcode", "username", "hyname", "shopno", "cookie", "tokenid" })
					GStore.getInst().removeObject(key);
				post("refresh()");
			}
		});
		task.execute(param);
	}

	/**
	 * Static nested task, so it holds no reference to the fragment; cancelling does nothing extra.
	 */
	private static class LogoutTask extends BaseAsyncTask {
		public LogoutTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}

	public void setTitle(String pageTitle) {
		// Ignores a null title and an unset title view.
		if (titleTv != null && pageTitle != null) {
			titleTv.setText(pageTitle);
		}
	}

	private void setPrompt() {
		@SuppressWarnings("unchecked")
		HashMap<Integer, String> promps = (HashMap<Integer, String>) GStore.getInst().getObject("prompt");
		if (promps != null) {
			// Picks a random key from 1 to size. With 3 prompts, random()*3+1 lies in [1,4) and
			// truncates to 1, 2 or 3, so the stored map must use keys 1..size.
			int i = (int) (Math.random() * promps.size() + 1);
			friendlyPrompt.setText(promps.get(i));
		}
	}

	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		GLogUtil.debug(TAG, "onPageStarted");
		// Every new load clears the error flag, so an earlier failure does not hide the next page.
		mIsErrorPage = false;
		openLoadPage();
	}

	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		GLogUtil.debug(TAG, "onReceivedError fragment");
		// Shows the error views and hides the loading ones. mIsErrorPage keeps them visible after
		// onPageFinished, because closeLoadPage checks it.
		errPrompt.setVisibility(View.VISIBLE);
		img_error.setVisibility(View.VISIBLE);
		rl_refresh.setVisibility(View.VISIBLE);
		tv_transparent.setVisibility(View.GONE);
		imgPrompt.setVisibility(View.GONE);
		img_text.setVisibility(View.GONE);
		mIsErrorPage = true;
	}

	public void openLoadPage() {
		// A fresh random prompt is chosen each time the overlay opens.
		setPrompt();
		tv_transparent.setVisibility(View.VISIBLE);
		friendlyPrompt.setVisibility(View.VISIBLE);
		imgPrompt.setVisibility(View.VISIBLE);
		img_text.setVisibility(View.VISIBLE);
		rl_refresh.setVisibility(View.VISIBLE);
		errPrompt.setVisibility(View.GONE);
		img_error.setVisibility(View.GONE);
	}

	/**
	 * Hides the loading overlay. On an error it shows the error image and text on a transparent
	 * background in place of the WebView; otherwise it reveals the WebView.
	 */
	public void closeLoadPage() {
		rl_refresh.setVisibility(View.GONE);
		tv_transparent.setVisibility(View.GONE);
		rl_refresh.setBackgroundResource(R.color.translucent_background);
		friendlyPrompt.setVisibility(View.GONE);
		imgPrompt.setVisibility(View.GONE);
		img_text.setVisibility(View.GONE);
		if (mIsErrorPage) {
			mWebView.setVisibility(View.GONE);
			rl_refresh.setVisibility(View.VISIBLE);
			rl_refresh.setBackgroundColor(Color.TRANSPARENT);
			img_error.setVisibility(View.VISIBLE);
			errPrompt.setVisibility(View.VISIBLE);
		} else {
			img_error.setVisibility(View.GONE);
			errPrompt.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置webview及加载提示（布局为common_webview_layout）
	 * 
	 * @param webview
	 */
	public void setWebView(WebView webview) {
		// With no WebView nothing is wired, and helper stays null.
		if (webview == null) {
			GLogUtil.debug(TAG, "setWebView: webview is empty");
			return;
		}
		mWebView = webview;
		// The overlay views are looked up from the WebView's root, so they must share its view
		// hierarchy.
		View root = webview.getRootView();
		rl_refresh = (RelativeLayout) root.findViewById(R.id.rl_refresh);
		tv_transparent = (Button) root.findViewById(R.id.tv_transparent);
		friendlyPrompt = (TextView) root.findViewById(R.id.friendlyPrompt);
		imgPrompt = (ImageView) root.findViewById(R.id.img_Prompt);
		img_text = (ImageView) root.findViewById(R.id.img_text);
		img_error = (ImageView) root.findViewById(R.id.img_error);
		errPrompt = (TextView) root.findViewById(R.id.errPrompt);
		setPrompt();
		View.OnClickListener reload = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the overlay background reload only while an error is shown, so taps
				// during loading are ignored. Taps on the error text or image always reload.
				if (v == rl_refresh && !mIsErrorPage) {
					return;
				}
				mIsErrorPage = false;
				errPrompt.setVisibility(View.GONE);
				mWebView.reload();
			}
		};
		errPrompt.setOnClickListener(reload);
		img_error.setOnClickListener(reload);
		rl_refresh.setOnClickListener(reload);

		webview.setWebViewClient(new BaseWebViewClient(getActivity()) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs with this payment-scheme prefix are handed to an outside app and not loaded
				// in the WebView.
				if (url.startsWith("weixin://wap/pay?")) {
					BaseWebViewClient.startOutside(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				closeLoadPage();
				setTitle(title);
				// Below KitKat, images are held back by the settings further down and are switched
				// on once the page has finished.
				if (!webview.getSettings().getLoadsImagesAutomatically()) {
					webview.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				super.onPageStarted(webview, url, favicon);
				WebViewFragment.this.onPageStarted(webview, url, favicon);
			}

			@Override
			public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webview, errorCode, description, failingUrl);
				WebViewFragment.this.onReceivedError(webview, errorCode, description, failingUrl);
			}
		});
		//标题含错误信息时标记为错误页面
		webview.setWebChromeClient(new BaseWebChromeClient(getActivity()) {
			@Override
			public void onReceivedTitle(WebView view, String currentTitle) {
				GLogUtil.debug(TAG, currentTitle);
				// A title with one of these markers flags the page as an error and is not kept as
				// the title. The flag takes effect at the next closeLoadPage.
				if (currentTitle.contains("404") || currentTitle.contains("503")
						|| currentTitle.contains("Error report") || currentTitle.contains("找不到网页")) {
					mIsErrorPage = true;
				} else {
					title = currentTitle;
					super.onReceivedTitle(view, currentTitle);
				}
			}
		});
		//下载链接交给外部应用打开
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				BaseWebViewClient.startOutside(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		WebSettings mSettings = webview.getSettings();
		mSettings.setJavaScriptEnabled(true);
		mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mSettings.setSavePassword(false);
		mSettings.setSaveFormData(false);
		mSettings.setSupportZoom(false);
		mSettings.setDomStorageEnabled(true);
		mSettings.setDatabaseEnabled(true);
		mSettings.setBuiltInZoomControls(false);
		mSettings.setUseWideViewPort(true);
		// On KitKat and later, images load at once; on older versions they wait for onPageFinished
		// to enable them.
		mSettings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
		Context app = getActivity().getApplicationContext();
		mSettings.setDatabasePath(app.getDir("database", Context.MODE_PRIVATE).getPath());
		mSettings.setAppCacheEnabled(true);
		mSettings.setAppCachePath(app.getDir("cache", Context.MODE_PRIVATE).getPath());

		webview.requestFocus();
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 去掉长按复制
				return true;
			}
		});
		helper = new WebViewHelper(webview, mhandler);
		// Page script reaches the helper through the global object "gdapp".
		webview.addJavascriptInterface(helper, "gdapp");
		webview.setBackgroundColor(Color.TRANSPARENT);
		//禁止file URL跨域访问
		try {
			// Called through reflection because this setter does not exist on older platform
			// versions; any failure is only printed.
			Method method = mSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
			method.invoke(mSettings, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
