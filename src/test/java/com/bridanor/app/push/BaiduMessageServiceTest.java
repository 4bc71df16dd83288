package com.bridanor.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bridanor.app.activity.MessageActivity;
import com.bridanor.app.activity.ModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduMessageServiceTest {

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
		assertTrue(push(null).isEmpty());
		String json = "{\"title\":\"通知\",\"content\":\"今日特价\",\"url\":\"\"}";
		List<Notification> posted = push(message(json));
		assertEquals(1, posted.size());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(json, open.getStringExtra("message"));
	}
}
