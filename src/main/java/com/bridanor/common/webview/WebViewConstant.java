/*
 * Shared constants for the web container. They cover the intent extra keys that pass titles, URLs
 * and flags between activities, and the integer codes for native operations requested from page
 * script. WebViewActivity also uses GET_CODE, JS_GO_VOICE_SERVICE and JS_OPEN_ALIPAY as request
 * codes in onActivityResult.
 */
package com.bridanor.common.webview;

public class WebViewConstant {
	/**
	 * intent 回传标记
	 */
	//扫码的request code=0
	public static final int GET_CODE = 0;
	/**
	 * intent key
	 */
	public static final String INTENT_KEY_TITLE = "title";
	public static final String INTENT_KEY_URL = "url";
	public static final String INTENT_KEY_DTLURL = "detailUrl";
	public static final String INTENT_KEY_REOPEN = "reopen";
	public static final String INTENT_KEY_RFLAG = "rflag";
	public static final String INTENT_KEY_HFLAG = "hflag";
	public static final String INTENT_KEY_PATH = "photo_path";

	/**
	 * Matches the "parameter1" extra that WebViewActivity reads back for a JS_OPEN_ALIPAY result
	 * as the argument of the returned callback.
	 */
	public static final String INTENT_PARAMETRT_ONE = "parameter1";
	public static final String INTENT_PARAMETRT_TWO = "parameter2";

	/**
	 * 返回前刷新
	 */
	public static final String INTENT_RESUME_NEEDREFRESH = "NeedRefresh";

	public static final String INTENT_BACK_BUTTON = "BackButton";

	public static final String DISPLAY_APP_TITLE = "appTitle";

	/**
	 * JS method
	 */
	public static final int JS_OPEN_MODULE = 1;
	public static final int JS_OPEN_INDEX = 2;
	public static final int JS_OPEN_LOGIN = 3;
	public static final int JS_OPEN_LOGOUT = 4;


	public static final int JS_MAKE_CALL = 11;
	public static final int JS_SEND_NOTE = 10;
	public static final int JS_CLOSE_LOAD_PAGE = 27;//收起加载中
	public static final int JS_OPEN_PAGE = 12;
	public static final int JS_SWITCH_PAGE = 13;
	public static final int JS_CLOSE_PAGE = 14;
	public static final int JS_SELECT_PAGE = 15;
	public static final int JS_CLOSE_INPUT = 16;
	
	public static final int JS_OPEN_VIEW = 17;
	public static final int JS_OPEN_DIALOG = 18;
	public static final int JS_GO_MAP_ACTIVITY = 20;
	public static final int JS_GO_SCAN_ACTIVITY = 21;
	public static final int JS_OPEN_PHOTO = 22;
	public static final int JS_GO_LOCATE_SERVICE = 23;
	/**
	 * Also the speech recognition request code; the first entry of EXTRA_RESULTS is forwarded to
	 * retValue.
	 */
	public static final int JS_GO_VOICE_SERVICE = 24;
	
	public static final int JS_OPEN_LOAD_PAGE = 26;
	public static final int JS_OPEN_SHARE = 25;
	public static final int JS_GO_QRCODEIMG_ACTIVITY = 28;//打开二维码activity
	public static final int JS_CLOSE_GUIDE_PAGE = 29;//引导页关闭
	public static final int JS_TAB_ORDER = 30;  //跳转订单
	public static final int JS_TOW_PAGE_TAB_ORDER = 31;  //跳转订单
	public static final int JS_SAVE_USERINFO = 32;  //保存用户信息
	public static final int JS_SAVE_USERINFO2 = 33;  //保存用户信息
	public static final int JS_OPEN_UPLOAD = 34;  //上传头像
	
	/**
	 * Also a request code: its result's "callback" and "parameter1" extras are posted to the page
	 * as a function call.
	 */
	public static final int JS_OPEN_ALIPAY = 35; // 打开支付宝
	public static final int JS_APP_VIEW = 36;
	public static final int JS_OPEN_ME_LOGIN = 37;
	

}
