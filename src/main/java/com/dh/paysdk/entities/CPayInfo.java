/*
 * Carries a CP cashier order. PayUtils.buildCPayParams reads every non-static field by reflection,
 * so each field's name is its query key, and renaming or adding a field changes the request. Only
 * appId can be read back; the other fields have setters only.
 */
package com.dh.paysdk.entities;

/**
 * CP收银台订单信息，字段名即收银台页面的参数名（PayUtils.buildCPayParams）
 */
public class CPayInfo {
	private int appId;
	/**
	 * An int, so an unset amount is still sent, as "0".
	 */
	private int amount;
	private String uid;
	private String cpOrderId;
	private String memo;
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

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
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
