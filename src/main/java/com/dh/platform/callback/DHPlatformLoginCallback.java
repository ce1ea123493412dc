/*
 * SdkConfig.login passes its shared login result to onResult, or a code and a message to onFailed.
 */
package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

public interface DHPlatformLoginCallback {
	void onResult(DHPlatformLoginResult result);

	void onFailed(int errorNo, String msg);
}
