/*
 * Game role data with getters only; with no setters or constructor, only reflective parsing can
 * fill the private fields.
 */
package com.dh.platform.entities;

/**
 * 游戏角色信息, parsed from the game's role JSON
 */
public class DHPlatformGameUserInfo {
	private String roleId;
	private int areaId;
	private int roleLevel;
	private int roleVipLevel;

	public String getRoleId() {
		return roleId;
	}

	public int getAreaId() {
		return areaId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public int getRoleVipLevel() {
		return roleVipLevel;
	}
}
