/*
 * Keeps the host app's package details in static fields. init stores the first context and its
 * PackageManager, then reads the PackageInfo of that context's own package. The getters read from
 * that info and return "N/A" or 0 until init has succeeded.
 */
package com.bridanor.common.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * <p>Description:应用信息收集</p>
 */
public class PackageCollector
{
    private static Context mContext;
    private static PackageManager   mPkgMgr;
    private static PackageInfo      mPkgInfo;
    private static String           mAppLabel;
    
    /**
     * 取App名字
     * @return
     */
    public static String getAppLabel()
    {
        // The label is loaded once and then kept. While package info is still missing it returns
        // "N/A" without caching, so a call after init can still load the label.
        if (mAppLabel == null)
        {
            if (null == mPkgInfo)
            {
                return "N/A";
            }
            mAppLabel = mPkgInfo.applicationInfo.loadLabel(mPkgMgr).toString();
            Log.v("qiqi", "app label=" + mAppLabel);
        }
        return mAppLabel;
    }
    
    /**
     * 取包名
     * @return
     */
    public static String getPkgName()
    {
        String name = "N/A";
        try
        {
            // Any exception, such as mContext still being null before init, falls through to the
            // catch and gives "N/A".
            name = mContext.getPackageName();
            if (name.equals("") || name.equals(" ") || name.equals(null))
            {
                name = mPkgInfo.packageName;
            }
        }
        catch (Exception e)
        {
            name = "N/A";
        }
        return name;
    }
    
    /**
     * 取Version Code
     * @return
     */
    public static int getVC()
    {
        return (mPkgInfo == null) ? 0 : mPkgInfo.versionCode;
    }
    
    /**
     * 取Version Name
     * @return
     */
    public static String getVN()
    {
        return (mPkgInfo == null) ? "N/A" : mPkgInfo.versionName;
    }
    
    /**
     * 初始化
     * @param context
     */
    public static void init(Context context)
    {        
        // Only the first context is kept. Later calls reuse it and only re-read mPkgInfo.
        if (mContext == null)
        {
            mContext = context;
            mPkgMgr  = context.getPackageManager();
        }        
        
        try
        {
            // Flag 0 asks for no extra info sections. If the package is not found, mPkgInfo keeps
            // its earlier value, which may be null.
            mPkgInfo = mPkgMgr.getPackageInfo(mContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        { 
            
        }
    }
}
