package com.dh.log.server;

import com.dh.framework.utils.DHAndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DHGameServerHandler extends DHServerHandler{
	/**
	 * 注册标识
	 */
	public static final String TAG = "201";

	/**
	 * 上报操作类型
	 */
	public class OpType {
		public static final String LOGIN = "1";// 登录
		public static final String LOGOUT = "2";// 退出
		public static final String CHANGE = "3";// 切换帐号
		public static final String INTO = "4";// 启动游戏
	}

	@Override
	public String tag() {
		return TAG;
	}

	@Override
	public void log(String eventType, String type, String data) {
		// When getData yields null, nothing is sent and no error is raised.
		JSONObject json = getData(data);
		if (json != null) {
			try {
				json.put("source_name", "dh_ods");
				json.put("sdk_name", "ods_dh");
				json.put("log_type", "auditlog");
				// The session id is the launch's one; record ids are fresh random strings on every
				// call, so two reports never share them.
				json.put("session_id", DHAndroidUtils.tool(null, "session_id"));
				json.put("record_id", getStringRandom(64));
				json.put("record_time", getCurrentDate());
				// The single record is wrapped in a JSON array, e.g. {"a":1} is sent as [{"a":1}].
				String jsonStr = "[" + json.toString() + "]";
				postHTTPServer("http://192.168.112.48:50055", jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The leveled overload is a no-op for this handler.
	 */
	@Override
	public void log(String eventType, String type, String log, char level) {

	}
}
