/*
 * Serializable push message holding a title, content, URL, time and person id. Only time and
 * person id have setters; the other three are only read here.
 */
package com.bridanor.app.push;

import java.io.Serializable;
import java.util.Date;

/**
 * 推送消息：由推送的json解析而来，存入消息表时整体转为json保存
 */
public class MessageModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String url;
	private Date time;
	private int personid;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getPersonid() {
		return personid;
	}

	public void setPersonid(int personid) {
		this.personid = personid;
	}
}
