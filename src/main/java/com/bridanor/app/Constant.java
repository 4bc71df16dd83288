/*
 * Collects the app's shared string keys, numeric limits and server addresses as statics, and holds
 * one GApplication instance behind a static getter and setter. Non-final fields start with
 * defaults and any code can reassign them, so every reader sees the latest value. setApplication
 * must run before app() returns anything other than null.
 */
package com.bridanor.app;

import com.bridanor.common.custom.GApplication;

public class Constant {
	// 媒体文件存放文件夹名称
	public static final String BASEDIRECTORY = "mediafiles";
	public static final String GDRES = "gdres";
	/**
	 * Not final, so the project and id values can be replaced at runtime; all readers share the
	 * one copy.
	 */
	public static String GDRES_PROJECT = "";
	public static String PROJECT_ID = "";
	public static String URL_ERROR = "file:///android_asset/ErrorAlert/ErrorAlert.html";
	public static String REQ_SUCESS = "1";// 状态码成功
	public static String FROM = "from";
	public static String DOMAIN = "";
	public static String PLATFROM = "";
	/**
	 * Evaluates to 5 * 60 * 1000 = 300000.
	 */
	public static Integer SLEEP_TIME = 5 * 60 * 1000;
	// 電商服務器地址
	public static String ECSERVER = "http://ec.server.example/mobile";
	// 推送服务器地址
	public static String PUSHSERVER = "http://push.server.example/push-server";
	// 图片上传地址
	public static String UPLOADSERVER = "http://172.24.19.1/goldenmobile/uploadImg/insertAjax.do";
	
	public static String Version = "1.0.1";
	public static String PICJSOM = "picjson";
	public static boolean IS_DISPLAY_HEADER = false;
	public static final String PAGESIZE = "10";
	// 系統ID
	public static String SYSID = "";
	/**
	 * 系统参数key.
	 */
	public static class STORE {

		public static final String HYDM = "";

		/**
		 * These are compile-time constants, so callers get the literal copied in at compile time,
		 * and a change here needs those callers rebuilt.
		 */
		public static final String FDHYDM = "mbcode";

		public static final String CATEGORYDATA = "categoryData";

		public static final String TABHOST = "TabHost";

		public static final String WEBVIEW_URL = "ObjectWebViewActivityURL";

		public static final String WEBVIEW_BARTITLE = "ObjectWebViewActivityBarTitle";

		public static final String FLAG = "FLAG";

		public static final String KEY = "key";

		public static final String PROMPT = "prompt";

		public static final String COOKIE = "cookie";

		/** 商家名称 */
		public static final String HYNAME = "hyname";
		/** 当前城市 */
		public static final String CITY = "CITY";

		/** 当前省份 */
		public static final String PROVINCE = "PROVINCE";

		/** 底部label信息。 */
		public static final String TABORDER = "MainTaborder";

		/** 纬度 */
		public static final String LAT = "Latitude";

		/** 经度 */
		public static final String LONG = "Longitude";

		/** 纬度 和经度 */
		public static final String LATANDLONG = "LatitudeAndLongitude";

		/** 用户登陆ID */
		public static final String USERID = "userid";

		/** 用户登陆名 */
		public static final String USERNAME = "username";

		/** 用户session id */
		public static final String SESSIONID = "sessionid";

		/** 用户Token Id */
		public static final String TOKENID = "tokenid";

		/** 店铺编号 */
		public static final String SHOPNO = "shopno";

	}


	/**
	 * 业务相关参数key.
	 */
	public static class BUSINESS {
		public static final String KEYWORD = "keyword";

		public static final String ISBUY = "isbuy";
		
		/**
		 * The stored key is "mobstatus", not "STATUS"; any code that reads the same data must use
		 * this exact string.
		 */
		public static final String STATUS = "mobstatus";
	}
	
	/**
	 * 推送相关参数key.
	 */
	public static class PUSH {
		/**
		 * A separate field from the outer SLEEP_TIME with the same 300000 value; assigning one
		 * does not change the other.
		 */
		public static Integer SLEEP_TIME = 5 * 60 * 1000;
		/** 消息 */
		public static final String MESSAGE = "message";
		//是否显示详情
		public static final String ISSHOWDTL = "isshowdetail";
	}

	// 结果代码
	public static final int RESULT_CODE_OK = 100;
	/** 图片尺寸缓存的最小大小 */
	public static final int SAVE_SIZE_MIN = 100;

	/** 图片尺寸缓存的最大大小 */
	public static final int SAVE_SIZE_MAX = 200;
	
	  /** 文件的存储路径 */
	public static String PICTURE_PATH = "";
	
	public static String PICTURE_TEMP = "";

	public static String VOICE_PATH = "";
	// 手机标识
	public static String UDID = "";

	// 图片缓存临时文件后缀
	public static final String PICTURE_TEMP_EXTENSION = ".tmp";
	/**
	 * 下载 APK 本地路径
	 */
	public static String APK_SAVE = "";
	public static String APK_NAME = "MobileApp.apk";
	/**
	 * Built once when the class loads, from ECSERVER and APK_NAME declared above, giving ECSERVER
	 * + "/MobileApp.apk"; assigning ECSERVER or APK_NAME later does not rebuild it.
	 */
	public static String APK_URL = Constant.ECSERVER + "/" + Constant.APK_NAME;
	/**
	 * 资源路径
	 */
	public static String BASEPATH = "";

	/**
	 * Null until setApplication is called.
	 */
	private static GApplication mApplication = null;

	// Application
	public static GApplication app() {
		return mApplication;
	}

	/**
	 * Replaces any earlier instance without a null check, so passing null clears it.
	 */
	public static void setApplication(GApplication application) {
		mApplication = application;
	}
}
