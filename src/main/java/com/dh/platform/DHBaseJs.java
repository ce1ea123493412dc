/*
 * Exposes bindAccountResult to a page's JavaScript. Either overload writes the bound account into
 * the one login result held by SdkConfig and hands its Gson JSON to the JsInteraction with code 0.
 * Because that object is shared, a bind replaces whatever login data was there before.
 */
package com.dh.platform;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.js.JsInteraction;
import com.google.gson.Gson;

/**
 * 平台网页的JS接口: a bound account becomes the login result
 */
public class DHBaseJs {

	protected Context mContext;
	protected JsInteraction mJsInteraction;

	public DHBaseJs(Context context, WebView webView, JsInteraction jsInteraction) {
		mContext = context;
		mJsInteraction = jsInteraction;
	}

	/**
	 * The 10-argument form serves pages that send no timestamp; the bridge picks the overload by
	 * how many arguments the script passes.
	 */
	@JavascriptInterface
	public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
			String logintype, String sign, String memo, String accountview, String userinfo) {
		bindResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, null, userinfo);
		return true;
	}

	@JavascriptInterface
	public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
			String logintype, String sign, String memo, String accountview, String timestamp, String userinfo) {
		bindResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, timestamp, userinfo);
		return true;
	}

	private void bindResult(String account, String accountid, String guestid, String mobileinfo, String token,
			String logintype, String sign, String memo, String accountview, String timestamp, String userinfo) {
		DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		// Clearing first drops fields this call does not set, such as region, so nothing from an
		// earlier login carries over.
		result.clear();
		result.account = account;
		result.accountid = accountid;
		result.guestid = guestid;
		result.mobileinfo = mobileinfo;
		result.token = token;
		result.logintype = logintype;
		result.sign = sign;
		result.memo = memo;
		result.accountview = accountview;
		result.timestamp = timestamp;
		result.userinfo = userinfo;
		if (mJsInteraction != null) {
			// Gson skips null fields by default, so an omitted timestamp is absent from the JSON
			// rather than null.
			mJsInteraction.onJsResult(0, new Gson().toJson(result));
		}
	}
}
