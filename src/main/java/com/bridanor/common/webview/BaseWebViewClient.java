/*
 * Routes navigation inside the app's WebViews and logs their loading events.
 * shouldOverrideUrlLoading lets the WebView handle URLs whose scheme the pattern rejects. It keeps
 * app pages (bundled assets and pages on the configured e-commerce server) in the same view, and
 * hands other http, https and file pages, plus one fixed link, to an external app through
 * ACTION_VIEW. Each page start removes three named JavaScript interfaces from the view.
 * openNewPage instead opens a URL in a new TabBarActivity, using the context given at
 * construction.
 */
package com.bridanor.common.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.TabBarActivity;
import com.bridanor.common.log.GLogUtil;

import java.util.regex.Pattern;

public class BaseWebViewClient extends WebViewClient {

	private static final String LOG_TAG = "BaseWebViewClient";
	public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
			"(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

	private Context context;

	public BaseWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		GLogUtil.debug(LOG_TAG, "shouldOverrideUrlLoading========url:" + url);
		// A false return lets the WebView load the URL itself; every matching URL reaches the true
		// return below, meaning this method handled it.
		if (!ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
			return false;
		} else {
			// Uses the view's context, which shadows the field, to start the external activity.
			Context context = view.getContext();
			try {
				// these links, and pages that are not the app's own, are handed to an external application
				if(url.contains("app.portal.example/omg") || isForeignPage(url)) {					
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else
					view.loadUrl(url);
			} catch (ActivityNotFoundException ex) {
				// When no app can show the URL, the link is only logged and is still reported as
				// handled, so nothing loads.
				Log.e(LOG_TAG, "Unable to Launch Application");
			}

		}
		return true;
	}

	/**
	 * Opens the intent in an outside app; with no app for it, only logs.
	 */
	static void startOutside(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			GLogUtil.error(LOG_TAG, "no app for " + intent.getData());
		}
	}

	/**
	 * 不是本应用的页面(本地页面或电商服务器上的页面)，不在带gdapp接口的WebView中打开
	 */
	private static boolean isForeignPage(String url) {
		Uri server = Uri.parse(Constant.ECSERVER);
		return url.matches("(?i)(https?|file)://.*") && !url.startsWith("file:///android_asset/")
				&& !url.startsWith(server.getScheme() + "://" + server.getEncodedAuthority() + "/");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Joins the code, description and URL on separate lines into one info log entry before the
		// default handling runs.
		StringBuffer errorBuffer = new StringBuffer();
		errorBuffer.append("errorCode" + ":" + errorCode + "\n");
		errorBuffer.append("description" + ":" + description + "\n");
		errorBuffer.append("failingUrl" + ":" + failingUrl);
		GLogUtil.info(LOG_TAG, "onReceivedError" + errorBuffer.toString());
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {		
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Strips these three interface names from the view each time a page starts loading.
		view.removeJavascriptInterface("accessibility");
		view.removeJavascriptInterface("accessibilityTraversal");
		view.removeJavascriptInterface("searchBoxJavaBridge_");
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Logs every resource request URL, then keeps the default loading.
		GLogUtil.debug(LOG_TAG, url);
		return super.shouldInterceptRequest(view, url);
	}

	public void openNewPage(String url) {
		// Passes the URL as the "INTENT_URL" extra; this uses the constructor's context, not a
		// view's.
		Intent intent = new Intent(context, TabBarActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("INTENT_URL", url);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		super.onLoadResource(view, url);
	}
}
