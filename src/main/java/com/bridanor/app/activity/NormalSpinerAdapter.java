/*
 * SpinerAdapter for String items; it passes the context up and adds nothing else.
 */
package com.bridanor.app.activity;

import android.content.Context;

class NormalSpinerAdapter extends SpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
