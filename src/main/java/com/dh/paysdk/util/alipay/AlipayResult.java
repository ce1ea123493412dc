/*
 * Wraps Alipay's raw result string and extracts resultStatus once, in the constructor; toString
 * gives back the raw text.
 */
package com.dh.paysdk.util.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public final class AlipayResult {

    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private final String rawResult;
    private String resultCode;

    public AlipayResult(String rawResult) {
        this.rawResult = rawResult;
        // rawResult must be non-null. find takes the first match, so "resultStatus={}" yields "",
        // and no match leaves resultCode null.
        Matcher matcher = STATUS.matcher(rawResult);
        if (matcher.find()) {
            resultCode = matcher.group(1);
        }
    }

    /**
     * resultStatus的值，9000为支付成功；没有时为null
     */
    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return rawResult;
    }
}
