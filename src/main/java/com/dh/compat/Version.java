/*
 * Holds the login version string in a mutable static field.
 */
package com.dh.compat;

/**
 * 登录版本号
 */
public class Version {

	public static String VER = "2.3.0";
	
}
