/*
 * Builds HomePatchView in a Robolectric activity and checks two behaviours. setTextView adds a
 * caption TextView whose layout params and text size must equal fixed dp and sp values converted
 * with the device metrics. The view's click listener must fire only for a press released inside
 * its bounds, not one released outside or cancelled.
 */
package com.bridanor.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePatchViewTest {

	/**
	 * Converts v to pixels and rounds to nearest by adding 0.5 before the int cast: 80dp at
	 * density 1.5 is 120.0, giving 120, while 4.6 would give 5.
	 */
	private static int dp(DisplayMetrics dm, int unit, float v) {
		return (int) (TypedValue.applyDimension(unit, v, dm) + 0.5f);
	}

	@Test
	public void captionTakesTheHomePatchViewStyle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomePatchView patch = new HomePatchView(activity, null, 0);
		patch.setTextView(0);
		TextView caption = (TextView) patch.getChildAt(0);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) caption.getLayoutParams();
		assertEquals(dp(dm, TypedValue.COMPLEX_UNIT_DIP, 80), lp.width);
		assertEquals(dp(dm, TypedValue.COMPLEX_UNIT_DIP, 24), lp.height);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
		assertEquals(dp(dm, TypedValue.COMPLEX_UNIT_DIP, 4), lp.leftMargin);
		assertEquals(dp(dm, TypedValue.COMPLEX_UNIT_DIP, 8), lp.bottomMargin);
		// Compared as a float with a tolerance, since getTextSize returns the unrounded sp
		// conversion.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm), caption.getTextSize(), 0.01f);
	}

	@Test
	public void aPressReleasedInsideClicksAndOneReleasedOutsideOrCancelledDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomePatchView patch = new HomePatchView(activity, null, 0);
		final int[] clicks = {0};
		patch.setOnClickListener(v -> clicks[0]++);
		activity.setContentView(patch, new FrameLayout.LayoutParams(200, 200));
		// Runs the pending layout so the patch has its 200 by 200 bounds before any touch.
		shadowOf(Looper.getMainLooper()).idle();

		press(patch, 50, 50);
		assertEquals(1, clicks[0]);
		press(patch, 500, 500);
		assertEquals(1, clicks[0]);
		press(patch, 50, 50, MotionEvent.ACTION_CANCEL);
		assertEquals(1, clicks[0]);
	}

	private static void press(HomePatchView patch, float x, float y) {
		press(patch, x, y, MotionEvent.ACTION_UP);
	}

	private static void press(HomePatchView patch, float x, float y, int end) {
		long t = SystemClock.uptimeMillis();
		// The down is always at (50, 50) inside the view; only the ending action and its position
		// vary.
		patch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		patch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, end, x, y, 0));
		// View posts its click after ACTION_UP rather than calling it directly, so the looper is
		// advanced before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
