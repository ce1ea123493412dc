/*
 * Methods the JavaScript bridge exposes to page scripts; JS_NAME mirrors DHJSHelper's constant.
 */
package com.selnenex.js.plugin.base;

import android.webkit.JavascriptInterface;

import com.selnenex.js.DHJSHelper;

@SuppressWarnings("ALL")
public interface IDHJS {
    final static String JS_NAME = DHJSHelper.JS_NAME;

    /**
     * 快捷支付
     */
    @JavascriptInterface
    void quickPayment(String payInfo);
}
