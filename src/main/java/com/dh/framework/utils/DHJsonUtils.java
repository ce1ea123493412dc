package com.dh.framework.utils;

import com.dh.logsdk.log.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 */
public class DHJsonUtils {

	private static final Gson GSON = new Gson();

	/**
	 * Returns null when the text cannot be parsed into the class.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			// Gson returns null for null or empty text, so a null can come back without an error.
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			Log.e("fromJson: " + e.toString());
			return null;
		}
	}

	/**
	 * Returns null for null or malformed text.
	 */
	public static JSONObject fromJson(String json) {
		// new JSONObject(null) would not parse, so null is answered up front.
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Log.e("fromJson: " + e.toString());
			return null;
		}
	}
}
