package com.bridanor.common.objects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;

import java.net.URI;

@SuppressLint("JavascriptInterface")
public class ObjectWebViewTowActivity extends BaseActivity {
	/**
	 * Uses the same tag string as ObjectWebViewActivity, so both screens log under one tag.
	 */
	protected static final String TAG = "ObjectWebViewActivity";
	private Activity mActivity = this;
	private WebView webView;
	private LayoutInflater layoutInflater;
	private Resources resources;
	private String barTitle;
	private String URLString;
	/**
	 * In this class progressFlag is only ever reset to false, never set to true.
	 */
	private boolean progressFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		URLString = intent.getStringExtra("ObjectWebViewActivityURL");
		barTitle = intent.getStringExtra("ObjectWebViewActivityBarTitle");
		resources = getResources();
		layoutInflater = LayoutInflater.from(mActivity);

		// 布局
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(GResource.getInstance(this).getColor("background"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		// 标题
		RelativeLayout title = null;
		
		title = (RelativeLayout) layoutInflater.inflate(GResource.getInstance(this).getLayoutId("common_title_bar2"), null);
		layout.addView(title);
		// Normalised first because both the cookie and loadUrl below use the same string.
		String requestUrl_Full = initialURL(URLString);
		// 内容URL
		webView = new WebView(mActivity);
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1.0f);
		webView.setLayoutParams(webParams);
		WebSettings webSettings = webView.getSettings() ;
		
		// 打开JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 不记录网页的用户名和密码
		webSettings.setSavePassword(false);
		// 不记录网页的表单输入的内容
		webSettings.setSaveFormData(false);

		// 开启DOM存储
		webSettings.setDomStorageEnabled(true);
		// 打开数据库
		webSettings.setDatabaseEnabled(true);
		// Database and cache paths are app-private directories that getDir creates on demand.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		// 开启缓存
		webSettings.setAppCacheEnabled(true);
		String cacheDirPath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(cacheDirPath);

		// 滚动条样式
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 设置焦点
		webView.requestFocus();
		// 增加JavaScript脚本处理对象，使JavaScript可以操作本地接口
		webView.addJavascriptInterface(mActivity, "activityInterface");
		
		// 打开网页
		GLogUtil.debug(TAG, requestUrl_Full);
		Object sessionid = GStore.getInst().getObject("sessionid");
		// The session cookie is set and synced before loadUrl so the first request can include it;
		// it is skipped when no session id is stored.
		if(sessionid!=null){
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Builds JSESSIONID from the stored object's toString with a fixed domain attribute;
			// an id of abc yields JSESSIONID=abc.
			cookieManager.setCookie(requestUrl_Full, "JSESSIONID="+sessionid.toString()+";domain=shop.example");
			cookieSyncManager.sync();
		}
		webView.loadUrl(requestUrl_Full);
		layout.addView(webView);
		setContentView(layout);

		webView.setWebChromeClient(new WebChromeClient() {
			// 加载完成时关闭进度提示
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only closes a progress prompt at 100; this callback never opens one and shows no
				// percentage.
				if (100 == newProgress) {
					dismissProgress();
					progressFlag = false;
				}
			}
		});

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				GLogUtil.error(TAG, "信息接收失败，原因为：" + description);
				// Abandons the failed load and shows the app's error page in the same WebView.
				view.stopLoading();
				view.clearView() ;
				view.loadUrl(Constant.URL_ERROR);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView; returning true means the system does
				// not hand the link to another app.
				GLogUtil.debug(TAG, url);
				view.loadUrl(url);
				return true;
			}
		});

		// A null or empty title extra gets a default bar title.
		setBarTitle( ((barTitle == null || "".equals(barTitle))?"信息":barTitle) );
		setTitleBackButtonVisible(true);
	}

	@JavascriptInterface
	public void htmlToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void htmlPhone(String phoneNumber) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	@JavascriptInterface
	public void htmlSMS(String phoneNumber, String sms) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", sms);
		startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When history exists and the error page is not showing, back goes to the previous page.
		// Otherwise the base handler decides, which can close the screen.
		boolean handled = false;
		// 返回操作
		if (null != webView 
				&& android.view.KeyEvent.KEYCODE_BACK == keyCode
				&& webView.canGoBack()) {
			if(!Constant.URL_ERROR.equalsIgnoreCase(webView.getUrl())){
				webView.goBack();
				handled = true;
			}
		}
		// 返回退出页面逻辑
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * Null or blank input loads the bundled asset page. Input not starting with http (ignoring
	 * case) becomes a server page, so news gives Constant.ECSERVER + "/page/news.html".
	 */
	private String initialURL(String url){
		String fullUrl = url ;
		//未设置时使用默认页面，非 http 开头时视为服务器上的页面名
		if(fullUrl == null|| "".equals(fullUrl.trim())){
			fullUrl = "file:///android_asset/MsgAlert/MsgAlert.html";
		}else if(!fullUrl.regionMatches(true, 0, "http", 0, 4)){
			fullUrl = Constant.ECSERVER+"/page/"+fullUrl+".html";
		}
		return fullUrl ;
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Plain clients replace the anonymous ones, which reference this activity, before the
        // WebView is destroyed.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.destroy();
    }
    
	public void setCookies(String url){
		// Clears session cookies, then sets each ';'-separated name=value piece of the stored
		// session string for the URL's host. Pieces with no value, such as " b" or "x=", split
		// into fewer than two parts and are skipped.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		Object sessionid = GStore.getInst().getObject("sessionid");
		// A malformed url makes URI.create throw IllegalArgumentException before any cookie is
		// removed.
		URI uri = URI.create(url);
		String domain = uri.getHost();
		if(sessionid!=null){
			cookieManager.removeSessionCookie();// 移除旧的, 添加新的
			String str_sessionid = sessionid.toString();
			String[] arr_sessionid = str_sessionid.split(";");
			for(String cookie:arr_sessionid){
				String[] nameAndValue = cookie.split("=");
				if(nameAndValue.length>=2){
					cookieManager.setCookie(domain, cookie);
			        CookieSyncManager.getInstance().sync();
				}
			}
		}
	}
	
}
