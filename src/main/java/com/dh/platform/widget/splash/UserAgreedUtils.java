/*
 * Decides whether to show a user-agreement dialog and records which agreement versions the user
 * has accepted. Agreement configs are keyed by channel. They come from a bundled asset on first
 * install, and afterwards from a server response kept in preferences. Each agreement's key and
 * version are compared with the saved accepted-versions record to find changes. getInstance must
 * run first because it sets the shared activity and channel that later calls read.
 * showUserAgreedsDialog sets the caller's listener, which receives the dialog results. Accepting
 * saves the record and clears the pending-update flag; declining opens a reconfirm dialog.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreedUtils {

	// 代码结果码
	public final class SCHEME {
		public static final int OK = 0;
		public static final int FAIL = 1;

		public static final int TYPE_FRIST_INSTALL = 100;
		public static final int TYPE_UPDATA = 101;

		public static final int FRIST_INSTALL_CLICK_OK = 10;
		public static final int FRIST_INSTALL_CLICK_FAIL = 11;
		public static final int UPDATA_CLICK_OK = 20;
		public static final int UPDATA_CLICK_FAIL = 21;

		public static final int RECONFIRM_CLICK_OK = 30;
		public static final int RECONFIRM_CLICK_FAIL = 31;

	}

	private static UserAgreedUtils instance = new UserAgreedUtils();
	/**
	 * Overwritten on every getInstance call and read by the dialog listener, so results are saved
	 * through the most recently passed activity.
	 */
	private static Activity currentActivity;
	private UserAgreedDialog.MessageListener callbackListener;
	/**
	 * Remembers which dialog is open, so a reconfirm OK knows whether to save as a first install
	 * or as an update.
	 */
	private static int dialogType = 0;
	/**
	 * Key into the top-level config; selectChannelContent resets it to "common" when the config
	 * has no entry for it.
	 */
	private static String channel = "";

	private UserAgreedDialog.MessageListener dialogListener = new UserAgreedDialog.MessageListener() {

		@Override
		public void onBack(int id, String message) {
			if (id == SCHEME.FRIST_INSTALL_CLICK_OK) {
				saveFirstInstallRemark(currentActivity);
				callbackListener.onBack(SCHEME.OK, message);
			} else if (id == SCHEME.UPDATA_CLICK_OK) {
				saveUpdataRemark(currentActivity);
				callbackListener.onBack(SCHEME.OK, message);
			} else if (id == SCHEME.UPDATA_CLICK_FAIL || id == SCHEME.FRIST_INSTALL_CLICK_FAIL) {
				showReconfirmDialog(currentActivity);
			} else if (id == SCHEME.RECONFIRM_CLICK_OK) {
				if (dialogType == SCHEME.TYPE_FRIST_INSTALL) {
					saveFirstInstallRemark(currentActivity);
					callbackListener.onBack(SCHEME.OK, message);
				} else {
					saveUpdataRemark(currentActivity);
					callbackListener.onBack(SCHEME.OK, message);
				}
			} else {
				callbackListener.onBack(SCHEME.FAIL, message);
			}
		}

	};
	/**
	 * Accepted version per agreement key, e.g. {"privacy":"2"}. It is filled while html is built
	 * and written to preferences only when the user accepts.
	 */
	private JSONObject agreedRemark = new JSONObject();

	private UserAgreedUtils() {
	}

	/**
	 * Must be called before the other methods, since it sets the static activity and channel they
	 * use.
	 */
	public static UserAgreedUtils getInstance(Activity activity) {
		currentActivity = activity;
		if (TextUtils.isEmpty(CacheManager.getString("user_agreed_channel"))) {
			channel = "common";
		} else {
			channel = CacheManager.getString("user_agreed_channel");
		}
		Log.d("user_agreed_version:" + channel);
		return instance;
	}

	public void showUserAgreedsDialog(Activity activity, UserAgreedDialog.MessageListener listener) {
		callbackListener = listener;
		// A pending update is checked before first install. When neither applies, no dialog is
		// shown and the listener is never called.
		if (isUserAgreedUpdataIndex(activity)) {
			String html = buildUpdataHtml(activity, loadNewAgreements(activity));
			// Empty html means there is no dialog to show, e.g. no agreement has changed or the
			// config failed to parse.
			if (!TextUtils.isEmpty(html)) {
				dialogType = SCHEME.TYPE_UPDATA;
				UserAgreedDialog dialog = UserAgreedDialog.newInstance(dialogType, "更新提醒", html);
				dialog.setMessageListener(dialogListener);
				dialog.show(activity.getFragmentManager(), "UserAgreedUpdata");
			}
		} else if (isFristInstall(activity)) {
			Log.d("isFristInstall");
			String html = buildFirstInstallHtml(activity);
			Log.e(html);
			if (!TextUtils.isEmpty(html)) {
				dialogType = SCHEME.TYPE_FRIST_INSTALL;
				UserAgreedDialog dialog = UserAgreedDialog.newInstance(dialogType, "温馨提醒", html);
				dialog.setMessageListener(dialogListener);
				dialog.show(activity.getFragmentManager(), "FristInstall");
			}
		}
	}

	private void showReconfirmDialog(Activity activity) {
		final ReconfirmDialog dialog = ReconfirmDialog.newInstance("", "");
		dialog.setMessageListener(dialogListener);
		dialog.showDialog(activity, "ReconfirmDialog");
	}

	public void fetchAgreementConfig(final Context context) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		// Request timestamp in whole seconds.
		params.put("t", (System.currentTimeMillis() / 1000) + "");
		JSONObject json = new JSONObject();
		try {
			json.put("appId", CacheManager.getString("dh_appId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String url = DHUrl.queryUrl(context, "agreementConfig", json);
		DHHttpUtils.get(context, url, params, new DHHttpCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The raw response is stored so that showUserAgreedsDialog can diff it again later
				// through loadNewAgreements; the diff here only raises the update flag.
				DHSPUtils.getInstance(context).setString("new_agreement", t);
				findChangedAgreements(context, t);
			}
		});
	}

	private String buildFirstInstallHtml(Context context) {
		String userAgreedHtml = "";
		try {
			String json = readPermissionsConfig(context);
			JSONObject config = new JSONObject(json);
			userAgreedHtml = config.getString("user_agreed_desc");
			JSONArray array = config.getJSONArray("agreements");
			for (int i = 0; i < array.length(); i++) {
				JSONObject agreement = array.getJSONObject(i);
				agreedRemark.put(agreement.optString("key"), agreement.optString("version"));
				String link = buildAgreementLink(agreement.optString("name"), agreement.optString("url"));
				// Each "{key}" placeholder in the description becomes that agreement's bold link.
				userAgreedHtml = userAgreedHtml.replace("{" + agreement.optString("key") + "}", link);
			}
			Log.e(agreedRemark.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("未配置用户协议或者格式错误 , 放过");
			// A missing or malformed config is treated as consent, and OK is reported straight
			// away; no html is returned, so no dialog follows.
			userAgreedHtml = "";
			if(callbackListener!=null){
				callbackListener.onBack(SCHEME.OK, "放过");
			}
		}
		return userAgreedHtml;
	}

	private void saveFirstInstallRemark(Context context) {
		Log.d("setRemark");
		// Clearing both flags here means neither dialog shows on the next call, until a fetched
		// config differs from the saved record.
		DHSPUtils.getInstance(context).setBool("frist_install_index", false);
		DHSPUtils.getInstance(context).setString("user_agreed_remark", agreedRemark.toString());
		DHSPUtils.getInstance(context).setBool("user_agreed_updata_index", false);
	}

	private void saveUpdataRemark(Context context) {
		Log.d("setUpdataRemark");
		DHSPUtils.getInstance(context).setString("user_agreed_remark", agreedRemark.toString());
		DHSPUtils.getInstance(context).setBool("user_agreed_updata_index", false);
		CacheManager.put("user_perm_confirm", "false");
	}

	private void markUpdataNeeded(Context context) {
		Log.d("delRemark");
		DHSPUtils.getInstance(context).setBool("user_agreed_updata_index", true);
	}

	public boolean isFristInstall(Context context) {
		// Defaults to true, so an install with no stored flag counts as a first install.
		return DHSPUtils.getInstance(context).getBool("frist_install_index", true);
	}

	public boolean isUserAgreedUpdataIndex(Context context) {
		return DHSPUtils.getInstance(context).getBool("user_agreed_updata_index", false);
	}

	private String buildAgreementLink(String name, String url) {
		return new StringBuilder().append("<a href=\"").append(url).append("\">").append("<b>").append(name)
				.append("</b>").append("</a>").toString();
	}

	private JSONArray loadNewAgreements(Context context) {
		return findChangedAgreements(context, DHSPUtils.getInstance(context).getString("new_agreement", ""));
	}

	/**
	 * Agreements are only compared once a record exists; an empty record means nothing was ever
	 * accepted, so an empty array is returned and no flag is set.
	 */
	private JSONArray findChangedAgreements(Context context, String newUserAgreedJson) {
		JSONArray updataArray = new JSONArray();
		String remarkStr = DHSPUtils.getInstance(context).getString("user_agreed_remark", "");
		if (TextUtils.isEmpty(remarkStr)) {
			Log.e("remark is empty");
		} else {
			try {
				// If the channel content cannot be read, the empty result makes the JSONObject
				// constructor throw; the catch below then returns whatever was collected so far.
				String json = selectChannelContent(currentActivity, newUserAgreedJson);
				JSONObject config = new JSONObject(json);
				JSONArray array = config.getJSONArray("agreements");
				agreedRemark = new JSONObject(remarkStr);
				Log.d(agreedRemark.toString());
				for (int i = 0; i < array.length(); i++) {
					JSONObject agreement = array.getJSONObject(i);
					// optString yields "" for a key never accepted, so a new agreement counts as
					// changed. Example: saved {"privacy":"1"}, config version "2" gives a
					// mismatch, the agreement is listed, and the record becomes "2".
					String savedVersion = agreedRemark.optString(agreement.getString("key"));
					String newVersion = agreement.getString("version");
					if (!savedVersion.equals(newVersion)) {
						updataArray.put(agreement);
						agreedRemark.put(agreement.getString("key"), agreement.getString("version"));
					}
				}
				Log.d(agreedRemark.toString());
				Log.e(updataArray.toString());
				if (updataArray.length() > 0) {
					markUpdataNeeded(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("未配置用户协议或者格式错误");
			}
		}
		return updataArray;
	}

	private String buildUpdataHtml(Context context, JSONArray array) {
		String html = DHResourceUtils.getString("user_agreed_updata_desc", context);
		// No changed agreements gives empty html, which showUserAgreedsDialog treats as no dialog.
		if(array == null || array.length()==0){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length(); i++) {
			JSONObject agreement;
			try {
				agreement = array.getJSONObject(i);
				// Each changed agreement becomes its own line: two &#12288; entities of indent,
				// the link, then a <br>.
				String link = new StringBuilder().append("&#12288;&#12288;")
						.append(buildAgreementLink(agreement.optString("name"), agreement.optString("url")))
						.append("<br>").toString();
				sb.append(link);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The resource template's {remark} receives the collected lines, while {br} and {t} become
		// a line break and a single &#12288; entity.
		html = html.replace("{remark}", sb.toString()).replace("{br}", "<br>").replace("{t}", "&#12288;");
		Log.e(html);
		return html;
	}

	private String selectChannelContent(Context context, String userAgreedJson) {
		String result = "";
		try {
			JSONObject config = new JSONObject(userAgreedJson);
			// An unknown channel falls back to "common" and stays changed for later calls, because
			// channel is static.
			if(!config.has(channel)){
				channel = "common";
			}
			Log.e(config.getString(channel));
			result = config.getString(channel);
		} catch (JSONException e) {
		}
		return result;
	}

	private String readPermissionsConfig(Context context) {
		String result = "";
		InputStream is;
		try {
			is = context.getAssets().open("sdk_peimissions_config.json");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without newlines, which JSON parsing does not need.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			isr.close();
			Log.e(sb.toString());
			// Returns only the current channel's section of the asset, or an empty string if the
			// file cannot be read.
			result = selectChannelContent(context, sb.toString());
		} catch (IOException e) {
		}
		return result;
	}
}
