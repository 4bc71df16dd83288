/*
 * Checks MainActivity's tab host and the connectivity handling it shares with TbMainActivity. The
 * first test reads each tab's content intent through Robolectric's ShadowTabHost. It then shows
 * that choosing a tab writes its index to GStore under MainTaborder, and that a pause and resume
 * re-selects whatever index is stored there. The second test fakes a Wi-Fi-only connection and
 * sends a connectivity broadcast to each activity in turn against a local ShopServer. It then
 * waits for the access key and session id to arrive.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TabHost;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.stub.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void fourTabsKeepTheChoiceInMainTaborderAndRestoreIt() {
		// Cleared so that MainTaborder is set only by the tab change below.
		GStore.getInst().clear();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TabHost tabs = c.get().getTabHost();
		ShadowTabHost shadow = Shadow.extract(tabs);
		String[] tags = { "index", "salon", "share", "mine" };
		String[] titles = { "首页", "搜索", "购物车", "我的" };
		for (int i = 0; i < tags.length; i++) {
			// Tags and titles are listed in tab order, so tag i maps to tab_(i+1).html. For
			// example, "share" at index 2 expects tab_3.html and 购物车.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadow.getSpecByTag(tags[i]));
			Intent page = spec.getContentAsIntent();
			assertEquals(TabBarActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(Constant.ECSERVER + "/mobile/tab_" + (i + 1) + ".html", page.getStringExtra("url"));
			assertEquals(titles[i], page.getStringExtra("title"));
		}
		tabs.setCurrentTab(2);
		assertEquals(2, GStore.getInst().getObject("MainTaborder"));
		// Storing 3 and then cycling pause and resume must select the fourth tab, tagged mine, so
		// resume reads MainTaborder rather than keeping tab 2.
		GStore.getInst().putObject("MainTaborder", 3);
		c.pause().resume();
		assertEquals("mine", tabs.getCurrentTabTag());
	}

	@Test
	public void connectedBroadcastFetchesTheMissingAccessKeyOnAWifiOnlyDevice() throws Exception {
		ShopServer server = ShopServer.start();
		// a wifi-only device: connected over wifi, and no mobile network at all
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// No network info for TYPE_MOBILE models a device without a mobile network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		try {
			for (Class<? extends Activity> cls : new Class[] { MainActivity.class, TbMainActivity.class }) {
				// Cleared each round so the key awaited below can only come from this activity's
				// handling of the broadcast.
				GStore.getInst().clear();
				ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
				app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				// Polls for up to 50 rounds, advancing the looper 100 ms and sleeping 50 ms each
				// time, until a key shows up in GStore.
				for (int i = 0; i < 50 && GStore.getInst().getObject("key") == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(50);
				}
				// The access key is expected to be exactly 16 characters long.
				assertEquals(16, GStore.getInst().getString("key").length());
				assertNotNull(GStore.getInst().getString("sessionid"));
				assertEquals(DeviceUtil.UUID, server.lastParams("/m/access.do").get("uuid"));
				// Destroyed before the next class is built, so only one of the two activities is
				// live in each round.
				c.destroy();
			}
		} finally {
			server.stop();
		}
	}
}
