/*
 * Drives the app's request pipeline end to end against a fresh local ShopServer. A minimal
 * BaseAsyncTask runs an HttpParam and hands the ReturnResult to a callback. The tests cover login
 * and its error reason, token expiry and session reset, refusal without a network, a plain
 * unencrypted version check, an encrypted round trip, XML-to-bean loading, and the crash handler
 * relaunching the app. setUp clears the GStore singleton before each test, so tokens and user ids
 * from one test cannot change another's requests.
 */
package com.bridanor.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.WelcomeActivity;
import com.bridanor.app.model.AppConfig;
import com.bridanor.common.crash.GCrashHandler;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.safe.GCryptUtil;
import com.bridanor.common.safe.MD5Util;
import com.bridanor.common.util.IBaseModel;
import com.bridanor.stub.server.ShopServer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {
	private ShopServer server;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = ShopServer.start();
		GStore.getInst().clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Just enough of BaseAsyncTask to run a request. onCancel stays empty because no test cancels.
	 */
	private static class Task extends BaseAsyncTask {
		Task(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onCancel() {
		}
	}

	/**
	 * kv holds alternating keys and values, so ("uuid", "dev-1") adds uuid=dev-1. An odd count
	 * throws on kv[i + 1].
	 */
	private ReturnResult call(String path, String... kv) throws Exception {
		HttpParam param = new HttpParam();
		for (int i = 0; i < kv.length; i += 2) {
			param.putMapParams(kv[i], kv[i + 1]);
		}
		param.setFinalUrl(Constant.ECSERVER + path);
		return call(param);
	}

	private ReturnResult call(HttpParam param) throws Exception {
		// A one-slot array lets the anonymous callback hand the result out, since captured locals
		// must be effectively final.
		final ReturnResult[] got = new ReturnResult[1];
		Task task = new Task(app);
		task.setCallback(new CallBackListener() {
			@Override
			public void callBack(ReturnResult result) {
				got[0] = result;
			}
		});
		// Waits up to 20 seconds for the background work, and get throws on timeout. The main
		// looper is then idled so anything the task posted there, including the result delivery,
		// runs before got[0] is read.
		task.myexec(param).get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}

	/**
	 * The password is hashed with MD5Util before it goes into the parameters, and the funcid is
	 * set to LOGIN.
	 */
	private ReturnResult login(String user, String password) throws Exception {
		HttpParam param = new HttpParam();
		param.putMapParams("uuid", "dev-1");
		param.putMapParams("userid", user);
		param.putMapParams("pwd", MD5Util.toMD5(password));
		param.setFuncid("LOGIN");
		param.setFinalUrl(Constant.ECSERVER + "/m/login.do");
		return call(param);
	}

	@Test
	public void loginReturnsUserFieldsOrTheServersReason() throws Exception {
		ReturnResult ok = login("test", "123456");
		assertEquals("1", ok.getCode());
		HttpResult parser = new HttpResult();
		assertEquals("测试用户", parser.getVal(ok.getSdata(), "username"));
		assertEquals("H0001", parser.getVal(ok.getSdata(), "hydm"));
		assertFalse(parser.getVal(ok.getSdata(), "tokenid").isEmpty());
		// The server must receive this fixed digest, not the typed password.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", server.lastParams("/m/login.do").get("pwd"));

		// On a wrong password the server's reason is carried through unchanged in errmsg, with
		// code -1.
		ReturnResult bad = login("test", "wrong");
		assertEquals("-1", bad.getCode());
		assertEquals("密码错误", bad.getErrmsg());
	}

	@Test
	public void endedTokenGivesSessionOutAndClearsLogin() throws Exception {
		// Logs in for real and stores the token and user id in GStore the way a signed-in session
		// would. The pipeline must then attach that tokenid to the logout call.
		String token = new HttpResult().getVal(login("zhangsan", "abc123").getSdata(), "tokenid");
		GStore.getInst().putObject("tokenid", token);
		GStore.getInst().putObject("userid", "zhangsan");
		assertEquals("1", call("/m/logout.do", "uuid", "dev-1").getCode());
		assertEquals(token, server.lastParams("/m/logout.do").get("tokenid"));

		// After the token has ended, the same call gets code -2. The client must then drop the
		// stored userid and store the new sessionid returned in sdata.
		ReturnResult out = call("/m/logout.do", "uuid", "dev-1");
		assertEquals("-2", out.getCode());
		assertEquals("页面超时请重新登录", out.getErrmsg());
		assertNull(GStore.getInst().getObject("userid"));
		String sid = new HttpResult().getVal(out.getSdata(), "sessionid");
		assertFalse(sid.isEmpty());
		assertEquals(sid, GStore.getInst().getString("sessionid"));
	}

	@Test
	public void noNetworkFailsWithoutSending() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the call fail with code -1 locally. The null lastParams
		// shows the request never reached the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		ReturnResult r = call("/m/access.do", "uuid", "dev-1");
		assertEquals("-1", r.getCode());
		assertEquals("亲,还没开网络哟！", r.getErrmsg());
		assertNull(server.lastParams("/m/access.do"));
	}

	@Test
	public void versionCheckIsPlainBothWays() throws Exception {
		HttpParam param = new HttpParam();
		// Both request encryption and response decryption are switched off. sdata arrives wrapped
		// in brackets, which are stripped before it is parsed as one object, and the download url
		// it names is then fetched.
		param.setNeedSEncrypt(false);
		param.setNeedRDecrypt(false);
		param.setFinalUrl(Constant.ECSERVER + "/service/Service!appVersion.do");
		ReturnResult r = call(param);
		assertEquals("1", r.getCode());
		JSONObject info = new JSONObject(r.getSdata().replace("[", "").replace("]", "")).getJSONObject("downinfo");
		assertEquals("1.0.2", info.getString("newversion"));
		String apk = new GHttpRequest().httpGet(info.getString("url"));
		assertTrue(apk, apk.startsWith("fake apk 1.0.2"));
	}

	@Test
	public void cryptRoundTripsWithTheServer() throws Exception {
		// The inner paras value is itself a JSON string, hence the double escaping. The reply body
		// must decrypt to JSON, and the server must have recovered uuid dev-9.
		String jsop = GCryptUtil.encrypt("{\"paras\":\"{\\\"uuid\\\":\\\"dev-9\\\"}\"}".getBytes("UTF-8"), 1);
		String body = new GHttpRequest().httpPost(Constant.ECSERVER + "/m/access.do", null,
				Arrays.<NameValuePair>asList(new BasicNameValuePair("jsop", jsop), new BasicNameValuePair("mtyp", "0")));
		JSONObject reply = new JSONObject(GCryptUtil.decrypt(body));
		assertEquals("1", reply.getString("code"));
		assertEquals("dev-9", server.lastParams("/m/access.do").get("uuid"));
	}

	@Test
	public void xmlConfigLoadsIntoBean() throws Exception {
		AppConfig config = new AppConfig();
		// Child elements of the named section are matched to the bean's setters by name. The
		// second case shows conversion: "true" becomes a boolean, and "1,234.50" has its grouping
		// comma dropped to give BigDecimal 1234.50.
		IBaseModel.loadXmlBean(config, "<?xml version=\"1.0\" encoding=\"GBK\"?><app><system>"
				+ "<welecomecolor>#FF3300</welecomecolor><titlecolor>红色</titlecolor></system></app>", "system");
		assertEquals("#FF3300", config.getWelecomecolor());
		assertEquals("红色", config.getTitlecolor());
		Amounts amounts = new Amounts();
		IBaseModel.loadXmlBean(amounts, "<?xml version=\"1.0\" encoding=\"GBK\"?><app><order>"
				+ "<paid>true</paid><total>1,234.50</total></order></app>", "order");
		assertTrue(amounts.paid);
		// BigDecimal equals also compares scale, so the two decimal places must survive loading.
		assertEquals(new BigDecimal("1234.50"), amounts.total);
	}

	/**
	 * Public and static with bean accessors, so the XML loader can build and fill it.
	 */
	public static class Amounts {
		public boolean paid;
		public BigDecimal total;

		public boolean getPaid() { return paid; }
		public void setPaid(boolean paid) { this.paid = paid; }
		public BigDecimal getTotal() { return total; }
		public void setTotal(BigDecimal total) { this.total = total; }
	}

	@Test
	public void crashRestartsLauncherWithFlag() {
		// init installs the handler as the thread default. Calling it directly must relaunch
		// WelcomeActivity with the boolean extra flag set to true.
		GCrashHandler.getInstance().init(app);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("x"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("flag", false));
	}
}
