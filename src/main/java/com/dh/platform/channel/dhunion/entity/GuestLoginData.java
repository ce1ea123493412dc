package com.dh.platform.channel.dhunion.entity;

/**
 * 游客登录结果: result 1 ok, 5 the guest is already bound to the channels in bindChannel
 */
public class GuestLoginData {
	/**
	 * The class comment lists the only values given a meaning.
	 */
	public int result;
	public LinkedInfo[] bindChannel;
}
