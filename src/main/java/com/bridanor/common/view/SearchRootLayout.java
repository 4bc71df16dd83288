/*
 * A LinearLayout that consumes every touch reaching its own onTouchEvent and can post a callback
 * each time touch interception is checked.
 */
package com.bridanor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SearchRootLayout extends LinearLayout {
	private boolean isPreventEventDispatch = true;
	private Runnable mRunable = null;

	public SearchRootLayout(Context context) {
		super(context);
	}

	public SearchRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void isPreventEventDispatch(boolean flag) {
		isPreventEventDispatch = flag;
	}

	/**
	 * The runnable is posted, not run at once, and LinearLayout still decides interception, so it
	 * may post several times in one gesture.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRunable != null) {
			post(mRunable);
		}
		return super.onInterceptTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The flag only decides whether LinearLayout's handling also runs; true is returned either
		// way.
		if (isPreventEventDispatch) {
			super.onTouchEvent(event);
		}
		return true;
	}

	public void setInterceptTouchEventListener(Runnable runnable) {
		this.mRunable = runnable;
	}
}
