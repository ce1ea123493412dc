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
	private static boolean isReserve = false;
	
	public static EmulatorLoginHelper getInstance() {
		return instance;
	}
	
	public void getOnlinePlayer(Context context) {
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
		public final void onSuccess(OnlinePlayer t) {
			super.onSuccess(t);
			Handler mMainThreadHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			if (t.getOnlineNum() > 1) {
				isReserve = t.isReserve;
				ArrayList<Player> list = t.getPlayers();
				String arr = new Gson().toJson(list);
				Message msg = mMainThreadHandler.obtainMessage(7, arr);
				mMainThreadHandler.sendMessage(msg);
			} else if (t.getOnlineNum() == 1) {
				isReserve = t.isReserve;
				Player player = t.getPlayers().get(0);
				helper.getPlayerSession(context, player.getId());
			} else if (t.getOnlineNum() <= 0) {
				isReserve = false;
				Message msg = mMainThreadHandler.obtainMessage(8);
				mMainThreadHandler.sendMessage(msg);
			}
		}
		
		@Override
		public final void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			
			isReserve = false;
			Handler mMainThreadHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			Message msg = mMainThreadHandler.obtainMessage(8);
			mMainThreadHandler.sendMessage(msg);
		}
		
	}
	
	final class PlayerSessionHandler extends PlayerSessionListener {
		
		private EmulatorLoginHelper helper;
		private Context context;
		
		public PlayerSessionHandler(Context context) {
		}

		@Override
		public final void onSuccess(PlayerSession t) {
			super.onSuccess(t);
			t.setAppId(DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppId());
			t.setIP(NetUtils.getLocalIpAddress());
			String sign = Md5Utils.md5(String.valueOf(t.getPlayerID()) + t.getSession() + t.getIP() + t.getAppId() + "SIGN_KEY_PLACEHOLDER");
			t.setSign(sign);
			
			String info = t.toJson();
			isReserve = false;
			Handler mMainThreadHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			Message msg = mMainThreadHandler.obtainMessage(9, info);
			mMainThreadHandler.sendMessage(msg);
		}
		
		@Override
		public final void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			
			isReserve = false;
			Handler mMainThreadHandler = DHLoginSDKHelper.getInstance().getLoginHandler();
			Message msg = mMainThreadHandler.obtainMessage(10);
			mMainThreadHandler.sendMessage(msg);
		}
		
	}

}
