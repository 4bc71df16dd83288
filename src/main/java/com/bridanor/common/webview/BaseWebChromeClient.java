/*
 * WebChromeClient base that keeps the creating Context in a protected field for subclasses to use.
 */
package com.bridanor.common.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * WebView的ChromeClient
 */
public class BaseWebChromeClient extends WebChromeClient {
	protected Context context;

	public BaseWebChromeClient(Context context) {
		this.context = context;
	}
}
