package com.dh.platform.config;

import com.dh.platform.entities.DHPlatformLoginResult;

public class SdkConfig {

	private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();

	public DHPlatformLoginResult getLoginResult() {
		return loginResult;
	}

	public void clearLoginResult() {
		loginResult.clear();
	}
}
