/*
 * Looks up string resources by their resource name rather than by a compile-time id, searching the
 * app's own package; one shared instance is kept, as in AppAssets.
 */
package com.bridanor.common.appclass;

import android.content.Context;

public class AppRString extends AppClass {
	private  static AppRString mAppRString=null;
	private static String TAG="AppRString";
	public  static AppClass getInstance(Context context) {
	
		return getAppRString(context);
	}
	public AppRString(Context context) {
		super(context);
	}

	public synchronized static AppRString getAppRString(Context context) {
		if(mAppRString==null){
			mAppRString=new AppRString(context);
		}
		return mAppRString;
	}
	
	/**
	 * 通过R文件获取一定参数名称的字符串
	 * @param resStringKey  R文件中的参数名称
	 */
	public  String getRString(String resStringKey){
		String result="";
		int rStringId=getRStringId(resStringKey);
		// getIdentifier returns 0 when no string resource has that name, so an unknown key gives
		// "" instead of throwing.
		if(rStringId>0){
			result=getContext().getResources().getString(rStringId);
		}
		return result;
	}
	
	/**
	 * 通过R文件获取一定参数名称的id
	 * @param resStringKey  R文件中的参数名称
	 */
	public  int getRStringId(String resStringKey){
		return getContext().getResources().getIdentifier(resStringKey, "string",getPackageName());
	}

}
