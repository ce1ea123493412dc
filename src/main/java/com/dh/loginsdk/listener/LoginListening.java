/*
 * No-op IObjectListening for LoginReturn, so callers override only the success or failure method
 * they need.
 */
package com.dh.loginsdk.listener;

import com.dh.loginsdk.entities.LoginReturn;

/**
 * 登录结果回调, 子类覆盖所需的方法
 */
public class LoginListening implements IObjectListening<LoginReturn> {

	@Override
	public void OnSuccess(LoginReturn result) {
	}

	@Override
	public void OnFailure(int code, String message) {
	}
}
