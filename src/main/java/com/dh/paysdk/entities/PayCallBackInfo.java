/*
 * Plain holder pairing a PayCallBackType with a result string; neither field is checked or
 * defaulted.
 */
package com.dh.paysdk.entities;

public class PayCallBackInfo {
	/**
	 * 返回回调的方式类型
	 */
	private PayCallBackType callBackType;

	private String result;

	public PayCallBackType getCallBackType() {
		return callBackType;
	}

	public void setCallBackType(PayCallBackType callBackType) {
		this.callBackType = callBackType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
