/*
 * Binds to the account service of the com.es.tjl package and exposes it through a process-wide
 * singleton, turning Binder failures into TjlException. getInstance creates the instance and
 * starts binding; once the connection callback stores the OpenApi handle, getAccounts and
 * quickLogin forward to it. quickLogin adapts the service's LoginCallBack into the login SDK's
 * LoginListening by parsing the JSON the service returns. release drops the singleton and unbinds,
 * so the next getInstance binds again.
 */
package com.es.tjl.auth.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.logsdk.log.Log;
import com.es.openapi.aidl.LoginCallBack;
import com.es.openapi.aidl.OpenApi;
import com.es.tjl.auth.exception.TjlException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding is asynchronous, so service stays null until onServiceConnected runs; calls before that
 * throw TjlException.
 */
public class TjlAuthManager {
    /**
     * Shared across the process; set by getInstance and cleared by release.
     */
    private static TjlAuthManager instance;
    private OpenApi service = null;
    private ServiceConnection connection;

    private TjlAuthManager(Context context) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("onServiceConnected -->> " + name.getClassName());
                // Stores a proxy, or the service object itself when it runs in this process, which
                // getAccounts and quickLogin use from then on.
                TjlAuthManager.this.service = OpenApi.Stub.asInterface(service);
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                Log.d("onServiceDisconnected -->> " + name.getClassName());
                // Cleared so calls fail with TjlException instead of using a dead binder.
                service = null;
            }
        };
        this.connection = serviceConnection;
        try {
            // setPackage narrows this action to one package, so bindService targets only the
            // com.es.tjl service.
            Intent intent = new Intent("dianhun.intent.action.OpenAPIServer");
            intent.setPackage("com.es.tjl");
            // A failure to bind is only logged, leaving service null so later calls throw
            // TjlException.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    // 一个绑定供多次调用，release后重新绑定
    public static TjlAuthManager getInstance(Context context) {
        // The context is used only when the instance is first created; later calls return the
        // existing instance whatever context they pass.
        if (instance == null) {
            instance = new TjlAuthManager(context);
        }
        return instance;
    }

    public final void release(Context context) {
        // Clears the singleton first, so a later getInstance builds a new instance and binds again
        // even if unbinding throws.
        instance = null;
        try {
            this.service = null;
            // An exception here, such as unbinding a connection that is not registered, is logged
            // and swallowed.
            context.unbindService(this.connection);
        } catch (Exception e) {
            Log.d("destroyOpenAPI -->> " + e.getMessage());
        }
    }

    public final List<String> getAccounts() throws TjlException {
        // A RemoteException is logged and rethrown as TjlException, so callers handle one
        // exception type.
        try {
            if (this.service != null) {
                return this.service.getAccounts();
            }
            throw new TjlException("OpenApi ServiceConnect fail ");
        } catch (RemoteException e) {
            Log.e("getAccounts : " + e.toString());
            e.printStackTrace();
            throw new TjlException("RemoteException " + e.getMessage());
        }
    }

    public static int getVersionCode(Context context) {
        return TjlVersionUtils.getVersionCode(context);
    }

    public final void quickLogin(final String account, final LoginListening loginListening) throws TjlException {
        try {
            if (this.service != null) {
                LoginCallBack callback = new LoginCallBack.Stub() {

                    @Override
                    public final void onLoginResult(int state, String account, int accountId, String callBackJson) throws RemoteException {
                        JSONException e;
                        // State 1 means the service produced a JSON body to check; any other state
                        // goes to OnFailure with the state as code and the raw string as message.
                        if (state == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(callBackJson);
                                int result = jsonObject.getInt("result");
                                // Only result 1 counts as success: a body with result 1 and token
                                // "t" plus accountId 42 yields uid "42", the given account and
                                // token "t", while result 0 is reported through OnFailure with
                                // code 0.
                                if (result == 1) {
                                    String token = jsonObject.getString("token");
                                    LoginReturn loginReturn = new LoginReturn();
                                    loginReturn.setLoginType(LoginType.LoginType_Quick_Tjl);
                                    loginReturn.setUid(String.valueOf(accountId));
                                    loginReturn.setUsername(account);
                                    loginReturn.setToken(token);
                                    if (loginListening !=
                                            null) {
                                        loginListening.OnSuccess(loginReturn);
                                        return;
                                    }
                                    return;
                                } else if (loginListening !=
                                        null) {
                                    loginListening.OnFailure(result, "The validation service failure");
                                    return;
                                } else {
                                    return;
                                }
                            } catch (JSONException e2) {
                                // A body that is not valid JSON, or lacks result or token, ends up
                                // here and is reported with code -5.
                                e = e2;
                            }
                        } else {
                            if (loginListening != null) {
                                loginListening.OnFailure(state, callBackJson);
                                return;
                            }
                            return;
                        }
                        e.printStackTrace();
                        Log.e("quickLogin -->> " + e.getMessage());
                        if (loginListening != null) {
                            loginListening.OnFailure(-5, "quickLogin -->> " + e.getMessage());
                        }
                    }
                };
                // The app id comes from the login SDK's current configuration and is sent as a
                // string.
                LoginSDKConfig loginSDKConfig = DHLoginSDKHelper.getInstance().getLoginSDKConfig();
                this.service.login(String.valueOf(loginSDKConfig.getAppId()), "YOUR_APP_KEY", account, callback);
                return;
            }
            throw new TjlException("OpenApi ServiceConnect fail ");
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new TjlException("RemoteException " + e.getMessage());
        }
    }

    public TjlAuthManager() {
    }

    public static String getUrlPath(String url) {
        String path = null;
        // The trimmed URL is cut at each ?, and the part before the first one is the path: "
        // h/p?a=1 " gives "h/p", a URL without ? is returned whole, and null or empty input gives
        // null.
        if (!TextUtils.isEmpty(url)) {
            String strURL = url.trim();
            String[] arrSplit = strURL.split("[?]");
            if (strURL.length() > 0 && arrSplit.length > 0 && arrSplit[0] != null) {
                path = arrSplit[0];
            }
        }
        return path;
    }

    private static String getUrlQuery(String url) {
        String query = null;
        if (!TextUtils.isEmpty(url)) {
            String strURL = url.trim();
            String[] arrSplit = strURL.split("[?]");
            // Takes the text between the first and second ?, so "h/p?a=1" gives "a=1", and a URL
            // without ? gives null.
            if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
                query = arrSplit[1];
            }
        }
        return query;
    }

    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> mapRequest = new HashMap();
        String query = null;
        if (!TextUtils.isEmpty(url)) {
            String strURL = url.trim();
            String[] arrSplit = strURL.split("[?]");
            if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
                query = arrSplit[1];
            }
        }
        if (query != null) {
            for (String strSplit : query.split("[&]")) {
                String[] arrSplitEqual = strSplit.split("[=]");
                // Only the first two parts of each pair are kept: "a=1&b&c=" gives a→1, b→"" and
                // c→"", since split drops trailing empty strings; an empty segment from && is
                // skipped, and a repeated key keeps its last value.
                if (arrSplitEqual.length > 1) {
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }
}
