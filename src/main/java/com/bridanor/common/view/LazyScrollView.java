/*
 * ScrollView that reports each scroll as reaching the bottom, the top, or neither. getView must be
 * called once the child exists, because it caches the first child that onScrollChanged measures.
 * No events are sent until then.
 */
package com.bridanor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部、顶部或中间时通知监听器的ScrollView
 */
public class LazyScrollView extends ScrollView {

	private View view;
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取得滚动的内容视图
	 */
	public View getView() {
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null || view == null) {
			return;
		}
		// Bottom is checked before top, so content no taller than the view reports onBottom even
		// at offset 0. Example: content of 2000 px in an 800 px view at offset 1200 gives 2000 <=
		// 2000, so onBottom.
		if (view.getMeasuredHeight() <= t + getHeight()) {
			onScrollListener.onBottom();
		} else if (t == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();
	}
}
