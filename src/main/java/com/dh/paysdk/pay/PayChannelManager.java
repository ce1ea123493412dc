/*
 * Singleton that routes one payment to the alipay, weixinpay, tenpay, unionpay or qpay channel,
 * chosen by the static payChannel set beforehand through setPayParams. Every channel's result goes
 * to handleResult. A success there posts the static orderId to the order callback URL, and
 * PayOrderCallback turns the server reply into notifySuccess or notifyFailure. Both notify methods
 * report to the callback stored by the latest pay call, with what 2 and errcode 0 or 1.
 * setPayParams must therefore run before pay, and the activity and callback fields are replaced on
 * each pay.
 */
package com.dh.paysdk.pay;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.loginsdk.utils.DeviceInfoUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.pay.channel.alipay.AlipayChannel;
import com.dh.paysdk.pay.channel.direct.DirectPayChannel;
import com.dh.paysdk.pay.channel.unionpay.UnionPayManager;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * 支付渠道管理
 */
public final class PayChannelManager {
    /**
     * Empty by default, so pay without a prior setPayParams reaches the final else and reports "no
     * channel type defined"; a null set here makes the equals calls in pay throw
     * NullPointerException.
     */
    private static String payChannel = "";
    /**
     * Read when handleResult sees success, not when pay starts, so a setPayParams call in between
     * changes which order id is posted.
     */
    private static String orderId = "";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PayChannelManager instance = new PayChannelManager();
    /**
     * 支付处理的activity
     */
    private Activity activity;
    /**
     * Only the latest pay call's callback is kept; while it is null, notifySuccess and
     * notifyFailure just log.
     */
    private IDHSDKCallback callback;

    private PayChannelManager() {
    }

    public static PayChannelManager getInstance() {
        return instance;
    }

    /**
     * @param payChannel
     *            支付渠道
     * @param orderId
     *            订单id,回调业务服务器的时候需要用到
     */
    public static void setPayParams(String payChannel, String orderId) {
        // Both values are static, so every caller shares them until the next call.
        PayChannelManager.payChannel = payChannel;
        PayChannelManager.orderId = orderId;
    }

    /**
     * 支付入口
     * 
     * @param activity
     *            调用支付的activity
     * @param payInfo
     *            支付所需的信息
     * @param callback
     *            支付结果回调
     */
    public final void pay(Activity activity, String payInfo,
            IDHSDKCallback callback) {
        // Kept on the instance because handleResult and the order callback run later and need the
        // same activity and callback.
        this.activity = activity;
        this.callback = callback;

        final String payChannel = PayChannelManager.payChannel;
        Log.d(payChannel);

        // Channel names are matched exactly and case-sensitively.
        if (payChannel.equals("alipay")) {
            AlipayChannel.getInstance().pay(this.activity, payInfo,
                    new IDHSDKCallback() {
                        @Override
                        public final void onDHSDKResult(int what, int errcode,
                                String data) {
                            handleResult(what, errcode, data);
                        }
                    });
        } else if (payChannel.equals("weixinpay")) {
            final IDHPlatformUnion platformUnionImpl = (IDHPlatformUnion) DHUnionUtils
                    .getPlatformUnionImpl("wechat");
            // A null lookup result is treated as having no WeChat implementation and reported as a
            // failure.
            if (platformUnionImpl == null) {
                notifyFailure("no wechat channel");
                return;
            }

            // init runs on every weixinpay payment, with null as its second argument, before pay
            // is called.
            platformUnionImpl.init(this.activity, null);

            final DHPlatformPayInfo dhPlatformPayInfo = new DHPlatformPayInfo();
            // The payInfo string is passed on unchanged as the sdk memo.
            dhPlatformPayInfo.setSdk_memo(payInfo);

            platformUnionImpl.pay(this.activity, dhPlatformPayInfo,
                    new IDHSDKCallback() {
                        @Override
                        public final void onDHSDKResult(int what, int errcode,
                                String data) {
                            handleResult(what, errcode, data);
                        }
                    });
        } else if (payChannel.equals("tenpay")) {
            DirectPayChannel.getInstance().pay(this.activity, payInfo,
                    new IDHSDKCallback() {
                        @Override
                        public final void onDHSDKResult(int what, int errcode,
                                String data) {
                            handleResult(what, errcode, data);
                        }
                    });
        } else if (payChannel.equals("unionpay")) {
            UnionPayManager.getInstance().pay(this.activity, payInfo,
                    new IDHSDKCallback() {
                        @Override
                        public final void onDHSDKResult(int what, int errcode,
                                String data) {
                            handleResult(what, errcode, data);
                        }
                    });
        } else if (payChannel.equals("qpay")) {
            final IDHPlatformUnion platformUnionImpl = (IDHPlatformUnion) DHUnionUtils
                    .getPlatformUnionImpl("qq");

            // Without a QQ implementation, this reports a failure and returns.
            if (platformUnionImpl == null) {
                notifyFailure("no qq channel");
                return;
            }

            // pay is looked up by reflection since the QQ union class may not provide it
            try {
                // getMethod finds only public methods, inherited ones included; a missing pay
                // method lands in the NoSuchMethodException branch.
                final Method method = platformUnionImpl.getClass()
                        .getMethod(
                                "pay",
                                new Class[] { Activity.class,
                                        DHPlatformPayInfo.class,
                                        IDHSDKCallback.class });

                final DHPlatformPayInfo dhPlatformPayInfo = new DHPlatformPayInfo();
                dhPlatformPayInfo.setSdk_memo(payInfo);
                // An exception thrown inside the QQ pay method arrives here wrapped in
                // InvocationTargetException.
                method.invoke(platformUnionImpl, this.activity,
                        dhPlatformPayInfo, new IDHSDKCallback() {
                            @Override
                            public final void onDHSDKResult(int what,
                                    int errcode, String data) {
                                handleResult(what, errcode, data);
                            }
                        });
            } catch (IllegalAccessException e) {
                // Each reflection failure is printed and reported through notifyFailure with the
                // exception's toString, so the caller gets errcode 1.
                e.printStackTrace();
                notifyFailure(e.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                notifyFailure(e.toString());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                notifyFailure(e.toString());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                notifyFailure(e.toString());
            }
        } else {
            // Any other channel name, the empty default included, fails at once without contacting
            // a channel.
            notifyFailure("no channel type defined");
        }
    }

    /**
     * 处理结果
     * 
     * @param what
     *            请求类型
     * @param errcode
     *            错误码
     * @param data
     *            附加数据
     */
    private void handleResult(int what, int errcode, String data) {
        // Only what == 2 is acted on, and other values are ignored. errcode 0 starts the server
        // order callback, so success is reported only after the server replies. Any other code is
        // reported as a failure carrying data.
        if (what == 2) {
            if (errcode == 0) {
                postOrderCallback(PayChannelManager.orderId);
            } else {
                notifyFailure(data);
            }
        }
    }

    /**
     * @param orderId
     *            调用SDKCP渠道订单回调
     */
    private void postOrderCallback(String orderId) {
        // The request body has a single field, orderId.
        final AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("orderId", orderId);
        final String actionUrl = DHPaySDKHelper.getInstance()
                .getPayAPIListInfo().getSdkcp_ordercallback();
        // A new PayOrderCallback per request, bound to this manager so the reply ends in
        // notifySuccess or notifyFailure.
        PayOrderCallback orderCallback = new PayOrderCallback(this, this.activity);

        // When offline, the failure goes through orderCallback with errorNo -1102, so it is
        // reported the same way as an HTTP failure.
        if (!DeviceInfoUtils.isNetworkAvailable(this.activity)) {
            // Calls onFailure directly, so an offline device is reported in the same message
            // format as an HTTP failure.
            orderCallback.onFailure(null, -1102, "no network");
            return;
        }

        final FinalHttp http = new FinalHttp();
        // The timeout is given in milliseconds: 5 * 1000 is five seconds.
        http.configTimeout(5 * 1000);
        // Returns before the server answers; the outcome arrives later through orderCallback.
        http.post(actionUrl, ajaxParams, orderCallback);
    }

    /**
     * Public so that PayOrderCallback can call it; it reports what 2, errcode 0 with the server
     * reply as data.
     */
    public final void notifySuccess(String resultMsg) {
        Log.d("callbackOk: " + resultMsg);

        if (callback != null) {
            callback.onDHSDKResult(2, 0, resultMsg);
        }
    }

    /**
     * 通知支付失败
     */
    public final void notifyFailure(String resultMsg) {
        // Every failure path ends here with what 2, errcode 1, so the caller can tell failures
        // apart only by the message.
        Log.d("callbackFail: " + resultMsg);

        if (callback != null) {
            callback.onDHSDKResult(2, 1, resultMsg);
        }
    }

}
