/*
 * Holds one user's profile as read from a JSON reply, together with the reply's result code,
 * message and time. initFromJSONString fills the fields from the text, and isResultOk then tells
 * whether that result marks success. Keys the reply leaves out do not clear fields, so they keep
 * their earlier values.
 */
package com.dh.m3g.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class KDUser {

	private String avatar; // 头像地址
	private String city; // 城市
	private String country; // 国家
	private String msg; // 接口返回信息
	private String nick; // 昵称
	private String province; // 省份
	private int result;// ： 接口返回结果
	private String sex; // 性别 “M”为男 “F”为女
	private String sign; // 个人签名
	private long stime; // 系统时间
	private String uid; // 用户id

	public KDUser() {
	}

	public String getAvatar() {
		return this.avatar;
	}

	public String getCity() {
		return this.city;
	}

	public String getCountry() {
		return this.country;
	}

	public String getMsg() {
		return this.msg;
	}

	public String getNick() {
		return this.nick;
	}

	public String getProvince() {
		return this.province;
	}

	public int getResult() {
		return this.result;
	}

	public String getSex() {
		return this.sex;
	}

	public String getSgin() {
		return this.sign;
	}

	public long getStime() {
		return this.stime;
	}

	public String getUid() {
		return this.uid;
	}

	/**
	 * Parses the JSON and copies "msg" and "time" if present, then the required "result". A
	 * positive result also requires "uid" and copies any optional profile keys that are present.
	 * Returns true when parsing got through, which is not the same as the result being OK.
	 */
	public boolean initFromJSONString(String json) {
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("msg"))
					this.msg = jsonObject.getString("msg");
				if (jsonObject.has("time"))
					this.stime = jsonObject.getLong("time");
				this.result = jsonObject.getInt("result");
				// A zero or negative result stops here and still returns true, so uid and the
				// profile fields are never read for such replies.
				if (this.result <= 0)
					return true;
				this.uid = jsonObject.getString("uid");

				if (jsonObject.has("nick"))
					this.nick = jsonObject.getString("nick");
				if (jsonObject.has("sex"))
					this.sex = jsonObject.getString("sex");
				if (jsonObject.has("province"))
					this.province = jsonObject.getString("province");
				if (jsonObject.has("country"))
					this.country = jsonObject.getString("country");
				if (jsonObject.has("city"))
					this.city = jsonObject.getString("city");
				if (jsonObject.has("avatar"))
					this.avatar = jsonObject.getString("avatar");
				if (jsonObject.has("sign"))
					this.sign = jsonObject.getString("sign");

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached for null input or any exception; the caller only sees false.
		return false;
	}

	public boolean isResultOk() {
		return this.result == 1;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSgin(String sign) {
		this.sign = sign;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
