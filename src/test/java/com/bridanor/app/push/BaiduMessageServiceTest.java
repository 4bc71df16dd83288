/*
 * Checks that a pushed message becomes exactly one notification, and that tapping it opens the
 * right screen with the raw message JSON. push() runs BaiduMessageService once and reads back
 * every notification posted so far, and message() wraps JSON in the extra the service reads. The
 * last test runs the whole path against the local ShopServer stub: start the push service, bind
 * ids through the page's "gdapp" bridge, then broadcast messages. Each service start those
 * broadcasts cause is replayed through push().
 */
package com.bridanor.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bridanor.app.Constant;
import com.bridanor.app.activity.MessageActivity;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.TabBarActivity;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.common.webview.WebViewHelper;
import com.bridanor.stub.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaiduMessageServiceTest {

	/**
	 * A fresh service is built on each call, but the application's NotificationManager is shared.
	 * The returned list therefore holds every notification posted earlier in the same test, not
	 * only this call's.
	 */
	private List<Notification> push(Intent intent) {
		Robolectric.buildService(BaiduMessageService.class).create().get().onStartCommand(intent, 0, 1);
		ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		return manager.getAllNotifications();
	}

	private Intent message(String json) {
		return new Intent().putExtra("message", json);
	}

	@Test
	public void messageWithUrlOpensModuleActivityOnThatPage() {
		// A non-empty url routes to ModuleActivity, which is handed the url and the whole JSON.
		String json = "{\"title\":\"新订单\",\"content\":\"请查看\",\"url\":\"http://127.0.0.1/m/order.html\"}";
		List<Notification> posted = push(message(json));
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("新订单", shadowOf(n).getContentTitle().toString());
		assertEquals("请查看", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ModuleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://127.0.0.1/m/order.html", open.getStringExtra("url"));
		assertEquals(json, open.getStringExtra("message"));
	}

	@Test
	public void messageWithoutUrlOpensMessageActivityAndNullIntentPostsNothing() {
		// Runs first, so it also proves the list is empty before the next post. That is why the
		// later size check can expect exactly 1.
		assertTrue(push(null).isEmpty());
		// An empty url string is treated like no url, so the message goes to MessageActivity.
		String json = "{\"title\":\"通知\",\"content\":\"今日特价\",\"url\":\"\"}";
		List<Notification> posted = push(message(json));
		assertEquals(1, posted.size());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(json, open.getStringExtra("message"));
	}

	@Test
	public void boundIdsReachThePushServerAndEachPushedMessageOpensItself() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShopServer server = ShopServer.start();
		try {
			PreferenceUtil pref = PreferenceUtil.getInstance(app);
			// Blank ids are stored first, so the non-empty channel id checked below can only come
			// from startBaiduPushService.
			pref.setBaiduId("", "", "");
			GApplication.getInstance().startBaiduPushService();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(pref.getIsChannelidInfo().isEmpty());
			// The tab page must register a WebViewHelper as "gdapp". Calling its setUserInfo
			// starts the bind request whose parameters are checked below.
			TabBarActivity page = Robolectric.buildActivity(TabBarActivity.class, new Intent(app, TabBarActivity.class)
					.putExtra("url", Constant.ECSERVER + "/mobile/tab_1.html")).setup().get();
			((WebViewHelper) shadowOf(page.getWebView()).getJavascriptInterface("gdapp")).setUserInfo("test$S001", "");
			// Polls at most 200 times, each a 50 ms real sleep plus 500 ms of looper time, until
			// the handler logs "setUserInfo:1". On timeout the loop just ends and the bind
			// assertions fail instead.
			for (int i = 0; i < 200 && ShadowLog.getLogsForTag("WebviewHandler").stream()
					.noneMatch(l -> l.msg.contains("setUserInfo:1")); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
			// The bind request must carry the same three ids that were stored in preferences.
			Map<String, String> bound = server.lastParams("/push-server/bind.do");
			assertEquals(pref.getIsAppidInfo(), bound.get("appId"));
			assertEquals(pref.getIsUseridInfo(), bound.get("userId"));
			assertEquals(pref.getIsChannelidInfo(), bound.get("channelId"));

			String[] sent = { "{\"title\":\"一\",\"content\":\"第一条\"}", "{\"title\":\"二\",\"content\":\"第二条\"}" };
			List<Notification> posted = null;
			for (String json : sent) {
				// The package is set so the broadcast reaches the app's own PushMessageReceiver.
				// Robolectric only records the service start that follows, so push() runs it by
				// hand.
				app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
						.putExtra("message", json));
				shadowOf(Looper.getMainLooper()).idle();
				posted = push(shadowOf(app).getNextStartedService());
			}
			// The expected position depends on the exact order of the broadcasts sent above.
			assertEquals("GET_NEW_MESSAGE", shadowOf(app).getBroadcastIntents().get(2).getAction());
			for (int i = 0; i < sent.length; i++) {
				// Because notifications accumulate, posted holds both messages in send order. Each
				// tap must open its own JSON, not the last one received.
				posted.get(i).contentIntent.send();
				Intent open = shadowOf(app).getNextStartedActivity();
				assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
				assertEquals(sent[i], open.getStringExtra("message"));
			}
		} finally {
			server.stop();
		}
	}
}
