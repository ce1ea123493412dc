/*
 * AjaxParams subclass whose only addition is a public putParam that forwards to put.
 */
package com.dh.paysdk.dialog;

import net.tsz.afinal.http.AjaxParams;

/**
 * 在支付页面中POST的表单参数
 */
public final class FormParams extends AjaxParams {

    public void putParam(String key, String value) {
        put(key, value);
    }
}
