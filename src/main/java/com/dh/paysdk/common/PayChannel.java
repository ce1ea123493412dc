/*
 * Names five payment channels by lowercase string identifier, each kept in a private static field.
 */
package com.dh.paysdk.common;

public final class PayChannel {


    private static String alipayChannel = "alipay";
    private static String weixinPayChannel = "weixinpay";
    private static String tenpayChannel = "tenpay";
    private static String unionpayChannel = "unionpay";
    private static String qpayChannel = "qpay";

}
