/*
 * Draws one dot per adapter item of the attached ViewFlow, filling the dot at the current position
 * and outlining the rest. ViewFlow calls setViewFlow and onSwitched, and each redraws.
 */
package com.bridanor.common.widget.taptwo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow的页码指示：每页一个圆点，当前页实心
 */
public class CircleFlowIndicator extends View {
	private float radius;
	private int current;
	private ViewFlow viewFlow;
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius is 4 dp converted to pixels; outlined dots use a stroke one third of that.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.WHITE);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(radius / 3);
		inactivePaint.setColor(Color.WHITE);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	public void onSwitched(int position) {
		current = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height holds one dot diameter plus padding plus one spare pixel above and below,
		// matching the +1 offset of y in onDraw.
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
		float step = radius * 4;
		// Dots are 4 radii apart and centered as a group. For width 300, radius 8 and 3 items,
		// step is 32 and the dots sit at 118, 150 and 182. A count of 0 draws nothing.
		float left = (getWidth() - step * (count - 1)) / 2;
		float y = getPaddingTop() + radius + 1;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + step * i, y, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
