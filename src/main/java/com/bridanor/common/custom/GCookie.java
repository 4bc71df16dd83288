/*
 * Static helpers that write, copy and delete cookies in the WebView CookieManager. Most methods
 * create the CookieSyncManager before using it and end with sync() to flush changes. Default
 * cookies go to Constant.DOMAIN. Cookies from the HTTP client arrive through initCookies, and the
 * login user id is read from GStore.
 */
package com.bridanor.common.custom;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bridanor.app.Constant;
import com.bridanor.common.log.GLogUtil;

import java.net.URI;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class GCookie {

	private static String TAG = GCookie.class.getSimpleName();

	private static void setCookie(Context context, String key, String value) {
		setCookie(context, key, value, Constant.DOMAIN);
	}

	/**
	 * Writes one cookie as "key=value; domain=domain", using the domain itself as the URL. For
	 * example, key userId with value 42 becomes "userId=42; domain=<domain>".
	 */
	public static void setCookie(Context context, String key, String value,
			String domain) {
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			cm.setCookie(domain, key + "=" + value + "; domain=" + domain);
			GLogUtil.debug(TAG, "set Cookie: " + domain);
		}
		CookieSyncManager.getInstance().sync();
	}

	public static void setLoginCookies(Context context) {
		String userId = GStore.getInst().getString("userid");
		
		// Nothing is written when no user id is stored or it is empty.
		if (userId != null && !"".equals(userId)) {
			setCookie(context, "userId", userId);
		}
	}

	public static void initSettingCookies(Context context) {
		// 标识来源于Android
		setCookie(context, "Android_native", "platform");
	}

	/**
	 * Each cookie is written separately under its own domain, so cookies for different domains are
	 * not merged. The "cookie" entry in GStore is overwritten on every pass and ends up holding
	 * only the last cookie's string. An empty list writes nothing but still syncs.
	 */
	public static void initCookies(Context context, List<Cookie> cookies) {
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			String cookieStr = "";
			for (Cookie ck : cookies) {
				cookieStr = cookieStr + ck.getName() + "=" + ck.getValue()
						+ "; domain=" + ck.getDomain();
				GLogUtil.info(TAG, "set Cookie: " + ck.getName() + "; domain=" + ck.getDomain());
				cm.setCookie(ck.getDomain(), cookieStr);
				GStore.getInst().putObject("cookie", cookieStr);
				cookieStr = "";

			}
		}
		CookieSyncManager.getInstance().sync();

	}

	/**
	 * Drops session cookies and expires serviceToken on Constant.DOMAIN. It then writes the
	 * Android_native marker cookie again, so the marker survives the logout.
	 */
	public static void removeLoginCookies(Context context) {
		GLogUtil.debug("HostManager", "remove login cookie");
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		removeCookie(context, "serviceToken", Constant.DOMAIN);
		CookieSyncManager.getInstance().sync();
		initSettingCookies(context);
	}

	private static void removeCookie(Context context, String cookieName,
			String domain) {
		GLogUtil.debug(TAG, "remove Cookie: " + domain + ": " + cookieName);

		CookieManager cm = CookieManager.getInstance();
		CookieSyncManager.createInstance(context);
		String cookie;
		// The header string looks like "a=1; b=2". Each part is split on "=" and its name trimmed.
		// A matching name is overwritten with an empty value and expires=-1, and parts without "="
		// are skipped.
		if ((cookie = cm.getCookie(domain)) != null) {
			String[] cookies = cookie.split(";");
			for (String ck : cookies) {
				String[] values = ck.split("=");
				if (values.length >= 2
						&& TextUtils.equals(values[0].trim(), cookieName)) {
					cm.setCookie(domain, cookieName + "=;" + "domain=" + domain
							+ ";expires=-1");
					CookieSyncManager.getInstance().sync();
				}
			}
		}
	}

	/**
	 * Clears session and persistent cookies alike, then syncs. GApplication calls this from exit
	 * and from initSysSetting.
	 */
	public static void removeCookie(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();

		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		GLogUtil.info(TAG, "removeCookie ");
		CookieSyncManager.getInstance().sync();
	}

	public static String getCookies(Context context, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		// URI.create throws IllegalArgumentException for a malformed url, and CookieManager
		// returns null when no cookie matches.
		URI uri = URI.create(url);
		return cookieManager.getCookie(uri.toString());
	}

}
