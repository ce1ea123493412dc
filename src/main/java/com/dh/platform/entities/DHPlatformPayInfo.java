/*
 * Game pay order with private fields and getters; sdk_memo alone has a setter, so it is the one
 * value the SDK can change after parsing.
 */
package com.dh.platform.entities;

/**
 * 游戏支付参数, parsed from the game's pay JSON; price in cents
 */
public class DHPlatformPayInfo {
	private String uid;
	private int areaId;
	private String roleId;
	/**
	 * For example, 600 stands for 6.00; proNum is a separate count.
	 */
	private int price;
	private int proNum;
	private String proId;
	private String proName;
	private String cpOrderId;
	private String memo;
	private String currency;
	private String region;
	private String remark;
	/**
	 * With its underscore name, parsing by field name expects the JSON key sdk_memo.
	 */
	private String sdk_memo;

	public String getUid() {
		return uid;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getPrice() {
		return price;
	}

	public int getProNum() {
		return proNum;
	}

	public String getProId() {
		return proId;
	}

	public String getProName() {
		return proName;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getMemo() {
		return memo;
	}

	public String getCurrency() {
		return currency;
	}

	public String getRegion() {
		return region;
	}

	public String getRemark() {
		return remark;
	}

	public String getSdk_memo() {
		return sdk_memo;
	}

	public void setSdk_memo(String sdk_memo) {
		this.sdk_memo = sdk_memo;
	}

	@Override
	public String toString() {
		// Leaves out proName, memo, region, remark and sdk_memo.
		return "uid=" + uid + ", areaId=" + areaId + ", roleId=" + roleId + ", price=" + price + ", proNum=" + proNum
				+ ", proId=" + proId + ", cpOrderId=" + cpOrderId + ", currency=" + currency;
	}
}
