/*
 * Horizontal pager built on AdapterView. Page p is laid out at x = p*width and the view itself
 * scrolls, so showing page p means scrollX = p*width. Only positions within mSideBuffer of the
 * current index are kept as children in mLoadedViews, and fill rebuilds that window when the
 * index, adapter or buffer changes. Drags scroll directly and release snaps with the Scroller.
 * computeScroll then commits the new index, refills and tells the indicator once the animation
 * ends.
 */
package com.bridanor.common.widget.taptwo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的AdapterView：当前页两侧各保留mSideBuffer页，滑动后停在整页上
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int SNAP_VELOCITY = 1000;
	private Adapter mAdapter;
	private int mCurrentAdapterIndex;
	private int mSideBuffer = 2;
	/**
	 * Maps adapter position to its added child; after fill, keys lie within current ± mSideBuffer.
	 */
	private SparseArray<View> mLoadedViews = new SparseArray<View>();
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	/**
	 * Target page of a running snap, or -1 when none. computeScroll makes it current only after
	 * the scroll has finished.
	 */
	private int mNextScreen = -1;
	private CircleFlowIndicator mIndicator;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentAdapterIndex = 0;
		fill();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		fill();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return mLoadedViews.get(mCurrentAdapterIndex);
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mNextScreen = -1;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamped to the adapter range: with 5 items, 9 becomes 4 and -2 becomes 0.
		mCurrentAdapterIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		fill();
		scrollTo(mCurrentAdapterIndex * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentAdapterIndex);
		}
	}

	// 载入当前页两侧mSideBuffer范围内的页面，移除范围外的
	private void fill() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Window example: current 3, buffer 2 and count 4 give first 1 and last 3, so position 0
		// is removed. With count 0, last is -1 and every child is removed.
		int first = Math.max(0, mCurrentAdapterIndex - mSideBuffer);
		int last = Math.min(count - 1, mCurrentAdapterIndex + mSideBuffer);
		SparseArray<View> loaded = new SparseArray<View>();
		for (int i = 0; i < mLoadedViews.size(); i++) {
			int position = mLoadedViews.keyAt(i);
			if (position < first || position > last) {
				removeViewInLayout(mLoadedViews.valueAt(i));
			} else {
				loaded.put(position, mLoadedViews.valueAt(i));
			}
		}
		for (int position = first; position <= last; position++) {
			if (loaded.get(position) == null) {
				// A null convertView means the adapter always builds a fresh view. Missing layout
				// params default to MATCH_PARENT.
				View child = mAdapter.getView(position, null, this);
				LayoutParams params = child.getLayoutParams();
				// Adds in layout without a request per child; the single requestLayout below
				// covers them all.
				addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
				loaded.put(position, child);
			}
		}
		mLoadedViews = loaded;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly this view's size, so each page is full width.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			// Example: with width 480, page 2 is placed from 960 to 1440.
			int left = mLoadedViews.keyAt(i) * width;
			View child = mLoadedViews.valueAt(i);
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
		// After a size change, realign the scroll to the current page, unless a drag or snap is in
		// progress.
		if (changed && !mDragging && mScroller.isFinished()) {
			scrollTo(mCurrentAdapterIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			// A touch-down during a running snap is taken at once, so the page can be caught
			// mid-flight.
			mDragging = !mScroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (mAdapter.getCount() - 1) * getWidth();
			// Moving the finger left raises scrollX, clamped to [0, (count-1)*width].
			int x = getScrollX() + (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			mDragging = true;
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Nearest page by half-width rounding: with width 480, scrollX 700 gives (700+240)/480
			// = 1 and 730 gives 2. Math.max avoids division by zero before layout.
			int whichScreen = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
			// Velocity is in pixels per second because of computeCurrentVelocity(1000). A fling
			// past 1000 moves one page from the current index: rightward goes back, leftward goes
			// forward.
			if (velocityX > SNAP_VELOCITY && mCurrentAdapterIndex > 0) {
				whichScreen = mCurrentAdapterIndex - 1;
			} else if (velocityX < -SNAP_VELOCITY && mCurrentAdapterIndex < mAdapter.getCount() - 1) {
				whichScreen = mCurrentAdapterIndex + 1;
			}
			snapToScreen(whichScreen);
			// The tracker is released after each gesture; the next touch obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		mNextScreen = Math.max(0, Math.min(whichScreen, mAdapter.getCount() - 1));
		// Example: from scrollX 700 to page 2 at width 480, delta is 260 and the animation lasts
		// 520 ms.
		int delta = mNextScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mNextScreen != -1) {
			mCurrentAdapterIndex = mNextScreen;
			mNextScreen = -1;
			fill();
			if (mIndicator != null) {
				mIndicator.onSwitched(mCurrentAdapterIndex);
			}
		}
	}
}
