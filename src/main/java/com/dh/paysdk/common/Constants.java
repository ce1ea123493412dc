/*
 * Holds integer result codes for cancel, fail, unknown and invalid outcomes, a URL key string, and
 * transaction-type codes.
 */
package com.dh.paysdk.common;

public class Constants {

    private static int RESULT_CANCEL = -5;
    private static int RESULT_FAIL = -6;
    private static int RESULT_UNKNOWN = -7;
    private static int RESULT_INVALID = -8;
    private static String PAY_START_URL_KEY = "pay_start_url";
    // 当前交易类型
    private static int TYPE_PAY = 1;
    private static int TYPE_CHARGE = 2;
    private static int TYPE_QUERY = 3;


}
