package com.dh.callback;

/**
 * 游戏回调: requestCode 0 init, 1 login, 2 pay, 3 exit, 4 logout...; resultCode 0 ok, 1 fail, 2 cancel
 */
public interface IDHSDKCallback {
	/**
	 * For a pay request whose data cannot be parsed, result is an error message.
	 */
	void onDHSDKResult(int requestCode, int resultCode, String result);
}
