/*
 * Chainable builder for a flat JSON object of string values: Builder().put(k, v)... then
 * toString(). A failing put is logged and skipped so the chain continues, and a null value removes
 * the key, as org.json defines.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的Json参数构造类
 */
public class SelneNexParam {

	private final JSONObject json = new JSONObject();

	private SelneNexParam() {
	}

	public static SelneNexParam Builder() {
		return new SelneNexParam();
	}

	public SelneNexParam put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Log.e(e.toString());
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
