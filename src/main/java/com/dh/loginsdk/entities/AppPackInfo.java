/*
 * Write-only holder of one app's package data, read back only as Gson JSON of its three fields;
 * unset strings are left out and versionCode stays 0.
 */
package com.dh.loginsdk.entities;

import com.google.gson.Gson;

/**
 * 已安装应用的包信息, 以JSON交给页面
 */
public class AppPackInfo {
	private String packageName;
	private String versionName;
	private int versionCode;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
