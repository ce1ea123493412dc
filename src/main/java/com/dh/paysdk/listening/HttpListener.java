/*
 * Request result: onSuccess gets the body, and OnFailure (capital O) gets an error number and a
 * message.
 */
package com.dh.paysdk.listening;

/**
 * 网络请求结果回调
 */
public interface HttpListener {

	void onSuccess(String t);

	void OnFailure(int errorNo, String strMsg);
}
