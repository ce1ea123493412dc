package com.dh.loginsdk.exception;

/**
 * 登录SDK的异常
 */
public class DHException extends Exception {
	private static final long serialVersionUID = 1L;

	public DHException(String message) {
		super(message);
	}
}
