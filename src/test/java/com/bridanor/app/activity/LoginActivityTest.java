/*
 * Drives LoginActivity against a local ShopServer. It checks what a login leaves behind in GStore,
 * in preferences, in the activity result and in an open tab page's web view. login fills the name,
 * password and save-info fields, clicks the button, then polls the main looper until a toast
 * appears, since the server reply arrives off the main thread. setUp clears GStore and tearDown
 * clears the stored user, so each test starts logged out with a freshly started server.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.stub.server.ShopServer;
import com.bridanor.ykg.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private ShopServer server;

	@Before
	public void setUp() {
		server = ShopServer.start();
		// An empty store is what makes the null checks on userid and tokenid after a failed login
		// meaningful.
		GStore.getInst().clear();
	}

	@After
	public void tearDown() {
		server.stop();
		UserInfoManager.getInstance().clearUser();
	}

	private LoginActivity login(String name, String password, boolean save) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.ckb_login_saveInfo)).setChecked(save);
		activity.findViewById(R.id.btn_login).performClick();
		// Up to 200 rounds of 50 ms, about ten seconds. The loop ends at the first toast seen, so
		// a caller must reset ShadowToast before a second login.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void goodCredentialsStoreTheUserHandItToTheTabPageAndFinishWith100() throws Exception {
		// The tab page is created before logging in so the test can later check that it hands the
		// logged-in user to its page.
		TabBarActivity page = Robolectric.buildActivity(TabBarActivity.class, new Intent(RuntimeEnvironment
				.getApplication(), TabBarActivity.class).putExtra("url", Constant.ECSERVER + "/mobile/tab_1.html")).setup().get();
		login("zhangsan", "abc123", false);
		GStore store = GStore.getInst();
		assertEquals("zhangsan", store.getObject("userid"));
		// still logged in as zhangsan: the request's own userid is the one checked
		ShadowToast.reset();
		LoginActivity activity = login("test", "123456", true);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("H0001", store.getObject("hydm"));
		assertEquals("test", store.getObject("userid"));
		assertEquals("测试用户", store.getObject("username"));
		assertEquals("S001", store.getObject("shopno"));
		assertEquals("测试小店", store.getObject("hyname"));
		// Only non-emptiness is checked because the token value is issued by the server.
		assertFalse(((String) store.getObject("tokenid")).isEmpty());
		assertEquals("test", PreferenceUtil.getInstance(activity).getLoginName());
		assertTrue(PreferenceUtil.getInstance(activity).isSaveInfo());
		assertTrue(activity.isFinishing());
		// 100 is the result code LoginActivity finishes with after a successful login.
		assertEquals(100, shadowOf(activity).getResultCode());
		// The password is not sent as typed: the pwd parameter the server recorded for the login
		// request must equal this fixed value.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", server.lastParams("/m/login.do").get("pwd"));
		WebView view = page.getWebView();
		// Finishing the page load is signalled by hand. That is when the tab page pushes userid,
		// tokenid and hyname into it through setUser2LocalStorage.
		shadowOf(view).getWebViewClient().onPageFinished(view, Constant.ECSERVER + "/mobile/tab_1.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:setUser2LocalStorage('test','"
				+ store.getObject("tokenid") + "','测试小店'"));
	}

	@Test
	public void wrongPasswordShowsTheServersReasonAndStoresNothing() throws Exception {
		LoginActivity activity = login("test", "654321", false);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(GStore.getInst().getObject("userid"));
		assertNull(GStore.getInst().getObject("tokenid"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sessionCookieIsKeptWhenTheRightPasswordFollowsAWrongOne() throws Exception {
		// Resets the private static isCookiesInited by reflection so cookie setup runs again, as
		// on a first start.
		Field inited = GApplication.class.getDeclaredField("isCookiesInited");
		inited.setAccessible(true);
		inited.set(null, false);// as in a new app process
		login("test", "654321", false);
		ShadowToast.reset();
		login("test", "123456", false);
		// The cookie is stored asynchronously, so this waits up to about five seconds without
		// idling the looper.
		for (int i = 0; i < 100 && GStore.getInst().getObject("cookie") == null; i++) {
			Thread.sleep(50);
		}
		assertTrue(String.valueOf(GStore.getInst().getObject("cookie")).startsWith("JSESSIONID="));
	}

	@Test
	public void registerLinkOpensTheRegisterPage() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The title bar's right-hand text view acts as the register link.
		activity.findViewById(R.id.common_title_tv_right).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabBarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("file:///android_asset/m/register.html", next.getStringExtra("url"));
	}
}
