/*
 * Stand-in for the KD companion app's sign-in service (service action com.dh.m3g.service.M3GService
 * in package com.dh.mengsanguoolex), which lives in another app and is not rebuilt. It implements the
 * AuthService AIDL stub: the account signed in on it (given at construction, null for none)
 * authorises at once, its code carries that account to the KD token server (hex of "uid\nname"),
 * and fetchToken hands the page that account's identity. Tests bind it in the app's place.
 */
package com.dh.m3g.stub;

import android.os.IBinder;
import android.os.RemoteException;

import com.dh.m3g.auth.AuthClient;
import com.dh.m3g.auth.AuthService;
import com.dh.m3g.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class KDAppStub extends AuthService.AuthServiceStub {

	private final String uid;
	private final String name;

	public KDAppStub(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public void authenticate(String appId, String scope, String state, String packageName, AuthClient client,
			int timeout) throws RemoteException {
		if (uid == null) {
			// nobody signed in: the user turns the request down
			client.onResult(-3, null, state, System.currentTimeMillis(), null, "user cancelled");
			return;
		}
		String code = PackageUtils.bytesToHex((uid + "\n" + name).getBytes(StandardCharsets.UTF_8));
		client.onResult(1, code, state, System.currentTimeMillis(), Locale.getDefault().getLanguage(), null);
	}

	@Override
	public String fetchToken(String input) throws RemoteException {
		if (uid == null) {
			return null;
		}
		try {
			String webid = input == null ? "" : new JSONObject(input).optString("webid");
			return new JSONObject().put("uid", uid).put("name", name).put("avatar", "")
					.put("token", PackageUtils.md5(uid + webid)).put("passport", name)
					.put("secheme", "kd").toString();
		} catch (JSONException e) {
			throw new RemoteException(e.getMessage());
		}
	}
}
