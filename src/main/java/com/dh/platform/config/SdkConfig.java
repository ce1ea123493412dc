/*
 * Owns the single login result the platform shares: getLoginResult always returns the same
 * instance, which login here, DHBaseJs and guest login overwrite in place. login trades
 * third-party auth data with the server for that result, and passes the shared object itself, not
 * a copy, to the callback.
 */
package com.dh.platform.config;

import android.app.Activity;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.callback.DHPlatformLoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

public class SdkConfig {

	private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();

	public DHPlatformLoginResult getLoginResult() {
		return loginResult;
	}

	public void clearLoginResult() {
		loginResult.clear();
	}

	/**
	 * 第三方登录: trades the third-party auth data with the login server for the platform's login result
	 */
	public void login(Activity activity, int channelId, String memo, JsonObject authData, final DHPlatformLoginCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("appid", DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId") + "");
		params.put("channelid", channelId + "");
		// ConcurrentHashMap rejects null values, so memo and authData must be non-null.
		params.put("memo", memo);
		params.put("authdata", authData.toString());
		DHHttpUtils.post(activity, DHUrl.queryUrl(activity, "oauthLoginUrl", null), params, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JSONObject object = DHJsonUtils.fromJson(result);
				// The reply is parsed twice: the JSONObject checks result and the typed object
				// supplies the fields. If either parse fails, the login fails with the raw body.
				DHPlatformLoginResult data = DHJsonUtils.fromJson(result, DHPlatformLoginResult.class);
				if (object == null || object.optInt("result") != 1 || data == null) {
					callback.onFailed(1, result);
					return;
				}
				// Only seven fields are copied; guestid, mobileinfo, region, memo and accountview
				// stay null after clear.
				loginResult.clear();
				loginResult.accountid = data.accountid;
				loginResult.account = data.account;
				loginResult.token = data.token;
				loginResult.logintype = data.logintype;
				loginResult.sign = data.sign;
				loginResult.timestamp = data.timestamp;
				loginResult.userinfo = data.userinfo;
				callback.onResult(loginResult);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network failures pass the transport's error number, unlike the code 1 used for
				// bad replies.
				callback.onFailed(errorNo, strMsg);
			}
		});
	}
}
