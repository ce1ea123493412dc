/*
 * Wraps a caught throwable; log() prints it with its full stack trace, cause included, through the
 * SDK logger.
 */
package com.dh.framework.exception;

import com.dh.logsdk.log.Log;

/**
 * SDK异常，用于统一打印捕获到的异常
 */
public class DHException extends Exception {

	private static final long serialVersionUID = 1L;

	public DHException(Throwable cause) {
		super(cause);
	}

	/**
	 * 打印异常及堆栈
	 */
	public void log() {
		Log.e(android.util.Log.getStackTraceString(this));
	}
}
