// Stand-in for the Umeng social SDK (com.umeng.socialize): the service's sign-in handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		// Kept but never returned; Umeng's getSsoHandler finds one by request code.
		handlers.add(handler);
	}

	/** The stand-in starts no sign-in screen, so no request code belongs to one of its handlers. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
