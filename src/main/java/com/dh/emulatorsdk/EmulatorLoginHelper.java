/*
 * Drives the emulator login flow. It fetches the online players, then either hands the list to the
 * login handler or fetches a session for the single player. Each outcome is posted as a Message to
 * the handler from DHLoginSDKHelper. The static isReserve flag records which server answered the
 * player query, so the session request goes to that same server.
 */
package com.dh.emulatorsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dh.emulatorsdk.entities.OnlinePlayer;
import com.dh.emulatorsdk.entities.Player;
import com.dh.emulatorsdk.entities.PlayerSession;
import com.dh.emulatorsdk.http.EmulatorApi;
import com.dh.emulatorsdk.listener.OnlinePlayerListener;
import com.dh.emulatorsdk.listener.PlayerSessionListener;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.utils.NetUtils;
import com.dh.paysdk.util.crypto.Md5Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 登录处理类.
 * @category 此类不用混淆
 */
public class EmulatorLoginHelper {
	
	private static EmulatorLoginHelper instance = new EmulatorLoginHelper();
	/**
	 * Static and shared by all calls. It is set from the player query result and read by
	 * getPlayerSession, and it is reset to false after every session result and after a failed or
	 * empty player query.
	 */
	private static boolean isReserve = false;
	
	public static EmulatorLoginHelper getInstance() {
		return instance;
	}
	
	public void getOnlinePlayer(Context context) {
		// Always queries the primary server first; EmulatorApi falls back to the reserve server on
		// its own.
		EmulatorApi.getOnlinePlayer(context, new OnlinePlayerHandler(context), false);
	}
	
	public void getPlayerSession(Context context, int id) {
		EmulatorApi.getPlayerSession(context, id, new PlayerSessionHandler(context), isReserve);
	}
	
	final class OnlinePlayerHandler extends OnlinePlayerListener {
		
		private EmulatorLoginHelper helper = EmulatorLoginHelper.this;
		private Context context;
		
		public OnlinePlayerHandler(Context context) {
			super();
			this.context = context;
		}

		@Override
		public final void onSuccess(OnlinePlayer onlinePlayer) {
			super.onSuccess(onlinePlayer);
			Handler mainHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			// More than one player posts what 7 with the players as JSON, so the caller can
			// choose. Exactly one player goes straight to getPlayerSession with that player's id.
			// Zero or fewer posts what 8.
			if (onlinePlayer.getOnlineNum() > 1) {
				isReserve = onlinePlayer.isReserve;
				ArrayList<Player> list = onlinePlayer.getPlayers();
				String playersJson = new Gson().toJson(list);
				Message msg = mainHandler.obtainMessage(7, playersJson);
				mainHandler.sendMessage(msg);
			} else if (onlinePlayer.getOnlineNum() == 1) {
				isReserve = onlinePlayer.isReserve;
				Player player = onlinePlayer.getPlayers().get(0);
				helper.getPlayerSession(context, player.getId());
			} else if (onlinePlayer.getOnlineNum() <= 0) {
				isReserve = false;
				Message msg = mainHandler.obtainMessage(8);
				mainHandler.sendMessage(msg);
			}
		}
		
		@Override
		public final void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			
			isReserve = false;
			Handler mainHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			Message msg = mainHandler.obtainMessage(8);
			mainHandler.sendMessage(msg);
		}
		
	}
	
	final class PlayerSessionHandler extends PlayerSessionListener {
		
		private EmulatorLoginHelper helper;
		private Context context;
		
		public PlayerSessionHandler(Context context) {
		}

		@Override
		public final void onSuccess(PlayerSession session) {
			super.onSuccess(session);
			session.setAppId(DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppId());
			session.setIP(NetUtils.getLocalIpAddress());
			// The sign is the MD5 of player ID, session, IP, app ID and a constant suffix
			// concatenated in that order, so app ID and IP must be set on the session before this
			// line.
			String sign = Md5Utils.md5(String.valueOf(session.getPlayerID()) + session.getSession() + session.getIP() + session.getAppId() + "SIGN_KEY_PLACEHOLDER");
			session.setSign(sign);
			
			String info = session.toJson();
			// Cleared before posting what 9 with the session JSON, so a later direct
			// getPlayerSession call uses the primary server.
			isReserve = false;
			Handler mainHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			Message msg = mainHandler.obtainMessage(9, info);
			mainHandler.sendMessage(msg);
		}
		
		@Override
		public final void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			
			isReserve = false;
			Handler mainHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			Message msg = mainHandler.obtainMessage(10);
			mainHandler.sendMessage(msg);
		}
		
	}

}
