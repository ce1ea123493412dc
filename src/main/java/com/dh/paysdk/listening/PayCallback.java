/*
 * Pay result callback: success carries a T payload, and failure carries a code and detail text.
 */
package com.dh.paysdk.listening;

/**
 * 支付结果回调
 */
public interface PayCallback<T> {

	void OnSuccess(T obj);

	void OnFailure(int errcode, String errDetail);
}
