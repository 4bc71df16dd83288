/*
 * Hosts a web page inside an activity, ties the WebView's client callbacks to a shared loading and
 * error overlay, and bridges page script to native code. A subclass calls setRefreshWebView or
 * setWebView(int) after inflating its layout. Both look up the overlay views, show a random prompt
 * from the GStore "prompt" map, and pass the WebView to setWebView(WebView), which installs the
 * clients, the settings and the "gdapp" JavaScript interface. Page start and openLoadPage show the
 * overlay. closeLoadPage hides it, or switches to the error view when mIsErrorPage is set. Results
 * from started activities are decoded and posted back into the page through helper.
 */
package com.bridanor.common.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.pulltorefresh.PullToRefreshBase;
import com.bridanor.common.pulltorefresh.PullToRefreshWebView;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Implements the page-operation callbacks (openLoadPage, closeLoadPage, logout, retValue,
 * exitApplication) for the listener passed to WebviewHandler in onCreate.
 */
public class WebViewActivity extends BaseActivity implements
		WebviewHandler.OnOperatePageListener {

	private static final String TAG = WebViewActivity.class.getName();

	/**
	 * Created in onCreate and later handed to WebViewHelper by setWebView(WebView), so onCreate
	 * must run before any of the setWebView methods.
	 */
	private WebviewHandler mhandler;
	protected WebView mWebView;
	/**
	 * Stays null until setWebView(WebView) runs with a non-null view; retValue, post, callBack and
	 * the result handlers all dereference it.
	 */
	private WebViewHelper helper; //JS交互类
	//下拉刷新
	protected PullToRefreshWebView mPullRefreshWebView = null;
	// 是否是错误页面
	protected boolean mIsErrorPage = false;
	//是否是下拉时触发的Callback
	protected boolean pullRefreshing = false;
	//标题
	protected String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the main looper so the messages it handles run on the UI thread, where the
		// overlay views may be changed.
		mhandler = new WebviewHandler(this, Looper.getMainLooper());
	}

	/**
	 * get WebView
	 * 
	 * @return
	 */
	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * get WebView Can go back
	 * 
	 * @return
	 */
	public boolean getWebViewCanGoBack() {
		// Always true here, so the back button walks WebView history whenever there is any; an
		// override returning false makes back leave the activity instead.
		return true;
	}

	/**
	 * load the url
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		// Ignored until one of the setWebView methods has assigned mWebView.
		if (mWebView != null) {
			GLogUtil.debug(TAG, url);
			mWebView.loadUrl(url);
		}
	}
	protected LinearLayout btn_refresh;
	protected LinearLayout btn_right;		//右侧图标所在位置
	protected LinearLayout btn_left;    //左侧图标所在位置
	protected TextView titleTv;				//标题控件
	protected TextView errPrompt;					//错误信息
	/**
	 * Its background is an AnimationDrawable that the setup methods start once, and it is shown or
	 * hidden with the overlay.
	 */
	protected ImageView imgPrompt;				//加载中动画
	protected ImageView img_text;              //加载中文本图片
	protected TextView friendlyPrompt;			// 友好提示
	protected Button tv_transparent;  //部分透明的布局
	/**
	 * set the back Button visible
	 * 
	 * @param mTitleBackButtonVisible
	 */
	@Override
	public void setTitleBackButtonVisible(boolean mTitleBackButtonVisible) {
		LinearLayout mTitleBackButton = (LinearLayout) findViewById(GResource.getInstance(this)
				.getViewId("common_title_btn_back"));
		// Passing false leaves the button as the layout declares it; no listener is installed or
		// removed.
		if (mTitleBackButtonVisible) {
				mTitleBackButton.setVisibility(View.VISIBLE);
				mTitleBackButton.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void doOnClick(View view) {
						if (mWebView != null) {
							// Back steps through page history first. Only when there is none, or
							// getWebViewCanGoBack refuses, does it fall through to the base
							// activity's back.
							if (mWebView.canGoBack()
									&& getWebViewCanGoBack()) {
								GLogUtil.debug(TAG, "goBack");
								mWebView.goBack();
							} else {
								WebViewActivity.super.back();
							}
						} else {
							WebViewActivity.super.back();
						}
					}
				});
		}
	}

	@Override
	public void logout() {
		// The progress message stays up until callBack dismisses it. Then, for the "logout" func
		// id, the stored session keys are cleared.
		showProgress("正在退出，请等待......");
		String path = "logout.do";
		HttpParam param = new HttpParam<ReturnResult>();
		WebViewTask logoutTask = new WebViewTask(this);
		logoutTask.setCallback(callBack);
		param.putMapParams("uuid", DeviceUtil.UUID);
		param.setFuncid("logout");
		// The final URL is the configured server base followed by "/m/logout.do", and the device
		// UUID is sent as the "uuid" parameter.
		param.setFinalUrl(Constant.ECSERVER + "/m/" + path);
		logoutTask.execute(param);//注销
	}

	@Override
	public void retValue(String data) {
		// Passes a value into the page through the helper's display call; onActivityResult uses
		// this for the first speech recognition match.
		helper.display(data);
	}
	/**
	 * exit the Application
	 */
	@Override
	public void exitApplication() {
		// Requests a collection before asking the application object to exit.
		quitPost();
		GApplication.getInstance().exit();
	}

	/**
	 * quited Clean 
	 */
	private void quitPost() {
		try {
			System.gc();// 请求系统进行一次内存回收
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called by the WebViewClient after closeLoadPage and setTitle have run; it only logs here, so
	 * subclasses can extend it.
	 */
	public void onPageFinished(WebView webview, String url) {
		GLogUtil.debug(TAG, "onPageFinished");
	}
	
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		GLogUtil.debug(TAG, "onPageStarted");
		// Each new load clears the error flag. onReceivedError or an error-looking title can set
		// it again before the page finishes.
		mIsErrorPage = false;
		// During pull-to-refresh the pull header already shows progress, so the full-screen
		// overlay is skipped.
		if(!pullRefreshing){
			HashMap<Integer, String> promps = (HashMap<Integer, String>) GStore.getInst().getObject("prompt");
			if(promps!=null){
				// i ranges from 1 to size. With 3 prompts and random() of 0.5, 0.5*3+1 = 2.5 casts
				// to 2, so the map's keys are read starting at 1.
				int i = (int) (Math.random() * promps.size() + 1);
				String prompt = promps.get(i);
				friendlyPrompt.setText(prompt);
			}
			
			friendlyPrompt.setVisibility(View.VISIBLE);
			imgPrompt.setVisibility(View.VISIBLE);
			img_text.setVisibility(View.VISIBLE);
			rl_refresh.setVisibility(View.VISIBLE);
			tv_transparent.setVisibility(View.VISIBLE);
			errPrompt.setVisibility(View.GONE);
			img_error.setVisibility(View.GONE);
		}
	}
	
	public void onReceivedError(WebView webview, int errorCode,
			String description, String failingUrl) {
		GLogUtil.debug(TAG, "onReceivedError activity");
		// Shows the error image and text and hides the loading animation; the WebView itself is
		// hidden later by closeLoadPage, which sees mIsErrorPage set.
		errPrompt.setVisibility(View.VISIBLE);
		img_error.setVisibility(View.VISIBLE);		
		rl_refresh.setVisibility(View.VISIBLE);
		tv_transparent.setVisibility(View.GONE);
		imgPrompt.setVisibility(View.GONE);
		img_text.setVisibility(View.GONE);
		mIsErrorPage = true;
		// Ends a running pull so its header stops spinning after a failed load; pullRefreshing
		// itself is reset in closeLoadPage.
		if (mPullRefreshWebView != null) {
			mPullRefreshWebView.onRefreshComplete();
		}
	}
	@Override
	public void openLoadPage() {
		GLogUtil.debug(TAG, "openLoadPage activity");
		if(!pullRefreshing){
			HashMap<Integer, String> promps =  (HashMap<Integer, String>) GStore.getInst().getObject("prompt");
			if(promps!=null){
				int i = (int) (Math.random() * promps.size() + 1);
				String prompt = promps.get(i);
				friendlyPrompt.setText(prompt);
			}
			tv_transparent.setVisibility(View.VISIBLE);
			friendlyPrompt.setVisibility(View.VISIBLE);
			imgPrompt.setVisibility(View.VISIBLE);
			img_text.setVisibility(View.VISIBLE);
			rl_refresh.setVisibility(View.VISIBLE);
			errPrompt.setVisibility(View.GONE);
			img_error.setVisibility(View.GONE);
		}
	};



	@Override
	public void closeLoadPage()  {
		// Completes and clears the pull only if one is in progress, which is where pullRefreshing
		// set by onRefreshListener goes back to false.
		if (mPullRefreshWebView != null && pullRefreshing) {
			pullRefreshing = false;
			mPullRefreshWebView.onRefreshComplete();
		}
		rl_refresh.setVisibility(View.GONE);
		tv_transparent.setVisibility(View.GONE);
		// Restores the translucent background in case the error branch below set it to transparent
		// on an earlier page.
		rl_refresh.setBackgroundResource(GResource.getInstance(WebViewActivity.this).getColorId("translucent_background"));
		friendlyPrompt.setVisibility(View.GONE);
		imgPrompt.setVisibility(View.GONE);
		img_text.setVisibility(View.GONE);
		// mIsErrorPage decides the final state: on error, the WebView is hidden and the container
		// shows the error image and text; otherwise only the WebView is visible.
		if (mIsErrorPage) {
			tv_transparent.setVisibility(View.GONE);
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
	 * 通过下拉刷新控件初始化WebView及加载提示
	 * 
	 * @param : id
	 */
	public void setRefreshWebView(int id) {
		GLogUtil.debug(TAG, "setRefreshWebView");
		// The id must name a PullToRefreshWebView. Its inner WebView becomes mWebView, and pulling
		// it triggers onRefreshListener.
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(id);
		mPullRefreshWebView.setOnRefreshListener(onRefreshListener);
		mWebView = mPullRefreshWebView.getRefreshableView();
		rl_refresh = (RelativeLayout) findViewById(GResource.getInstance(
				WebViewActivity.this).getViewId("rl_refresh"));
		tv_transparent = (Button) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("tv_transparent"));
		friendlyPrompt = (TextView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("friendlyPrompt"));//友情提示  
		HashMap<Integer, String> promps = (HashMap<Integer, String>) GStore.getInst().getObject("prompt");
		if(promps!=null){
			int i = (int) (Math.random() * promps.size() + 1);
			String prompt = promps.get(i);
			friendlyPrompt.setText(prompt);
		}
		// Installs the clients, settings and JavaScript bridge on the inner WebView and reassigns
		// mWebView to it.
		setWebView(mWebView);
		imgPrompt = (ImageView) findViewById(GResource.getInstance(
				WebViewActivity.this).getViewId("img_Prompt"));
		img_text = (ImageView) findViewById(GResource.getInstance(
				WebViewActivity.this).getViewId("img_text"));
		img_error = (ImageView) findViewById(GResource.getInstance(
				WebViewActivity.this).getViewId("img_error"));  
		// The prompt image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animation = (AnimationDrawable) imgPrompt.getBackground();  //启动加载动画
		animation.start();
		errPrompt = (TextView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("errPrompt"));
		errPrompt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing the flag before reloading lets closeLoadPage show the WebView again if
				// the retry succeeds.
				mIsErrorPage = false;
				errPrompt.setVisibility(View.GONE);
				//重新刷新
				mWebView.reload();
			}
			
		});
	}
	
	/**
	 * 通过WebView控件初始化WebView及加载提示
	 * 
	 * @param : id
	 */
	public void setWebView(int id) {
		// Variant for a plain WebView: no refresh listener is registered, so pullRefreshing is
		// never set through a pull here.
		mWebView = (WebView) findViewById(id);
		GLogUtil.debug(TAG, "paramInt");
		rl_refresh = (RelativeLayout) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("rl_refresh"));
		tv_transparent = (Button) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("tv_transparent"));
		friendlyPrompt = (TextView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("friendlyPrompt"));
		HashMap<Integer, String> promps = (HashMap<Integer, String>) GStore.getInst().getObject("prompt");
		if(promps!=null){
			int i = (int) (Math.random() * promps.size() + 1);
			String prompt = promps.get(i);
			friendlyPrompt.setText(prompt);
		}
		setWebView(mWebView);
		imgPrompt = (ImageView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("img_Prompt"));
		img_text = (ImageView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("img_text"));
		img_error = (ImageView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("img_error"));
		AnimationDrawable animation = (AnimationDrawable) imgPrompt.getBackground();
		animation.start();
		errPrompt  = (TextView) findViewById(GResource.getInstance(WebViewActivity.this).getViewId("errPrompt"));
		errPrompt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIsErrorPage = false;
				errPrompt.setVisibility(View.GONE);
				mWebView.reload();
			};
		});

		// Unlike setRefreshWebView, the error image and the overlay container are also retry
		// targets here.
		img_error.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIsErrorPage = false;
				errPrompt.setVisibility(View.GONE);
				mWebView.reload();
			}
		});
		
		rl_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The container also covers the loading state, so a tap retries only while an
					// error is showing.
					if(mIsErrorPage) {
						mIsErrorPage = false;
						errPrompt.setVisibility(View.GONE);
						mWebView.reload();
					}
			}
			
		});
	}

	/**
	 * 设置webview(无新增功能时不需要重新此方法）
	 * 
	 * @param webview
	 */
	public void setWebView(WebView webview) {
		// With null, nothing is configured, and mWebView ends up null at the bottom.
		if (webview == null) {
			GLogUtil.debug(TAG, "setWebView: webview is empty");
		} else {
			//设置WebView客户端
			webview.setWebViewClient(new BaseWebViewClient(WebViewActivity.this) {
				/**
				 * 是否重新定向
				 */
				@Override
                public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
                    // URLs starting with this pay scheme prefix go to an outside app through a
                    // VIEW intent and are reported as handled; every other URL follows
                    // BaseWebViewClient's rule.
                    String pay_url = "weixin://wap/pay?";
                    boolean loading = false;
                    if (url.startsWith(pay_url)) {
                    	Intent intent = new Intent();
    					intent.setAction("android.intent.action.VIEW");    
    					Uri content_url = Uri.parse(url);   
    					intent.setData(content_url);  
    					BaseWebViewClient.startOutside(WebViewActivity.this, intent);
                        loading = true;
                    } else {
                    	loading = super.shouldOverrideUrlLoading(view, url);
                    }
					return loading;
				}

				@Override
				public void onPageFinished(WebView webview, String url) {
					// The overlay is closed first, then the title held from onReceivedTitle is
					// applied, then the activity hook runs.
					closeLoadPage();
					setTitle(title);
					WebViewActivity.this.onPageFinished(webview, url);
					// Turns on image loading, which the settings below defer on versions before
					// KitKat, once the page has finished.
					if (!webview.getSettings().getLoadsImagesAutomatically()) {
						webview.getSettings().setLoadsImagesAutomatically(true);
					}
				}

				@Override
				public void onPageStarted(WebView webview, String url,
						Bitmap favicon) {
					// The base client runs first, then the activity shows its loading overlay.
					super.onPageStarted(webview, url, favicon);
					WebViewActivity.this.onPageStarted(webview, url, favicon);
				}

				@Override
				public void onReceivedError(WebView webview, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(webview, errorCode, description,
							failingUrl);
					WebViewActivity.this.onReceivedError(webview, errorCode,
							description, failingUrl);
				}
			});
			//标题含错误信息时标记为错误页面
			webview.setWebChromeClient(new BaseWebChromeClient(WebViewActivity.this) {
				@Override
				public void onReceivedTitle(WebView view,
						String currentTitle) {
	                    GLogUtil.debug(TAG, currentTitle);
	                    // Titles containing these markers flag the page as an error and are
	                    // neither stored nor passed to the base client, so the title bar keeps its
	                    // previous text.
	                    if( currentTitle.contains("404") || 
	                    		currentTitle.contains("503") || 
	                    		currentTitle.contains("Error report") || 
	                    		currentTitle.contains("找不到网页")){
	                    	mIsErrorPage = true;
	                    }else{
	                    	title = currentTitle; //title存储到中间变量，在onPageFinished后设置
	                    	super.onReceivedTitle(view, currentTitle);
	                    }
				}
			});
			//下载链接交给外部应用打开
			webview.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // Downloads are not handled in the WebView; their URL is opened by an outside
                    // app through a VIEW intent.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    BaseWebViewClient.startOutside(WebViewActivity.this, intent);
                }

            });
			WebSettings mSettings = webview.getSettings();
			// JavaScript is required for the page to reach the "gdapp" interface added below.
			mSettings.setJavaScriptEnabled(true); 
			//Tells JavaScript to open windows automatically. This applies to the JavaScript function window.open(). The default is false.
			mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			//Sets whether the WebView should save passwords. The default is true.
			mSettings.setSavePassword(false);
			//Sets whether the WebView should save form data. The default is true.
			mSettings.setSaveFormData(false);
			//Sets whether the WebView should support zooming using its on-screen zoom controls and gestures. The default is true.
			mSettings.setSupportZoom(false);

			//Sets whether the DOM storage API is enabled. The default value is false.
			mSettings.setDomStorageEnabled(true);
			//Sets whether the database storage API is enabled. The default value is false.
			mSettings.setDatabaseEnabled(true);
			
			mSettings.setBuiltInZoomControls(false);  //放大缩小
			mSettings.setUseWideViewPort(true);  //设置此属性，可任意比例缩放。大视图模式
			
			// Before KitKat, images are blocked while the page loads and turned on in
			// onPageFinished.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mSettings.setLoadsImagesAutomatically(true);
			} else {
				mSettings.setLoadsImagesAutomatically(false);
			}
			// HTML5 API flags
			 String databasePath = this
		                .getApplicationContext()
		                .getDir("database", Context.MODE_PRIVATE).getPath();
			 // The database and app cache are stored in private app directories named "database"
			 // and "cache".
			 mSettings.setDatabasePath(databasePath);
			 mSettings.setAppCacheEnabled(true);
		        String appCaceDir = this.getApplicationContext()
		                .getDir("cache", Context.MODE_PRIVATE).getPath();
			 mSettings.setAppCachePath(appCaceDir);
			
			webview.requestFocus();
			webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
                public boolean onLongClick(View v) {
					// Android 系统WebView长按会出现复制字段，这里去掉这个功能
					return true;
				}
			});
			// helper needs mhandler from onCreate; the page reaches it through the global object
			// "gdapp".
			helper = new WebViewHelper(webview, mhandler);
			webview.addJavascriptInterface(helper, "gdapp");
			webview.setBackgroundColor(Color.TRANSPARENT);
			//通过反射禁止file URL跨域访问
			try {
				// The setter is looked up by reflection on API 16 and later. Any lookup or invoke
				// failure is printed, and setup continues.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Class<?> clazz = webview.getSettings().getClass();
					Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
					if (method != null) {
						method.invoke(webview.getSettings(), false);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// Assigned in both branches, so both setup methods finish with mWebView pointing at the
		// view just configured.
		mWebView = webview;
	}

	/**
	 * Starts the VIEW intent directly rather than through BaseWebViewClient.startOutside.
	 */
	private void openUrlInExternalBrowser(String url) {
		Uri uri = Uri.parse(url); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scan and voice results are read only on RESULT_OK. The refresh, share and callback
		// checks below are tested separately.
		if (resultCode == RESULT_OK) {
			// Request code 0 reads the "SCAN_RESULT" extra, while codes 1 and 2 read "result" and
			// pass their code as a string to callbackBox. An empty result shows the retry toast
			// and returns, so none of the later checks run.
			if (requestCode == WebViewConstant.GET_CODE) {
				String scanResult = data.getExtras().getString("SCAN_RESULT");
				// 显示扫描到的内容
				if (TextUtils.isEmpty(scanResult)) {
					this.showToast(GResource.getInstance(this).getStringId("scan_retry"));
					return;
				}
				try {
					// The scanned text is URL-decoded as UTF-8; if that charset is unsupported,
					// the undecoded text is passed on.
					scanResult = URLDecoder.decode(scanResult, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				this.helper.retZbarScanData(scanResult);
			}
			if (requestCode == 1) {
				String scanResult = data.getExtras().getString("result");
				// 显示扫描到的内容
				if (TextUtils.isEmpty(scanResult)) {
					this.showToast(GResource.getInstance(this).getStringId("scan_retry"));
					return;
				}
				try {
					scanResult = URLDecoder.decode(scanResult, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				this.helper.callbackBox("1", scanResult);
			}
			if (requestCode == 2) {
				String scanResult = data.getExtras().getString("result");
				// 显示扫描到的内容
				if (TextUtils.isEmpty(scanResult)) {
					this.showToast(GResource.getInstance(this).getStringId("scan_retry"));
					return;
				}
				try {
					scanResult = URLDecoder.decode(scanResult, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				this.helper.callbackBox("2", scanResult);
			}
			if (requestCode == WebViewConstant.JS_GO_VOICE_SERVICE) {
				// Only the top speech recognition match is forwarded, through retValue.
				retValue(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
			}
		}
		// Only when both codes equal Constant.RESULT_CODE_OK is the page's refresh() function
		// called.
		if (requestCode == Constant.RESULT_CODE_OK && resultCode == Constant.RESULT_CODE_OK) {
			this.helper.post("refresh()");
		}

		// Results are handed to the SSO handler registered for this request code, but only once
		// the handler has created a share utility.
		if (mhandler.getShareUtil() != null) {
			/** 使用SSO授权必须添加如下代码 */
			UMSsoHandler ssoHandler = mhandler.getShareUtil().getUMSocialService().getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		
		// The extras name a page function and its argument, which are posted as
		// callback(parameter1); parameter1 is inserted as written, so it must already be a script
		// expression.
		if (resultCode == RESULT_OK && requestCode == WebViewConstant.JS_OPEN_ALIPAY ) {
			String callback = data.getExtras().getString("callback");
			String parameter1 = data.getExtras().getString("parameter1");
			helper.post(callback + "(" + parameter1 + ")");
		}
	}
	
	public void setTitle(String pageTitle){
		// Does nothing until titleTv has been assigned, and null titles are ignored, so the
		// previous text stays.
		if(titleTv !=null && pageTitle!=null){
			titleTv.setText(pageTitle);
		}
	}
	protected RelativeLayout rl_refresh;
	protected ImageView img_error;
	/**
	 * Logout completion. It always dismisses the progress dialog; for the logout func id it also
	 * removes the stored session keys and asks the page to run refresh().
	 */
	private CallBackListener callBack = new CallBackListener() {

		@Override
		public void callBack(ReturnResult data) {
			
			dismissProgress();
			
			if ("logout".equals(data.getFuncid())) {  //注销
				GStore.getInst().removeObject("userid");
				GStore.getInst().removeObject("hydm");
				GStore.getInst().removeObject("mbcode");
				GStore.getInst().removeObject("username");
				GStore.getInst().removeObject("hyname");
				GStore.getInst().removeObject("shopno");
				GStore.getInst().removeObject("cookie");
				GStore.getInst().removeObject("tokenid");
				helper.post("refresh()");
			}
		}
		
	};
	
	
	/**
	 * Runs a script string in the page through helper, so it needs setWebView(WebView) to have run
	 * first.
	 */
	protected void post(String value) {
		helper.post(value);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class DialogItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	}
	/**
	 * Task that carries the logout request; cancelling it does nothing extra.
	 */
	private class WebViewTask extends BaseAsyncTask {
		public WebViewTask(Context context) {
			super(context);
		}

		@Override
		protected void onCancel() {
		}
	}
	
	/**
	 * 下拉刷新时重新加载页面
	 */ 
	private final PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		  // Asks the page to run loadPage() and marks the pull, so the overlay is skipped and
		  // closeLoadPage later completes the pull.
		  @Override  
	       public void onRefresh() {  
			  post("loadPage()");
			  pullRefreshing = true;
	       }  
	   }; 
	
}
