/*
 * Holds the login SDK settings and serializes them to JSON through Gson, adding the host app's
 * package name; appId is the only setting with a getter.
 */
package com.dh.loginsdk.entities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 登录SDK配置, 由渠道初始化时填入, 页面通过 getLoginConfig 读取
 */
public class LoginSDKConfig {
	private int appId;
	private String appKey;
	private String regCode;
	private String mainChannel;
	private String secoChannel;
	private boolean showTourist;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}

	public void setMainChannel(String mainChannel) {
		this.mainChannel = mainChannel;
	}

	public void setSecoChannel(String secoChannel) {
		this.secoChannel = secoChannel;
	}

	public void setShowTourist(boolean showTourist) {
		this.showTourist = showTourist;
	}

	// 配置加上应用包名
	public String toJson(Context context) {
		JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
		// Added to the tree after Gson has serialized the fields, so the JSON carries packageName
		// although no field holds it.
		json.addProperty("packageName", context.getPackageName());
		return json.toString();
	}
}
