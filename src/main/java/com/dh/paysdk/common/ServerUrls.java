/*
 * Holds absolute URLs of the payment SDK's server pages, with production addresses for the index,
 * cp index, callback, confirm and game list pages, and sandbox addresses for the same pages. Four
 * production values are assigned in a static block and the rest by field initializers.
 */
package com.dh.paysdk.common;

public final class ServerUrls {
    private static String actionurl;
    private static String alipay_callback_url;
    private static String sandboxIndexUrl = "http://sandbox.pay.paygate-cdn.example/sdk/index.aspx";
    private static String sandboxCpIndexUrl = "http://sandbox.pay.paygate-cdn.example/sdk/cp_index.aspx";
    private static String sandboxAlipayCallbackUrl = "http://sandbox.pay.paygate-cdn.example/sdk/alipay_callback.aspx";
    private static String sandboxGameListUrl = "http://sandbox.pay.paygate-cdn.example/sdk/gamelist.html";
    private static String sandboxPaySdkCallbackUrl2 = "http://sandbox.pay.paygate-cdn.example/sdk/paysdk_callback.aspx";
    private static String kdPayConfirmUrl ;
	private static String backPayCallbackUrl ;

    static {
            // The static block runs at class initialization in textual order, after the
            // initializers above it and before those below it.
            actionurl = "https://pay.paygate.example/sdk/index.aspx";
            alipay_callback_url = "https://pay.paygate.example/sdk/alipay_callback.aspx";
            kdPayConfirmUrl = "https://pay.paygate.example/sdk/kd_payconfirm.aspx";
            backPayCallbackUrl = "http://pay.paygate.example/sdk/Back_PayCallback.aspx";
    }

    private static String cp_actionurl = "https://pay.paygate.example/sdk/cp_index.aspx";
    private static String other_game_url = "https://pay.paygate.example/sdk/gamelist.html";
    /**
     * Same page as sandboxPaySdkCallbackUrl2, but on the production host.
     */
    private static String pay_start_url = "https://pay.paygate.example/sdk/paysdk_callback.aspx";
	private static String sdkcp_actionurl = "https://pay.paygate.example/sdk/kd_payconfirm.aspx";
    private static String sdkcp_ordercallback = "https://pay.paygate.example/sdk/Back_PayCallback.aspx";


}
