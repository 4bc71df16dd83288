/*
 * Subclass of WebView that only adds the two pass-through constructors for code and for layout
 * inflation.
 */
package com.bridanor.common.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {
	public BaseWebView(Context context) {
		super(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
