// Stand-in for the Umeng social SDK (com.umeng.socialize): keeps the content set for each platform;
// its share panel is Android's own share chooser (ACTION_SEND with title, text and target URL).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private final Map<Class<?>, BaseShareContent> media = new LinkedHashMap<Class<?>, BaseShareContent>();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		media.put(content.getClass(), content);
	}

	/** Opens the share panel with the first title, text and target URL among the platforms' contents. */
	public void openShare(Activity activity, boolean forceLogin) {
		String title = null, text = null, url = null;
		for (BaseShareContent c : media.values()) {
			title = title != null ? title : c.getTitle();
			text = text != null ? text : c.getShareContent();
			url = url != null ? url : c.getTargetUrl();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
		activity.startActivity(Intent.createChooser(send, title));
	}
}
