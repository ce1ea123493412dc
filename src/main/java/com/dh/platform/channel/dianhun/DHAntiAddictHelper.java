/*
 * Checks whether the logged-in account has passed real-name verification and, if it has not, walks
 * the user through it; outcomes go out through an IDHSDKCallback. The callback is held as state
 * shared by the single eager instance. checkRealName posts a token-auth query and reports request
 * code 31. realNameAuth first queries the account type and may link an account first. It then
 * re-queries token auth and, when verification is missing, shows a web dialog whose result
 * triggers one more query before reporting code 22 via callbackOk or callbackFail. Each call to
 * checkRealName(Activity, IDHSDKCallback) or realNameAuth replaces the stored callback, so
 * responses still pending report to the newest one.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.net.Uri;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dianhun.ui.AntiAddictDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DHAntiAddictHelper{
    /**
     * Internal result channel for the HTTP queries; depending on the query, onSuccess receives
     * either the response's data field or the raw response body.
     */
    public interface AntiAddictCallback {
        void onSuccess(String data);
        void onFailed(String data);
    }

    /**
     * Callback from the last checkRealName or realNameAuth call; asynchronous results read it when
     * they arrive, so it may be null or already replaced by then.
     */
    private IDHSDKCallback mCallback;
    /**
     * Remembered so the no-argument checkRealName can reuse it; only the two-argument overload
     * sets it.
     */
    private Activity mActivity;

    private DHAntiAddictHelper() {

    }

    /**
     * Eagerly created singleton; the private constructor leaves this as the only instance.
     */
    private static DHAntiAddictHelper instance = new DHAntiAddictHelper();

    public static DHAntiAddictHelper getInstance() {
        return instance;
    }

    /**
     * Reports request code 22 with result 0; silently does nothing when no callback has been set.
     */
    void callbackOk(String result) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 0, result);
        }
    }

    void callbackFail(String result) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 1, result);
        }
    }

    /**
     * Called from the JS bridge's realNameAuthResult; falls back to DHSDKHelper's activity when
     * none is remembered, and reuses mCallback, which may be null, in which case the query still
     * runs but reports nothing.
     */
    public void checkRealName() {
        if (mActivity == null) {
            mActivity = DHSDKHelper.getInstance().getActivity();
        }
        checkRealName(mActivity, mCallback);
    }

    /**
     * 检查实名
     */
    public void checkRealName(final Activity activity, IDHSDKCallback callback) {
        this.mCallback = callback;
        this.mActivity = activity;
        // The configured app id is an int sent as text, e.g. 1001 becomes "1001".
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        // Closes any real-name dialog left open by realNameAuth before checking again.
        if (dialog != null) {
            dialog.dismissDialog();
        }
        // Reports request code 31: result 0 with the data field when the server answers result 1,
        // otherwise result 1 with the raw body or an error description.
        queryAddict(activity, appId + "", result.accountid, result.token, new AntiAddictCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(result);
                if (mCallback != null) {
                    mCallback.onDHSDKResult(31, 0, result);
                }
            }

            @Override
            public void onFailed(String result) {
                if (mCallback != null) {
                    mCallback.onDHSDKResult(31, 1, result);
                }
            }
        });
    }

    public void queryAddict(final Activity activity, String appid, String userid, String token,
                                   final AntiAddictCallback callback) {

        final ConcurrentHashMap<String,String> params = new ConcurrentHashMap<>(4);
        params.put("action", "gettokenauth");
        params.put("appid", appid);
        params.put("userid", userid);
        params.put("token", token);

        DHHttpUtils.post(activity, DHUrl.queryAddictUrl(activity), params,
                new DHHttpCallBack<String>(activity) {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        JSONObject object = DHJsonUtils.fromJson(result);
                        // An unparsable body, or any result other than 1, counts as failure and
                        // the whole raw body is passed on; optInt yields 0 for a missing key, so
                        // {"result":0} and {} both fail while {"result":1,"data":"x"} passes "x".
                        if (object == null || object.optInt("result") != 1) {
                            //错误的结果
                            if (callback != null) {
                                callback.onFailed(result);
                            }
                            return;
                        }
                        // optString yields "" when data is absent.
                        String data = object.optString("data");
                        if (callback != null) {
                            callback.onSuccess(data);
                        }



                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (callback != null) {
                            callback.onFailed(" Throwable-->>"
                                    + (t == null ? "" : t.getMessage()) + "strMsg -->>"
                                    + strMsg + "  errorno -->>" + errorNo);
                        }

                    }
                });
    }

    /**
     * Posts getaccounttype for the user and hands the raw, unparsed body to callback.onSuccess;
     * the caller must check the result field itself.
     */
    public void queryAccountType(final Activity activity, String userid, final AntiAddictCallback callback) {

        final ConcurrentHashMap<String,String> params = new ConcurrentHashMap<>(3);
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        params.put("action", "getaccounttype");
        params.put("appid", appId+"");
        params.put("userid", userid);

        DHHttpUtils.post(activity, DHUrl.accountTypeUrl(activity), params,
                new DHHttpCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Shows a connection-failed notice to the user before reporting the
                        // failure.
                        DHUIHelper.showConnectionFailed(activity, strMsg);
                        if (callback != null) {
                            callback.onFailed(" Throwable-->>"
                                    + (t == null ? "" : t.getMessage()) + "strMsg -->>"
                                    + strMsg + "  errorno -->>" + errorNo);
                        }

                    }
                });
    }

    /**
     * Real-name dialog most recently created by onRealAuth; checkRealName dismisses it before
     * querying again.
     */
    AntiAddictDialog dialog;

    /**
     * Account types 1 and 2 go straight to the verification check; type 3 must link a "dianhun"
     * account first and continues only when link reports code 23 with result 0; any other type
     * ends with no callback at all.
     */
    public void realNameAuth(final Activity activity, IDHSDKCallback callback){
        this.mCallback = callback;
        final String userId = DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid;
        queryAccountType(activity,
                userId,new AntiAddictCallback() {
            @Override
            public void onSuccess(String data) {
                // The account-type body must parse and carry result 1, otherwise the raw body is
                // reported as a code 22 failure.
                JSONObject object = DHJsonUtils.fromJson(data);
                if (object == null
                        || object.optInt("result") != 1) {
                    //错误的结果
                    callbackFail(data);
                    return;
                }
                int accountType = object.optInt("accountType");
                switch (accountType) {
                    case 1:
                        openRealNameAuthDialog(activity);
                        break;
                    case 2:
                        openRealNameAuthDialog(activity);
                        break;
                    case 3:
                        DHUIHelper.ShowToast(activity, "您需要先绑定账号");
                        DHPlatform2dianhun.getInstance().link(activity, "dianhun", new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                if (requestCode == 23 &&
                                        resultCode == 0) {
                                    openRealNameAuthDialog(activity);
                                }else{
                                    callbackFail(resultData);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(String data) {
                callbackFail(data);
            }
        });
    }

    private void openRealNameAuthDialog(Activity activity) {

        // Re-queries token auth so that the dialog is opened only when the server says
        // verification is missing; a failed query is reported as a code 22 failure.
        final int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        final DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        queryAddict(activity, appId+"", loginResult.accountid, loginResult.token, new AntiAddictCallback() {
            @Override
            public void onSuccess(String data) {
                // object is null when data is not valid JSON, which onRealAuth treats as failure.
                JSONObject object = DHJsonUtils.fromJson(data);
                onRealAuth(activity, appId, loginResult, object, data);
            }

            @Override
            public void onFailed(String data) {
                callbackFail(data);
            }
        });
    }

    /**
     * A null object fails; isRealNameAuth 0 (or missing, since optInt gives 0) opens the
     * verification dialog; any other value reports success with data at once.
     */
    private void onRealAuth(final Activity activity, final int appId, final DHPlatformLoginResult loginResult, JSONObject object, String data) {
        if (object != null) {
            int isRealNameAuth = object.optInt("isRealNameAuth");
            if (isRealNameAuth == 0) {//未实名认证
                DHLogger.d("000000::SDK_CLIENT_OPEN_REAL","401",
                        DHLogJson.Json().base("account_id", loginResult.accountid)
                                .log("real success").toJson());
                // Stored in the field so a later checkRealName can dismiss it.
                dialog = AntiAddictDialog.newInstance(getRealNameAuthUrl(activity));
                dialog.setDHSDKCallback(22, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int requestCode, int resultCode, String data) {
                        // A dialog result of 0 is not trusted alone: the server is queried again
                        // and only a non-zero isRealNameAuth yields callbackOk.
                        if (resultCode == 0) {//实名返回ok回调
                            queryAddict(activity, appId+"", loginResult.accountid, loginResult.token, new AntiAddictCallback() {
                                @Override
                                public void onSuccess(String data) {//使用查询结果
                                    JSONObject object = DHJsonUtils.fromJson(data);
                                    if (object != null && object.optInt("isRealNameAuth") != 0) {
                                        //实名认证成功
                                        DHLogger.d("000000::SDK_CLIENT_OPEN_REAL_SUCCESS","401",
                                                DHLogJson.Json().base("account_id", loginResult.accountid)
                                                        .log("real success").toJson());
                                        callbackOk(data);


                                    } else {
                                        DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL","401",
                                                DHLogJson.Json().base("account_id", loginResult.accountid)
                                                        .log("real fail " + data).toJson());
                                        DHUIHelper.ShowToast(activity, "实名认证查询验证失败, 请重试");
                                        callbackFail(data);
                                    }
                                }

                                @Override
                                public void onFailed(String data) {
                                    DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL","401",
                                            DHLogJson.Json().base("account_id", loginResult.accountid)
                                                    .log("real fail " + data).toJson());
                                    callbackFail(data);
                                }
                            });
                        } else {//认证失败
                            // Any non-zero dialog result is reported as failure with the dialog's
                            // data.
                            callbackFail(data);
                            DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL","401",
                                    DHLogJson.Json().base("account_id", loginResult.accountid)
                                            .log("real fail " + data).toJson());
                        }
                    }
                });
                dialog.showDialog(activity, "AntiAddictDialog");
            } else {//已经实名认证
                callbackOk(data);
            }
        } else {//认证失败
            callbackFail(data);
        }
    }

    /**
     * 生成实名认证页面
     * @param act
     * @return 实名认证页面地址
     */
    private String getRealNameAuthUrl(Activity act){
        int appId = DHFramework.getInstance().getConf(act).DATA.getInt("dh_appId");
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();

        String accountid = result.accountid;
        String account = result.account;
        String token = result.token;
        String logintype = result.logintype;
        
        StringBuilder builder = new StringBuilder();
        builder.append(DHUrl.antiAddictUrl(act)).
            append("?appid=" + appId).
            append("&userid="+Uri.encode(accountid)).
            append("&username="+Uri.encode(account)).
            append("&logintype=" + Uri.encode(logintype)).
            append("&token="+Uri.encode(token)).
            append("&rd=%2fusercenter%2fidcard.aspx%3ftype%3dgameverify");

        // trim strips only leading and trailing whitespace from the finished URL.
        return builder.toString().trim();
    }
}
