/*
 * Drives PullToRefreshWebView with synthetic drags and counts refresh-listener calls: a short drag
 * does nothing, a long drag at the top fires once, and further drags are ignored while a refresh
 * is running (until onRefreshComplete) or while the inner view is scrolled down.
 */
package com.bridanor.common.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshWebViewTest {

	/**
	 * JUnit builds a new instance for each test method, so this counter starts at zero every time.
	 */
	private int refreshes;

	/**
	 * Sends a down at y 20, a move to half of dy, a move to all of dy and an up, all at x 100, so
	 * the view sees a drag that passes through an intermediate position.
	 */
	private void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 20 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 20 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 20 + dy, 0));
	}

	@Test
	public void onlyAFullPullAtTheTopRefreshes() {
		PullToRefreshWebView view = new PullToRefreshWebView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 480);
		pull(view, 30);
		assertEquals(0, refreshes);
		pull(view, 200);
		assertEquals(1, refreshes);
		pull(view, 200);
		assertEquals(1, refreshes); // still refreshing
		view.onRefreshComplete();
		// With the inner view scrolled off the top, a full pull is expected to pass to the page
		// instead of starting a refresh.
		view.getRefreshableView().scrollTo(0, 100);
		pull(view, 200);
		assertEquals(1, refreshes);
		view.getRefreshableView().scrollTo(0, 0);
		pull(view, 200);
		assertEquals(2, refreshes);
	}
}
