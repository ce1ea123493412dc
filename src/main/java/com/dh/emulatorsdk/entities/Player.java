/*
 * One online player; only the ID has a getter.
 */
package com.dh.emulatorsdk.entities;

/**
 * 在线玩家, 以JSON交给页面选择
 */
public class Player {
	private int ID = 0;
	private String Name = "";

	public int getId() {
		return ID;
	}
}
