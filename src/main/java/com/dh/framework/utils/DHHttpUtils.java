/*
 * Sends GET, form POST and JSON POST requests through afinal's FinalHttp and reports results to a
 * DHHttpCallBack. Each overload passes its arguments on to one full-argument method per request
 * kind. Overloads that omit them supply a 20-second timeout, 3 retries, the default charset and a
 * null cookie store. Each full method first runs isNetValid, then builds a fresh FinalHttp in
 * configHttp, adds a dhunion_version parameter, sets headers in addHeader and starts the request,
 * so no state is shared between calls. A debug line with the url and parameters is logged whether
 * or not the request was started.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;

import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHHttpUtils {
	/**
	 * Seconds per attempt; configHttp multiplies by 1000, so the default becomes 20000 for
	 * configTimeout.
	 */
	protected static final int DEFAULT_SINGLE_TRY_TIMEOUT = 20;
	/**
	 * Passed to configRequestExecutionRetryCount when the caller gives no retry count.
	 */
	protected static final int DEFAULT_RETRIES = 3;
	/**
	 * Null is passed straight to configCharset, so the charset used in that case is whatever
	 * FinalHttp chooses.
	 */
	protected static final String DEFAULT_CHARSET = null;

	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack) {
		return get(context, url, params, callBack, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET);
	}
	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut) {
		return get(context, url, params, callBack, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET);
	}

	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, int retryTime) {
		return get(context, url, params, callBack, timeOut, retryTime,
				DEFAULT_CHARSET);
	}

	/**
	 * Cookie-store overloads keep the default timeout, retries and charset; the other overloads
	 * pass a null store, which configHttp leaves unset.
	 */
	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			CookieStore cookieStore) {
		return get(context, url, params, callBack, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, CookieStore cookieStore) {
		return get(context, url, params, callBack, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, int retryTime, String charset) {
		return get(context, url, params, callBack, timeOut, retryTime,
				charset, null);
	}

	/**
	 * Returns the client FinalHttp runs the request on, or null when isNetValid fails; in that
	 * case callBack has already received onFailure and nothing is sent.
	 */
	public static HttpClient get(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, int retryTime, String charset, CookieStore cookieStore) {
		HttpClient httpClient = null;
		AjaxParams ajaxParams = null;
		if (isNetValid(context, callBack)) {
			FinalHttp finalHttp = configHttp(timeOut, retryTime,
					charset, cookieStore);
			if (params != null) {
				// The caller's map is copied into AjaxParams, so the "dhunion_version" entry added
				// next never appears in params.
				ajaxParams = new AjaxParams(params);
			} else {
				ajaxParams = new AjaxParams();
			}
			// Added after the caller's entries are taken in, so every request carries this fixed
			// version pair.
			ajaxParams.put("dhunion_version", "2.64");
			// Headers read "channel" from the caller's original map, not from ajaxParams.
			addHeader(finalHttp, context, params);
			finalHttp.get(url, ajaxParams, callBack);
			httpClient = (DefaultHttpClient) finalHttp.getHttpClient();
		}
		// Runs even when the network check failed; ajaxParams is then still null and the log shows
		// "null" for params.
		Log.d("get url: " + url + ", params: "
				+ ((ajaxParams != null) ? ajaxParams.toString() : null));
		return httpClient;
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack) {
		return post(context, url, params, callBack, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut) {
		return post(context, url, params, callBack, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, int retryTime) {
		return post(context, url, params, callBack, timeOut, retryTime,
				DEFAULT_CHARSET);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			CookieStore cookieStore) {
		return post(context, url, params, callBack, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, CookieStore cookieStore) {
		return post(context, url, params, callBack, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, int retryTime, String charset) {
		return post(context, url, params, callBack, timeOut, retryTime,
				charset, null);
	}

	/**
	 * Same steps as the full get, but the parameters go to FinalHttp.post instead of being put on
	 * the url.
	 */
	public static HttpClient post(Context context, String url,
			ConcurrentHashMap<String, String> params, DHHttpCallBack<?> callBack,
			int timeOut, int retryTime, String charset, CookieStore cookieStore) {
		HttpClient httpClient = null;
		AjaxParams ajaxParams = null;
		if (isNetValid(context, callBack)) {
			FinalHttp finalHttp = configHttp(timeOut, retryTime,
					charset, cookieStore);
			if (params != null) {
				ajaxParams = new AjaxParams(params);
			} else {
				ajaxParams = new AjaxParams();
			}
			ajaxParams.put("dhunion_version", "2.64");
			addHeader(finalHttp, context, params);
			finalHttp.post(url, ajaxParams, callBack);
			httpClient = (DefaultHttpClient) finalHttp.getHttpClient();
		}
		Log.d("post url: " + url + ", params: "
				+ ((ajaxParams != null) ? ajaxParams.toString() : null));
		return httpClient;
	}

	/**
	 * Only builds the string: no network check, headers or dhunion_version are added, unlike in
	 * get.
	 */
	public static String getUrlWithQueryString(String url,
			ConcurrentHashMap<String, String> params) {
		// A null params gives an empty AjaxParams, as in get and post, so the plain url comes back.
		return FinalHttp.getUrlWithQueryString(url, (params != null) ? new AjaxParams(params)
				: new AjaxParams());
	}

	public static <T> void postJson(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<T> callBack) {
		postJson(context, url, params, callBack, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	/**
	 * Returns nothing, so callers get no client handle; no cookie store is ever configured on this
	 * path.
	 */
	public static <T> void postJson(Context context, String url,
			ConcurrentHashMap<String, String> params,
			DHHttpCallBack<T> callBack, int timeOut, int retryTime, String charset) {
		AjaxParams ajaxParams = null;
		if (isNetValid(context, callBack)) {
			FinalHttp finalHttp = configHttp(timeOut, retryTime,
					charset, null);
			if (params != null) {
				ajaxParams = new AjaxParams(params);
			} else {
				ajaxParams = new AjaxParams();
			}
			// This AjaxParams only feeds the log line at the end; the request body is built from
			// json below.
			ajaxParams.put("dhunion_version", "2.64");
			addHeader(finalHttp, context, params);
			// The params go out as one JSON object in the body, under a JSON Content-Type header.
			JSONObject json = (params != null) ? new JSONObject(params) : new JSONObject();
			// If put throws, the body is still sent, just without the version field.
			try {
				json.put("dhunion_version", "2.64");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finalHttp.post(url, new StringEntity(json.toString(), "UTF-8"),
					"application/json; charset=UTF-8", callBack);
		}
		Log.d("post url: " + url + ", params: "
				+ ((ajaxParams != null) ? ajaxParams.toString() : null));
	}

	/**
	 * A new FinalHttp is made per request, so no settings carry over between calls. Example:
	 * timeOut 20 and retryTime 3 give configTimeout(20000) and a retry count of 3.
	 */
	private static FinalHttp configHttp(int timeOut, int retryTime,
			String charset, CookieStore cookieStore) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(timeOut * 1000);
		finalHttp.configRequestExecutionRetryCount(retryTime);
		finalHttp.configCharset(charset);
		if (cookieStore != null) {
			finalHttp.configCookieStore(cookieStore);
		}
		return finalHttp;
	}

	/**
	 * Returns true when context is null, so the connectivity check is skipped and the request
	 * goes out.
	 */
	public static boolean isNetValid(Context context,
			DHHttpCallBack<?> callBack) {
		// Only a non-null context with no connection gives false; callBack then gets onFailure
		// with a null throwable and code -1 before this returns.
		boolean isTrue = true;
		if (context != null) {
			if (!DHDeviceUtils.isNetConnected(context)) {
				if (callBack != null) {
					callBack.onFailure(null, -1, "device has no active network");
				}
				isTrue = false;
			}
		}
		return isTrue;
	}

	private static void addHeader(FinalHttp finalHttp,
			Context context, ConcurrentHashMap<String, String> params) {

		// channel_id comes from the caller's "channel" entry, or is empty when params is null or
		// lacks that key.
		finalHttp.addHeader("channel_id", params == null ? "" : (params
				.containsKey("channel") ? params.get("channel") : ""));
		// Each string in this array names a header whose value DHAndroidUtils.tool looks up for
		// the context; a null or empty array adds no further headers.
		JSONArray array = DHAndroidUtils.headers();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					String key = array.getString(i);
					finalHttp.addHeader(key,
							DHAndroidUtils.tool(context, key));
				} catch (JSONException e) {
					// An element that can't be read as a string is skipped and the loop goes on
					// with the next one.
					e.printStackTrace();
				}
			}
		}
	}
}
