package com.bridanor.common.view;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Click listener that clears mEnable on click and sets it again after mDelay ms; clicks while it is
 * clear are ignored.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
	public static final int mDelay = 500;
	/**
	 * Static, so one flag is shared by every listener; a Timer thread sets it back after 500 ms.
	 */
	public static volatile boolean mEnable = true;

	@Override
	public void onClick(View v) {
		if (!mEnable) {
			return;
		}
		mEnable = false;
		try {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mEnable = true;
				}
			}, mDelay);
			doOnClick(v);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public abstract void doOnClick(View v);
}
