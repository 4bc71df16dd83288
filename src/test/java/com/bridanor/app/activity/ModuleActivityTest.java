/*
 * Tests ModuleActivity, a screen that holds web-page fragments tagged main and detail plus a
 * right-hand menu fragment, each driven through its WebView's gdapp JavaScript interface. intent
 * builds the launch intent with a list url, a title, flags and a detail url. start builds the
 * activity and idles. page, web and last reach a fragment, its WebView and the last URL loaded
 * into it. Tests call bridge methods such as openPage directly, idle the main looper, and then
 * judge the outcome by the back stack, started intents, GStore entries and the javascript: URLs
 * loaded back into the pages.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayActivity;
import com.bridanor.app.Constant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.view.OnSingleClickListener;
import com.bridanor.common.webview.WebViewHelper;
import com.bridanor.common.widget.MenuDialog.MenuDialog;
import com.bridanor.common.widget.selectdialog.SelectModel;
import com.bridanor.common.widget.selectdialog.SingleSelectDialog;
import com.bridanor.ykg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleActivityTest {

	/**
	 * Main page url from the launch intent; right after creation last(main) returns it.
	 */
	private static final String URL = "file:///android_asset/m/list.html";
	/**
	 * Sent as detailUrl; a detail page opened without its own url loads this one.
	 */
	private static final String DETAIL = "file:///android_asset/m/detail.html";

	/** as the bridge's openPage "main" starts it */
	private static Intent intent(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class)
				.putExtra("url", url).putExtra("title", "列表").putExtra("hflag", "0")
				.putExtra("rflag", "1").putExtra("detailUrl", DETAIL);
	}

	private static ModuleActivity start(String url) {
		ModuleActivity a = Robolectric.buildActivity(ModuleActivity.class, intent(url)).setup().get();
		// Idles so that work the activity posts during setup has run before a test inspects it.
		idle();
		return a;
	}

	private static void idle() {
		// Advances the main looper by one second of virtual time, running any delayed posts due in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Fragment page(ModuleActivity a, String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static WebView web(Fragment f) {
		return (WebView) f.getView().findViewById(R.id.gd_webview);
	}

	private static String last(Fragment f) {
		return shadowOf(web(f)).getLastLoadedUrl();
	}

	/** a page script calling gdapp.openPage */
	private static void openPage(Fragment f, String json) {
		((WebViewHelper) shadowOf(web(f)).getJavascriptInterface("gdapp")).openPage(json);
		idle();
	}

	private static int stack(ModuleActivity a) {
		// Each detail page opened adds one back stack entry; close or back pops it.
		return a.getSupportFragmentManager().getBackStackEntryCount();
	}

	@Test
	public void bridgeOpensDetailThenSpareAndCloseRefreshesMain() {
		// Only created and started, so the first URL can be checked before resume replaces it with
		// a javascript call.
		ActivityController<ModuleActivity> c = Robolectric.buildActivity(ModuleActivity.class, intent(URL)).create().start();
		ModuleActivity a = c.get();
		Fragment main = page(a, "main");
		assertTrue(main instanceof MainFragment);
		assertEquals(URL, last(main));
		assertEquals("列表", ((TextView) main.getView().findViewById(R.id.common_title_tv_text)).getText().toString());
		c.resume().visible();
		idle();
		// Resuming the visible screen makes main call bdjReflush.
		assertEquals("javascript:bdjReflush();", last(main));

		// With reopen '1', the detail url passed through CommonUtil.getLocalPage is recorded in
		// GStore under reopen; closing the detail later empties that entry.
		openPage(main, "{'page':'switch','title':'详情','url':'d1.html','hflag':'0','rflag':'0','reopen':'1'}");
		assertEquals(CommonUtil.getLocalPage("d1.html"), GStore.getInst().getString("reopen"));
		Fragment detail = page(a, "detail");
		assertTrue(detail instanceof DetailFragment);
		// The detail WebView loads the url exactly as given, while the reopen entry holds the
		// getLocalPage form.
		assertEquals("d1.html", last(detail));
		assertEquals(1, stack(a));

		// A switch opened from inside the detail page starts SpareActivity with that url and title
		// rather than stacking a second detail.
		openPage(detail, "{'page':'switch','title':'更多','url':'d2.html','hflag':'0','rflag':'0'}");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SpareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("d2.html", next.getStringExtra("url"));
		assertEquals("更多", next.getStringExtra("title"));

		// close pops the detail, calls refresh() on main and clears reopen.
		openPage(detail, "{'page':'close'}");
		assertNull(page(a, "detail"));
		assertEquals(0, stack(a));
		assertEquals("javascript:refresh();", last(main));
		assertEquals("", GStore.getInst().getString("reopen"));
	}

	/** the screen the page started last gets its answer */
	private static void answer(ModuleActivity a, int resultCode, Intent data) {
		// Takes the most recent startActivityForResult intent and delivers the given code and data
		// to the activity, as if that screen had finished.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, data);
		idle();
	}

	@Test
	public void resultsOfScreensThePageOpensComeBackToIt() {
		ModuleActivity a = start(URL);
		Fragment main = page(a, "main");
		WebViewHelper gdapp = (WebViewHelper) shadowOf(web(main)).getJavascriptInterface("gdapp");
		gdapp.goScanActivity("onScan");
		idle();
		// The scan result is URL-decoded before it reaches the page callback, so A%20B arrives as
		// 'A B'.
		answer(a, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "A%20B"));
		assertEquals("javascript:onScan('A B')", last(main));
		gdapp.login();
		idle();
		// Constant.RESULT_CODE_OK coming back from the login screen makes main call refresh().
		answer(a, Constant.RESULT_CODE_OK, new Intent());
		assertEquals("javascript:refresh()", last(main));
		gdapp.openPage("{'page':'startVoice'}");
		idle();
		// The first recognised phrase is handed to the page's display function.
		answer(a, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("你好"))));
		assertEquals("javascript:display('你好')", last(main));
		gdapp.openAlipay("商品", "说明", "0.01", "onPay");
		idle();
		// peek leaves the pay intent queued, so answer can still take it afterwards.
		Intent pay = shadowOf(a).peekNextStartedActivityForResult().intent;
		PayActivity billing = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// Whatever result code and data the pay activity sets are fed back; here the page's onPay
		// callback receives 6001.
		answer(a, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		assertEquals("javascript:onPay('6001')", last(main));
	}

	@Test
	public void pageShowsLoadingThenTitleOrErrorWithReload() {
		Fragment main = page(start(URL), "main");
		View v = main.getView();
		WebView w = web(main);
		WebViewClient client = shadowOf(w).getWebViewClient();
		// onPageStarted shows the loading layout rl_refresh. onPageFinished hides it, and the
		// received title replaces the title bar text.
		client.onPageStarted(w, URL, null);
		assertEquals(View.VISIBLE, v.findViewById(R.id.rl_refresh).getVisibility());
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "订单");
		client.onPageFinished(w, URL);
		assertEquals(View.GONE, v.findViewById(R.id.rl_refresh).getVisibility());
		assertEquals("订单", ((TextView) v.findViewById(R.id.common_title_tv_text)).getText().toString());

		// After an error report, the next finish hides the WebView and shows errPrompt; tapping
		// errPrompt reloads once.
		client.onReceivedError(w, -2, "offline", URL);
		client.onPageFinished(w, URL);
		assertEquals(View.VISIBLE, v.findViewById(R.id.errPrompt).getVisibility());
		assertEquals(View.GONE, w.getVisibility());
		v.findViewById(R.id.errPrompt).performClick();
		assertEquals(1, shadowOf(w).getReloadInvocations());

		// A received title of 404 Not Found also keeps the WebView hidden on finish. A later load
		// of a different url shows it again.
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "404 Not Found");
		client.onPageFinished(w, URL);
		assertEquals(View.GONE, w.getVisibility());
		client.onPageStarted(w, DETAIL, null);
		client.onPageFinished(w, DETAIL);
		assertEquals(View.VISIBLE, w.getVisibility());
	}

	@Test
	public void backPopsDetailThenLeavesThroughGApplication() {
		ModuleActivity a = start(URL);
		Fragment main = page(a, "main");
		openPage(main, "{'page':'switch','title':'详情','url':'d1.html'}");
		assertEquals(1, stack(a));

		// Back with a detail open pops the detail and refreshes main instead of finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, stack(a));
		assertEquals("javascript:refresh();", last(main));
		assertFalse(a.isFinishing());

		String name = ModuleActivity.class.getName();
		// isExist returns nonzero while the activity is registered with GApplication; leaving by
		// back removes it, so it returns 0.
		assertNotEquals(0, GApplication.getInstance().isExist(name));
		// another key, such as volume, leaves the screen open
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(a.isFinishing());
		// With nothing stacked, back finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(0, GApplication.getInstance().isExist(name));
	}

	@Test
	public void secondQuickTapOnBackIsIgnored() throws Exception {
		ModuleActivity a = start(URL);
		openPage(page(a, "main"), "{'page':'switch','title':'详情','url':'d1.html'}");
		View back = page(a, "detail").getView().findViewById(R.id.common_title_btn_back);
		back.performClick();
		idle();
		// A second tap within OnSingleClickListener.mDelay does nothing, so the screen stays open
		// after the single pop.
		back.performClick();
		assertEquals(0, stack(a));
		assertFalse(a.isFinishing());
		// Waiting past the delay lets the next tap, on main's back button, go through and finish
		// the screen.
		Thread.sleep(OnSingleClickListener.mDelay + 300);
		page(a, "main").getView().findViewById(R.id.common_title_btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginPageKeepsDetailOnBackAndRefreshesOnClose() {
		// On the login page, back keeps the detail open, and close refreshes main with loadPage()
		// rather than refresh().
		ModuleActivity a = start("file:///android_asset/m/login.html");
		Fragment main = page(a, "main");
		// A 'detail' request with no url loads the intent's detailUrl.
		openPage(main, "{'page':'detail'}");
		Fragment detail = page(a, "detail");
		assertEquals(DETAIL, last(detail));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// Back leaves the stack at one entry and the screen open.
		assertEquals(1, stack(a));
		assertFalse(a.isFinishing());

		openPage(detail, "{'page':'close'}");
		assertEquals(0, stack(a));
		assertEquals("javascript:loadPage()", last(main));
	}

	@Test
	public void rightMenuLoadsBothPagesAndSlidesIn() {
		ModuleActivity a = start(URL);
		// The right menu fragment is found by container id, not by tag, and it loads
		// rightmenu.html as a local page.
		Fragment right = a.getSupportFragmentManager().findFragmentById(R.id.right_frame);
		assertTrue(right instanceof RightFragment);
		assertEquals(CommonUtil.getLocalPage("rightmenu.html"), last(right));

		Fragment main = page(a, "main");
		openPage(main, "{'page':'detail'}");
		WebView detailWeb = web(page(a, "detail"));
		// A 'main' request from the right menu loads the new url into main and detailUrl into the
		// existing detail WebView, and leaves the back stack empty.
		openPage(right, "{'page':'main','title':'新','url':'m2.html','detailUrl':'d2.html'}");
		assertEquals("m2.html", last(main));
		assertEquals("d2.html", shadowOf(detailWeb).getLastLoadedUrl());
		assertEquals(0, stack(a));

		View centre = a.findViewById(R.id.page_container);
		int width = a.findViewById(R.id.right_frame).getWidth();
		assertTrue(width > 0);
		// Before opening, the centre container sits shifted left by the right frame's width,
		// within half a pixel; after onOpenRightFragemnt and an idle it is back at 0.
		assertEquals(-width, centre.getTranslationX(), 0.5f);
		a.onOpenRightFragemnt();
		idle();
		assertEquals(0, centre.getTranslationX(), 0.5f);
	}

	@Test
	public void tabMenuPicksTabAndBringsMainForward() {
		ModuleActivity a = start(URL);
		// the detail's menu, when the detail is opened a second time, lists each tab once
		openPage(page(a, "main"), "{'page':'detail'}");
		// The detail is closed and opened again to check that its tab menu does not gather
		// duplicate rows across openings.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		openPage(page(a, "main"), "{'page':'detail'}");
		page(a, "detail").getView().findViewById(R.id.btn_menu).performClick();
		// The menu is a popup window, and its list must have exactly one row per tab_name entry.
		ListView tabs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		assertEquals(a.getResources().getStringArray(R.array.tab_name).length, tabs.getAdapter().getCount());
		page(a, "main").getView().findViewById(R.id.btn_menu).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		// Choosing position 2 stores 2 as MainTaborder, brings MainActivity forward with
		// FLAG_ACTIVITY_REORDER_TO_FRONT and finishes this screen.
		list.performItemClick(null, 2, 2);

		assertEquals(2, GStore.getInst().getObject("MainTaborder"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void selectDialogsShowArrayAndHandBackChoice() {
		ModuleActivity a = start(URL);
		Fragment main = page(a, "main");
		// singleSelect takes a title and the name of a string array resource. The choice comes
		// back through setSelectValue with that name and the picked text.
		String[] tabs = a.getResources().getStringArray(R.array.tab_name);
		((WebViewHelper) shadowOf(web(main)).getJavascriptInterface("gdapp")).singleSelect("栏目", "tab_name");
		idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(tabs.length, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("javascript:setSelectValue('tab_name','" + tabs[1] + "')", last(main));

		final String[] picked = new String[1];
		MenuDialog menu = new MenuDialog(a, R.array.tab_name, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked[0] = (String) parent.getAdapter().getItem(position);
			}
		});
		menu.show();
		ListView rows = (ListView) menu.findViewById(R.id.listview);
		assertEquals(tabs.length, rows.getAdapter().getCount());
		// The row's text view is looked up by name at runtime with getIdentifier.
		assertEquals(tabs[0], ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(a.getResources().getIdentifier("group_item", "id", a.getPackageName()))).getText().toString());
		rows.performItemClick(null, 1, 1);
		assertEquals(tabs[1], picked[0]);
	}

	@Test
	public void selectDialogClosesAfterTheScreenIsRecreatedAndKeepsACallersList() {
		ActivityController<ModuleActivity> c = Robolectric.buildActivity(ModuleActivity.class, intent(URL)).setup();
		idle();
		((WebViewHelper) shadowOf(web(page(c.get(), "main"))).getJavascriptInterface("gdapp")).singleSelect("栏目", "tab_name");
		idle();
		// recreate destroys and rebuilds the activity. The select dialog survives as a
		// DialogFragment tagged dialog, and its cancel button must still remove it.
		ModuleActivity again = c.recreate().get();
		idle();
		DialogFragment shown = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("dialog");
		shown.getDialog().findViewById(R.id.cancelBtn).performClick();
		idle();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));

		List<SelectModel> mine = new ArrayList<SelectModel>(Arrays.asList(new SelectModel("甲"), new SelectModel("乙")));
		// A caller's own list is shown as given. The next show, with an array resource, must not
		// add rows to that list, so its size stays 2.
		SingleSelectDialog.show(again, "选择", 0, mine, null);
		SingleSelectDialog.show(again, "栏目", R.array.tab_name, null, null);
		assertEquals(2, mine.size());
	}
}
