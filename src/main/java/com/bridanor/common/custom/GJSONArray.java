/*
 * JSONArray whose opt(index) returns each element re-parsed as a GJSONObject.
 */
package com.bridanor.common.custom;

import org.json.JSONArray;
import org.json.JSONException;

public class GJSONArray extends JSONArray {

	public GJSONArray() {
		super();
	}

	public GJSONArray(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	@Override
	public Object opt(int index) {
		Object ret = null;
		try {
			// Non-object elements and out-of-range indexes give null.
			ret = new GJSONObject(String.valueOf(super.opt(index)));
		} catch (JSONException e) {

		}
		return ret;
	}
}
