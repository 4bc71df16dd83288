/*
 * Holds the four strings a share needs. They are set only in the constructor and read back through
 * getters. Each value is stored exactly as passed, null included.
 */
package com.bridanor.common.webview;

/**
 * 分享内容
 */
public class ShareModel {
	private String title;
	private String content;
	private String targetUrl;
	private String imageUrl;

	public ShareModel(String title, String content, String targetUrl, String imageUrl) {
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
