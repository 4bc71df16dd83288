/*
 * Parsing helper. It holds a Gson built on first use that reads dates as yyyy-MM-dd HH:mm:ss, and
 * getVal reads one key from a JSON object string.
 */
package com.bridanor.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * 解析服务器返回的sdata
 */
public class HttpResult {
	private Gson gson;

	public Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		}
		return gson;
	}

	/**
	 * 取json对象中key的值，没有时返回""
	 */
	public String getVal(String json, String key) {
		try {
			// optString turns non-string values into text. Malformed JSON lands in the catch and
			// also gives an empty string.
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
