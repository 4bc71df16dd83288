// Stand-in for the Umeng social SDK (com.umeng.socialize): a platform's sign-in/share handler.
// The stand-in's share panel is Android's chooser, which lists the apps itself.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
