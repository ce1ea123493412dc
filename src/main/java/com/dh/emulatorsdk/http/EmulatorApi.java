/*
 * Issues the two emulator login requests and turns their JSON replies into OnlinePlayer and
 * PlayerSession objects for a listener. The player query tries the primary server first. On a
 * request failure or an unparsable reply it repeats itself once against the reserve server, and
 * only a failure there reaches the listener. The session query has no fallback; its isReserve
 * argument just picks which server's /Session path is called.
 */
package com.dh.emulatorsdk.http;

import android.content.Context;

import com.dh.compat.HttpHelper;
import com.dh.emulatorsdk.common.ServerAddresses;
import com.dh.emulatorsdk.entities.OnlinePlayer;
import com.dh.emulatorsdk.entities.PlayerSession;
import com.dh.emulatorsdk.listener.OnlinePlayerListener;
import com.dh.emulatorsdk.listener.PlayerSessionListener;
import com.google.gson.JsonSyntaxException;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public final class EmulatorApi extends HttpHelper {
	
	public static void getOnlinePlayer(final Context context, final OnlinePlayerListener listener, final boolean isReserve) {
		String onlinePlayerUrl = "";
		if (isReserve) {
			onlinePlayerUrl = ServerAddresses.url(context, true, "/OnlinePlayer");
		} else {
			onlinePlayerUrl = ServerAddresses.url(context, false, "/OnlinePlayer");
		}
		get(context, onlinePlayerUrl, null, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				parseOnlinePlayer(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				// With no network, the first attempt fails with -1102, the retry against the
				// reserve server fails the same way, and the listener then gets -1102.
				if (isReserve) {
					//先后都访问不了
					if (listener != null) {
						listener.OnFailure(errorNo, strMsg);
					}
				} else {
					getOnlinePlayer(context, listener, true);
				}
			}
			
			private void parseOnlinePlayer(String onlinePlayer) {
				
				// A parse error on the primary reply triggers the reserve retry; a parse error on
				// the reserve reply reports -2000.
				OnlinePlayer op = null;
				try {
					op = OnlinePlayer.fromJson(onlinePlayer, OnlinePlayer.class);
				} catch (JsonSyntaxException e) {
					//解析json
					if (isReserve) {
						if (listener != null) {
							listener.OnFailure(-2000, "parse json error");
						}
					} else {
						getOnlinePlayer(context, listener, true);
					}
					
					return;
				}
				
				if (listener != null) {
					if (op != null) {
						// Records which server answered so EmulatorLoginHelper can send the
						// session request to the same one; a null parse result reports -2001
						// instead.
						op.isReserve = isReserve;
						listener.onSuccess(op);
					} else {
						listener.OnFailure(-2001, "player num is 0");
					}
				}
			}
		});
	}
	
	public static void getPlayerSession(final Context context, int playerId, final PlayerSessionListener listener, final boolean isReserve) {
		String sessionUrl = "";
		if (isReserve) {
			sessionUrl = ServerAddresses.url(context, true, "/Session");
		} else {
			sessionUrl = ServerAddresses.url(context, false, "/Session");
		}
		
		// PlayerID is sent as a query parameter of the GET.
		AjaxParams params = new AjaxParams();
		params.put("PlayerID", String.valueOf(playerId));
		get(context, sessionUrl, params, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				parsePlayerSession(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				if (listener != null) {
					listener.OnFailure(errorNo, strMsg);
				}
			}
			
			// A parse error reports -2002 and a null result reports -2003; a null listener drops
			// either outcome without notice.
			private void parsePlayerSession(String json) {
				PlayerSession session = null;
				try {
					session = PlayerSession.fromJson(json, PlayerSession.class);
				} catch (JsonSyntaxException e) {
					if (listener != null) {
						listener.OnFailure(-2002, "parse json error");
					}
					
					return;
				}
				if (listener != null) {
					if (session != null) {
						listener.onSuccess(session);
					} else {
						listener.OnFailure(-2003, "session is null");
					}
				}
			}
		});
	}

}
