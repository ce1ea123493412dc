package com.dh.paysdk.dialog;

import com.dh.loginsdk.web.UrlFilter;

/**
 * 支付页面的url拦截（shouldIntercept）
 */
public interface UrlInterceptor extends UrlFilter {
}
