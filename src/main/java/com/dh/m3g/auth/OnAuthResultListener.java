package com.dh.m3g.auth;

/**
 * 授权结果回调: result 为 AuthManager.RESULT_OK 或负的错误码, uid/name/token 只在成功时有值
 */
public interface OnAuthResultListener {

	void onAuthResult(int result, String uid, String name, String token);

	// AuthManager 另带提示文字 msg 回调
	default void onAuthResult(int result, String msg, String uid, String name, String token) {
		// msg is dropped here, so code that implements only the four-argument form never sees it.
		onAuthResult(result, uid, name, token);
	}
}
