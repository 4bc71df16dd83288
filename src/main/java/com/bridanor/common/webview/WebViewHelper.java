/*
 * Bridges JavaScript running in a WebView to the native app. Each @JavascriptInterface method does
 * one of three things: it returns a value straight to the page, it reads or writes the shared
 * GStore and PreferenceUtil stores, or it turns the call into a Handler Message whose what code
 * and Bundle keys the handler's owner acts on. Results that go back to the page are posted as a
 * Runnable to the same Handler, which calls webview.loadUrl with a javascript: URL that invokes a
 * named page function. The webview and handler are set by the constructor or setValue.
 * Per-instance state such as the scan callback name, the open-page guard and the last toast is
 * kept between calls.
 */
package com.bridanor.common.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js和android的接口
 * 
 * */
public class WebViewHelper {
	private String TAG = "WebViewHelper";
	private WebView webview;
	/**
	 * Receives every Message built here and runs every posted callback. Handler queues are first
	 * in, first out, so a Runnable posted before a Message runs before that Message is handled.
	 */
	private Handler mHandler;
	/**
	 * Set by goScanActivity and read later by retZbarScanData. Each scan request overwrites it, so
	 * only the latest callback name gets the result.
	 */
	private String callbackName=null;
	/**
	 * Guard used only by openPage; see there for how a call arriving while it is set is treated.
	 */
	private boolean opening=false;
	public WebViewHelper(WebView webview,Handler mHandler){
		this.webview=webview;
		this.mHandler=mHandler;
	}
	/**
	 * Replaces both references. Runnables already posted read the fields when they run, so they
	 * use the newly set WebView and Handler.
	 */
	public void setValue(WebView webview,Handler mHandler){
		this.webview=webview;
		this.mHandler=mHandler;
	}

	/**
	 * 转义后放入js单引号字符串中
	 */
	private static String escapeJs(String value) {
		// A null value stays null, so a caller that concatenates it into a script puts the literal
		// text null inside the quotes; e.g. callbackTyp with a null code produces
		// callbackTyp('null', ...).
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again; e.g. a'b 5% becomes a\'b 5\x25. The percent sign becomes a hex escape so
		// it is not read as the start of a URL escape when the text is loaded as a javascript:
		// URL.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
	}

	@JavascriptInterface
	public void copyToClipboard(final String content){
		GLogUtil.debug(TAG, "copyToClipboard"+content);
		// Looks the clipboard service up from the application object on each call; setText
		// replaces whatever text was on the clipboard.
		ClipboardManager clipboard = (ClipboardManager) GApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(content);
	}
	/**
	 * 加密方法
	 * 
	 * @param jsonPara
	 * @return
	 */
	@JavascriptInterface
	public String encrypt(String jsonPara) {
		GLogUtil.debug(TAG, jsonPara);
		// A fresh HttpParam is created per call only to reach encryptAjaxPara, and its result is
		// returned synchronously to the page.
		HttpParam<?> param = new HttpParam<Object>();
		return param.encryptAjaxPara(jsonPara);
	}
	
	/**
	 * 解密方法
	 * 
	 * @param serverData
	 * @return
	 */
	@JavascriptInterface
	public String decrypt(String serverData) {
		ReturnResult result = new ReturnResult();
		// Keeps the text between the first '(' and the first ')', so cb(abc) yields abc. With no
		// '(' the start is 0; with no ')', or a ')' before the '(', substring throws
		// StringIndexOutOfBoundsException.
		String retdata = serverData.substring(serverData.indexOf("(") + 1, serverData.indexOf(")"));
		// The extracted text is handed to ReturnResult through setZdata and read back through
		// getSdata, so the conversion is whatever ReturnResult applies between those two
		// accessors.
		result.setZdata(retdata);
		return result.getSdata();
	}

	/**
	 * 
	 * @param key
	 * @param obj
	 */
	@JavascriptInterface
	public void setObject(String key, Object obj) {
		// Writes into the process-wide GStore under the given key; getObject, getObjectCallback
		// and getdata read from the same store.
		GStore.getInst().putObject(key, obj);
	}
	
	@JavascriptInterface
	public void login() {
		// Only the message code is sent; the handler decides how the login screen is shown.
		mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_LOGIN);
	}
	@JavascriptInterface
	public void melogin() {
		mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_ME_LOGIN);
	}
	@JavascriptInterface
	public void logout() {
		mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_LOGOUT);
	}

	@JavascriptInterface
	public void post(final String method){
		// The page supplies a whole script fragment, which runs verbatim as a javascript: URL on
		// the handler's thread, since JavaScript interface calls arrive on a separate WebView
		// thread.
		mHandler.post(new Runnable(){
			public void run() {
				GLogUtil.debug(TAG, "post:"+method);
				webview.loadUrl("javascript:"+method);
			}
		});
		
	}
	/**
	 * 
	 * @param key
	 */
	@JavascriptInterface
	public String getObject(String key) {
		Object obj = GStore.getInst().getObject(key);
		GLogUtil.debug(TAG, "getObject:"+key+"-"+obj);
		// A missing key returns an empty string rather than null, which is what getdata tests for
		// when choosing callbackTyp over callbackData.
		if(obj==null){
			return "";
		}
		return obj.toString();
	}
	
	/**
	 * 
	 * @param key
	 * @param callback
	 */
	@JavascriptInterface
	public void getObjectCallback(String key,final String callback) {
		// The value is read on the calling thread at call time, so a change to the store before
		// the Runnable runs is not seen.
		final Object obj = GStore.getInst().getObject(key);
		GLogUtil.info(TAG, "getObject:"+key+"-"+obj+"-"+callback);
		mHandler.post(new Runnable() {
			public void run() {
				// The callback name is inserted as given, while the value is escaped for the
				// single-quoted argument; a missing key is delivered as an empty string.
				webview.loadUrl("javascript:" + callback + "('" + (obj == null ? "" : escapeJs(obj.toString())) + "')");
			}
		});
	}
	
	public void startDownload(String content) { 
	}
	
	/**
	 * 显示toast
	 * @param content 提示内容
	 */
	private Toast toast = null; 
	@JavascriptInterface
	public void showMessage(String content) {
		GLogUtil.debug(TAG, "showMessage"+content);
		// Cancelling first means rapid calls replace the previous toast instead of showing several
		// in turn.
		cancelToast();
		toast = Toast.makeText(GApplication.getInstance().getContext(), content, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 取消toast显示框
	 */
	@JavascriptInterface
	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
	
	/**
	 * 发送短信
	 * @param phoneNumber 电话号码
	 * @param content 短信内容
	 */
	@JavascriptInterface
	public void sendSms(String phoneNumber,String content) { 
		// The handler reads the phoneNumber and content Bundle keys, and the code JS_SEND_NOTE
		// selects the action.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		GLogUtil.debug(TAG, phoneNumber);
		bundle.putString("content", content);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_SEND_NOTE;
		mHandler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void startTelUI(String phoneNumber){ 
		// Only the number is passed; unlike sendSms there is no content key.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		GLogUtil.debug(TAG, phoneNumber);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_MAKE_CALL;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 启动地图界面
	 */
	@JavascriptInterface
	public void startMapUI(){ 
		mHandler.sendEmptyMessage(WebViewConstant.JS_GO_MAP_ACTIVITY);
	}


	/**
	 * 条码扫描赋值
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void retZbarScanData(String json) {
		try {
			// Runs the callback stored by the last goScanActivity with the escaped scan result.
			// The call is made on the thread that invoked this method, and any exception is logged
			// rather than passed to the page.
			webview.loadUrl("javascript:"+callbackName+"('" + escapeJs(json) + "')");
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
		
	}
	

	/**
	 * 启动扫描界面
	 * 
	 * @param callback
	 */
	@JavascriptInterface
	public void goScanActivity(String callback) {
		// Must run before retZbarScanData, which uses this stored name to deliver the scan result.
		callbackName=callback;
		Message msg = new Message();
		msg.what = WebViewConstant.JS_GO_SCAN_ACTIVITY;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * 打开页面
	 */
	@JavascriptInterface
	public boolean openPage(String json) {
		GLogUtil.debug(TAG, "openPage:"+json);
		
		// If the flag is already set, the call is not handled and only clears the flag. A normal
		// call sets it, handles the request and clears it again, so it is set only while one
		// request is being processed.
		if(opening){
			opening=false;
		}else{
			try {
				opening=true;
				// A JSON parse failure is printed and the flag is still cleared below; the method
				// returns true either way.
				JSONObject dataObj = new JSONObject(json);
				// optString returns an empty string for a missing key, so a missing page matches
				// no branch and nothing is sent.
				String page = dataObj.optString("page");
				// main and switch build the same Bundle and differ only in message code:
				// JS_OPEN_MODULE for main, JS_SWITCH_PAGE for switch.
				if ("main".equals(page) || "switch".equals(page)) {
					Message message = new Message();
					Bundle data = new Bundle();
					String title = dataObj.optString("title");
					data.putString("title", title);
					String url = dataObj.optString("url");
					data.putString("url", url);
					String detailUrl = dataObj.optString("detailUrl");
					data.putString("detailUrl", detailUrl);
					String hflag = dataObj.optString("hflag");
					data.putString("hflag", hflag);
					String rflag = dataObj.optString("rflag");
					data.putString("rflag", rflag);
					//窗口重复刷新控制1.否 0: 是
					String reopen=dataObj.optString("reopen");
					data.putString("reopen", reopen);
					
					// With reopen set to 1, the message is sent only if the local page of url
					// differs from the one recorded in GStore under reopen, and that page is then
					// recorded. For example, two calls for the same url send one message, while a
					// call for another url in between lets the first url be sent again.
					if("1".equals(dataObj.optString("reopen"))){
						String reopenInfo= GStore.getInst().getString("reopen");
						//没有上次跳转信息或上次跳转的不是同一页面
						if(reopenInfo==null||"".equals(reopenInfo)
								||!reopenInfo.equalsIgnoreCase(CommonUtil.getLocalPage(dataObj.optString("url")))){
							// needlogin is added only on the path that actually sends, just before
							// the Bundle is attached.
							String needlogin = dataObj.optString("needlogin");
							data.putString("needlogin", needlogin);
							message.setData(data);
							if ("main".equals(page)) {
								message.what = WebViewConstant.JS_OPEN_MODULE;
							} else {
								message.what = WebViewConstant.JS_SWITCH_PAGE;
							}
							mHandler.sendMessage(message);
							GStore.getInst().putObject("reopen", CommonUtil.getLocalPage(dataObj.optString("url")));
						}
						
					}else{
						// Any reopen value other than 1, including a missing one, sends without
						// checking or updating the recorded page.
						String needlogin = dataObj.optString("needlogin");
						data.putString("needlogin", needlogin);
						message.setData(data);
						if ("main".equals(page)) {
							message.what = WebViewConstant.JS_OPEN_MODULE;
						} else {
							message.what = WebViewConstant.JS_SWITCH_PAGE;
						}
						mHandler.sendMessage(message);
					}
					
					
				} else if ("detail".equalsIgnoreCase(page)) {
					mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_PAGE);
				} else if ("selectPic".equalsIgnoreCase(page)) {
					mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_PHOTO);
				}else if ("locate".equalsIgnoreCase(page)) {
					mHandler.sendEmptyMessage(WebViewConstant.JS_GO_LOCATE_SERVICE);
				}else if ("startVoice".equalsIgnoreCase(page)) {
					mHandler.sendEmptyMessage(WebViewConstant.JS_GO_VOICE_SERVICE);
				} else if("close".equalsIgnoreCase(page)){
					mHandler.sendEmptyMessage(WebViewConstant.JS_CLOSE_PAGE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			opening=false;
			
		}
		return true;
	}
	
	/**
	 * 设置标题
	 */
	public void setPageTitle(final String name) {
		try {
			// Not exposed to JavaScript; native code calls it to run the page's setPageTitle
			// function with the name on the handler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					GLogUtil.debug(TAG, "setPageTitle"+name);
					webview.loadUrl("javascript:setPageTitle('" + name + "')");
				}
			});

		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
	}

	/**
	 * 返回
	 */
	@JavascriptInterface
	public void goBack() {
		GLogUtil.debug(TAG, "goBack:");
		// Sends the same JS_CLOSE_PAGE code that openPage sends for the close page.
		mHandler.sendEmptyMessage(WebViewConstant.JS_CLOSE_PAGE);
	}

	/**
	 * 关闭键盘
	 */
	@JavascriptInterface
	public void closeInput() {
		GLogUtil.debug(TAG, "closeInput:");
		mHandler.sendEmptyMessage(WebViewConstant.JS_CLOSE_INPUT);
	}


	/**
	 * 单选
	 * 
	 * @param title
	 * @param keyword
	 */
	@JavascriptInterface
	public void singleSelect(String title, String keyword) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("keyword", keyword);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_SELECT_PAGE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 返回选择的值
	 * @param codeType
	 * @param value
	 */
	@JavascriptInterface
	public void setSelectValue(final String codeType,final String value) {
		try {

			// Calls the page's setSelectValue with codeType and value as the two single-quoted
			// arguments, inserted as given.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					GLogUtil.debug(TAG, "setPageTitle"+value);
					webview.loadUrl("javascript:setSelectValue('" + codeType + "','" + value + "')");
				}
			});
		} catch (Exception e) {
			GLogUtil.error(TAG, e.getMessage());
		}

	}
	
	/**
	 * 校验网络是否连接
	 * @return
	 */
	@JavascriptInterface
	public boolean checkNetworkVal(){
		// Returned synchronously to the page as a JavaScript boolean.
		return  NetworkManager.getInstance().isNetworkAvailable(GApplication.getInstance().getContext());
	}
	
	
	/**
	 * 设置页面基本信息
	 */
	@JavascriptInterface
	public void setdata(String request) throws JSONException {
		// A malformed request lets the JSONException propagate out of the method. The json field
		// is stored as a string under the type key, so getdata later returns it unchanged.
		JSONObject requestObj = new JSONObject(request);
		String type=requestObj.optString("type");
		String json=requestObj.optString("json");
		Log.d("type", type);
		Log.d("json",json);
		setObject(type, json);
	}
	
	/**
	 * 获取页面基本信息
	 */
	@JavascriptInterface
	public void getdata(String request) throws JSONException {
		// Looks the type key up through getObject and answers by callback rather than by return
		// value.
		JSONObject requestObj = new JSONObject(request);
		String type=requestObj.optString("type");
		Log.d("type", type);
		String data=getObject(type);
		String code=requestObj.optString("code");
		// getObject maps a missing key to an empty string, so an absent entry calls
		// callbackTyp(code, type) and a present one calls callbackData(code, data). For example,
		// after setdata with type a and json x, getdata for a with code c runs
		// callbackData('c','x').
		if(data==null||"".equals(data)){
			callbackTyp(code,type);
		}else{
			callbackData(code,data);
		}
	}
	/**
	 * 直接赋值页面基本信息
	 */
	@JavascriptInterface
	public void callbackData(final String code,final String data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("date", data);
				// Both arguments are escaped so quotes or newlines in stored JSON cannot end the
				// single-quoted literals early.
				webview.loadUrl("javascript:callbackData('" + escapeJs(code) + "','" + escapeJs(data) + "')");
			}
		});

	}
	
	/**
	 * 直接赋值页面基本信息
	 */
	@JavascriptInterface
	public void callbackTyp(final String code,final String type){
		mHandler.post(new Runnable(){
			public void run() {
				webview.loadUrl("javascript:callbackTyp('"+escapeJs(code)+"','"+escapeJs(type)+"')" );
			}
		});
	}
	/**
	 * 启动定位服务
	 */
	@JavascriptInterface
	public void startDw(String json) {
		GLogUtil.debug(TAG, "StartLocateService");
		GLogUtil.debug(TAG,json);
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("callback", json);
		// The same json is both stored in GStore under Constant.PICJSOM and carried in the message
		// under callback.
		GStore.getInst().putObject(Constant.PICJSOM, json);
		message.setData(data);
		message.what = WebViewConstant.JS_GO_LOCATE_SERVICE;
		mHandler.sendMessage(message);
	}

	/**
	 * 启动拍照和选图
	 */
	@JavascriptInterface
	public void startPic(String json) {
		Message message = new Message();
		Bundle data = new Bundle();
		// Unlike startDw, the json travels only in the message and is not stored in GStore.
		data.putString("callback", json);
		message.setData(data);
		message.what = WebViewConstant.JS_OPEN_PHOTO;
		mHandler.sendMessage(message);
	}

	/**
	 * 文件提交
	 * @param url
	 * @param callback
	 */
	@JavascriptInterface
	public void startUpload(String url,String callback) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("callback", callback);
		data.putString("url", url);
		message.setData(data);
		message.what = WebViewConstant.JS_OPEN_UPLOAD;
		mHandler.sendMessage(message);
	}
	
	/**
	 * 启动首页界面
	 */
	@JavascriptInterface
	public void goIndex(int tabid) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// The tab index travels as an int under tabid; goTabOrder and goTowPageTabOrder use the
		// same key with different message codes.
		bundle.putInt("tabid", tabid);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_OPEN_INDEX;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 启动订单界面
	 */
	@JavascriptInterface
	public void goTabOrder(int tabid) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("tabid", tabid);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_TAB_ORDER;
		mHandler.sendMessage(msg);
	}
	/**
	 * 直接源页面分享
	 */
	@JavascriptInterface
	public void share(String title,String content,String targetUrl,String imageUrl) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("imageUrl", imageUrl);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_OPEN_SHARE;
		mHandler.sendMessage(msg);
		
	} 
	
	/**
	 * 回调
	 * @param order
	 */
	@JavascriptInterface
	public void display(final String order) {
		mHandler.post(new Runnable(){
			public void run() {
				webview.loadUrl("javascript:display('"+escapeJs(order)+"')");
			}
		});
		
	} 
	
	/**
	 * 弹出框
	 * @param typ
	 * @param text
	 */
	@JavascriptInterface
	public void callbackBox(final String typ,final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl("javascript:callbackBox('" + escapeJs(typ) + "','" + escapeJs(text) + "')");
			}
		});
		
	} 
	
	/**
	 * 获取版本号
	 * @param callback
	 */
	@JavascriptInterface
	public void getVersion(final String callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback name is inserted as given and receives DeviceUtil.VERSION_NAME,
				// read when the Runnable runs, as its only argument.
				webview.loadUrl("javascript:" + callback + "('" + DeviceUtil.VERSION_NAME + "')");
			}
		});

	}
	
	/**
	 * 打开加载窗口
	 */
	@JavascriptInterface
	public void openLoadPage() {
		Message msg = new Message();
		msg.what = WebViewConstant.JS_OPEN_LOAD_PAGE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 关闭加载窗口
	 */
	@JavascriptInterface
	public void closeLoadPage() {
		Message msg = new Message();
		msg.what = WebViewConstant.JS_CLOSE_LOAD_PAGE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 跳转二维码生成界面
	 */
	@JavascriptInterface
	public void goQrCodeImgActivity(final String text) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("str", text);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_GO_QRCODEIMG_ACTIVITY;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * 关闭引导页
	 */
	@JavascriptInterface
	public void colseGuidePage() {
		GLogUtil.debug(TAG, "colseGuidePage");
		Message msg = new Message();
		msg.what = WebViewConstant.JS_CLOSE_GUIDE_PAGE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 设置信息到推送端
	 * @param user 用户信息
	 * @param callback 回调
	 */
	@JavascriptInterface
	public void setUserInfo(final String user,final String callback) {
		// split takes a regular expression, so the dollar sign is escaped to split on the literal
		// character. users[0] is the text before the first $, e.g. abc$def gives abc, and a string
		// with no $ is used whole.
		final String [] users=user.split("\\$");
		GLogUtil.debug(TAG, "setUserInfo");
		GLogUtil.debug(TAG, users[0]);
		// appId, userId and channelId are read from PreferenceUtil on the calling thread; the page
		// supplies only the user name.
		String appId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsAppidInfo();
		final String userId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsUseridInfo();
		final String channelId =PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsChannelidInfo();
		// The callback is posted before the JS_SAVE_USERINFO message is sent, and the handler runs
		// them in that order, so the page is answered before the save is handled. The fourth
		// argument is always 1.
		if(callback!=null&&!"".equals(callback)){//回调
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					webview.loadUrl("javascript:  " + callback + "('"+users[0]+"','"+channelId+"','"+userId+"','1')");
				}
			});
		}
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userName", users[0]);
		bundle.putString("channelId", channelId);
		bundle.putString("userId", userId);
		bundle.putString("appId", appId);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_SAVE_USERINFO;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 设置信息到推送端
	 * @param usercode 用户唯一id
	 * @param username 用户名
	 * @param mobile 手机号
	 * @param callback 回调
	 */
	@JavascriptInterface
	public void setUserInfo2(String usercode,String username,String mobile,final String callback) {
		GLogUtil.debug(TAG, "setUserInfo");
		String appId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsAppidInfo();
		String userId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsUseridInfo();
		String channelId =PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsChannelidInfo();
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userName", username);
		bundle.putString("userCode", usercode);
		bundle.putString("mobile", mobile);
		bundle.putString("channelId", channelId);
		bundle.putString("userId", userId);
		bundle.putString("appId", appId);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_SAVE_USERINFO2;
		mHandler.sendMessage(msg);
		
		// The order here is the reverse of setUserInfo: the JS_SAVE_USERINFO2 message is queued
		// first, so it is handled before the page callback runs, and the callback gets no
		// arguments.
		if(callback!=null&&!"".equals(callback)){//回调
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					webview.loadUrl("javascript:  "+callback+"()");
				}
			});
		}
	}
	
	/**
	 * 跳转二级主界面
	 */
	@JavascriptInterface
	public void goTowPageTabOrder(int tabid) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("tabid", tabid);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_TOW_PAGE_TAB_ORDER;
		mHandler.sendMessage(msg);
	}

	/**
	 * 记住用户
	 * @param loginName
	 * @param password
	 */
	@JavascriptInterface
	public void rememberUser(String loginName,String password,String isSaveInfo){
		GLogUtil.debug(TAG, "rememberUser:"+loginName);
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setLoginName(loginName);
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setPassword(password);
		// Only 0 and 1 change the saved flag; any other value leaves the previous setting in
		// place.
		if("0".equals(isSaveInfo)){
			PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setIsSaveInfo(false);
		}
		if("1".equals(isSaveInfo)){
			PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setIsSaveInfo(true);
		}
		// The user model is built from the login name alone and handed to UserInfoManager with
		// true as the second argument.
		UserInfoModel model=new UserInfoModel(loginName, null, null, null);
		UserInfoManager.getInstance().setUser(model,true);
	}
	/**
	 * 记住登录令牌
	 * @param tokenid
	 * @param bindingId
	 */
	@JavascriptInterface
	public void rememberLogin(String tokenid,String bindingId){
		GLogUtil.info(TAG, "rememberLogin:"+bindingId);
		// The token is saved even when empty, so an empty token overwrites the stored one and also
		// clears the current user below. initNewTokenInfo later copies this saved tokenid into
		// GStore.
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).saveString("tokenid",tokenid);
		if(tokenid==null||"".equals(tokenid)){
			UserInfoManager.getInstance().clearUser();
		}else{
			UserInfoManager.getInstance().setToken(tokenid,bindingId);
		}
	}
	
	/**
	 * 获取用户
	 * @param callback
	 */
	@JavascriptInterface
	public void getUser(final String callback){
		final String loginName=PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getLoginName();
		final String password=PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getPassword();
		// Values are read when the call arrives, and the saved flag is sent to the page as the
		// string 1 or 0.
		final Boolean saveInfo=PreferenceUtil.getInstance(GApplication.getInstance().getContext()).isSaveInfo();
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				String isSaveInfo="0";
				if(saveInfo){
					isSaveInfo="1";
				}
				webview.loadUrl("javascript:"+callback+"('"+escapeJs(loginName)+"','"+escapeJs(password)+"','"+isSaveInfo+"')");
			}
		});
	}
	
	/**
	 * 获取地址
	 * @param callback
	 */
	@JavascriptInterface
	public void getAddr(final String callback){
		// A missing PROVINCE or CITY entry is concatenated as the text null.
		final Object  province=GStore.getInst().getObject("PROVINCE");
		final Object  city=GStore.getInst().getObject("CITY");
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				webview.loadUrl("javascript:"+callback+"('"+province+"','"+city+"')");
			}
		});
	}
	
	/**
	 * 打开页面
	 */
	@JavascriptInterface
	public boolean openView(String json) {
		GLogUtil.debug(TAG, "openView:"+json);
		try {
			JSONObject configObj = new JSONObject(json);
			String view = configObj.optString("view");
			
			Message message = new Message();
			Bundle data = new Bundle();
			// Only feedback and busicard, compared case-insensitively, map to activity class
			// names, sent under viewName with JS_OPEN_VIEW. Any other view sends nothing, and the
			// method returns true in every case, including bad JSON.
			if ("feedback".equalsIgnoreCase(view)) {
				data.putString("viewName", "com.bridanor.app.activity.FileUploadActivity");
				message.setData(data);
				message.what = WebViewConstant.JS_OPEN_VIEW;
				mHandler.sendMessage(message);
			} else if ("busicard".equalsIgnoreCase(view)) {
				data.putString("viewName", "com.bridanor.app.activity.me.FocusDetailActivity");
				message.setData(data);
				message.what = WebViewConstant.JS_OPEN_VIEW;
				mHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 获取手机型号
	 */
	@JavascriptInterface
	public void getModel(final String callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl("javascript:" + callback + "('" + android.os.Build.MODEL + "')");
			}
		});
	}
	
	/**
	 * 后退
	 * @param steps
	 */
	@JavascriptInterface
	public void back(int steps){
		GLogUtil.debug(TAG, "back:");
		// The step count is negated before being passed on, e.g. back(2) calls
		// GApplication.back(-2).
		GApplication.getInstance().back(steps*-1);
	}
	
	/**
	 * 更新令牌信息
	 */
	@JavascriptInterface
	public void initNewTokenInfo(){
		GLogUtil.debug(TAG, "initNewTokenInfo:");
		// Copies the tokenid that rememberLogin saved in preferences into GStore, so readers of
		// the store see the latest saved token.
		GStore.getInst().putObject("tokenid", PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getString("tokenid"));
	}
	
	/**
	 * 打开对话框
	 */
	@JavascriptInterface
	public void openDialog(){
		GLogUtil.debug(TAG, "openDialog:");
		Message msg = new Message();
		msg.what = WebViewConstant.JS_OPEN_DIALOG;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 发起支付
	 */
	@JavascriptInterface
	public void openAlipay(String goodsName, String description, String price, String callbackName){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("goodsName", goodsName);
		bundle.putString("description", description);
		bundle.putString("price", price);
		// The page's callback name travels under the callback key for the handler to use.
		bundle.putString("callback", callbackName);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_OPEN_ALIPAY;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 跳转至客户详情
	 */
	@JavascriptInterface
	public void openAppView(String userCode){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userCode", userCode);
		msg.setData(bundle);
		msg.what = WebViewConstant.JS_APP_VIEW;
		mHandler.sendMessage(msg);
	}
	
}
