/*
 * Drives a full-screen pay web dialog and serves as its URL filter and close filter. Pages in the
 * dialog open custom-scheme URLs whose mod parameter picks an action: report back to the game,
 * report failure, or start Alipay, WeChat or QQ wallet payment with a Base64 order taken from val.
 * URLs containing tenpay_callback are judged by their attach and pay_result parameters. The
 * jsonData carried by action URLs is kept in payJsonData, appended to later page loads and passed
 * to the PayListening callbacks. Finishing paths call the listener and then release(). mapToEntity
 * is a separate reflection helper.
 */
package com.dh.paysdk.pay;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.dh.compat.CompatResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.loginsdk.exception.DHException;
import com.dh.loginsdk.web.UrlFilter;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.dialog.CloseUrlFilter;
import com.dh.paysdk.dialog.FormParams;
import com.dh.paysdk.dialog.NoticeDialog;
import com.dh.paysdk.dialog.PayWebDialog;
import com.dh.paysdk.entities.PayAPIListInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.listening.PayListening;
import com.dh.paysdk.util.UrlUtils;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.ObjectEntity;

public class PayDialogHandler implements UrlFilter, CloseUrlFilter {

    private static final String TAG = "DialogPay";
    /**
     * Set to null by release(); loadUrl, loadUrlWithParams and release each check for null before
     * using it.
     */
    private PayWebDialog dialog;
    /**
     * Package-private so AlipayThread, BackUrlHandler, PayUrlCallback and the QQ and WeChat
     * callbacks can read these fields directly.
     */
    Activity activity;
    /**
     * Decoded jsonData from the latest intercepted action URL whose mod is not callbackgame; it is
     * reset to empty when that URL has no jsonData.
     */
    String payJsonData;
    PayListening payListener;

    private int themeResId;

    private PayDialogHandler(Activity activity, int theme,PayListening listener) {
        // This default is replaced only by a positive theme id; for example, create(activity, 0,
        // listener) keeps the full-screen default.
        this.themeResId = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        this.payJsonData = "";
        this.activity = activity;
        payListener = listener;
        if (theme > 0) {
            this.themeResId = theme;
        }
        this.dialog = new PayWebDialog(activity,this,themeResId,true);
        this.dialog.setCloseListener(this);
    }

    public static PayDialogHandler create(Activity activity,int theme,PayListening listener) {
        return new PayDialogHandler(activity,theme ,listener);
    }

    /**
     * Rebuilds the dialog with the same theme and close listener as the constructor; release()
     * leaves dialog null, and this is the only method after construction that sets it again.
     */
    private void recreateDialog() {
        this.dialog = new PayWebDialog(activity, this,themeResId,true);
        this.dialog.setCloseListener(this);
    }

    private PayWebDialog getDialog() {
        return this.dialog;
    }

    /**
     * 显示对话框进入url页面
     *
     * @param payUrl 网址
     */
    public final void loadUrl(String payUrl) {
        // 拼接jsonData参数后加载页面
        String dialogUrl = payUrl + "&jsonData=" + Uri.encode(payJsonData);
        // The URL is built by appending &jsonData= with the Uri-encoded payJsonData, so payUrl is
        // expected to already contain a query. For example, base?back=1 with payJsonData {"a":1}
        // loads base?back=1&jsonData=%7B%22a%22%3A1%7D. Errors are logged and swallowed, and the
        // call does nothing once the dialog is released.
        try {
            if (this.dialog != null) {
                this.dialog.loadUrl(dialogUrl);
                this.dialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 显示对话框进入url页面
     *
     * @param payUrl 网址
     * @param params 参数
     */
    public final void loadUrlWithParams(final String payUrl, final FormParams params) {

        // Unlike loadUrl, jsonData is not appended; the form params go to the dialog as given.
        // Errors are logged and swallowed.
        try {
            if (this.dialog != null) {
                this.dialog.loadUrlWithParams(payUrl,params);
                this.dialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 释放对话框
     */
    public final void release() {
        // Once the field is null, repeat calls do nothing.
        if (this.dialog != null) {
            this.dialog.clearHistory();
            this.dialog.hideDialog();
            this.dialog = null;
        }
    }

    /**
     * Shown when the dialog tries to close without a back signal. Giving up reports PayGiveUpOrder
     * through OnSuccess and releases the dialog; continuing only dismisses the notice.
     */
    private void showNoticeDialog() {
        final NoticeDialog noticeDialog = new NoticeDialog(activity, true);
        noticeDialog.setTitle(CompatResourceUtils.getString("dh_pay_notice_", activity));
        noticeDialog.setContent(CompatResourceUtils.getString("dh_pay_not_complete_", activity));
        noticeDialog.setConfirmButton(CompatResourceUtils.getString("dh_pay_give_up_order_", activity), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    PayCallBackInfo info = new PayCallBackInfo();
                    info.setCallBackType(PayCallBackType.PayGiveUpOrder);
                    payListener.OnSuccess(info);
                }
                noticeDialog.closeDialog();
                release();
            }
        });

        noticeDialog.setCancelButton(CompatResourceUtils.getString("dh_pay_continue_order_", activity), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noticeDialog.closeDialog();
            }
        });

        noticeDialog.show();
    }

    @Override
    public boolean shouldIntercept(String url) {
        String urlPath = UrlUtils.getPagePath(url);
        boolean isIntercept = false;

        // Only URLs on the SDK's own custom-scheme page path are actions; any other URL is let
        // through unless it contains tenpay_callback.
        if ("dh://pay.vendor.example/".equals(urlPath)) {
            Map<String, String> params = UrlUtils.parseQueryParams(url);
            Log.d(params.toString());

            // callbackgame must report the jsonData saved by the earlier action URL, so only other
            // mods overwrite payJsonData.
            if (!"callbackgame".equals(params.get("mod"))) {
                String encodedJsonData = params.get("jsonData");
                if(TextUtils.isEmpty(encodedJsonData)) {
                    payJsonData = "";
                }else {
                    // Query decoding can turn Base64 + signs into spaces, so they are restored
                    // first; for example, x y= becomes x+y=.
                    if(encodedJsonData.contains(" ")){
                        encodedJsonData = encodedJsonData.replace(" ", "+");
                    }
                    // Malformed Base64 makes Base64.decode throw IllegalArgumentException out of
                    // this method.
                    payJsonData = new String(Base64.decode(encodedJsonData, Base64.DEFAULT));
                }
                Log.d("jsonData  ====  " + payJsonData);
            }


            // Every mod branch yields true, including dhb and unknown mods, so any URL on the
            // custom-scheme path counts as intercepted.
            if ("callbackgame".equals(params.get("mod"))) {
                isIntercept = onCallbackGame();
            } else if ("payfail".equals(params.get("mod"))) {
                isIntercept = onPayFailure();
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
                // A URL containing tenpay_callback anywhere is treated as a tenpay result.
                isIntercept = handleTenpayCallback(url);
            }
        }
        return isIntercept;
    }

    /**
     * Decodes val in three steps (URL-decode, restore + signs, Base64-decode) and hands the order
     * to the qq platform union as sdk_memo; the result comes back through QqPayCallback. If no qq
     * implementation is found, nothing happens, yet true is still returned.
     */
    private boolean payWithQq(Map<String, String> params) {
        String orderInfo;
        try {
            String val = params.get("val");
            // A missing val makes URLDecoder.decode throw; only UnsupportedEncodingException is
            // caught, and UTF-8 is a charset the platform must support.
            val = URLDecoder.decode(val, "UTF-8");
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            orderInfo = new String(Base64.decode(val, Base64.DEFAULT));
            IDHPlatformUnion platformUnion = (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl("qq");

            if (platformUnion != null) {

                // 初始化
                platformUnion.init(activity, null);

                DHPlatformPayInfo payInfo = new DHPlatformPayInfo();
                payInfo.setSdk_memo(orderInfo);

                // The callback holds this handler so that a success can reload the back URL in
                // this same dialog.
                platformUnion.pay(activity, payInfo, new QqPayCallback(this));

            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        }

        return true;

    }

    /**
     * state is not forwarded: OnFailure always receives code 0 with the message, and then the
     * dialog is released.
     */
    public boolean notifyFailure(int state, String message) {
        if (this.payListener != null) {
            payListener.OnFailure(0, message);
        }
        this.release();
        return true;
    }

    /**
     * Same decoding as payWithQq, but sends the order to the wechat platform union with
     * WechatPayCallback; true is returned even when no implementation is found.
     */
    public boolean payWithWechat(Map<String, String> params) {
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
                platformUnion.init(activity, null);

                DHPlatformPayInfo payInfo = new DHPlatformPayInfo();
                payInfo.setSdk_memo(orderInfo);

                platformUnion.pay(activity, payInfo, new WechatPayCallback(this));

            }

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        }

        return true;
    }

    /**
     * Success requires both attach=attach and pay_result=0. For example,
     * ?pay_result=0&attach=attach reports back to the game, while ?pay_result=1 calls OnFailure
     * with "tenpay failed, result:1". Both paths release the dialog and return true.
     */
    public boolean handleTenpayCallback(String url) {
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
     * Unlike the QQ and WeChat paths, any exception here, such as a missing val or bad Base64, is
     * caught and logged. The blocking Alipay call runs on AlipayThread so the caller is not held
     * up.
     */
    public boolean payWithAlipay(Map<String, String> params) {
        String orderInfo;
        try {
            String val = params.get("val");
            val = URLDecoder.decode(val, "UTF-8");
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            orderInfo = new String(Base64.decode(val, Base64.DEFAULT));
            new AlipayThread(this, orderInfo).start();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;

    }

    /**
     * Closing is allowed only for the configured action URL with a back parameter, which reports
     * PayCallBackGame with the saved jsonData. Any other URL shows the give-up notice and returns
     * false, keeping the dialog open.
     */
    @Override
    public boolean shouldClose(String url) {
        boolean isClose = false;
        String urlPath = UrlUtils.getPagePath(url);
        PayAPIListInfo info = DHPaySDKHelper.getInstance().getPayAPIListInfo();
        // getActionurl() is called without a null check, so a loaded API list must carry an action
        // URL.
        if (info != null && info.getActionurl().equals(urlPath)) {
            Map<String, String> map = UrlUtils.parseQueryParams(url);
            Log.d("back type : " + map.get("back"));
            if (map.containsKey("back")) {
                isClose = true;
                if (payListener != null) {
                    PayCallBackInfo callBackInfo = new PayCallBackInfo();
                    callBackInfo.setCallBackType(PayCallBackType.PayCallBackGame);
                    callBackInfo.setResult(payJsonData);
                    payListener.OnSuccess(callBackInfo);
                }
            }
        }

        if (!isClose) {
            showNoticeDialog();
        }

        return isClose;
    }

    /**
     * Reports PayCallBackGame with the saved jsonData, then releases the dialog; it returns true
     * so the URL counts as intercepted.
     */
    public boolean onCallbackGame() {
        if (payListener != null) {
            PayCallBackInfo info = new PayCallBackInfo();
            info.setResult(payJsonData);
            info.setCallBackType(PayCallBackType.PayCallBackGame);
            payListener.OnSuccess(info);
        }
        release();
        return true;
    }

    /**
     * Failure is reported through OnSuccess with type PayFailure, not through OnFailure, and it
     * carries the saved jsonData.
     */
    public boolean onPayFailure() {
        if (payListener != null) {
            PayCallBackInfo info = new PayCallBackInfo();
            info.setResult(payJsonData);
            info.setCallBackType(PayCallBackType.PayFailure);
            payListener.OnSuccess(info);
        }
        release();
        return true;
    }

    /**
     * Creates topClass through its no-argument constructor and copies map values into its own
     * declared fields by name; inherited fields and fields that ObjectEntity lists as ignored are
     * skipped. A null map returns null without creating an instance.
     */
    public static <T> T mapToEntity(Map<String, String> map, Class<T> topClass) throws DHException {
        T object = null;
        if (map != null) {
            try {
                object = topClass.newInstance();
                Field[] fields = topClass.getDeclaredFields();
                List<Field> ignoredFields = ObjectEntity.getIgoreKeyField(topClass);
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    //reject ignored fields
                    if (!ignoredFields.contains(field)) {

                        boolean wasAccessible = field.isAccessible();
                        field.setAccessible(true);
                        String fieldName = field.getName();

                        // Map keys with no matching field are ignored, and fields with no key keep
                        // their default.
                        if (map.containsKey(fieldName)) {

                            // String fields take the value as is. Primitive int, boolean or
                            // Boolean, primitive long, and double or Double fields are parsed; for
                            // example, {"count":"5"} sets an int count to 5. Any other field type
                            // is set to null. Any exception during creation, parsing or assignment
                            // is rethrown as DHException.
                            if (field.getType().equals(String.class))
                                field.set(object, map.get(fieldName));
                            else if (field.getType().equals(Integer.TYPE))
                                field.set(object, Integer.valueOf(map.get(fieldName)));
                            else if (field.getType().equals(Boolean.class) || field.getType().equals(Boolean.TYPE))
                                field.set(object, Boolean.valueOf(map.get(fieldName)));
                            else if (field.getType().equals(Long.TYPE))
                                field.set(object, Long.valueOf(map.get(fieldName)));
                            else if (field.getType().equals(Double.class) || field.getType().equals(Double.TYPE))
                                field.set(object, Double.valueOf(map.get(fieldName)));
                            else
                                field.set(object, null);

                        }
                        // Puts back the field's original accessibility flag after the write.
                        field.setAccessible(wasAccessible);

                    }
                }
            } catch (Exception e) {
                throw new DHException("EntityUtils Instance has error");
            }
        }

        return object;
    }

    /**
     * Leaves activity, dialog and payListener null and themeResId 0; payJsonData is null here, not
     * the empty string the factory sets.
     */
    public PayDialogHandler() {
    }

}
