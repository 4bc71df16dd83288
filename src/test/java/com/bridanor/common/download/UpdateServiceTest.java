/*
 * Runs UpdateService's download against ShopServer for a release the server does not have, then
 * checks the cleanup and the failure notification. Inputs travel through the static Constant
 * fields APK_SAVE, APK_URL and APK_NAME. up() points APK_SAVE at a new temporary directory for
 * each test, so files from other tests cannot interfere.
 */
package com.bridanor.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridanor.app.Constant;
import com.bridanor.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ShopServer server;

	@Before
	public void up() throws Exception {
		server = ShopServer.start();
		Constant.APK_SAVE = Files.createTempDirectory("apk").toString();
	}

	@After
	public void down() {
		server.stop();
	}

	/** starts the download as WelcomeActivity's update dialog does, for the release named */
	private void download(String name) {
		Constant.APK_URL = server.base() + "/mobile/download/" + name;
		Constant.APK_NAME = name;
		Intent intent = new Intent(app, UpdateService.class).setAction("com.bridanor.common.download.UpdateService.STRAT");
		// Creates the service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, idling the main looper each round. On timeout it
	 * returns silently and the assertions that follow report the failure.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void failedDownloadCleansUpAndOffersRestart() throws Exception {
		// An older apk and a partial "-incomplete" file must both be deleted, while the unrelated
		// notes.txt must stay.
		File old = new File(Constant.APK_SAVE, "MobileApp-1.0.1.apk");
		File part = new File(Constant.APK_SAVE, "MobileApp-1.0.1.apk-incomplete");
		File other = new File(Constant.APK_SAVE, "notes.txt");
		assertTrue(old.createNewFile() && part.createNewFile() && other.createNewFile());
		download("MobileApp-9.9.9.apk");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !old.exists() && !part.exists());
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// There must be exactly one notification, showing the HTTP 404 and offering a restart. No
		// activity such as an installer may be started.
		assertEquals("下载失败(404)！（点击重新开始）", shadowOf(shown.get(0)).getContentText());
		assertFalse(old.exists() || part.exists());
		assertTrue(other.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
