package com.dh.m3g.http;

/**
 * HttpTextLoader 的结果: errcode 1 成功(result 为应答文本), 负数为错误
 */
public interface HttpCallback {

	/**
	 * Success is errcode 1, not 0 or any non-negative value.
	 */
	void onResult(int errcode, String result);
}
