/*
 * Connectivity queries. A singleton method checks whether the active network is connected. A
 * static method returns the system default proxy as an HttpHost for Apache HTTP clients, but only
 * when that network is mobile.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

/**
 * 网络状态
 */
public class NetworkManager {
	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// isConnected rules out a network that exists but is still connecting or has dropped.
		return info != null && info.isConnected();
	}

	/**
	 * 移动网络(wap)的代理主机，没有时返回null
	 */
	@SuppressWarnings("deprecation")
	public static HttpHost getHttpHost(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return null;
		}
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// Only a non-empty host with a positive port counts as a proxy; otherwise the connection
		// goes direct.
		if (host == null || host.length() == 0 || port <= 0) {
			return null;
		}
		return new HttpHost(host, port);
	}
}
