/*
 * Callback base with empty bodies; a subclass overrides just the success or failure case it
 * handles.
 */
package com.dh.emulatorsdk.listener;

import com.dh.emulatorsdk.entities.PlayerSession;

public class PlayerSessionListener {

	public void onSuccess(PlayerSession playerSession) {
	}

	public void OnFailure(int errorNo, String strMsg) {
	}
}
