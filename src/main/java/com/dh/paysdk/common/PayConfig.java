/*
 * Gathers payment option names and the addresses of the SDK's web pages, each built by appending a
 * fixed page path to either the production base URL or the sandbox base URL, plus a custom-scheme
 * prefix and two action names.
 */
package com.dh.paysdk.common;

public final class PayConfig {

    private static String alipayName = "alipay";
    private static String weixinPayName = "weixinpay";
    private static String qpayName = "qpay";
    private static String dhbName = "dhb";
    private static String backName = "back";

    private static String sdkBaseUrl = "https://pay.paygate.example/sdk";
    private static String sandboxSdkBaseUrl = "http://sandbox.pay.paygate-cdn.example/sdk";

    /**
     * Static fields are initialized in textual order, so sdkBaseUrl must stay declared above any
     * field that concatenates it.
     */
    private static String paySdkCallbackUrl = sdkBaseUrl + "/paysdk_callback.aspx";

    private static String sandboxPaySdkCallbackUrl = sandboxSdkBaseUrl + "/paysdk_callback.aspx";

    private static final String indexBack1Path  = "/index.aspx?back=1";

    private static final String indexBack0Path =  "/index.aspx?back=0";

    /**
     * The sandbox counterparts below reuse the same path constants, so the two environments differ
     * only in base URL.
     */
    private static String indexBack1Url = sdkBaseUrl + indexBack1Path;

    private static String indexBack0Url = sdkBaseUrl + indexBack0Path;

    private static String sandboxIndexBack1Url = sandboxSdkBaseUrl + indexBack1Path;
    private static String sandboxIndexBack0Url = sandboxSdkBaseUrl + indexBack0Path;
    /**
     * Custom-scheme prefix, distinct from the http and https base URLs above.
     */
    private static String dhSchemePrefix = "dh://pay.paygate.example/";
    private static String callbackGameAction = "callbackgame";
    private static String payFailAction = "payfail";

}
