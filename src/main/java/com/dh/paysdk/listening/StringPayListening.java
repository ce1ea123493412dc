/*
 * Raw PayCallback adapter that casts each success object to String and hands it to onResult.
 */
package com.dh.paysdk.listening;

public class StringPayListening implements PayCallback {

	@Override
	public void OnSuccess(Object obj) {
		onResult((String) obj);

	}

	public void onResult(String result) {

	}

	@Override
	public void OnFailure(int errcode, String errDetail) {

	}

}
