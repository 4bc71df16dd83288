/*
 * Gson model with one exposed string, read through getValue.
 */
package com.bridanor.app.model;

import com.google.gson.annotations.Expose;

/**
 * 欢迎语
 */
public class MTsCodes {
	@Expose
	private String value;

	public String getValue() {
		return value;
	}
}
