/*
 * Checked exception for pay SDK errors, built with or without a message.
 */
package com.dh.paysdk.exception;

/**
 * 异常
 */
public class DHException extends Exception {
	private static final long serialVersionUID = -518570215009278320L;

	public DHException() {
		super();
	}

	public DHException(String message) {
		super(message);
	}

}
