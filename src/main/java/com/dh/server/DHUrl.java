/*
 * Looks up a URL string in CacheManager by key. When a JSON object of parameters is given, each
 * entry is appended as a query parameter. The named helpers each call queryUrl with a fixed key
 * and no parameters. The Context argument is not used here.
 */
package com.dh.server;

import android.content.Context;
import android.net.Uri;

import com.dh.framework.manager.CacheManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 服务器地址: each URL by its name from dh_config.json (cached by ConfigManager)
 */
public class DHUrl {

	public static String queryUrl(Context context, String name, JSONObject params) {
		String url = CacheManager.getString(name);
		// An unknown key yields "" and returns before any parameters are added, so an unknown name
		// with parameters still gives "".
		if (params == null || url.length() == 0) {
			return url;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns numbers into text: {"appId":1001} on …/log gives …/log?appId=1001,
			// and Uri.Builder percent-encodes keys and values.
			builder.appendQueryParameter(key, params.optString(key));
		}
		return builder.build().toString();
	}

	public static String appDomesticUrl(Context context) {
		return queryUrl(context, "appDomesticUrl", null);
	}

	public static String domesticGustLinkUrl(Context context) {
		return queryUrl(context, "domesticGustLinkUrl", null);
	}

	public static String getAjaxBindUserInfo(Context context) {
		return queryUrl(context, "getAjaxBindUserInfo", null);
	}

	public static String passportUrl(Context context) {
		return queryUrl(context, "passportUrl", null);
	}

	public static String queryAddictUrl(Context context) {
		return queryUrl(context, "queryAddictUrl", null);
	}

	public static String accountTypeUrl(Context context) {
		return queryUrl(context, "accountTypeUrl", null);
	}

	public static String antiAddictUrl(Context context) {
		return queryUrl(context, "antiAddictUrl", null);
	}
}
