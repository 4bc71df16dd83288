/*
 * Robolectric tests for the web-page screens. Each screen is started with url, title and flag
 * extras, and its ShadowWebView records the URLs and javascript: calls it loads, along with back
 * navigation and reloads. Some scripts run only after a lifecycle step (start/resume,
 * pause/resume) or a broadcast. The tests therefore keep the ActivityController and idle the main
 * looper after each event. The user set in one test is cleared after every test because
 * UserInfoManager is a shared instance.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridanor.app.Constant;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.stub.server.ShopServer;
import com.bridanor.ykg.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageScreensTest {

	/**
	 * The shadow WebView only records loaded URLs and fetches nothing, so this address is never
	 * contacted.
	 */
	private static final String URL = "http://127.0.0.1:9/mobile/page.html";

	@After
	public void tearDown() {
		UserInfoManager.getInstance().clearUser();
	}

	/**
	 * extras are read as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
	 * the last key. The controller is returned unstarted so each test chooses how far to drive the
	 * lifecycle.
	 */
	private static <T extends Activity> ActivityController<T> screen(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(cls, intent);
	}

	/**
	 * Only the down event is built, because the tests call onKeyDown with it directly.
	 */
	private static KeyEvent back() {
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int titleBar(Activity page) {
		return page.findViewById(R.id.common_title_bar).getVisibility();
	}

	private static String titleText(Activity page) {
		return ((TextView) page.findViewById(R.id.common_title_tv_text)).getText().toString();
	}

	@Test
	public void spareShowsItsPageBarAsHflagSaysAndRefreshesAsRflagSays() {
		// hflag "0" shows the title bar with the title extra, and hflag "1" hides it. rflag "1"
		// makes resume call refresh() and the refresh button call loadPage() instead of reloading.
		// Only create() has run here, so the initial url is the last load.
		ActivityController<SpareActivity> c = screen(SpareActivity.class, "url", URL, "title", "详情",
				"hflag", "0", "rflag", "1").create();
		SpareActivity page = c.get();
		ShadowWebView web = shadowOf(page.getWebView());
		assertEquals(URL, web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, titleBar(page));
		assertEquals("详情", titleText(page));
		// Resuming is the step that triggers javascript:refresh().
		c.start().resume();
		idle();
		assertEquals("javascript:refresh()", web.getLastLoadedUrl());
		page.findViewById(R.id.btn_refresh).performClick();
		idle();
		assertEquals("javascript:loadPage()", web.getLastLoadedUrl());
		assertEquals(0, web.getReloadInvocations());

		// Without rflag, the refresh button reloads the WebView once.
		SpareActivity plain = screen(SpareActivity.class, "url", URL, "hflag", "1").setup().get();
		assertEquals(View.GONE, titleBar(plain));
		plain.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadowOf(plain.getWebView()).getReloadInvocations());
	}

	@Test
	public void homePushesTheUserToTheNextFinishedPageAfterTheBroadcast() {
		// Of the constructor arguments, u1 and tok1 appear in the script, followed by the shop
		// name, bind name and user type set below.
		UserInfoModel user = new UserInfoModel("u1", "c1", "tok1", "b1");
		user.setHyName("王's店");
		user.setBindName("bn");
		user.setUserType("2");
		UserInfoManager.getInstance().setUser(user, false);
		ActivityController<MainHomeActivity> c = screen(MainHomeActivity.class, "url", URL).setup();
		MainHomeActivity home = c.get();
		WebView view = home.getWebView();
		ShadowWebView web = shadowOf(view);
		assertEquals(URL, web.getLastLoadedUrl());
		assertEquals(View.GONE, titleBar(home));

		// A finished page alone loads nothing new. Only after the NEED_SET_LOCALSTORAGE broadcast
		// does the next finished page push the user into local storage.
		web.getWebViewClient().onPageFinished(view, URL);
		idle();
		assertEquals(URL, web.getLastLoadedUrl());
		home.sendBroadcast(new Intent("NEED_SET_LOCALSTORAGE"));
		idle();
		web.getWebViewClient().onPageFinished(view, URL);
		idle();
		// The apostrophe in the shop name is escaped as \' so the JavaScript string literal stays
		// intact.
		assertEquals("javascript:setUser2LocalStorage('u1','tok1','王\\'s店','bn','2')", web.getLastLoadedUrl());

		// A new-message broadcast with msgtype "0" makes the next resume call refresh().
		home.sendBroadcast(new Intent("GET_NEW_MESSAGE").putExtra("msgtype", "0"));
		idle();
		c.pause().resume();
		idle();
		assertEquals("javascript:refresh()", web.getLastLoadedUrl());

		// The first back press is consumed: it only shows the exit warning, and the screen stays
		// open.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals("再按一次返回键退出" + RuntimeEnvironment.getApplication().getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void messagePageWalksHistoryExceptOnLoginElseAsksBeforeQuitting() {
		MessageWebViewActivity msg = screen(MessageWebViewActivity.class, "url", URL, "title", "消息").setup().get();
		ShadowWebView web = shadowOf(msg.getWebView());
		assertEquals(URL, web.getLastLoadedUrl());
		assertEquals(View.GONE, titleBar(msg));
		// When history exists, back goes back one page and no confirm dialog appears.
		web.setCanGoBack(true);
		assertTrue(msg.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// On a URL containing "login", back ignores history and returns false. It shows a quit
		// confirmation instead, and its negative button only closes the dialog.
		MessageWebViewActivity login = screen(MessageWebViewActivity.class, "url", URL.replace("page", "login")).setup().get();
		shadowOf(login.getWebView()).setCanGoBack(true);
		assertFalse(login.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals(0, shadowOf(login.getWebView()).getGoBackInvocations());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginAndGuidePagesOpenTheirLocalPages() throws Exception {
		// hflag "0" shows the title bar. The page loaded is a local asset URL, and opening that
		// path through AssetManager proves the file is packaged.
		LoginByPageActivity login = screen(LoginByPageActivity.class, "hflag", "0").create().get();
		String page = shadowOf(login.getWebView()).getLastLoadedUrl();
		assertEquals(CommonUtil.getLocalPage("appmy/login.html"), page);
		RuntimeEnvironment.getApplication().getAssets().open(page.substring("file:///android_asset/".length())).close();
		assertEquals("登录", titleText(login));
		assertEquals(View.VISIBLE, titleBar(login));

		GApplication.getInstance().initSysSetting();
		// The guide loads its own asset page and, like home, answers the first back press with the
		// exit toast.
		FirstTimeInHtmlActivity guide = screen(FirstTimeInHtmlActivity.class).create().get();
		assertEquals("file:///android_asset/gdres/guide.html", shadowOf(guide.getWebView()).getLastLoadedUrl());
		assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertEquals("再按一次返回键退出" + RuntimeEnvironment.getApplication().getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(guide.isFinishing());
	}

	@Test
	public void tbMainTabFollowsTheShopServerSetting() {
		// The tab's page URL is built from the running server's base address. The server is
		// therefore started first, and stopped in finally even when an assertion fails.
		ShopServer server = ShopServer.start();
		try {
			TbMainActivity main = Robolectric.buildActivity(TbMainActivity.class).setup().get();
			ShadowTabHost tabs = Shadow.extract(main.getTabHost());
			// The current tab's content intent names TabBarActivity and carries the page URL as
			// its url extra.
			ShadowTabHost.ShadowTabSpec index = Shadow.extract(tabs.getCurrentTabSpec());
			Intent page = index.getContentAsIntent();
			assertEquals(TabBarActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(server.base() + "/mobile/assets/myplatform.html", page.getStringExtra("url"));
		} finally {
			server.stop();
		}
	}
}
