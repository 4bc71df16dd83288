/*
 * Walks the app from its welcome screen as a user would, against a local ShopServer. Each step
 * builds the activity named by the last started intent and lets queued work and server replies
 * finish. It then prints the visible texts, saves a PNG of the window, answers any alert dialog or
 * guide page, and follows whichever activity was started next. The counter n numbers both the
 * printed screens and the files, and it caps the walk at six screens. The server is stopped even
 * if a step throws.
 */
package com.bridanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridanor.app.activity.FirstTimeInHtmlActivity;
import com.bridanor.app.activity.WelcomeActivity;
import com.bridanor.common.webview.WebViewHelper;
import com.bridanor.stub.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: WelcomeActivity against the server stand-in, each screen it leads to named, its
 * texts printed and drawn to target/screens/NN_Name.png. Run with
 * mvn -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	/**
	 * Output folder under the working directory; start creates it before any screen is drawn.
	 */
	private final File dir = new File(System.getProperty("user.dir"), "target/screens");
	/**
	 * Screens shown so far; show increments it before naming the file, so the first file is
	 * numbered 01.
	 */
	private int n;

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = new Intent(app, WelcomeActivity.class);
		try {
			// Ends when no further activity was started or after six screens, which bounds a flow
			// that keeps starting screens.
			while (next != null && n < 6) {
				// The component's class name is loaded and cast so Robolectric can build that
				// exact activity with the intent that started it, extras included.
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity a = Robolectric.buildActivity(cls, next).setup().get();
				settle(app);
				show(cls.getSimpleName(), a.getWindow().getDecorView());
				if (ShadowToast.getTextOfLatestToast() != null) {
					System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				}
				Dialog d = ShadowDialog.getLatestDialog();
				if (d instanceof AlertDialog && d.isShowing()) {
					show("dialog", d.getWindow().getDecorView());
					AlertDialog ad = (AlertDialog) d;
					Button later = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
					// The negative button is pressed when it exists and is visible; otherwise the
					// positive one is pressed.
					Button go = later != null && later.getVisibility() == View.VISIBLE ? later
							: ad.getButton(DialogInterface.BUTTON_POSITIVE);
					System.out.println("  press: " + go.getText());
					go.performClick();
					settle(app);
				}
				if (a instanceof FirstTimeInHtmlActivity) {
					// the guide page's 立即体验 button calls gdapp.colseGuidePage()
					System.out.println("  press: 立即体验");
					((WebViewHelper) shadowOf(((FirstTimeInHtmlActivity) a).getWebView()).getJavascriptInterface("gdapp")).colseGuidePage();
					settle(app);
				}
				// getNextStartedActivity consumes the intent, so each started screen is taken up
				// once.
				next = shadowOf(app).getNextStartedActivity();
				if (next == null && a instanceof TabActivity) {
					// Robolectric's TabHost keeps the tabs as specs: the current tab's page is started here
					ShadowTabHost tabs = Shadow.extract(((TabActivity) a).getTabHost());
					TabHost.TabSpec current = tabs.getCurrentTabSpec();
					ShadowTabHost.ShadowTabSpec spec = Shadow.extract(current);
					System.out.println("  current tab: " + current.getTag());
					next = spec.getContentAsIntent();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** lets the server calls answer and the posted steps run */
	private static void settle(Application app) throws InterruptedException {
		// Returns as soon as an activity start is pending, since peek does not consume it.
		// Otherwise it advances the main looper by 100 ms and sleeps the same real time so server
		// calls on other threads can answer. It does this for at most 30 rounds, about three
		// seconds.
		for (int i = 0; i < 30 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private void show(String name, View root) throws Exception {
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		System.out.println("screen " + (++n) + ": " + name + " " + texts);
		// Width and height are clamped to at least 1 because createBitmap rejects zero sizes, as
		// for a view that was never laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// %02d pads the counter, so screen 3 named WelcomeActivity is written as
		// 03_WelcomeActivity.png and the files sort in visit order.
		FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d_%s.png", n, name)));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Depth-first collection of non-empty TextView texts, buttons included since they are
	 * TextViews. A view that is not VISIBLE is skipped with its whole subtree.
	 */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
