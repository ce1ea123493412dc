/*
 * Intercepts pay-page URLs on behalf of a PayDialogHandler, writing its payJsonData and calling
 * its listener and release(). It uses the same rules as PayDialogHandler.shouldIntercept:
 * custom-scheme URLs are dispatched by mod, any mod other than callbackgame first saves the
 * decoded jsonData, and tenpay_callback URLs are judged by attach and pay_result. Payments started
 * here pass the wrapped handler, not this object, to AlipayThread and the platform callbacks, so
 * results reload pages in that handler's dialog.
 */
package com.dh.paysdk.pay;

import android.text.TextUtils;
import android.util.Base64;

import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.dialog.UrlInterceptor;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.util.UrlUtils;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 支付页面的URL回调事件
 */
final class PayUrlCallback implements UrlInterceptor {

    private PayDialogHandler dialogPay;

    PayUrlCallback(PayDialogHandler dialogPay) {
        this.dialogPay = dialogPay;
    }

    /**
     * 是否拦截支付页面的url请求
     */
    @Override
    public final boolean shouldIntercept(String url) {
        String urlPath = UrlUtils.getPagePath(url);
        boolean isIntercept = false;

        // Any other URL is intercepted only if it contains tenpay_callback.
        if ("dh://pay.vendor.example/".equals(urlPath)) {
            // 解析get请求参数
            Map<String, String> params = UrlUtils.parseQueryParams(url);
            Log.d(params.toString());

            // Skipped for callbackgame so the report carries the jsonData saved by the earlier
            // action URL; an empty or missing jsonData resets it to empty.
            if (!"callbackgame".equals(params.get("mod"))) {
                // 提取jsonData参数
                String encodedJsonData = params.get("jsonData");
                // 保存支付时的jsonData
                if(TextUtils.isEmpty(encodedJsonData)) {
                    dialogPay.payJsonData = "";
                }else {
                    // Restores + signs that query decoding turned into spaces; otherwise the
                    // Base64 decode would fail or produce the wrong bytes.
                    if(encodedJsonData.contains(" ")){
                        encodedJsonData = encodedJsonData.replace(" ", "+");
                    }
                    dialogPay.payJsonData = new String(Base64.decode(encodedJsonData, Base64.DEFAULT));
                }
                Log.d("jsonData  ====  " + dialogPay.payJsonData);
            }


            // Every branch yields true, including dhb and unknown mods. payfail is handled inline
            // the same way as onPayFailure: PayFailure goes through OnSuccess, then the dialog is
            // released.
            if ("callbackgame".equals(params.get("mod"))) {
                isIntercept = onCallbackGame();
            } else if ("payfail".equals(params.get("mod"))) {
                // 支付失败
                if (dialogPay.payListener != null) {

                    PayCallBackInfo info = new PayCallBackInfo();
                    info.setResult(dialogPay.payJsonData);
                    info.setCallBackType(PayCallBackType.PayFailure);
                    dialogPay.payListener.OnSuccess(info);

                }

                dialogPay.release();
                isIntercept = true;
            } else if ("alipay".equals(params.get("mod"))) { // 支付宝
                isIntercept = payWithAlipay(params);
            } else if ("weixinpay".equals(params.get("mod"))) { // 微信
                isIntercept = payWithWechat(params);
            } else if ("qpay".equals(params.get("mod"))) { // qq 钱包
                isIntercept = payWithQq(params);
            } else if ("dhb".equals(params.get("mod"))) { // dhb 支付
                isIntercept = true;
            } else {
                isIntercept = true;
            }

        } else {
            // 是否为tenpay返回的url
            if (!DHTextUtils.isEmpty(url) && url.contains("tenpay_callback")) {
                isIntercept = handleTenpayCallback(url);
            }
        }
        return isIntercept;
    }

    /**
     * Decodes val into the order and starts the qq platform payment with QqPayCallback. An absent
     * val makes URLDecoder.decode throw out of this method. When no qq implementation is found,
     * nothing happens but true is still returned.
     */
    private boolean payWithQq(Map<String, String> params) {
        String orderInfo;
        try {
            String val = params.get("val");
            val = URLDecoder.decode(val, "UTF-8");
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            orderInfo = new String(Base64.decode(val, Base64.DEFAULT));
            IDHPlatformUnion platformUnion = (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl("qq");

            if (platformUnion != null) {

                // 初始化
                platformUnion.init(dialogPay.activity, null);

                DHPlatformPayInfo payInfo = new DHPlatformPayInfo();
                payInfo.setSdk_memo(orderInfo);

                platformUnion.pay(dialogPay.activity, payInfo, new QqPayCallback(dialogPay));

            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        }

        return true;

    }

    /**
     * Same steps as payWithQq, but with the wechat platform union and WechatPayCallback.
     */
    public final boolean payWithWechat(Map<String, String> params) {
        String orderInfo;
        try {
            String val = params.get("val");
            val = URLDecoder.decode(val, "UTF-8");
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            orderInfo = new String(Base64.decode(val, Base64.DEFAULT));
            IDHPlatformUnion platformUnion = (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl("wechat");

            if (platformUnion != null) {

                // 初始化
                platformUnion.init(dialogPay.activity, null);

                DHPlatformPayInfo payInfo = new DHPlatformPayInfo();
                payInfo.setSdk_memo(orderInfo);

                platformUnion.pay(dialogPay.activity, payInfo, new WechatPayCallback(dialogPay));

            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        }

        return true;
    }

    /**
     * Success requires both attach=attach and pay_result=0. Anything else, including a missing
     * pay_result, reports failure, for example with the message "tenpay failed, result:null".
     */
    public final boolean handleTenpayCallback(String url) {
        Map<String, String> params = UrlUtils.parseQueryParams(url);
        String result = params.get("pay_result");
        boolean isIntercept = false;
        if ("attach".equals(params.get("attach")) && "0".equals(result)) {
            isIntercept = onCallbackGame();
        } else {
            isIntercept = this.notifyFailure(0, "tenpay failed, result:" + result);
        }

        return isIntercept;
    }

    /**
     * The blocking Alipay call runs on AlipayThread. Any exception from decoding val is caught and
     * logged, and true is returned either way.
     */
    public final boolean payWithAlipay(Map<String, String> params) {
        String orderInfo;
        try {
            String val = params.get("val");
            val = URLDecoder.decode(val, "UTF-8");
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            orderInfo = new String(Base64.decode(val, Base64.DEFAULT));
            new AlipayThread(dialogPay, orderInfo).start();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;

    }

    /**
     * 关闭支付页面
     */
    public final boolean onPayFailure() {
        // PayFailure is reported through OnSuccess, not OnFailure, with the saved jsonData.
        if (dialogPay.payListener != null) {

            PayCallBackInfo info = new PayCallBackInfo();
            info.setResult(dialogPay.payJsonData);
            info.setCallBackType(PayCallBackType.PayFailure);
            dialogPay.payListener.OnSuccess(info);

        }
        dialogPay.release();
        return true;
    }

    /**
     * 关闭支付页面
     */
    public final boolean onCallbackGame() {
        // Reports PayCallBackGame with the saved jsonData, then releases the dialog.
        if (dialogPay.payListener != null) {

            PayCallBackInfo info = new PayCallBackInfo();
            info.setResult(dialogPay.payJsonData);
            info.setCallBackType(PayCallBackType.PayCallBackGame);
            dialogPay.payListener.OnSuccess(info);

        }
      dialogPay.release();
        return true;
    }

    /**
     * state is unused; OnFailure always receives code 0 along with the message, and the dialog is
     * released afterwards.
     */
    public final boolean notifyFailure(int state, String message) {
        if (dialogPay.payListener != null) {
            dialogPay.payListener.OnFailure(0, message);
        }
        dialogPay.release();
        return true;
    }
}
