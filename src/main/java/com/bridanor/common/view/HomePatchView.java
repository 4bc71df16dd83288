/*
 * A frame that plays a press animation and turns a finished tap into a click. A touch down shrinks
 * it to 95% around its center, and lifting the finger grows it back over 200 ms. When that
 * grow-back animation ends, its listener calls performClick only if isDown is false, and only a
 * release inside the bounds widened by px clears isDown. The animations exist only after initScale
 * runs, which the three-argument constructor and createTextView do.
 */
package com.bridanor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;

public class HomePatchView extends FrameLayout {

	public String TAG = "HomePatchView";
	private TextView mCaption ;
	private ScaleAnimation minScale;
	private ScaleAnimation maxScale;
	private boolean isDown;
	/**
	 * Slack around the bounds in pixels, 10dp scaled by the display density; at density 2.0 it is
	 * 20.
	 */
	private float px;
	
	public HomePatchView(Context context) {
		super(context);
	}

	public HomePatchView(Context context, AttributeSet set) {
		super(context, set, 0);
	}

	public HomePatchView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initScale();
	}
	
	private void initScale(){
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10.0f, getResources().getDisplayMetrics());		
		minScale = new ScaleAnimation(1f,0.95f, 1f,0.95f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Fill-after keeps the shrunken 0.95 scale drawn after the animation ends, until maxScale
		// runs.
		minScale.setFillAfter(true);
		minScale.setDuration(200);
		
		maxScale = new ScaleAnimation(0.95f,1f, 0.95f,1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		maxScale.setFillAfter(true);
		maxScale.setDuration(200);
		maxScale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// isDown is read when the 200 ms animation ends, not at release, so a new touch
				// down within that time stops the click.
				if(!isDown){
					HomePatchView.this.performClick();
				}
			}
		});
	}

	public void setTextView(int textViewId) {
		// Build the text view
		if(mCaption == null){
			mCaption = createTextView(getContext(), textViewId);
			mCaption.setFocusable(false);
		}
		if(mCaption.getParent() == null){
			addView(mCaption);
		}
	}
	
	private void toMin(){
		invalidate();
		startAnimation(minScale);
	}
	
	private void toMax(){
		invalidate();
		startAnimation(maxScale);
	}
	
	/**
	 * Returns true when the event lies outside the view bounds extended by px.
	 */
	private boolean isOutside(MotionEvent event){
		boolean outside = false;
		int x = (int)event.getX();
		int y = (int)event.getY();
		// x and y are truncated to int first; with px 20 and a width of 300, an x of -20 counts as
		// inside and an x of 320 as outside.
		if(x < -px || y < -px || x >= getWidth() + px || y >=  getHeight() + px){
			outside = true;
			GLogUtil.debug(TAG, " f3:true");
		}
		return outside;
	}
	
	/**
	 * Factory method to create the TextView portion of the button.
	 */
	public TextView createTextView(Context context, int styleId) {
		// Rebuilds both animations and px, replacing any built earlier.
		initScale();
		if (styleId == 0) {
			styleId = GResource.getInstance(context).getStyleId("HomePatchView");
		}

		final TypedArray a = context.obtainStyledAttributes(null,
				GResource.getStyleableArray(context, "PatchView"), 0, styleId);
		final TextView txt = new TextView(context);


		// The background at index 2 is applied only below Jelly Bean.
		if (a != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
			txt.setBackgroundDrawable(a.getDrawable(2));
		}

		int textViewStyle = a.getResourceId(
				GResource.getStyleable(context, "PatchView_textAppearance"), 0);
		if (textViewStyle > 0) {
			txt.setTextAppearance(context, textViewStyle);
		}

		txt.setGravity(Gravity.CENTER);
		txt.setVisibility(View.GONE);

		final FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(
				a.getDimensionPixelSize(0,
						FrameLayout.LayoutParams.WRAP_CONTENT),
				a.getDimensionPixelSize(1,
						FrameLayout.LayoutParams.WRAP_CONTENT));

		// Gravity falls back to -1 when unset; index 0 gives the width, 1 the height, and 5 to 8
		// the left, top, right and bottom margins.
		textLayoutParams.gravity = a.getInt(4, -1);
		textLayoutParams.leftMargin = a.getDimensionPixelSize(5, 0);
		textLayoutParams.topMargin = a.getDimensionPixelSize(6, 0);
		textLayoutParams.rightMargin = a.getDimensionPixelSize(7, 0);
		textLayoutParams.bottomMargin = a.getDimensionPixelSize(8, 0);
		
		txt.setLayoutParams(textLayoutParams);
		a.recycle();
		return txt;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDown = true;
			// shrink
			toMin();
			GLogUtil.debug(TAG, " ACTION_DOWN");
			break;
		case MotionEvent.ACTION_UP:
			// restore size
			toMax();
			boolean releasedOutside = isOutside(event);
			// A release outside leaves isDown true, so the view still grows back but no click
			// follows.
			if(!releasedOutside){
				isDown = false;
			}
			GLogUtil.debug(TAG, " ACTION_UP");
			break;
			
        case MotionEvent.ACTION_CANCEL:
        	// a cancelled gesture grows back without a click
        	isDown = true;
        	// restore size
        	toMax();
        	GLogUtil.debug(TAG, " ACTION_CANCEL");
            break;
        case MotionEvent.ACTION_OUTSIDE:
        	GLogUtil.debug(TAG, " ACTION_OUTSIDE");
        	boolean outside = isOutside(event);
			if(!outside){
				toMax();
			}
            break;
		}
		// Every event is consumed, so the later events of a gesture, such as ACTION_UP, keep
		// coming to this view.
		return true;
	}
}
