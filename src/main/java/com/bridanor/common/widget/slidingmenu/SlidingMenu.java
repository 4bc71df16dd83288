/*
 * Slides the center view left by the right view's width to reveal a right-aligned panel. It slides
 * back on another showRightView call or a rightward drag. setCenterView and setRightView must both
 * run before showRightView, which reads both views. Touches are taken over only while the panel is
 * shown.
 */
package com.bridanor.common.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 右侧滑动菜单：中间页面左移露出右侧页面，再次调用或右滑回到中间页面
 */
public class SlidingMenu extends RelativeLayout {

	private View mCenterView;
	private View mRightView;
	private boolean mRightShown = false;
	private float mDownX;
	private int mTouchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRightView(View view) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(view, params);
		mRightView = view;
	}

	public void setCenterView(View view) {
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCenterView = view;
	}

	public void showRightView() {
		mRightShown = !mRightShown;
		// Toggles the panel. With a 240-pixel right view, the center animates to -240 and back to
		// 0 over 300 ms. Before layout the width is 0, so no slide shows.
		mCenterView.animate().translationX(mRightShown ? -mRightView.getWidth() : 0).setDuration(300);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mRightShown) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			return false;
		}
		// The gesture is stolen only once a move goes right of the down point by more than the
		// touch slop; leftward moves stay with the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRightShown && ev.getAction() == MotionEvent.ACTION_UP && ev.getX() - mDownX > mTouchSlop) {
			showRightView();
		}
		// Consumes touches only while the panel is shown.
		return mRightShown;
	}
}
