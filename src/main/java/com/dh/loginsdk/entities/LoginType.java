/*
 * Login methods as plain constants with no fields or behaviour.
 */
package com.dh.loginsdk.entities;

/**
 * 登录方式, 由回调页面的 mod 决定
 */
public enum LoginType {
	LoginType_Common, LoginType_Reg, LoginType_Quick_Visitor, LoginType_Quick_History,
	LoginType_Quick_Tjl, LoginType_Binding, LoginType_Kd
}
