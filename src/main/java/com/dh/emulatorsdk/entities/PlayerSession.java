/*
 * Serialisable session record for a player, built on ObjectJson. Fields start at fixed defaults
 * (PlayerID 0, AppId -1, empty strings) and are read or set through the accessors below; Sign can
 * only be set and PlayerID only read.
 */
package com.dh.emulatorsdk.entities;

import net.tsz.afinal.db.sqlite.ObjectJson;

public class PlayerSession extends ObjectJson {

	private static final long serialVersionUID = 6815039445995135580L;
	
	private int PlayerID = 0;
	private String Session = "";
	private int AppId = -1;
	private String IP = "";
	private String Sign = "";
	
	public void setSign(String sign) {
		this.Sign = sign;
	}

	public int getPlayerID() {
		return PlayerID;
	}

	public String getSession() {
		return Session;
	}

	public void setSession(String session) {
		this.Session = session;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String ip) {
		this.IP = ip;
	}

	public int getAppId() {
		return AppId;
	}

	public void setAppId(int appId) {
		this.AppId = appId;
	}

}
