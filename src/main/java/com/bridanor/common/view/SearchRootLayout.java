package com.bridanor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SearchRootLayout extends LinearLayout {
	private boolean isPreventEventDispatch = true;
	private Runnable mRunable = null;

	public SearchRootLayout(Context paramContext) {
		super(paramContext);
	}

	public SearchRootLayout(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public void isPreventEventDispatch(boolean flag) {
		isPreventEventDispatch = flag;
	}

	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		if (mRunable != null) {
			// Posted on every intercepted event, so the runnable runs later on the UI thread, once
			// per event.
			post(mRunable);
		}
		return super.onInterceptTouchEvent(paramMotionEvent);
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		if (isPreventEventDispatch) {
			super.onTouchEvent(paramMotionEvent);
		}
		// Always consumes touches that reach this layout, even when super handling is skipped.
		return true;
	}

	public void setInterceptTouchEventListener(Runnable paramRunnable) {
		this.mRunable = paramRunnable;
	}
}
