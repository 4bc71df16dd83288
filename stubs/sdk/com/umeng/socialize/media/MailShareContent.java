// Stand-in for the Umeng social SDK (com.umeng.socialize): the mail share content.
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
	public MailShareContent(UMImage image) {
		setShareImage(image);
	}
}
