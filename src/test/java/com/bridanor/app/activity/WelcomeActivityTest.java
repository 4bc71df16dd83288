/*
 * Robolectric tests for the welcome screen's startup. It asks a local ShopServer for the release,
 * offers or forces an update, stores the prompt texts in GStore and saves the welcome image. After
 * its delay it opens either the guide or MainActivity. The release JSON and
 * DeviceUtil.VERSION_NAME decide which branch runs; every test starts a fresh server with the
 * first-run flag cleared. The version check completes off the main thread, so start polls until an
 * activity is started or a dialog shows. LocateService's location handling is checked alongside
 * the screen's own.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.bridanor.app.Constant;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.download.UpdateService;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.stub.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * The shadow of this one application collects the activities and services started by every
	 * screen and service in a test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ShopServer server;

	@Before
	public void up() {
		server = ShopServer.start();
		// With the first-run flag off, a start goes to MainActivity unless a test sets the flag.
		PreferenceUtil.getInstance(app).setisFirstIn(false);
	}

	@After
	public void down() {
		server.stop();
		// VERSION_NAME is static, so a value set by one test would persist. Resetting it to 1.0.1
		// keeps the base that the stub's release 1.0.2 is compared with.
		DeviceUtil.VERSION_NAME = "1.0.1";
	}

	/**
	 * Polls at most 50 times, each pass advancing the main looper 100 ms and sleeping 50 ms. That
	 * allows about 2.5 s of real time and 5 s of looper time. It stops once an activity is started
	 * (peek leaves it queued) or a dialog is showing.
	 */
	private WelcomeActivity start(Intent intent) throws InterruptedException {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null && dialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return a;
	}

	/**
	 * ShadowDialog keeps the latest dialog even after it is dismissed, so isShowing filters out
	 * closed ones.
	 */
	private static AlertDialog dialog() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Idling 3 s of looper time covers the welcome delay. The started activity is consumed, so a
	 * later call sees only newer starts; null means nothing was started.
	 */
	private String next() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** the service the update dialog started (LocateService and the location SDK's own came first) */
	private Intent updateService() {
		// Skips the other started services. If no UpdateService start is queued,
		// getNextStartedService returns null and the loop throws NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
		return service;
	}

	@Test
	public void newerReleaseOffersUpdateAndFetchedPromptsReplaceDefault() throws Exception {
		start(null);
		AlertDialog d = dialog();
		assertEquals("有新版本可用", shadowOf(d).getTitle().toString());
		String msg = shadowOf(d).getMessage().toString();
		assertTrue(msg, msg.startsWith("欢迎升级至1.0.2新版!\n1.新增消息中心\n2.优化图片上传"));
		assertTrue(msg, msg.endsWith("当前版本:1.0.1"));
		// The server's prompts replace the defaults: three entries, keyed from 1.
		Map<Integer, String> prompt = (Map<Integer, String>) GStore.getInst().getObject("prompt");
		assertEquals(3, prompt.size());
		assertEquals("亲，欢迎回来!", prompt.get(1));
		assertEquals("满100元包邮哟!", prompt.get(3));
		// The negative button puts off the update and moves on to MainActivity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), next());
		// MainActivity's connectivity receiver keeps the server's prompts
		Robolectric.buildActivity(MainActivity.class).setup();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((Map<Integer, String>) GStore.getInst().getObject("prompt")).size());
	}

	@Test
	public void updateNowDownloadsTheReleaseAndAsksToInstallIt() throws Exception {
		// The APK is saved into a fresh temporary folder, so the comparison below sees only this
		// download.
		Constant.APK_SAVE = Files.createTempDirectory("apk").toString();
		start(null);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The service is built from the intent the dialog started and given one start command. The
		// loop then waits up to 100 × 50 ms for the install activity.
		Robolectric.buildService(UpdateService.class, updateService()).create().startCommand(0, 1);
		for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(Constant.APK_SAVE, "MobileApp-1.0.2.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		byte[] served = getClass().getResourceAsStream("/serverdata/files/MobileApp-1.0.2.apk").readAllBytes();
		// The downloaded bytes must equal the resource the stub serves.
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void onlyTheFirstStartOpensTheGuide() throws Exception {
		// The release equals the installed version, so no dialog appears and only the first-run
		// flag chooses the guide. The second start reaching MainActivity shows the first start
		// cleared the flag.
		server.setRelease("{\"newversion\":\"1.0.1\",\"supportversion\":\"1.0.0\",\"file\":\"MobileApp-1.0.1.apk\","
				+ "\"updatemsg\":\"\",\"imgname\":\"welcome_101.png\"}");
		PreferenceUtil.getInstance(app).setisFirstIn(true);
		start(null);
		assertEquals(FirstTimeInHtmlActivity.class.getName(), next());
		start(null);
		assertEquals(MainActivity.class.getName(), next());
	}

	@Test
	public void requiredReleaseHasOnlyTheUpdateButton() throws Exception {
		// versions compare by their numbers: 1.0.9 is older than 1.0.10
		DeviceUtil.VERSION_NAME = "1.0.9";
		// A supportversion above the installed version makes the update mandatory. The negative
		// button is hidden and APK_URL is built from the server base. After the positive click the
		// screen finishes without opening another screen.
		server.setRelease("{\"newversion\":\"1.0.10\",\"supportversion\":\"1.0.10\",\"file\":\"MobileApp-1.0.2.apk\","
				+ "\"updatemsg\":\"必须升级\",\"imgname\":\"welcome_101.png\"}");
		WelcomeActivity a = start(null);
		AlertDialog d = dialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("必须升级"));
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(server.base() + "/mobile/download/MobileApp-1.0.2.apk", Constant.APK_URL);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("com.bridanor.common.download.UpdateService.STRAT", updateService().getAction());
		assertEquals("MobileApp-1.0.2.apk", Constant.APK_NAME);
		assertTrue(a.isFinishing());
		assertNull(next());
	}

	@Test
	public void currentReleaseGoesToMain() throws Exception {
		server.setRelease("{\"newversion\":\"1.0.1\",\"supportversion\":\"1.0.0\",\"file\":\"MobileApp-1.0.1.apk\","
				+ "\"updatemsg\":\"\",\"imgname\":\"welcome_101.png\"}");
		start(null);
		assertNull(dialog());
		assertEquals(MainActivity.class.getName(), next());
		// the release's welcome image is saved (the name is kept only after the file is written)
		PreferenceUtil prefs = PreferenceUtil.getInstance(app);
		// Waits up to 50 × 50 ms, because the image is saved off the main thread and the stored
		// name stays empty until then.
		for (int i = 0; i < 50 && "".equals(prefs.getBgImgName()); i++) {
			Thread.sleep(50);
		}
		assertEquals("welcome_101.png", prefs.getBgImgName());
		// no SD card here: the app's folders are made in its own files folder
		assertEquals(new File(app.getFilesDir(), "bridanor").getPath(), Constant.BASEPATH);
		assertTrue(new File(Constant.PICTURE_PATH).isDirectory());
	}

	@Test
	public void versionCheckWithoutAReleaseStillGoesToMain() throws Exception {
		// a server without the version service: the check fails with no message
		Constant.ECSERVER = server.base() + "/none";
		WelcomeActivity a = start(null);
		assertNull(dialog());
		assertEquals(MainActivity.class.getName(), next());
		// a check that succeeds with no data
		ReturnResult empty = new ReturnResult();
		empty.setCode("1");
		a.callBack(empty);
		assertEquals(MainActivity.class.getName(), next());
	}

	@Test
	public void offlineSaysSoAndGoesOnAndRestartFlagShowsToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline. No version request is sent, and the default prompts
		// stay in GStore.
		shadowOf(cm).setActiveNetworkInfo(null);
		long t0 = System.currentTimeMillis();
		// The flag extra set to true is what produces the restart toast checked below.
		Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("flag", true)).setup();
		// the welcome screen stays its 3 s, counted (in real time) from its start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, 2900 - (System.currentTimeMillis() - t0))));
		// At 2.9 s no screen has been started yet; next() then idles 3 s more and finds
		// MainActivity.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(ShadowToast.showedToast("亲,还没开网络哟！"));
		assertTrue(ShadowToast.showedToast("抱歉出错了，已重新启动！"));
		assertEquals(MainActivity.class.getName(), next());
		assertNull(server.lastParams("appVersion.do"));
		assertEquals("亲，请耐心等等哟!", ((Map<Integer, String>) GStore.getInst().getObject("prompt")).get(1));
	}

	@Test
	public void locationListenersStoreTheFixButNotAFailedOne() {
		// a failed fix (no location permission) has no position to store
		AMapLocation failed = new AMapLocation("lbs");
		failed.setErrorCode(12);
		GStore.getInst().clear();
		// Both listeners ignore a fix that carries an error code, so nothing about the position is
		// stored.
		new WelcomeActivity().onLocationChanged(failed);
		Robolectric.buildService(LocateService.class).create().startCommand(0, 1).get().onLocationChanged(failed);
		assertNull(GStore.getInst().getObject("LatitudeAndLongitude"));
		AMapLocation loc = new AMapLocation("gps");
		loc.setLatitude(31.2);
		loc.setLongitude(121.4);
		loc.setProvince("上海市");
		loc.setCity("上海市");
		loc.setAddress("上海市黄浦区人民大道200号");
		// A good fix is stored as separate Latitude and Longitude doubles, the joined "lat,lng"
		// string, the province and the location object itself.
		new WelcomeActivity().onLocationChanged(loc);
		assertEquals(31.2, (Double) GStore.getInst().getObject("Latitude"), 0);
		assertEquals(121.4, (Double) GStore.getInst().getObject("Longitude"), 0);
		assertEquals("31.2,121.4", GStore.getInst().getObject("LatitudeAndLongitude"));
		assertEquals("上海市", GStore.getInst().getObject("PROVINCE"));
		assertEquals(loc, GStore.getInst().getObject("loc"));
		GStore.getInst().clear();
		// LocateService also keeps the address as signAdd, both in GStore and in the "location"
		// preferences, and stores the city.
		Robolectric.buildService(LocateService.class).create().startCommand(0, 1).get().onLocationChanged(loc);
		assertEquals("上海市黄浦区人民大道200号", GStore.getInst().getObject("signAdd"));
		assertEquals("上海市黄浦区人民大道200号", app.getSharedPreferences("location", 0).getString("signAdd", null));
		assertEquals("31.2,121.4", GStore.getInst().getObject("LatitudeAndLongitude"));
		assertEquals("上海市", GStore.getInst().getObject("CITY"));
	}
}
