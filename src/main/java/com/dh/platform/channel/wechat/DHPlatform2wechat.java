/*
 * Adapts WeChat login and payment to the DH platform callback contract through one eager
 * singleton. init must run first, because it creates the IWXAPI bound to the configured
 * "wechat_appId" that login and handleIntent use, and that pay uses unless the order names another
 * app id. login sends an auth request and pay sends a PayReq built from the order's sdk_memo JSON.
 * WeChat's replies reach checkResp, which after a 1.5 s delay maps them to
 * onDHSDKResult(requestCode, resultCode, data). In that call requestCode is 0 for init, 1 for
 * login, 2 for pay and 3 for exit; resultCode is 0 for success, 1 for failure and 2 for a
 * cancelled payment. mActivity, mDhsdkCallback and checkingResp are shared by all entry points.
 */
package com.dh.platform.channel.wechat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.Window;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.DHPlatformLoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2wechat extends IDHPlatformUnion {

	/**
	 * Is true from the moment checkResp accepts a response until its result is delivered, so
	 * duplicate responses in between are dropped. It is cleared by the result callbacks, the
	 * unknown-type branch, init, exit and onDestroy.
	 */
	private boolean checkingResp = false;

	private IWXAPI api;
	private static DHPlatform2wechat instance = new DHPlatform2wechat();
	/**
	 * Overwritten by every entry call, so a response is reported to whichever activity and
	 * callback were passed last.
	 */
	private Activity mActivity;
	private IDHSDKCallback mDhsdkCallback;

	public IWXAPI getWXAPI() {
		return api;
	}

	private DHPlatform2wechat() {

	}

	public static DHPlatform2wechat getInstance() {
		return instance;
	}

	@Override
	public String sdkVersion() {
		return "3.1.1";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		checkingResp = false;
		Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
		String wxAppID = bundle.getString("wechat_appId");
		boolean isEng = bundle.getBoolean("dh_eng");
		Log.d(bundle.toString());
		// The third argument of createWXAPI is the signature-check flag, so setting "dh_eng" to
		// true turns the check off.
		api = WXAPIFactory.createWXAPI(mActivity, wxAppID, !isEng);
		api.registerApp(wxAppID);
		if (mDhsdkCallback != null) {
			mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
		}
	}

	@Override
	public void login(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		boolean wxInstalled = DHAndroidUtils.isPackegeInstalled(activity,
				"com.tencent.mm");
		if (!wxInstalled) {
			DHUIHelper.ShowToast(activity, "微信未安装");
			// requestCode 1 with resultCode 1 marks a login failure; no request is sent to WeChat.
			dhsdkCallback.onDHSDKResult(1, 1, "wechat is not installed");
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat echoes this state in SendAuth.Resp, and doLogin forwards it to the platform
			// login.
			req.state = "dh";
			api.sendReq(req);
		}
	}

	private String toHexString(byte[] block) {
		StringBuffer buf = new StringBuffer();
		int len = block.length;
		for (int i = 0; i < len; i++) {
			byte2Hex(block[i], buf);
		}
		return buf.toString();
	}

	/**
	 * Masking before the shift avoids sign extension. For b = -89 (0xA7), b & 0xf0 = 0xA0, which
	 * gives high 10 ('A'), and low is 7, so "A7" is appended. A 16-byte MD5 digest becomes 32
	 * uppercase characters.
	 */
	private void byte2Hex(byte b, StringBuffer buf) {
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		int high = ((b & 0xf0) >> 4);
		int low = (b & 0x0f);
		buf.append(hexChars[high]);
		buf.append(hexChars[low]);
	}

	/**
	 * Logs the MD5 of the first signing certificate for diagnosis. Lookup and digest exceptions
	 * are only printed, so a response is still processed.
	 */
	private void printMd5() {
		PackageInfo packageInfo;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;

			Signature signature = signatures[0];

			MessageDigest messageDigestMd5 = MessageDigest.getInstance("MD5");

			messageDigestMd5.update(signature.toByteArray());
			String md5 = toHexString(messageDigestMd5.digest());
			Log.e("md5=" + md5);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The flag is set before the delayed task is posted, so a second response arriving within the
	 * 1500 ms wait is filtered. The dialog stays up until a result callback or the unknown-type
	 * branch dismisses it.
	 */
	public void checkResp(final BaseResp response) {
		if (checkingResp) {
			Log.d("filter repeat request");
		} else {
			Log.d("onResp, errCode: " + response.errCode + ", errStr: "
					+ response.errStr + ", transaction: " + response.transaction
					+ ", openId: " + response.openId);
			Log.d("pagename:" + mActivity.getPackageName());
			printMd5();
			checkingResp = true;
			final DHLoadingDialog dialog = new DHLoadingDialog(mActivity);
			dialog.showDialog();
			DHFramework.MAINLOOP_HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					// doPay calls back for every errCode: OK, cancel, and any other as a failure.
					if (response.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
						doPay(response, new IDHSDKCallback() {

							@Override
							public void onDHSDKResult(int requestCode, int resultCode,
									String resultData) {
								checkingResp = false;
								dialog.dismissDialog();
								if (mDhsdkCallback != null) {
									Log.d("requestCode:" + requestCode + "|resultCode:" + resultCode + "|resultData:" + resultData);
									mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
								}
							}
						});
					} else if (response.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
						doLogin(response, new IDHSDKCallback() {

							@Override
							public void onDHSDKResult(int requestCode, int resultCode,
									String resultData) {
								checkingResp = false;
								dialog.dismissDialog();
								if (mDhsdkCallback != null) {
									mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
								}
							}
						});
					} else {
						// Other response types produce no callback; only the flag and the dialog
						// are reset.
						checkingResp = false;
						dialog.dismissDialog();
					}
				}
			}, 1500);
		}
	}

	/**
	 * Maps errCode to a pay result. ERR_OK gives (2,0), ERR_USER_CANCEL gives (2,2), and ERR_COMM
	 * or any other code gives (2,1) with WeChat's errStr as the data.
	 */
	private void doPay(BaseResp response, IDHSDKCallback callback) {
		switch (response.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.d("支付成功");
			if (callback != null) {
				callback.onDHSDKResult(2, 0, "支付成功");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.d("用户取消支付");
			if (callback != null) {
				callback.onDHSDKResult(2, 2, "用户取消支付");
			}
			break;
		case BaseResp.ErrCode.ERR_COMM:
			Log.d("支付失败");
			if (callback != null) {
				callback.onDHSDKResult(2, 1, response.errStr);
			}
			break;
		default:
			if (callback != null) {
				callback.onDHSDKResult(2, 1, response.errStr);
			}
			break;
		}
	}

	/**
	 * Only ERR_OK carrying a SendAuth.Resp goes on to the platform login. Denied, cancelled, other
	 * codes and a non-auth response all yield (1,1) with a fixed message.
	 */
	private void doLogin(BaseResp response, IDHSDKCallback callback) {
		switch (response.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (callback != null) {
				callback.onDHSDKResult(1, 1, "auth denied");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (callback != null) {
				callback.onDHSDKResult(1, 1, "user cancel");
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			if (response instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) response;
				Log.d("sendAuth, code: " + authResp.code + ", state: "
						+ authResp.state + ", url: " + authResp.url + ", lang: "
						+ authResp.lang + ", country: " + authResp.country);

				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("ErrCode", response.errCode);
				jsonObject.addProperty("code", authResp.code);
				jsonObject.addProperty("state", authResp.state);
				jsonObject.addProperty("lang", authResp.lang);
				jsonObject.addProperty("country", authResp.country);
				// Bundle.getInt returns 0 when "wechat_channelId" is absent, so that value is
				// passed to the platform login.
				int channelId = DHFramework.getInstance().getConf(mActivity).DATA
						.getInt("wechat_channelId");
				DHPlatform.getInstance().getSDKCfg()
						.login(mActivity, channelId, "", jsonObject, new DHPlatformLoginCallback() {

							@Override
							public void onResult(DHPlatformLoginResult loginResult) {
								Gson gson = new Gson();
								try {
									// On success the platform login result is serialized with Gson
									// and delivered as (1,0,json); serialization exceptions are
									// logged and reported as (1,1).
									String loginInfo = gson.toJson(loginResult);
									if (callback != null) {
										callback.onDHSDKResult(1, 0, loginInfo);
									}
								} catch (Exception e) {
									new DHException(e).log();
									if (callback != null) {
										callback.onDHSDKResult(1, 1, "login exception:"
												+ e.getLocalizedMessage());
									}
								}
							}

							@Override
							public void onFailed(int errorNo, String msg) {
								if (callback != null) {
									callback.onDHSDKResult(1, 1, msg);
								}
							}
						});
			} else {
				if (callback != null) {
					callback.onDHSDKResult(1, 1, "illegal request");
				}
			}
			break;
		default:
			if (callback != null) {
				callback.onDHSDKResult(1, 1, "unknown type");
			}
			break;
		}

	}

	/**
	 * A successful send produces no callback here; the outcome arrives later through checkResp
	 * with requestCode 2.
	 */
	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo,
					IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		PayReq request = new PayReq();

		try {
			// sdk_memo must be JSON holding every field below. A missing field raises
			// JSONException, which is logged and reported as a pay failure.
			JSONObject json = new JSONObject(payInfo.getSdk_memo());

			String appId = json.getString("appid");
			String partnerId = json.getString("partnerid");
			String prepayId = json.getString("prepayid");
			String packageValue = json.getString("package");
			String nonceStr = json.getString("noncestr");
			String timeStamp = json.getString("timestamp");
			String sign = json.getString("sign");

			request.appId = appId;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.packageValue = packageValue;
			request.nonceStr = nonceStr;
			request.timeStamp = timeStamp;
			request.sign = sign;
			Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
			boolean isEng = bundle.getBoolean("dh_eng");
			Log.d("appId:" + appId);
			String wxAppID = bundle.getString("wechat_appId");
			// a pay order issued for another app id needs its own API instance; api itself stays
			// bound to the configured app id for later requests and intents.
			IWXAPI payApi = api;
			// Throws NullPointerException if "wechat_appId" is absent from the configuration.
			if (!wxAppID.equals(appId)) {
				Log.d("use appId:" + appId);
				payApi = WXAPIFactory.createWXAPI(mActivity, appId, !isEng);
				payApi.registerApp(appId);
			}
			payApi.sendReq(request);
		} catch (JSONException e) {
			new DHException(e).log();
			if (dhsdkCallback != null) {
				dhsdkCallback.onDHSDKResult(2, 1, e.getMessage());
			}
		}
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
		mActivity = activity;
		mDhsdkCallback = dhsdkCallback;
		checkingResp = false;
		// Exit reports (3,0) immediately and resets the response filter so a later session starts
		// unblocked.
		dhsdkCallback.onDHSDKResult(3, 0, "exit game");
	}

	@Override
	public void onDestroy(Activity activity) {
		// Drops the activity and callback references.
		mActivity = null;
		mDhsdkCallback = null;
		checkingResp = false;
	}

	/**
	 * For the activity that receives WeChat's result: it shows no transition animation and no
	 * title. requestWindowFeature must be called before the activity sets its content view, so
	 * call this early in onCreate.
	 */
	public void onCallbackCreate(Activity activity, IWXAPIEventHandler handler) {
		activity.overridePendingTransition(0, 0);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		handleIntent(activity.getIntent(), handler);
	}

	public void onCallbackNewIntent(Activity activity, Intent intent,
			IWXAPIEventHandler handler) {
		// Replaces the stored intent so later getIntent calls see the new WeChat result.
		activity.setIntent(intent);
		handleIntent(intent, handler);
	}

	private void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		// Before init, api is null and the intent is ignored, so no response reaches the handler.
		if (api != null) {
			api.handleIntent(intent, handler);
		}
	}

}
