/*
 * Generic callback: typed result on success, code and message on failure.
 */
package com.dh.loginsdk.listener;

/**
 * 结果回调
 */
public interface IObjectListening<T> {

	void OnSuccess(T result);

	void OnFailure(int code, String message);
}
