/*
 * Callback delivering a result code, message text and a KDUser.
 */
package com.dh.m3g.auth;

import com.dh.m3g.entity.KDUser;

/**
 * 口袋用户信息回调: user 只在成功时有值
 */
public interface OnUserInfoResultListener {

	void onUserInfoResult(int result, String msg, KDUser user);
}
