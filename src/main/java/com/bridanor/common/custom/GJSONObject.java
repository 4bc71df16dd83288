/*
 * JSONObject subclass whose getters give defaults for missing keys or JSON null: "" for strings, 0
 * for numbers, null for get, and empty containers for nested objects and arrays. Nested values are
 * re-parsed from their text into the G-types, so the same lenient getters apply at every level.
 * parserToMap turns JSON text into nested Maps.
 */
package com.bridanor.common.custom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GJSONObject extends JSONObject {

	private JSONObject jsonObj;

	private String jsonStr;

	public GJSONObject() {
		super();
	}

	public GJSONObject(String jsonStr) throws JSONException {
		super(jsonStr);
		this.jsonStr = jsonStr;
	}

	/**
	 * Returns an empty GJSONObject when node is missing. A present node that is not an object
	 * throws JSONException.
	 */
	public GJSONObject getMyJSONObject(String node) throws JSONException {
		GJSONObject mjObj = new GJSONObject();
		if (super.has(node)) {
			mjObj = new GJSONObject(super.getJSONObject(node).toString());
		}
		return mjObj;
	}

	/**
	 * True when the value is present and is neither "" nor the text "null". It relies on the
	 * overridden getString.
	 */
	private boolean isNotNull(String node) {
		String sret = getString(node);
		return sret != null && !"".equals(sret) && !"null".equals(sret);
	}

	/**
	 * A purely textual check: true when the node's string form is wrapped in braces. Invalid JSON
	 * or a missing node gives false.
	 */
	public static Boolean nodeIsObject(String jsonStr, String node) {
		boolean bRet = false;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has(node)) {
				String value = jsonObj.get(node).toString();
				if (value.startsWith("{") && value.endsWith("}")) {
					bRet = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	@Override
	public final String getString(final String key) {
		String sret = "";
		if (super.has(key))
			try {
				sret = super.getString(key).toString();
				if (sret == null || sret.equals("null"))
					sret = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		return sret;
	}

	@Override
	public int getInt(String key) throws JSONException {
		int ret = 0;
		if (super.has(key) && isNotNull(key))
			if (super.get(key) instanceof String) {
				try {
					ret = (int) Double.parseDouble(getString(key));
				} catch (NumberFormatException e) {
				}
			} else
				ret = super.getInt(key);

		return ret;
	}

	@Override
	public double getDouble(String key) throws JSONException {
		// Missing or null values give 0. A non-numeric string still throws JSONException from the
		// parent.
		double ret = 0;
		if (super.has(key) && isNotNull(key))
			ret = super.getDouble(key);
		return ret;
	}

	@Override
	public Object get(String node) throws JSONException {
		Object ret = null;
		if (super.has(node))
			ret = super.get(node);
		return ret;
	}

	@Override
	public GJSONArray getJSONArray(String key) throws JSONException {
		GJSONArray result = new GJSONArray();
		try {
			if (super.has(key)) {
				result = new GJSONArray(super.getJSONArray(key).toString());
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 将JSON对应转换成Map: 将以"{"和"}"结尾的的数据当成对象重新解析
	 * 
	 * @param json
	 * @return
	 */
	public Map<String, Object> parserToMap(String json) {
		// Nested objects become Maps recursively, while arrays, numbers and other values keep
		// their string form. For example, {"a":{"b":1},"c":[2]} gives {a={b=1}, c=[2]}. Text that
		// does not parse gives an empty map.
		Map<String, Object> map = new HashMap<String, Object>();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String k = it.next();
				String v = jsonObject.get(k).toString();
				if (v.startsWith("{") && v.endsWith("}")) {
					map.put(k, parserToMap(v));
				} else {
					map.put(k, v);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}
}
