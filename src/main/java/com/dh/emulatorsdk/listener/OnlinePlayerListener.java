/*
 * Callback base with empty bodies, so a subclass overrides only the outcomes it needs.
 */
package com.dh.emulatorsdk.listener;

import com.dh.emulatorsdk.entities.OnlinePlayer;

public class OnlinePlayerListener {

	public void onSuccess(OnlinePlayer onlinePlayer) {
	}

	public void OnFailure(int errorNo, String strMsg) {
	}
}
