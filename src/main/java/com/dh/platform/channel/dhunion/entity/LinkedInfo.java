/*
 * One channel already bound to the guest, an element of GuestLoginData.bindChannel.
 */
package com.dh.platform.channel.dhunion.entity;

/**
 * 已绑定的渠道
 */
public class LinkedInfo {
	public String channel;
}
