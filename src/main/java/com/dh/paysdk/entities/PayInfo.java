/*
 * Carries a cashier order for PayUtils.buildPayParams, which turns each non-static field into a
 * query parameter named after the field, so renaming one changes what the page receives. Unlike
 * CPayInfo, it holds price as a String and adds area, role and product fields.
 */
package com.dh.paysdk.entities;

/**
 * 收银台订单信息，字段名即收银台页面的参数名（PayUtils.buildPayParams）
 */
public class PayInfo {
	private int appId;
	private String areaId;
	private String userId;
	private String roleId;
	/**
	 * A String, so its text goes out as given: "6.00" stays "6.00".
	 */
	private String price;
	private String proId;
	private String proName;
	private String memo;
	/**
	 * Int channel fields are never null, so they always appear; an unset one gives "0".
	 */
	private int mainChannel;
	private int secoChannel;
	private String currency;
	private String region;
	private String remark;
	private int sourceType;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMainChannel(int mainChannel) {
		this.mainChannel = mainChannel;
	}

	public void setSecoChannel(int secoChannel) {
		this.secoChannel = secoChannel;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
