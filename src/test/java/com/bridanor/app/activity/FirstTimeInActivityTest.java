/*
 * Checks the first-run guide: a ViewFlow of four image pages with a CircleFlowIndicator under it.
 * swipe sends a synthetic horizontal drag and then draws the window frame by frame so the flow's
 * scroll animation completes. dots renders the indicator and reads which page dot is filled. The
 * test swipes forward and back and checks that tapping a page other than the last does nothing. It
 * then checks that tapping the last page starts MainActivity and finishes the guide.
 */
package com.bridanor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bridanor.common.widget.taptwo.CircleFlowIndicator;
import com.bridanor.common.widget.taptwo.ViewFlow;
import com.bridanor.ykg.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstTimeInActivityTest {

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All events share downTime t and step 10 ms apart along y 100. The midpoint MOVE gives
		// the flow a drag before the final position arrives.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
		// frames: the flow settles on its page as it is drawn
		Canvas screen = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty frames of 16 ms, about one second of animation, each idling the looper and then
		// redrawing so the scroll keeps advancing.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.getRootView().draw(screen);
		}
	}

	/** Which dots the indicator draws filled (the centre of an open circle stays clear). */
	private static String dots(CircleFlowIndicator indic, int count) {
		Bitmap b = Bitmap.createBitmap(indic.getWidth(), indic.getHeight(), Bitmap.Config.ARGB_8888);
		indic.draw(new Canvas(b));
		// Takes the dot radius as 4 dp, with dots spaced four radii apart and centred across the
		// view. For example, at density 1, width 100 and four dots, the first centre is at (100 -
		// 48) / 2 = 26 and the others at 42, 58 and 74.
		float r = 4 * indic.getResources().getDisplayMetrics().density;
		float left = (indic.getWidth() - 4 * r * (count - 1)) / 2;
		StringBuilder s = new StringBuilder();
		// Samples one pixel below each dot's centre, at paddingTop + r + 1; any nonzero pixel
		// counts as filled.
		for (int i = 0; i < count; i++)
			s.append(b.getPixel((int) (left + 4 * r * i), (int) (indic.getPaddingTop() + r + 1)) != 0 ? "●" : "○");
		return s.toString();
	}

	@Test
	public void guidePagesSwipeWithTheirIndicatorAndTheLastOpensMain() {
		FirstTimeInActivity guide = Robolectric.buildActivity(FirstTimeInActivity.class).setup().get();
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.viewflow);
		CircleFlowIndicator indic = (CircleFlowIndicator) guide.findViewById(R.id.viewflowindic);
		assertEquals(4, flow.getAdapter().getCount());
		assertTrue(((ImageView) flow.getSelectedView().findViewById(R.id.imgView)).getDrawable() != null);
		assertEquals("●○○○", dots(indic, 4));

		swipe(flow, 300, 50);
		// After a leftward drag the flow rests one page width along, that is on page 1.
		assertEquals(flow.getWidth(), flow.getScrollX());
		assertEquals("○●○○", dots(indic, 4));
		swipe(flow, 50, 300);
		assertEquals(0, flow.getScrollX());

		flow.getSelectedView().performClick();
		// A tap on any page but the last starts nothing and leaves the guide open.
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(guide.isFinishing());
		// setSelection jumps straight to the last of the four pages without a swipe.
		flow.setSelection(3);
		assertEquals("○○○●", dots(indic, 4));
		flow.getSelectedView().performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
