/*
 * Holds one stored account as DBUserHelper reads and writes it, with time as a long that the table
 * sorts on, newest first; toJson serializes the fields under their own names.
 */
package com.dh.loginsdk.db.entities;

import com.google.gson.Gson;

/**
 * 本机登录过的账号, 字段名即页面读写的JSON键
 */
public class UserInfo {
	private String uid;
	private String uname;
	private String token;
	private long time;
	private String userinfo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	/**
	 * Builds a new Gson on each call; Gson leaves out null fields by default.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}
}
