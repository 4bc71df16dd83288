/*
 * Holds two color strings read or written through Gson, each with a plain unchecked getter and
 * setter.
 */
package com.bridanor.app.model;

import com.google.gson.annotations.Expose;

public class AppConfig {
	@Expose public String welecomecolor;
	@Expose public String titlecolor;
	public String getWelecomecolor() {
		return welecomecolor;
	}
	public void setWelecomecolor(String welecomecolor) {
		this.welecomecolor = welecomecolor;
	}
	public String getTitlecolor() {
		return titlecolor;
	}
	public void setTitlecolor(String titlecolor) {
		this.titlecolor = titlecolor;
	}		
	
}
