package com.bridanor.common.widget.lock;

import android.content.Context;

/**
 * 手势锁工具
 */
public class LockPatternUtils {
	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}
}
