package com.dh.platform.channel.probe;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;

import java.util.ArrayList;
import java.util.List;

/** A channel found by name like the real ones; it records the lifecycle calls it gets and logs in at once. */
public class DHPlatform2probe extends IDHPlatformUnion {
	/**
	 * one shared instance, so calls keeps growing across every test that uses this channel
	 */
	private static final DHPlatform2probe instance = new DHPlatform2probe();
	public final List<String> calls = new ArrayList<>();

	public static DHPlatform2probe getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		// answers synchronously with requestCode 1, resultCode 0 and account id p1
		callback.onDHSDKResult(1, 0, "{\"accountid\":\"p1\",\"account\":\"probe\",\"token\":\"tp\",\"logintype\":\"probe\"}");
	}

	@Override
	public void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	@Override
	public void onResume(Activity activity) {
		calls.add("onResume");
	}

	@Override
	public void onPause(Activity activity) {
		calls.add("onPause");
	}

	@Override
	public void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}
}
