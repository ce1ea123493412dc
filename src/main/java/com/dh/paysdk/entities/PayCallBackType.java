/*
 * Three constants; their declaration order sets each ordinal, 0 to 2.
 */
package com.dh.paysdk.entities;

/**
 * 支付结果回调的方式
 */
public enum PayCallBackType {
	PayCallBackGame, PayGiveUpOrder, PayFailure
}
