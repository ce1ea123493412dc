/*
 * Both HttpListener methods are empty, so a subclass overrides only the one it needs.
 */
package com.dh.paysdk.listening;

public class RequestListening implements HttpListener {

	@Override
	public void onSuccess(String t) {

	}

	@Override
	public void OnFailure(int errorNo, String strMsg) {

	}
}
