/*
 * Result callback: data on success, or the throwable, error number and message on failure.
 */
package com.dh.callback;

public interface IDHUnionSDKCallback {
	void onSuccess(String data);

	void onFailure(Throwable t, int errorNo, String strMsg);
}
