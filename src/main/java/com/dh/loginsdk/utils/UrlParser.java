/*
 * Splits a URL on "?" and parses the query into a key-value map. The text before the first "?" is
 * the page, and the text between the first and second is the query. parseUrlParams builds on
 * getUrlQuery and returns an empty map, never null, when there is no query. Values are not
 * URL-decoded.
 */
package com.dh.loginsdk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * URL的参数parse
 */
public final class UrlParser {

	/**
	 * 从Url中解析出页面地址
	 * 
	 * @param strURL
	 * @return
	 */
	public static String getUrlPage(String strURL) {
		String strPage = null;
		String[] arrSplit = null;

		if (!TextUtils.isEmpty(strURL)) {
			strURL = strURL.trim();
			arrSplit = strURL.split("[?]");
			if (strURL.length() > 0) {
				if (arrSplit.length > 0) {
					if (arrSplit[0] != null) {
						strPage = arrSplit[0];
					}
				}
			}
		}

		return strPage;
	}

	/**
	 * 从Url中解析出所有参数串
	 * 
	 * @param strURL
	 * @return
	 */
	private static String getUrlQuery(String strURL) {
		String strAllParam = null;
		String[] arrSplit = null;

		if (!TextUtils.isEmpty(strURL)) {
			strURL = strURL.trim();
			arrSplit = strURL.split("[?]");
			if (strURL.length() > 1) {
				// Text after a second "?" is dropped, e.g. "p?a=1?b=2" gives "a=1"; "p?" gives
				// null because split drops trailing empty strings.
				if (arrSplit.length > 1) {
					if (arrSplit[1] != null) {
						strAllParam = arrSplit[1];
					}
				}
			}
		}

		return strAllParam;
	}

	/**
	 * 解析出URL参数中的键值对，并放到HashMap中
	 * 
	 * @param url
	 * @return
	 */
	public static Map<String, String> parseUrlParams(String url) {
		Map<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		String strUrlParam = getUrlQuery(url);
		if (strUrlParam == null) {
			return mapRequest;
		}

		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			// split drops trailing empty strings, so "a=" and "a" both map a to "", while "=1" is
			// stored under the empty key.
			arrSplitEqual = strSplit.split("[=]");

			if (arrSplitEqual.length > 1) {
				// A repeated key keeps its last value, and anything after a second "=" is dropped,
				// e.g. "a=1=2" gives a -> "1".
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			} else {
				// Empty segments, such as the one between "&&", are skipped.
				if (!"".equals(arrSplitEqual[0])) {
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}
}
