/*
 * Holds the seven endpoint URLs the payment flow calls and keeps them in DHSPUtils preferences,
 * with separate test and live sets. restoreApiList builds a new instance by reading each key for
 * the chosen mode, falling back to a built-in URL for each key. saveApiList writes back only the
 * non-empty URLs under the same keys. PayChannelManager reads the order callback URL from such an
 * instance held by DHPaySDKHelper.
 */
package com.dh.paysdk.entities;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.utils.DHSPUtils;

import net.tsz.afinal.db.sqlite.ObjectJson;

/**
 * 需要请求的url实例
 */
public class PayAPIListInfo extends ObjectJson {	
	private static final long serialVersionUID = 8043523815733874794L;
	/**
	 * Marks which set, test or live, restoreApiList read. saveApiList does not read this field; it
	 * takes the mode as its own argument, which shadows the field.
	 */
	private boolean isTest = false;
	
	private String sdkcp_actionurl;
	/**
	 * Read by PayChannelManager.postOrderCallback as the address the order id is posted to after a
	 * channel reports success.
	 */
	private String sdkcp_ordercallback;
	private String actionurl;
	/**
	 * 支付宝获取回调地址
	 */
	private String alipay_callback_url;
	
	/**
	 * 其他游戏
	 */
	private String other_game_url;
	
	private String cp_actionurl;
	
	/**
	 * 支付启动地址
	 */
	private String pay_start_url;

	public String getSdkcp_actionurl() {
		return sdkcp_actionurl;
	}

	public void setSdkcp_actionurl(String sdkcp_actionurl) {
		this.sdkcp_actionurl = sdkcp_actionurl;
	}

	public String getSdkcp_ordercallback() {
		return sdkcp_ordercallback;
	}

	public void setSdkcp_ordercallback(String sdkcp_ordercallback) {
		this.sdkcp_ordercallback = sdkcp_ordercallback;
	}

	public String getActionurl() {
		return actionurl;
	}

	public void setActionurl(String actionurl) {
		this.actionurl = actionurl;
	}

	public String getAlipay_callback_url() {
		return alipay_callback_url;
	}

	public void setAlipay_callback_url(String alipay_callback_url) {
		this.alipay_callback_url = alipay_callback_url;
	}

	public String getOther_game_url() {
		return other_game_url;
	}

	public void setOther_game_url(String other_game_url) {
		this.other_game_url = other_game_url;
	}

	public String getCp_actionurl() {
		return cp_actionurl;
	}

	public void setCp_actionurl(String cp_actionurl) {
		this.cp_actionurl = cp_actionurl;
	}

	public String getPay_start_url() {
		return pay_start_url;
	}

	public void setPay_start_url(String pay_start_url) {
		this.pay_start_url = pay_start_url;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}
	
	/**
	 * Writes each URL under its plain key, or under the key with "_test" appended when isTest is
	 * true, so test and live sets are stored apart. An empty URL is not written, so the one kept
	 * before or the built-in fallback stays. The key names must stay identical to those read in
	 * restoreApiList, or a saved value is not found again.
	 */
	public void saveApiList(Context context, boolean isTest) {
		// Each write below has its own emptiness check, so a partly filled instance updates only
		// the keys it has; for example, with isTest true and only actionurl set, just
		// actionurl_test changes.
		DHSPUtils prefs = DHSPUtils.getInstance(context);
		
		if (!TextUtils.isEmpty(actionurl)) {
			prefs.setString(isTest ? "actionurl_test" : "actionurl", actionurl);
		}
		
		if (!TextUtils.isEmpty(cp_actionurl)) {
			prefs.setString(isTest ? "cp_actionurl_test" : "cp_actionurl", cp_actionurl);
		}
		
		if (!TextUtils.isEmpty(alipay_callback_url)) {
			prefs.setString(isTest ? "alipay_callback_url_test" : "alipay_callback_url", alipay_callback_url);
		}
		
		if (!TextUtils.isEmpty(other_game_url)) {
			prefs.setString(isTest ? "other_game_url_test" : "other_game_url", other_game_url);
		}
		
		if (!TextUtils.isEmpty(pay_start_url)) {
			prefs.setString(isTest ? "pay_start_url_test" : "pay_start_url", pay_start_url);
		}
		
		if (!TextUtils.isEmpty(sdkcp_actionurl)) {
			prefs.setString(isTest ? "sdkcp_actionurl_test" : "sdkcp_actionurl", sdkcp_actionurl);
		}
		
		if (!TextUtils.isEmpty(sdkcp_ordercallback)) {
			prefs.setString(isTest ? "sdkcp_ordercallback_test" : "sdkcp_ordercallback", sdkcp_ordercallback);
		}
	}
	
	/**
	 * Builds a fresh instance for one mode without changing stored values. Each getString returns
	 * the saved value, or the built-in URL for that mode when the key was never written; test
	 * defaults use http and live ones use https. For example, isTest false with nothing saved
	 * gives actionurl the live built-in default.
	 */
	public static PayAPIListInfo restoreApiList(Context context, boolean isTest) {
		DHSPUtils prefs = DHSPUtils.getInstance(context);
		
		PayAPIListInfo apiList = new PayAPIListInfo();
		// Records the mode so that isTest reports which set this instance holds.
		apiList.setTest(isTest);
		
		apiList.setActionurl(prefs.getString(isTest ? "actionurl_test" : "actionurl", isTest ? "http://sandbox.pay.paycdn.example/sdk/index.aspx" : "https://pay.payhost.example/sdk/index.aspx"));
		
		apiList.setCp_actionurl(prefs.getString(isTest ? "cp_actionurl_test" : "cp_actionurl", isTest ? "http://sandbox.pay.paycdn.example/sdk/cp_index.aspx" : "https://pay.payhost.example/sdk/cp_index.aspx"));
		
		apiList.setAlipay_callback_url(prefs.getString(isTest ? "alipay_callback_url_test" : "alipay_callback_url", isTest ? "http://sandbox.pay.paycdn.example/sdk/alipay_callback.aspx" : "https://pay.payhost.example/sdk/alipay_callback.aspx"));
		
		apiList.setOther_game_url(prefs.getString(isTest ? "other_game_url_test" : "other_game_url", isTest ? "http://sandbox.pay.paycdn.example/sdk/gamelist.html" : "https://pay.payhost.example/sdk/gamelist.html"));
	
		apiList.setPay_start_url(prefs.getString(isTest ? "pay_start_url_test" : "pay_start_url", isTest ? "http://sandbox.pay.paycdn.example/sdk/paysdk_callback.aspx" : "https://pay.payhost.example/sdk/paysdk_callback.aspx"));
		
		apiList.setSdkcp_actionurl(prefs.getString(isTest ? "sdkcp_actionurl_test" : "sdkcp_actionurl", isTest ? "http://sandbox.pay.paycdn.example/sdk/kd_payconfirm.aspx" : "https://pay.payhost.example/sdk/kd_payconfirm.aspx"));
		
		apiList.setSdkcp_ordercallback(prefs.getString(isTest ? "sdkcp_ordercallback_test" : "sdkcp_ordercallback", isTest ? "http://sandbox.pay.paycdn.example/sdk/Back_PayCallback.aspx" : "https://pay.payhost.example/sdk/Back_PayCallback.aspx"));
		
		// Each call returns a new object, and later preference changes do not reach it, so
		// restoreApiList must run again to see them.
		return apiList;
	}
}
