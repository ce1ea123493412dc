/*
 * No-op PayCallback for PayCallBackInfo results; subclasses override only the outcomes they need.
 */
package com.dh.paysdk.listening;

import com.dh.paysdk.entities.PayCallBackInfo;

public class PayListening implements PayCallback<PayCallBackInfo> {

	@Override
	public void OnSuccess(PayCallBackInfo obj) {

	}

	@Override
	public void OnFailure(int errcode, String errDetail) {

	}

}
