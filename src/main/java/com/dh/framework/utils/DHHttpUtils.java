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

/**
 * Static helpers that send asynchronous GET and POST requests through FinalHttp, building a fresh
 * client for every call and tagging each request with the same extra parameter and headers.
 */
public class DHHttpUtils {
	protected static final int DEFAULT_SINGLE_TRY_TIMEOUT = 20;
	protected static final int DEFAULT_RETRIES = 3;
	/**
	 * Null charset is passed straight to FinalHttp.configCharset, so the library's own default
	 * applies unless a caller supplies one.
	 */
	protected static final String DEFAULT_CHARSET = null;

	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp) {
		return get(mContext, url, aParams, mFinalHttp, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET);
	}
	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut) {
		return get(mContext, url, aParams, mFinalHttp, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET);
	}

	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, int retryTime) {
		return get(mContext, url, aParams, mFinalHttp, timeOut, retryTime,
				DEFAULT_CHARSET);
	}

	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			CookieStore cookieStore) {
		return get(mContext, url, aParams, mFinalHttp, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, CookieStore cookieStore) {
		return get(mContext, url, aParams, mFinalHttp, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, int retryTime, String charset) {
		return get(mContext, url, aParams, mFinalHttp, timeOut, retryTime,
				charset, null);
	}

	/**
	 * Returns null when isNetValid fails; in that case the callback has already received onFailure
	 * and no request is sent.
	 */
	public static HttpClient get(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, int retryTime, String charset, CookieStore cookieStore) {
		HttpClient mHttpClient = null;
		AjaxParams mAjaxParams = null;
		if (isNetValid(mContext, mFinalHttp)) {
			FinalHttp mAjaxSyncHttpClient = configHttp(timeOut, retryTime,
					charset, cookieStore);
			if (aParams != null) {
				// The caller's map is copied into AjaxParams, so the "dhunion_version" entry added
				// next never appears in aParams.
				mAjaxParams = new AjaxParams(aParams);
			} else {
				mAjaxParams = new AjaxParams();
			}
			mAjaxParams.put("dhunion_version", "2.64");
			// Headers read "channel" from the caller's original map, not from mAjaxParams.
			addHeader(mAjaxSyncHttpClient, mContext, aParams);
			mAjaxSyncHttpClient.get(url, mAjaxParams, mFinalHttp);
			// The cast assumes FinalHttp always wraps a DefaultHttpClient; any other client type
			// would throw ClassCastException here.
			mHttpClient = (DefaultHttpClient) mAjaxSyncHttpClient.getHttpClient();
		}
		// Runs whether or not the request was sent; params print as "null" when the network check
		// failed.
		Log.d("get url: " + url + ", params: "
				+ ((mAjaxParams != null) ? mAjaxParams.toString() : null));
		return mHttpClient;
	}

	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp) {
		return post(mContext, url, aParams, mFinalHttp, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut) {
		return post(mContext, url, aParams, mFinalHttp, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET);
	}

	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, int retryTime) {
		return post(mContext, url, aParams, mFinalHttp, timeOut, retryTime,
				DEFAULT_CHARSET);
	}

	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			CookieStore cookieStore) {
		return post(mContext, url, aParams, mFinalHttp, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, CookieStore cookieStore) {
		return post(mContext, url, aParams, mFinalHttp, timeOut, DEFAULT_RETRIES,
				DEFAULT_CHARSET, cookieStore);
	}

	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, int retryTime, String charset) {
		return post(mContext, url, aParams, mFinalHttp, timeOut, retryTime,
				charset, null);
	}

	/**
	 * Same flow as the full get overload, differing only in the HTTP verb.
	 */
	public static HttpClient post(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams, DHHttpCallBack<?> mFinalHttp,
			int timeOut, int retryTime, String charset, CookieStore cookieStore) {
		HttpClient mHttpClient = null;
		AjaxParams mAjaxParams = null;
		if (isNetValid(mContext, mFinalHttp)) {
			FinalHttp mAjaxSyncHttpClient = configHttp(timeOut, retryTime,
					charset, cookieStore);
			if (aParams != null) {
				mAjaxParams = new AjaxParams(aParams);
			} else {
				mAjaxParams = new AjaxParams();
			}
			mAjaxParams.put("dhunion_version", "2.64");
			addHeader(mAjaxSyncHttpClient, mContext, aParams);
			mAjaxSyncHttpClient.post(url, mAjaxParams, mFinalHttp);
			mHttpClient = (DefaultHttpClient) mAjaxSyncHttpClient.getHttpClient();
		}
		Log.d("post url: " + url + ", params: "
				+ ((mAjaxParams != null) ? mAjaxParams.toString() : null));
		return mHttpClient;
	}

	public static String getUrlWithQueryString(String url,
			ConcurrentHashMap<String, String> aParams) {
		// A null aParams gives an empty AjaxParams, as in get and post, so the plain url comes back.
		return FinalHttp.getUrlWithQueryString(url, (aParams != null) ? new AjaxParams(aParams)
				: new AjaxParams());
	}

	public static <T> void postJson(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams,
			DHHttpCallBack<T> mFinalHttp) {
		postJson(mContext, url, aParams, mFinalHttp, DEFAULT_SINGLE_TRY_TIMEOUT,
				DEFAULT_RETRIES, DEFAULT_CHARSET);
	}

	/**
	 * Returns nothing, so callers of postJson cannot reach the HttpClient or cookies the way get
	 * and post allow.
	 */
	public static <T> void postJson(Context mContext, String url,
			ConcurrentHashMap<String, String> aParams,
			DHHttpCallBack<T> mFinalHttp, int timeOut, int retryTime, String charset) {
		DefaultHttpClient mHttpClient = null;
		AjaxParams mAjaxParams = null;
		if (isNetValid(mContext, mFinalHttp)) {
			FinalHttp mAjaxSyncHttpClient = configHttp(timeOut, retryTime,
					charset, null);
			if (aParams != null) {
				mAjaxParams = new AjaxParams(aParams);
			} else {
				mAjaxParams = new AjaxParams();
			}
			mAjaxParams.put("dhunion_version", "2.64");
			addHeader(mAjaxSyncHttpClient, mContext, aParams);
			// The params go out as one JSON object in the body, under a JSON Content-Type header.
			JSONObject json = (aParams != null) ? new JSONObject(aParams) : new JSONObject();
			try {
				json.put("dhunion_version", "2.64");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mAjaxSyncHttpClient.post(url, new StringEntity(json.toString(), "UTF-8"),
					"application/json; charset=UTF-8", mFinalHttp);
			mHttpClient = (DefaultHttpClient) mAjaxSyncHttpClient.getHttpClient();
		}
		Log.d("post url: " + url + ", params: "
				+ ((mAjaxParams != null) ? mAjaxParams.toString() : null));
	}

	private static FinalHttp configHttp(int timeOut, int retryTime,
			String charset, CookieStore cookieStore) {
		FinalHttp mAjaxSyncHttpClient = new FinalHttp();
		// timeOut is in seconds and FinalHttp takes milliseconds: the default 20 becomes 20000.
		mAjaxSyncHttpClient.configTimeout(timeOut * 1000);
		mAjaxSyncHttpClient.configRequestExecutionRetryCount(retryTime);
		mAjaxSyncHttpClient.configCharset(charset);
		// Without a store, FinalHttp keeps whatever cookie handling it has by default.
		if (cookieStore != null) {
			mAjaxSyncHttpClient.configCookieStore(cookieStore);
		}
		return mAjaxSyncHttpClient;
	}

	/**
	 * Returns true when mContext is null, so the connectivity check is skipped and the request
	 * goes out.
	 */
	public static boolean isNetValid(Context mContext,
			DHHttpCallBack<?> mFinalHttp) {
		boolean isTrue = true;
		if (mContext != null) {
			if (!DHDeviceUtils.isNetConnected(mContext)) {
				if (mFinalHttp != null) {
					// A null Throwable and error code -1 mark a local no-network failure rather
					// than an HTTP status.
					mFinalHttp.onFailure(null, -1, "device has no active network");
				}
				isTrue = false;
			}
		}
		return isTrue;
	}

	private static void addHeader(FinalHttp mAjaxSyncHttpClient,
			Context mContext, ConcurrentHashMap<String, String> aParams) {

		// channel_id is always sent, with an empty value when there are no params or no "channel"
		// key.
		mAjaxSyncHttpClient.addHeader("channel_id", aParams == null ? "" : (aParams
				.containsKey("channel") ? aParams.get("channel") : ""));
		JSONArray array = DHAndroidUtils.headers();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// Each array entry is a header name and DHAndroidUtils.tool supplies its
					// value; an entry that cannot be read as a string is skipped and the loop
					// continues.
					String key = array.getString(i);
					mAjaxSyncHttpClient.addHeader(array.getString(i),
							DHAndroidUtils.tool(mContext, key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
