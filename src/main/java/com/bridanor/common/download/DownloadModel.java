/*
 * Holds the app's update and server-address data as plain string fields. Each field carries Gson's
 * @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation maps only these
 * fields to or from JSON. Nothing here parses or checks values: the version numbers, the
 * forced-update flag and the release time all stay raw strings, and any comparison or conversion
 * is left to callers. Implementing Serializable lets a whole instance go through Java
 * serialization.
 */
package com.bridanor.common.download;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DownloadModel implements Serializable {

	/**
	 * Fixed so that serialized instances can still be read after fields are added or reordered.
	 * Changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -8837288308985021880L;
	//客服接口
	@Expose
	private String ecserver;
	//日志地址
	@Expose
	private String logserver;
	//新闻聊天接口地址
	@Expose
	private String chatserver;
	//推送接口
	@Expose
	private String pushserver;
	//图片版本号
	@Expose
	private String imgversion;
	//图片名称
	@Expose
	private String imgname;
	//图片下载地址
	@Expose
	private String imgurl;
	
	//最新版本
	@Expose
	private String newversion;
	//软件下载地址
	@Expose
	private String url;
	//是否强制更新
	@Expose
	private String mustupgrade;
	//发布时间
	@Expose
	private String updatetime;
	//更新日志
	@Expose
	private String updatemsg;
	//最低版本号
	@Expose
	private String supportversion;
			
	
	
	/* getter setter*/
	
	public String getImgversion() {
		return imgversion;
	}

	public void setImgversion(String imgversion) {
		this.imgversion = imgversion;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdatemsg() {
		return updatemsg;
	}

	public void setUpdatemsg(String updatemsg) {
		this.updatemsg = updatemsg;
	}

	/**
	 * Returned exactly as received, with no format assumed, so comparing it with the running
	 * version is up to the caller.
	 */
	public String getNewversion() {
		return newversion;
	}

	public void setNewversion(String newversion) {
		this.newversion = newversion;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getSupportversion() {
		return supportversion;
	}

	public void setSupportversion(String supportversion) {
		this.supportversion = supportversion;
	}

	/**
	 * Kept as a string rather than a boolean, so callers decide which received values mean a
	 * forced update.
	 */
	public String getMustupgrade() {
		return mustupgrade;
	}

	public void setMustupgrade(String mustupgrade) {
		this.mustupgrade = mustupgrade;
	}

	public String getEcserver() {
		return ecserver;
	}

	public void setEcserver(String ecserver) {
		this.ecserver = ecserver;
	}

	public String getLogserver() {
		return logserver;
	}

	public void setLogserver(String logserver) {
		this.logserver = logserver;
	}

	public String getChatserver() {
		return chatserver;
	}

	public void setChatserver(String chatserver) {
		this.chatserver = chatserver;
	}

	public String getPushserver() {
		return pushserver;
	}

	public void setPushserver(String pushserver) {
		this.pushserver = pushserver;
	}
	
	
	
}
