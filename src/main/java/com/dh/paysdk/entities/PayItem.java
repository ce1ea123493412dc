/*
 * One pay channel entry, filled from server JSON whose keys match these public fields.
 */
package com.dh.paysdk.entities;

import java.io.Serializable;

/**
 * 支付渠道列表的一项，字段名即服务器返回的json键
 */
public class PayItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imgurl;
	public String payname;
	public String info;
	/** 渠道命令，-1为不可用 */
	public String cmd;
}
