/*
 * Reads and writes app settings in one private SharedPreferences file named after the package plus
 * _preferences. getInstance keeps a single instance built from the first context passed, though
 * the public constructor can create others over the same file. The generic getString, saveString
 * and removeByKey go through apply, while each typed setter opens its own editor and commits
 * synchronously. Missing strings read as empty.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PreferenceUtil {

    private SharedPreferences sharedPreference;
    private String packageName = "";
    private static PreferenceUtil preference = null;
    private final static String LOGIN_NAME = "loginName";
    private final static String PASSWORD = "password";
    private final static String BG_IMG_NAME = "BgImgName";
    private final static String IS_SAVE_INFO = "isSaveInfo";
    private final static String IS_FIRST_IN = "isFirstrIn";
    //百度云推送
    private final static String IS_APPID_INFO = "isAppidInfo";
    private final static String IS_USERID_INFO = "isUserIdInfo";
    private final static String IS_CHANNELID_INFO = "isChannelIdInfo";

    public PreferenceUtil(Context context) {
        this.packageName = context.getPackageName() + "_preferences";
        sharedPreference = context.getSharedPreferences(packageName, android.content.Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; once it exists, the context
     * passed on later calls is ignored.
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        if (preference == null) {
            preference = new PreferenceUtil(context);
        }
        return preference;
    }

    public String getString(String key) {
        return sharedPreference.getString(key, "");
    }

    public void removeByKey(String key) {
        apply(sharedPreference.edit().remove(key));
    }

    public void saveString(String key, String value) {
        apply(sharedPreference.edit().putString(key, value));
    }

    /**
     * Uses the asynchronous apply on Gingerbread and later, and the blocking commit on older
     * releases.
     */
    public static void apply(SharedPreferences.Editor edit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    /**
     * 存储的数据  登录用户名
     */
    public String getLoginName() {
        return sharedPreference.getString(LOGIN_NAME, "");
    }

    public void setLoginName(String loginName) {
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(LOGIN_NAME, loginName);
        editor.commit();
    }

    public String getPassword() {
        return sharedPreference.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    public String getBgImgName() {
        return sharedPreference.getString(BG_IMG_NAME, "");
    }

    public void setBgImgName(String imgname) {
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(BG_IMG_NAME, imgname);
        editor.commit();
    }

    public boolean isSaveInfo() {
        return sharedPreference.getBoolean(IS_SAVE_INFO, false);
    }

    public void setIsSaveInfo(boolean isSaveInfo) {
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean(IS_SAVE_INFO, isSaveInfo);
        editor.commit();
    }

    public boolean isFirstIn() {
        // Defaults to true, so a fresh install counts as a first entry until setisFirstIn(false)
        // is stored.
        return sharedPreference.getBoolean(IS_FIRST_IN, true);
    }

    public void setisFirstIn(boolean isFirstIn) {
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean(IS_FIRST_IN, isFirstIn);
        editor.commit();
    }

    /**
     * All three values go through one editor and a single commit, so they are written together.
     */
    public void setBaiduId(String appId, String userId, String channelId) {
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(IS_APPID_INFO, appId);
        editor.putString(IS_USERID_INFO, userId);
        editor.putString(IS_CHANNELID_INFO, channelId);
        editor.commit();
    }

    public String getIsAppidInfo() {
        return sharedPreference.getString(IS_APPID_INFO, "");
    }

    public String getIsUseridInfo() {
        return sharedPreference.getString(IS_USERID_INFO, "");
    }

    public String getIsChannelidInfo() {
        return sharedPreference.getString(IS_CHANNELID_INFO, "");
    }

    /**
     * Returns -1 when no login name is stored or it differs from loginName, -2 when the name
     * matches but the password does not, and 0 when both match; a stored name with a wrong
     * password gives -2. Both arguments must be non-null.
     */
    public int isPwdValid(String loginName, String password) {
        if ("".equals(getLoginName()) || !loginName.equals(getLoginName())) {
            return -1;
        } else {
            if (!password.equals(getPassword())) {
                return -2;
            } else {
                return 0;
            }
        }
    }
}
