package com.dh.loginsdk.web;

/**
 * Called after a close attempt, even when the dialog was not showing.
 */
public interface CloseListener {
	/**
	 * @param result 是否登录成功的状态
	 */
	void onDialogClosed(boolean result);
}
