/*
 * Sends POST requests with FinalHttp and hands the results to an HttpListener. sendPostWithContext
 * shows a loading dialog during the request and sendPost does not. Both pass the response body on
 * success, and the error number and message on failure, without the Throwable. sendAlipayResult
 * posts a resultCode form field and only logs the outcome.
 */
package com.dh.paysdk.http;

import android.content.Context;

import com.dh.compat.HttpHelper;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.listening.HttpListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public final class PayHttpUtils extends HttpHelper {
    private static final String TAG = "HttpUtils";

    /**
     * post方式发送请求
     */
    public static void sendPostWithContext(final Context ctx, String url, final HttpListener listening) {
        FinalHttp http = new FinalHttp();
        // No form parameters are sent, so any data must already be in the URL. The anonymous
        // subclass calls super.handleSuccess first, so the dialog is hidden before the listener
        // runs.
        http.post(url, new DialogCallBack(ctx) {
            @Override
            public void handleSuccess(String t) {
                super.handleSuccess(t);
                // A null listener is allowed, and the response is then discarded.
                if (listening != null) {
                    listening.onSuccess(t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // super hides the dialog and logs the error before the listener is told.
                super.onFailure(t, errorNo, strMsg);
                if (listening != null) {
                    listening.OnFailure(errorNo, strMsg);
                }
            }
        });
    }

    public static void sendPost(String url, final HttpListener listening) {
        FinalHttp http = new FinalHttp();
        // Same flow as sendPostWithContext, but the no-argument DialogCallBack leaves the dialog
        // null, so nothing is shown.
        http.post(url, new DialogCallBack() {
            @Override
            public void handleSuccess(String t) {
                super.handleSuccess(t);
                if (listening != null) {
                    listening.onSuccess(t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (listening != null) {
                    listening.OnFailure(errorNo, strMsg);
                }
            }
        });
    }

    /**
     * post方式发送支付宝支付结果
     */
    private static void sendAlipayResult(final String callBackUrl, final String resultAlipay) {
        final AjaxParams params = new AjaxParams();
        params.put("resultCode", resultAlipay);
        FinalHttp http = new FinalHttp();
        http.post(callBackUrl, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.d(TAG, "sendAlipayPaySuccess -->> onSuccess :" + t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d(TAG, "sendAlipayPaySuccess -->> onFailure :" + t + " " + strMsg);
            }
        });
    }

}
