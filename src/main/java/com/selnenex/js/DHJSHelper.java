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
    private static final Object lock = new Object();

    /**
     * Only the first call's activity and webview are kept; later calls return that same bridge.
     * Null arguments throw before the lock is taken.
     */
    public static IDHJS getInstance(Activity activity,WebView webview) {
        if (activity == null||webview==null) {
            throw new RuntimeException("js load failed, no activity or webview loaded");
        }
        synchronized (lock) {
            if (instance == null) {
                instance = new QuickPaymentBridge(activity,webview);
            }
        }
        return instance;
    }
}
