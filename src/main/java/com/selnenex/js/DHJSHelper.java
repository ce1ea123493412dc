package com.selnenex.js;

import android.app.Activity;
import android.webkit.WebView;

import com.selnenex.js.plugin.QuickPaymentBridge;
import com.selnenex.js.plugin.base.IDHJS;

/**
 * js plugin
 */
public class DHJSHelper {
    public final static float VERSION = 1.00f;
    public final static String JS_NAME = "CDLAndroid";
    private static IDHJS instance;
    private static Activity boundActivity;
    private static WebView boundWebview;
    private static final Object lock = new Object();

    /**
     * The bridge is kept for the last call's activity and webview; a call with another activity
     * or webview gets a new bridge bound to them.
     * Null arguments throw before the lock is taken.
     */
    public static IDHJS getInstance(Activity activity,WebView webview) {
        if (activity == null||webview==null) {
            throw new RuntimeException("js load failed, no activity or webview loaded");
        }
        synchronized (lock) {
            if (instance == null || boundActivity != activity || boundWebview != webview) {
                instance = new QuickPaymentBridge(activity,webview);
                boundActivity = activity;
                boundWebview = webview;
            }
        }
        return instance;
    }
}
