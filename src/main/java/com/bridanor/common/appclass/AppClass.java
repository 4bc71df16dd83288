/*
 * Wraps a Context to report the app's package name, version name and version code, each looked up
 * on demand, with null or -1 returned when the lookup throws. getInstance keeps one lazily created
 * shared instance; subclasses keep their own instances and pass their Context in through this
 * constructor.
 */
package com.bridanor.common.appclass;

import android.content.Context;
import android.util.Log;

public class AppClass {
   private   static  AppClass mAppClass=null;
   private   static String   TAG="AppClass";
   private   Context   mContext=null;
   public AppClass(Context context){
	   mContext=context;
   }
   public synchronized static AppClass getInstance(Context context) {
		if(mAppClass==null){
			mAppClass=new AppClass(context);
		}
		return mAppClass;
	}
   /**
    * 获取app的信息
    */
   public String getAppInfo(){
	  
	   // Package "p", version name "1.0" and code 3 give "p   1.0  3": three spaces, then two.
	   return this.getPackageName()+"   "+this.getAppVersionName()+"  "+this.getAppVersionCode();
   }
   public String getPackageName(){
	   String pName=null;
	   try {
		pName=mContext.getPackageName();
	} catch (Exception e) {
		Log.i(TAG, "getPackageName");
		e.printStackTrace();
	}
	return pName;
   }
   public String getAppVersionName(){
	   String vName=null;
	   try {
		// Any exception, including an unknown package, is logged, and null is returned.
		vName=mContext.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	} catch (Exception e) {
		Log.i(TAG, "getAppVersionName");
		e.printStackTrace();
	}
	return vName;
   }
   public int getAppVersionCode(){
	   // -1 is returned when the lookup fails.
	   int vCode=-1;
	   try {
		vCode=mContext.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
	} catch (Exception e) {
		Log.i(TAG, "getAppVersionCode");
		e.printStackTrace();
	}
	   return vCode;
   }
   public Context getContext(){
	   return mContext;
   }
}
