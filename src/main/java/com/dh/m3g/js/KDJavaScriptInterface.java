/*
 * Identity getters plus reset; only the token getter takes a url argument.
 */
package com.dh.m3g.js;

/**
 * 页面通过 CKDAndroid 读取的口袋身份
 */
public interface KDJavaScriptInterface {

	String getKDAvatar();

	String getKDName();

	String getKDToken(String url);

	String getKDTokenSecheme();

	String getKDUid();

	String getKDUserName();

	void reset();
}
