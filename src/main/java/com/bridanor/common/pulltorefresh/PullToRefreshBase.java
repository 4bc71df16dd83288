/*
 * Vertical LinearLayout holding a text header above a content view that the subclass supplies.
 * When the content reports it is at its top, a downward drag is taken from the child and the
 * header shows pull or release text. Releasing past mPullHeight sets the refreshing state and
 * calls onRefresh. The caller must then call onRefreshComplete; until it does, new pulls are
 * ignored.
 */
package com.bridanor.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：内容视图在顶部时下拉，松开后回调onRefresh，刷新完成后调用onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private T mRefreshableView;
	private TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private float mLastY;
	/**
	 * Y where the current pull started; -1 means no pull is being tracked.
	 */
	private float mStartY = -1;
	private boolean mRefreshing = false;
	private int mPullHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp in pixels, e.g. 120 at density 2.0. It serves as both the header height and the
		// release threshold.
		mPullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mPullHeight));
		// Called from this constructor, so subclass fields are not yet initialised when
		// createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶部 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
			mStartY = -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& event.getY() - mLastY > 10 && isReadyForPull()) {
			mStartY = mLastY;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 内容视图未接收触摸
			// A down arrives here only when no child claimed it. A pull is tracked from that point
			// only if the view is idle and at the top.
			mStartY = !mRefreshing && isReadyForPull() ? event.getY() : -1;
		}
		if (mStartY < 0) {
			return false;
		}
		float dy = event.getY() - mStartY;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging back above the start hides the header. With a threshold of 120, a dy of 130
			// shows the release text.
			mHeader.setVisibility(dy > 0 ? VISIBLE : GONE);
			mHeader.setText(dy >= mPullHeight ? "松开刷新" : "下拉刷新");
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mStartY = -1;
			// CANCEL never starts a refresh, even past the threshold.
			if (dy >= mPullHeight && event.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setText("正在刷新...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mHeader.setVisibility(GONE);
			}
		}
		return true;
	}
}
