/*
 * Starts the object viewer activities under Robolectric and checks which page or image each shows,
 * its title, and the "activityInterface" bridge its page scripts call. start() passes the url and
 * title through the Constant.STORE extras and drives the activity to its resumed state. webView()
 * and title() find the views by layout position and by id. Both web viewers share the same bridge
 * and layout expectations. The second one differs in how it turns a short page name into a
 * ShopServer address.
 */
package com.bridanor.common.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.ykg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ObjectViewersTest {

	private static <T extends Activity> T start(Class<T> cls, String url, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra(Constant.STORE.WEBVIEW_URL, url);
		intent.putExtra(Constant.STORE.WEBVIEW_BARTITLE, title);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Depends on the layout order: the content root's first child is a ViewGroup whose second
	 * child is the WebView. Reordering that layout breaks the cast.
	 */
	private static WebView webView(Activity activity) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) layout.getChildAt(1);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.common_title_tv_text)).getText().toString();
	}

	@Test
	public void webViewerLoadsTheGivenUrlOrMsgAlertUnderItsTitle() {
		ObjectWebViewActivity page = start(ObjectWebViewActivity.class, "www.shop.example/a.html", "商品");
		assertEquals("http://www.shop.example/a.html", shadowOf(webView(page)).getLastLoadedUrl());
		assertEquals("http://cn", shadowOf(webView(start(ObjectWebViewActivity.class, "cn", ""))).getLastLoadedUrl());
		assertEquals("商品", title(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.common_title_btn_back).getVisibility());

		// A blank url falls back to the bundled MsgAlert page, and a null title to the default 信息.
		ObjectWebViewActivity blank = start(ObjectWebViewActivity.class, " ", null);
		assertEquals("file:///android_asset/MsgAlert/MsgAlert.html", shadowOf(webView(blank)).getLastLoadedUrl());
		assertEquals("信息", title(blank));
	}

	@Test
	public void viewersShowTheirPageUnderTheTitleBar() {
		for (Class<? extends Activity> cls : new Class[] {ObjectWebViewActivity.class, ObjectWebViewTowActivity.class}) {
			Activity activity = start(cls, "http://shop.example/", "");
			// A positive measured height shows the web view is laid out under the title bar rather
			// than squeezed to nothing.
			assertTrue(cls.getName(), webView(activity).getMeasuredHeight() > 0);
		}
	}

	@Test
	public void secondWebViewerTakesAPageNameFromTheShopServer() {
		// A bare name becomes a ShopServer page: "notice" loads ECSERVER + "/page/notice.html",
		// and "faq" the same way. A full http url passes through unchanged, and a null url falls
		// back to MsgAlert.
		ObjectWebViewTowActivity named = start(ObjectWebViewTowActivity.class, "notice", "公告");
		assertEquals(Constant.ECSERVER + "/page/notice.html", shadowOf(webView(named)).getLastLoadedUrl());
		ObjectWebViewTowActivity shortName = start(ObjectWebViewTowActivity.class, "faq", "");
		assertEquals(Constant.ECSERVER + "/page/faq.html", shadowOf(webView(shortName)).getLastLoadedUrl());
		ObjectWebViewTowActivity full = start(ObjectWebViewTowActivity.class, "http://shop.example/x", "");
		assertEquals("http://shop.example/x", shadowOf(webView(full)).getLastLoadedUrl());
		ObjectWebViewTowActivity blank = start(ObjectWebViewTowActivity.class, null, null);
		assertEquals("file:///android_asset/MsgAlert/MsgAlert.html", shadowOf(webView(blank)).getLastLoadedUrl());
	}

	@Test
	public void pageScriptsDialAndTextThroughActivityInterface() throws Exception {
		for (Class<? extends Activity> cls : new Class[] {ObjectWebViewActivity.class, ObjectWebViewTowActivity.class}) {
			Activity activity = start(cls, "http://shop.example/", "");
			ShadowWebView web = shadowOf(webView(activity));
			Object bridge = web.getJavascriptInterface("activityInterface");
			// The bridge registered with the web view is the activity itself, so its own methods
			// are what scripts call.
			assertEquals(activity, bridge);
			for (String m : new String[] {"htmlToast", "htmlPhone"}) {
				// On newer Android versions, page scripts can only reach bridge methods that carry
				// @JavascriptInterface.
				assertNotNull(m, cls.getMethod(m, String.class).getAnnotation(JavascriptInterface.class));
			}
			assertNotNull(cls.getMethod("htmlSMS", String.class, String.class).getAnnotation(JavascriptInterface.class));

			// Invoked reflectively, as a page script would. htmlPhone must start ACTION_CALL with
			// a tel: URI, and htmlSMS must start ACTION_SENDTO with an smsto: URI and the text in
			// sms_body.
			cls.getMethod("htmlPhone", String.class).invoke(bridge, "10086");
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:10086", call.getDataString());

			cls.getMethod("htmlSMS", String.class, String.class).invoke(bridge, "10086", "你好");
			Intent sms = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto:10086", sms.getDataString());
			assertEquals("你好", sms.getStringExtra("sms_body"));
		}
	}

	@Test
	public void imageViewerShowsTheGivenDrawableOrLogo2() {
		// With no SRC_NAME extra the viewer shows logo2 under the title 预览. With the extra it
		// shows the drawable whose id was passed.
		ObjectImageViewActivity preview = Robolectric.buildActivity(ObjectImageViewActivity.class).setup().get();
		ImageView image = (ImageView) preview.findViewById(R.id.ObjectImageView_IV_show);
		assertEquals(R.drawable.logo2, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("预览", title(preview));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObjectImageViewActivity.class)
				.putExtra(ObjectImageViewActivity.SRC_NAME, R.drawable.app_logo);
		preview = Robolectric.buildActivity(ObjectImageViewActivity.class, intent).setup().get();
		image = (ImageView) preview.findViewById(R.id.ObjectImageView_IV_show);
		assertEquals(R.drawable.app_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
