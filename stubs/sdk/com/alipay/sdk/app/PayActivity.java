// Stand-in for the Alipay payment service: the activity that gdapp.openAlipay starts for result
// with goodsName, description, price and callback. It takes no payment: it answers RESULT_OK with
// the callback and parameter1 '6001', the service's "cancelled" status (unpaid). Only a test's own
// call to answerPaid(true) makes it answer '9000' (paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean paid;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("callback", getIntent().getStringExtra("callback"))
				.putExtra("parameter1", paid ? "'9000'" : "'6001'"));
		finish();
	}
}
