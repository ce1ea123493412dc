package com.dh.m3g.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one user-profile reply: the call status (result, msg, stime) plus profile fields that are
 * filled only when the call succeeded.
 */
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
	 * Returns true for any parseable reply, including a failed one (result <= 0), so callers must
	 * check isResultOk() as well. Returns false for null input, for bad JSON and for a missing
	 * "result" or, when result > 0, a missing "uid".
	 */
	public boolean initFromJSONString(String json) {
		if (json != null) {
			try {
				JSONObject localJSONObject = new JSONObject(json);
				if (localJSONObject.has("msg"))
					this.msg = localJSONObject.getString("msg");
				if (localJSONObject.has("time"))
					this.stime = localJSONObject.getLong("time");
				// "result" is required; getInt throws if it is absent, and the catch below turns
				// that into false.
				this.result = localJSONObject.getInt("result");
				// A zero or negative result carries no profile, so the profile fields keep their
				// earlier values rather than being cleared.
				if (this.result <= 0)
					return true;
				// "uid" is required once result is positive, while the profile fields after it are
				// optional.
				this.uid = localJSONObject.getString("uid");

				if (localJSONObject.has("nick"))
					this.nick = localJSONObject.getString("nick");
				if (localJSONObject.has("sex"))
					this.sex = localJSONObject.getString("sex");
				if (localJSONObject.has("province"))
					this.province = localJSONObject.getString("province");
				if (localJSONObject.has("country"))
					this.country = localJSONObject.getString("country");
				if (localJSONObject.has("city"))
					this.city = localJSONObject.getString("city");
				if (localJSONObject.has("avatar"))
					this.avatar = localJSONObject.getString("avatar");
				if (localJSONObject.has("sign"))
					this.sign = localJSONObject.getString("sign");

				return true;
			} catch (JSONException JSONEx) {
				JSONEx.printStackTrace();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Only result == 1 counts as success, so a positive value such as 2 still fills the profile
	 * fields but is not OK.
	 */
	public boolean isResultOk() {
		return this.result == 1;
	}

	public void setAvatar(String paramString) {
		this.avatar = paramString;
	}

	public void setCity(String paramString) {
		this.city = paramString;
	}

	public void setCountry(String paramString) {
		this.country = paramString;
	}

	public void setMsg(String paramString) {
		this.msg = paramString;
	}

	public void setNick(String paramString) {
		this.nick = paramString;
	}

	public void setProvince(String paramString) {
		this.province = paramString;
	}

	public void setResult(int paramInt) {
		this.result = paramInt;
	}

	public void setSex(String paramString) {
		this.sex = paramString;
	}

	public void setSgin(String paramString) {
		this.sign = paramString;
	}

	public void setStime(long paramLong) {
		this.stime = paramLong;
	}

	public void setUid(String paramString) {
		this.uid = paramString;
	}
}
