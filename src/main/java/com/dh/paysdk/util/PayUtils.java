/*
 * Builds cashier query strings from order objects by reflection and decodes the launch response.
 * Both build methods share buildParams, so a field added to PayInfo or CPayInfo becomes a
 * parameter with no change here.
 */
package com.dh.paysdk.util;

import android.util.Base64;

import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxParams;

/**
 * 收银台参数与服务器返回的处理
 */
public final class PayUtils {

    /**
     * 收银台页面的查询串（不带?），如 appId=1001&areaId=3&...
     */
    public static String buildPayParams(PayInfo payInfo) {
        return buildParams(payInfo);
    }

    public static String buildCPayParams(CPayInfo cPayInfo) {
        return buildParams(cPayInfo);
    }

    /**
     * 支付启动地址返回的是Base64编码的接口列表json；不是Base64时原样返回
     */
    public static String decodeResponse(String response) {
        if (response == null) {
            return null;
        }
        // Android's Base64 throws IllegalArgumentException on bad input, which selects the raw
        // fallback. Text that is itself valid Base64, such as "abcd", is decoded anyway.
        try {
            return new String(Base64.decode(response.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return response;
        }
    }

    // 每个非静态字段一个参数，值经过url编码，null值不带
    private static String buildParams(Object info) {
        AjaxParams params = new AjaxParams();
        // getDeclaredFields returns only this class's own fields, not a superclass's, and Java
        // does not specify their order.
        for (Field field : info.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Needed because every order field is private; without it, field.get throws
            // IllegalAccessException.
            field.setAccessible(true);
            try {
                Object value = field.get(info);
                params.put(field.getName(), value == null ? null : String.valueOf(value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return params.getParamString();
    }
}
