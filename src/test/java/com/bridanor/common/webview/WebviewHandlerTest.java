/*
 * Exercises the JavaScript bridge that the app's web pages register as gdapp, against a ShopServer
 * started for each test. Tests call bridge methods directly, then check what reached the page as
 * the last loaded javascript: URL, which activity or service was started with which extras, what
 * GStore holds, and which parameters reached the server. Bridge work may be posted to the main
 * looper or run in the background, so tests advance the looper with idle() or poll with await()
 * before asserting.
 */
package com.bridanor.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.alipay.sdk.app.PayActivity;
import com.bridanor.app.Constant;
import com.bridanor.app.activity.CameraActivity;
import com.bridanor.app.activity.FileUploadActivity;
import com.bridanor.app.activity.LocateService;
import com.bridanor.app.activity.LoginActivity;
import com.bridanor.app.activity.LoginByPageActivity;
import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.QrCodeImgActivity;
import com.bridanor.app.activity.SpareActivity;
import com.bridanor.app.activity.TabBarActivity;
import com.bridanor.app.activity.TbMainActivity;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.stub.server.ShopServer;
import com.bridanor.ykg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebviewHandlerTest {
	/**
	 * Started in setUp and stopped in tearDown; lastParams gives the parameters last received on a
	 * path.
	 */
	private ShopServer server;
	private TabBarActivity page;
	/**
	 * Kept so the first test can build a second copy of the same page.
	 */
	private Intent tab;

	@Before
	public void setUp() {
		server = ShopServer.start();
		// Cleared before the page is built, so login keys, stored data and tab order left by
		// another test cannot change how this page starts.
		GStore.getInst().clear();
		// a tab page as MainActivity starts it
		tab = new Intent(RuntimeEnvironment.getApplication(), TabBarActivity.class)
				.putExtra("url", Constant.ECSERVER + "/mobile/tab_1.html").putExtra("title", "首页");
		page = Robolectric.buildActivity(TabBarActivity.class, tab).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs main-looper tasks due within half a second; anything delayed longer stays pending.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Every test calls the bridge object directly instead of running JavaScript in the page.
	 */
	private WebViewHelper gdapp() {
		return (WebViewHelper) shadowOf(page.getWebView()).getJavascriptInterface("gdapp");
	}

	/**
	 * Callbacks into the page arrive as javascript: URLs, so the last loaded URL is how their
	 * output is read.
	 */
	private String lastUrl() {
		return shadowOf(page.getWebView()).getLastLoadedUrl();
	}

	/** the next screen the page started, with its request code */
	private IntentForResult started() {
		// Idles first because the bridge may start the screen from a posted task; the result is
		// null when nothing was started.
		idle();
		return shadowOf(page).getNextStartedActivityForResult();
	}

	private static String target(IntentForResult r) {
		return r.intent.getComponent().getClassName();
	}

	/**
	 * Polls up to 200 times, sleeping 50 ms and idling the looper each round (at least ten
	 * seconds), and returns the last check rather than failing itself.
	 */
	private static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		return done.call();
	}

	@Test
	public void pageLoadsItsUrlWithTheBridgeAndShowsLoading() {
		// Built through create() only, the page's last load is still its start URL; the fully
		// set-up page's last load is expected to be refresh(), so a later lifecycle step refreshes
		// the page.
		WebView created = Robolectric.buildActivity(TabBarActivity.class, tab).create().get().getWebView();
		assertEquals(Constant.ECSERVER + "/mobile/tab_1.html", shadowOf(created).getLastLoadedUrl());
		assertEquals("javascript:refresh()", lastUrl());
		WebView web = page.getWebView();
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(gdapp());

		View loading = page.findViewById(R.id.rl_refresh);
		gdapp().openLoadPage();
		idle();
		assertEquals(View.VISIBLE, loading.getVisibility());
		gdapp().closeLoadPage();
		idle();
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void fragmentPagesGetTheirLoadingCallsAndTabCalls() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class).putExtra("url", "list.html");
		ModuleActivity host = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
		idle();
		// ModuleActivity shows its page in a fragment tagged main, so the bridge is taken from
		// that fragment's WebView.
		View main = host.getSupportFragmentManager().findFragmentByTag("main").getView();
		WebViewHelper bridge = (WebViewHelper) shadowOf((WebView) main.findViewById(R.id.gd_webview))
				.getJavascriptInterface("gdapp");
		bridge.openLoadPage();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_refresh).getVisibility());
		bridge.closeLoadPage();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.rl_refresh).getVisibility());

		bridge.goTabOrder(3);
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, GStore.getInst().getObject("MainTaborder"));
		assertTrue(host.isFinishing());
	}

	@Test
	public void openPageOpensModuleSpareOrLoginAndClosePageEnds() {
		// The JSON uses single quotes, so the bridge's parser must accept them; page main copies
		// url, detailUrl, title and rflag into ModuleActivity's extras.
		gdapp().openPage("{'page':'main','title':'列表','url':'list.html','detailUrl':'d.html','hflag':'0','rflag':'1'}");
		Intent module = started().intent;
		assertEquals(ModuleActivity.class.getName(), module.getComponent().getClassName());
		assertEquals("list.html", module.getStringExtra("url"));
		assertEquals("d.html", module.getStringExtra("detailUrl"));
		assertEquals("列表", module.getStringExtra("title"));
		assertEquals("1", module.getStringExtra("rflag"));

		// With needlogin set and no userid in GStore, LoginActivity starts instead; once userid is
		// stored, the same call reaches ModuleActivity.
		gdapp().openPage("{'page':'main','url':'order.html','needlogin':'1'}");
		IntentForResult login = started();
		assertEquals(LoginActivity.class.getName(), target(login));
		GStore.getInst().putObject("userid", "test");
		gdapp().openPage("{'page':'main','url':'order.html','needlogin':'1'}");
		assertEquals(ModuleActivity.class.getName(), target(started()));

		gdapp().openPage("{'page':'switch','title':'更多','url':'more.html','hflag':'0'}");
		Intent spare = started().intent;
		assertEquals(SpareActivity.class.getName(), spare.getComponent().getClassName());
		assertEquals("more.html", spare.getStringExtra("url"));
		assertEquals("0", spare.getStringExtra("hflag"));

		// An unknown page type starts nothing and leaves the page open.
		gdapp().openPage("{'page':'detail'}");
		assertNull(started());
		assertFalse(page.isFinishing());
		gdapp().goBack();
		idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void storedDataAndUserGoBackToThePageAsStoredOrItIsAskedForTheType() throws Exception {
		// Data stored for a type returns through callbackData with the caller's code; for a type
		// never set, callbackTyp gets the code and type instead.
		gdapp().setdata("{'type':'addr','json':'上海'}");
		gdapp().getdata("{'type':'addr','code':'c1'}");
		idle();
		assertEquals("javascript:callbackData('c1','上海')", lastUrl());
		gdapp().getdata("{'type':'cart','code':'c2'}");
		idle();
		assertEquals("javascript:callbackTyp('c2','cart')", lastUrl());

		// The stored text must be escaped before entering a javascript: URL: each quote becomes
		// backslash-quote, a newline becomes backslash-n, and % becomes \x25.
		gdapp().setdata("{\"type\":\"note\",\"json\":\"it's\\n50%\"}");
		gdapp().getdata("{'type':'note','code':'c3'}");
		idle();
		assertEquals("javascript:callbackData('c3','it\\'s\\n50\\x25')", lastUrl());
		gdapp().getObjectCallback("note", "onNote");
		idle();
		assertEquals("javascript:onNote('it\\'s\\n50\\x25')", lastUrl());
		// getUser passes name, password and flag to the named function with the same escaping.
		gdapp().rememberUser("o'neil", "p'w%", "1");
		gdapp().getUser("fill");
		idle();
		assertEquals("javascript:fill('o\\'neil','p\\'w\\x25','1')", lastUrl());
	}

	@Test
	public void onlyTheAppsOwnPagesOpenInThePageAndLinksWithoutAnAppDoNotCrashIt() {
		WebView web = page.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Pages loaded from files must not gain universal access to other origins.
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		client.shouldOverrideUrlLoading(web, Constant.ECSERVER + "/mobile/tab_2.html");
		assertEquals(Constant.ECSERVER + "/mobile/tab_2.html", lastUrl());
		client.shouldOverrideUrlLoading(web, "file:///android_asset/m/register.html");
		assertEquals("file:///android_asset/m/register.html", lastUrl());
		assertNull(shadowOf(page).getNextStartedActivity());
		// A URL outside the app's server and assets is handed to another app as an intent with the
		// URL as data, and the WebView's last load stays unchanged.
		client.shouldOverrideUrlLoading(web, "http://other.example/a.html");
		assertEquals("http://other.example/a.html", shadowOf(page).getNextStartedActivity().getDataString());
		assertEquals("file:///android_asset/m/register.html", lastUrl());

		// From here Robolectric throws when a started intent has no activity to handle it; the
		// client and download listener must absorb that for links no installed app handles.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
		shadowOf(web).getDownloadListener().onDownloadStart("http://other.example/f.apk", "", "", "", 1);
	}

	@Test
	public void aPageAfterAnErrorTitleIsShown() {
		WebView web = page.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error title marks the load as failed, so the WebView is hidden when that page
		// finishes; a new page start clears the mark.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Not Found");
		client.onPageFinished(web, Constant.ECSERVER + "/mobile/gone.html");
		assertEquals(View.GONE, web.getVisibility());
		client.onPageStarted(web, Constant.ECSERVER + "/mobile/tab_1.html", null);
		client.onPageFinished(web, Constant.ECSERVER + "/mobile/tab_1.html");
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void rememberedTokenGoesWithRequestsAfterInitNewTokenInfo() throws Exception {
		// After initNewTokenInfo, the token given to rememberLogin is expected as tokenid on
		// logout's server request.
		gdapp().rememberLogin("T0001", "B01");
		gdapp().initNewTokenInfo();
		gdapp().logout();
		assertTrue(await(() -> server.lastParams("/m/logout.do") != null));
		assertEquals("T0001", server.lastParams("/m/logout.do").get("tokenid"));
	}

	@Test
	public void tabCallsStoreTheTabAndBringMainScreensForward() {
		// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one;
		// the tab index goes into GStore and this page finishes.
		gdapp().goIndex(2);
		Intent main = started().intent;
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(2, GStore.getInst().getObject("MainTaborder"));
		assertTrue(page.isFinishing());

		gdapp().goTowPageTabOrder(1);
		assertEquals(TbMainActivity.class.getName(), target(started()));
		assertEquals(1, GStore.getInst().getObject("MainTaborder"));
		gdapp().colseGuidePage();
		assertEquals(MainActivity.class.getName(), target(started()));
	}

	@Test
	public void appScreensOpenWithTheirExtras() {
		// The login result must arrive under the same request code for the page to reload through
		// refresh().
		gdapp().login();
		IntentForResult login = started();
		assertEquals(LoginActivity.class.getName(), target(login));
		assertEquals(Constant.RESULT_CODE_OK, login.requestCode);
		shadowOf(page).receiveResult(login.intent, Constant.RESULT_CODE_OK, new Intent());
		assertEquals("javascript:refresh()", lastUrl());
		gdapp().melogin();
		assertEquals(LoginByPageActivity.class.getName(), target(started()));
		gdapp().startPic("onPic");
		assertEquals(CameraActivity.class.getName(), target(started()));
		gdapp().startUpload("http://up.example/u.do", "onUp");
		Intent upload = started().intent;
		assertEquals(FileUploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("http://up.example/u.do", upload.getStringExtra("url"));
		gdapp().goQrCodeImgActivity("ABC123");
		Intent qr = started().intent;
		assertEquals(QrCodeImgActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("ABC123", qr.getStringExtra("str"));
		// feedback reuses FileUploadActivity, while busicard starts no screen.
		gdapp().openView("{'view':'feedback'}");
		assertEquals(FileUploadActivity.class.getName(), target(started()));
		gdapp().openView("{'view':'busicard'}");
		assertNull(started());

		// startDw starts LocateService, not an activity, and keeps the callback name in GStore
		// under Constant.PICJSOM.
		gdapp().startDw("onLocate");
		idle();
		Intent locate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LocateService.class.getName(), locate.getComponent().getClassName());
		assertEquals("onLocate", GStore.getInst().getObject(Constant.PICJSOM));
	}

	@Test
	public void systemAppsGetTheirIntentsAndResultsComeBackToThePage() {
		gdapp().sendSms("13800000000", "你好");
		Intent sms = started().intent;
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000000", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));
		gdapp().startTelUI("10086");
		Intent tel = started().intent;
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals("tel:10086", tel.getDataString());
		GStore.getInst().putObject("Latitude", 31.2);
		GStore.getInst().putObject("Longitude", 121.5);
		gdapp().startMapUI();
		// The geo URI is built from the Latitude and Longitude stored in GStore.
		assertEquals("geo:31.2,121.5", started().intent.getDataString());

		gdapp().goScanActivity("onScan");
		IntentForResult scan = started();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(WebViewConstant.GET_CODE, scan.requestCode);
		// The scan result is URL-decoded before it reaches the callback, so A%20B arrives as A B.
		shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A%20B"));
		assertEquals("javascript:onScan('A B')", lastUrl());

		// The keyboard is shown first so closeInput has something to hide.
		InputMethodManager imm = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(page.getWebView(), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		gdapp().closeInput();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void voiceAnswerGoesToThePageDisplay() {
		gdapp().openPage("{'page':'startVoice'}");
		IntentForResult voice = started();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		// Only the first of the recognizer's candidates reaches display().
		shadowOf(page).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("你好", "您好"))));
		idle();
		assertEquals("javascript:display('你好')", lastUrl());
	}

	@Test
	public void payGoesToTheBillingServiceWhichAnswersUnpaid() {
		gdapp().openAlipay("商品", "说明", "0.01", "onPay");
		IntentForResult pay = started();
		assertEquals(PayActivity.class.getName(), target(pay));
		assertEquals("0.01", pay.intent.getStringExtra("price"));
		// The billing screen is actually run so its own result, unpaid unless answerPaid(true) was
		// called, is fed back; its quoted status reaches the callback unchanged.
		PayActivity billing = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
		shadowOf(page).receiveResult(pay.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		idle();
		assertEquals("javascript:onPay('6001')", lastUrl());
	}

	@Test
	public void shareHandsTheContentToTheChooserAndSelectReturnsTheChoice() {
		gdapp().share("好物", "快来看", "http://shop.example/g/1", "");
		Intent chooser = started().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("好物", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The content and the link are joined by a newline into one text.
		assertEquals("快来看\nhttp://shop.example/g/1", send.getStringExtra(Intent.EXTRA_TEXT));

		String[] types = page.getResources().getStringArray(R.array.tab_name);
		// singleSelect takes a string-array resource name; clicking position 1 sends that name and
		// the entry at index 1 to setSelectValue.
		gdapp().singleSelect("类型", "tab_name");
		idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(types.length, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("javascript:setSelectValue('tab_name','" + types[1] + "')", lastUrl());
	}

	@Test
	public void userInfoIsBoundAtThePushServer() throws Exception {
		gdapp().setUserInfo("test$S001", "onBound");
		assertTrue(await(() -> server.lastParams("/push-server/bind.do") != null));
		// Only the part of the argument before $ is expected as userName.
		assertEquals("test", server.lastParams("/push-server/bind.do").get("userName"));
		assertTrue(lastUrl().contains("onBound('test'"));

		gdapp().setUserInfo2("U01", "张三", "13800000000", "");
		// Both calls bind at the same path, so the test waits for the bind carrying U01 before
		// reading the rest.
		assertTrue(await(() -> "U01".equals(server.lastParams("/push-server/bind.do").get("userCode"))));
		Map<String, String> bound = server.lastParams("/push-server/bind.do");
		assertEquals("张三", bound.get("userName"));
		assertEquals("13800000000", bound.get("mobile"));
	}

	/** logs "test" in at the server stand-in and stores the login as the app does; returns the token */
	private String login() throws Exception {
		HttpParam<ReturnResult> param = new HttpParam<ReturnResult>();
		param.putMapParams("userid", "test");
		param.putMapParams("pwd", MD5Util.toMD5("123456"));
		param.putMapParams("uuid", "dev-1");
		param.setFinalUrl(Constant.ECSERVER + "/m/login.do");
		ReturnResult login = new ReturnResult();
		// sendPost returns the response here, so the token is stored before any bridge call.
		login.setZdata(GHttpRequest.sendPost(param, page));
		String token = new HttpResult().getVal(login.getSdata(), "tokenid");
		assertNotNull(token);
		GStore.getInst().putObject("tokenid", token);
		GStore.getInst().putObject("userid", "test");
		GStore.getInst().putObject("hydm", "H0001");
		GStore.getInst().putObject("username", "测试用户");
		return token;
	}

	@Test
	public void logoutEndsTheSessionClearsLoginKeysAndRefreshes() throws Exception {
		String token = login();
		// Moves the page off its earlier refresh() load, so a refresh() seen afterwards can only
		// come from logout.
		page.loadUrl(Constant.ECSERVER + "/mobile/tab_4.html");
		gdapp().logout();
		assertTrue(await(() -> "javascript:refresh()".equals(lastUrl()) && GStore.getInst().getObject("tokenid") == null));
		assertEquals(token, server.lastParams("/m/logout.do").get("tokenid"));
		assertNull(GStore.getInst().getObject("userid"));
		assertNull(GStore.getInst().getObject("hydm"));
		assertNull(GStore.getInst().getObject("username"));
	}

	@Test
	public void logoutOnAFragmentPageEndsTheSessionToo() throws Exception {
		String token = login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class).putExtra("url", "list.html");
		ModuleActivity host = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
		idle();
		WebView web = (WebView) host.getSupportFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.gd_webview);
		((WebViewHelper) shadowOf(web).getJavascriptInterface("gdapp")).logout();
		assertTrue(await(() -> "javascript:refresh()".equals(shadowOf(web).getLastLoadedUrl())
				&& GStore.getInst().getObject("tokenid") == null));
		assertEquals(token, server.lastParams("/m/logout.do").get("tokenid"));
		assertNull(GStore.getInst().getObject("userid"));
	}
}
