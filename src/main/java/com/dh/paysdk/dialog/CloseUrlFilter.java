package com.dh.paysdk.dialog;

/**
 * 支付页面关闭（关闭键、返回键）时询问
 */
public interface CloseUrlFilter {
    /**
     * @param url 当前页面地址
     * @return true 关闭对话框
     */
    boolean shouldClose(String url);
}
