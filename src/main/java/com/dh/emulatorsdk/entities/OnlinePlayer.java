/*
 * Reply entity holding the online count and the player list, which are 0 and an empty list until
 * filled; isReserve is transient, so Java serialization leaves it out.
 */
package com.dh.emulatorsdk.entities;

import net.tsz.afinal.db.sqlite.ObjectJson;

import java.util.ArrayList;

/**
 * 模拟器宿主机上在线的玩家 (/OnlinePlayer 的应答)
 */
public class OnlinePlayer extends ObjectJson {

	private static final long serialVersionUID = 1L;

	private int OnlineNum = 0;
	private ArrayList<Player> Players = new ArrayList<Player>();
	/** 应答来自备用端口 (解析后设置) */
	public transient boolean isReserve = false;

	public int getOnlineNum() {
		return OnlineNum;
	}

	public ArrayList<Player> getPlayers() {
		return Players;
	}
}
