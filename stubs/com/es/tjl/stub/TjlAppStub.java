/*
 * Stand-in for the Tjl companion app's sign-in service (action dianhun.intent.action.OpenAPIServer
 * in package com.es.tjl), which lives in another app and is not rebuilt. It implements the OpenApi
 * AIDL stub over the accounts stored on it (name -> account id, given by the test): getAccounts
 * lists them, login signs one in with a token made from the request, or fails for an unknown one.
 */
package com.es.tjl.stub;

import android.os.RemoteException;

import com.dh.m3g.util.PackageUtils;
import com.es.openapi.aidl.LoginCallBack;
import com.es.openapi.aidl.OpenApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TjlAppStub extends OpenApi.Stub {

	public final Map<String, Integer> accounts = new LinkedHashMap<>();

	@Override
	public List<String> getAccounts() {
		return new ArrayList<>(accounts.keySet());
	}

	@Override
	public void login(String appId, String appKey, String account, LoginCallBack callBack) throws RemoteException {
		Integer id = accounts.get(account);
		if (id == null) {
			callBack.onLoginResult(-1, account, 0, "account not found: " + account);
			return;
		}
		String token = PackageUtils.md5(appId + appKey + account + System.nanoTime());
		callBack.onLoginResult(1, account, id, "{\"result\":1,\"token\":\"" + token + "\"}");
	}
}
