/*
 * Bridge methods exposed to a login WebView: each @JavascriptInterface method can be called from
 * page script and delegates to login SDK helpers, the local user database, package lookups,
 * emulator login or third-party login. Objects returned to the page are serialized to JSON with
 * Gson or the entity's own toJson, and an empty string stands for nothing found. Third-party login
 * methods first set the union channel on DHPlatform2dianhun, then start unionLogin. After the base
 * class handles them, bind results are saved as local users.
 */
package com.dh.platform.channel.dianhun;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.emulatorsdk.EmulatorLoginHelper;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.AppPackInfo;
import com.dh.loginsdk.login.KDLoginHelper;
import com.dh.loginsdk.utils.AndroidUtlis;
import com.dh.logsdk.log.Log;
import com.dh.platform.js.JsInteraction;
import com.dh.platform.DHBaseJs;
import com.dh.platform.channel.qq.DHPlatform2qq;
import com.dh.platform.channel.sina.DHPlatform2sina;
import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.google.gson.Gson;

import java.util.List;

public class DHDomesticJs extends DHBaseJs {

    public DHDomesticJs(Context context, WebView webView,
                        JsInteraction jsInteraction) {
        super(context, webView, jsInteraction);
    }

    /**
     * 获取登陆配置
     */
    public @JavascriptInterface
    String getLoginConfig() {
        // The login config serializes itself with the context.
        return DHLoginSDKHelper.getInstance().getLoginSDKConfig().toJson(mContext);
    }

    /**
     * 获取唯一标识
     */
    public @JavascriptInterface
    String getUniqueValue() {
        return DHLoginSDKHelper.getInstance().getUniqueValue(mContext);
    }

    /**
     * 关闭页面
     */
    public @JavascriptInterface
    void closeWebView() {
        DHLoginSDKHelper.getInstance().closeDialog();
    }


    /**
     * All stored users as a JSON array; "" only when the lookup returns null, while an empty list
     * gives "[]".
     */
    public @JavascriptInterface
    String findUser() {

        List<UserInfo> userList = DBUserHelper.getIntance().find(mContext);

        String userInfos = "";
        if (userList != null) {
            Gson gson = new Gson();
            userInfos = gson.toJson(userList);
        }

        return userInfos;
    }

    public @JavascriptInterface
    String findUserById(String userId) {
        // Returns "" when no user matches the id.
        UserInfo userInfo = DBUserHelper.getIntance().findUserById(mContext, userId);

        String userInfos = "";
        if (userInfo != null) {
            Gson gson = new Gson();
            userInfos = gson.toJson(userInfo);
        }

        return userInfos;
    }

    /**
     * Stores the user stamped with the current time in milliseconds and returns whatever the
     * database add reports; the log line leaves the token out.
     */
    public @JavascriptInterface
    boolean addUser(String uid, String uname, String token) {

        Log.d("add User, uid:" + uid + ", uname:" + uname);

        UserInfo userInfo = new UserInfo();
        userInfo.setUid(uid);
        userInfo.setUname(uname);
        userInfo.setToken(token);
        userInfo.setTime(System.currentTimeMillis());

        return DBUserHelper.getIntance().add(mContext, userInfo);
    }

    public @JavascriptInterface
    boolean saveUser(String userJson) {

        // Parses the page's JSON into a UserInfo and stores it through the same add as addUser.
        UserInfo userInfo = DHJsonUtils.fromJson(userJson, UserInfo.class);

        Log.d(userInfo.toString());
        return DBUserHelper.getIntance().add(mContext, userInfo);
    }

    public @JavascriptInterface
    void deleteUser(String uid) {
        DBUserHelper.getIntance().delete(mContext, uid);
    }

    public @JavascriptInterface
    void deleteAllUser() {
        DBUserHelper.getIntance().deleteAll(mContext);
    }

    /**
     * JSON array of account strings, or "" when the helper returns null.
     */
    public @JavascriptInterface String getTjlAccounts(){
        List<String> accounts = DHLoginSDKHelper.getInstance().getTjlAccounts();
        if(accounts == null){
            return "";
        }else{
            Gson gson = new Gson();
            return gson.toJson(accounts);
        }
    }

    public @JavascriptInterface void quickTjlLogin(String account){
        DHLoginSDKHelper.getInstance().quickTjlLogin(account);
    }

    public @JavascriptInterface void kdLogin(){
        KDLoginHelper.getInstance().authorise(mContext);
    }

    /**
     * For an installed package, returns JSON of its name, version name and version code; "" when
     * the lookup returns null.
     */
    public @JavascriptInterface String getAppInfoByPackageName(String packageName){
        PackageInfo packageInfo = AndroidUtlis.getAppInfoByPackageName(mContext, packageName);
        if(packageInfo == null){
            return "";
        }else{
            AppPackInfo appPackInfo = new AppPackInfo();
            appPackInfo.setPackageName(packageInfo.packageName);
            appPackInfo.setVersionName(packageInfo.versionName);
            appPackInfo.setVersionCode(packageInfo.versionCode);

            return appPackInfo.toJson();
        }
    }

    public @JavascriptInterface void getOnLinePlayer(){
        EmulatorLoginHelper.getInstance().getOnlinePlayer(mContext);
    }

    public @JavascriptInterface void getPlayerSession(int idx){
        EmulatorLoginHelper.getInstance().getPlayerSession(mContext, idx);
    }

    /**
     * True when the WeChat package is installed on the device.
     */
    public @JavascriptInterface boolean checkWeiXinEnvironment(){
        return DHAndroidUtils.isPackegeInstalled(mContext, "com.tencent.mm");
    }

    /**
     * Acts on success only: resultCode 0 closes the login dialog with true and forwards the same
     * codes and data to DHPlatform2dianhun's mDhsdkCallback; any other result is dropped here.
     */
    private void unionLogin(){
        DHPlatform2dianhun.getInstance().unionLogin(new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                if(resultCode == 0){
                    DHLoginSDKHelper.getInstance().getDialogLoginHelper().closeDialog(true);
                    DHPlatform2dianhun.getInstance()
                            .mDhsdkCallback
                            .onDHSDKResult(requestCode, resultCode, resultData);
                }
            }
        });
    }

    /**
     * The channel is set with updateUnion first, so it is in place before unionLogin starts.
     */
    public @JavascriptInterface void QQLogin() {
        DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2qq.getInstance());
        unionLogin();
    }

    public @JavascriptInterface void WeiXinLogin() {
        DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2wechat.getInstance());
        unionLogin();
    }

    public @JavascriptInterface void WeiBoLogin() {
        DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2sina.getInstance());
        unionLogin();
    }

    /**
     * Display density scale factor, e.g. 2.0 on a 320 dpi screen.
     */
    public @JavascriptInterface float getDensity(){
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads the login helper's static logout flag.
     */
    public @JavascriptInterface boolean isLoginOut(){
        return DHLoginSDKHelper.isLogout;
    }

    /**
     * The value is only logged; the check is rerun through DHAntiAddictHelper.checkRealName(),
     * which reports with request code 31.
     */
    public @JavascriptInterface void realNameAuthResult(String value) {
        Log.d("realNameAuthResult:" + value);
        DHAntiAddictHelper.getInstance().checkRealName();
    }

    /**
     * After base handling, quick-visitor logins are stored under guestid with mobileinfo as the
     * name, all others under accountid and account; returns true whatever the store returns.
     */
    @Override
    public @JavascriptInterface
    boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String userinfo) {
        super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, userinfo);
        if("LoginType_Quick_Visitor".equals(logintype)){
            addUser(guestid, mobileinfo, token);
        }else{
            addUser(accountid, account, token);
        }
        return true;
    }

    /**
     * Same storing rule as the other overload; only the timestamp passed to the base class
     * differs.
     */
    @Override
    public @JavascriptInterface
    boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String timestamp, String userinfo) {
        super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, timestamp, userinfo);
        if("LoginType_Quick_Visitor".equals(logintype)){
            addUser(guestid, mobileinfo, token);
        }else{
            addUser(accountid, account, token);
        }
        return true;
    }
}
