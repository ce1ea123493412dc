/*
 * Holds request parameters in a concurrent map and renders them as an
 * application/x-www-form-urlencoded string in UTF-8.
 */
package com.dh.loginsdk.web;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 封装GET和POST的参数
 */
public final class UrlParams {

	/** 请求字符编码 */
	private static String charset = "UTF-8";
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why put skips such pairs instead of
	 * passing them on.
	 */
	private ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

	@SuppressWarnings("unused")
	private void clear() {
		params = new ConcurrentHashMap<String, String>();
	}

	/**
	 * A pair with a null key or value is dropped silently, and an existing key is overwritten.
	 */
	private void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	private void remove(String key) {
		params.remove(key);
	}

	@SuppressWarnings("unused")
	private List<BasicNameValuePair> toPairList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return lparams;
	}

	public final String toEncodedString() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Order follows the map's iteration, not insertion order. For example, {q: "a b"} gives
		// q=a+b.
		return URLEncodedUtils.format(lparams, charset);
	}
}
