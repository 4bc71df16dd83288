// Stand-in for the Umeng social SDK (com.umeng.socialize): an image to share, by URL or resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
