/*
 * Adapts the shared platform interface to the login and payment helper libraries for one channel,
 * as a singleton that keeps the activity and callback from the latest call. init reads the
 * framework configuration bundle, sets up login, starts the other channel singletons whose ids are
 * configured, and builds the login-type list from local storage or config while a background
 * request fetches the server copy. login and pay forward to the helpers, and the inner listener
 * classes turn their results into onDHSDKResult action codes: 1 for login and 2 for pay. exec
 * routes JSON requests about phone binding to three HTTP posts that share one endpoint and differ
 * only in their action field. Lifecycle calls go to an optional delegate set through updateUnion,
 * and the floating widget is shown on resume and hidden on pause.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.SelneNexParam;
import com.dh.framework.utils.DHTextUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.exception.DHException;
import com.dh.paysdk.listening.PayListening;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dianhun.entity.DHSigninInit;
import com.dh.platform.channel.dianhun.ui.LinkDialog;
import com.dh.platform.channel.qq.DHPlatform2qq;
import com.dh.platform.channel.sina.DHPlatform2sina;
import com.dh.platform.channel.taptap.DHPlatform2taptap;
import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelUtils;
import com.dh.platform.widget.floatview.FloatWidgetManager;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2dianhun extends IDHPlatformUnion {

	/**
	 * Reassigned by init, login, logout, link, pay and exit, and read later by the inner
	 * listeners, so an asynchronous result is tied to whichever activity was passed most recently.
	 */
	public Activity mActivity;
	/**
	 * Replaced on every public call, so a result that arrives after a newer call goes to the newer
	 * caller's callback.
	 */
	public IDHSDKCallback mDhsdkCallback;
	/**
	 * Set from config (default true), or set to true when the stored server list mentions guest;
	 * the server path never sets it back to false.
	 */
	public boolean hasGuest;
	/**
	 * Login channel names, taken either from a '|'-separated config string or from a stored JSON
	 * array.
	 */
	public String[] logintype;
    /**
     * Holds the dh_center config flag; the float is used only through showCenter(), which also
     * checks the channel name.
     */
    private boolean showCenter = true;
    private IDHSDKCallback mFloatCallback;
    /** 支付参数 */
    private DHPlatformPayInfo mPayInfo;

    /**
     * Static and filled in by init; the bind-phone requests and the user center read it, so before
     * init they would send -1.
     */
    private static int appId = -1;

    private String channel = "";

    /**
     * Optional delegate for lifecycle, exit and union login calls; while it is null those forwards
     * do nothing.
     */
    private IDHPlatformUnion mUnion;

	/**
	 * Created eagerly with the class, so getInstance never returns null and never builds a second
	 * instance.
	 */
	private static DHPlatform2dianhun instance = new DHPlatform2dianhun();

	public static DHPlatform2dianhun getInstance() {
		return instance;
	}

    private DHPlatform2dianhun() {

	}

    @Override
    public void updateUnion(IDHPlatformUnion union){
        mUnion=union;
    }


    @Override
    public String sdkVersion() {
		return DHLoginSDKHelper.getInstance().getVersion();
	}
	
	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		this.mActivity=activity;
		this.mDhsdkCallback=callback;
        // Every setting comes from this bundle; Bundle.getInt returns 0 for an absent key, so an
        // unset channel id fails the >0 checks below.
        Bundle data = DHFramework.getInstance().getConf(mActivity).DATA;
		appId = data.getInt("dh_appId");
        String appKey = data.getString("dh_appKey");
		String regCode = data.getString("dh_regCode");
		boolean isCP = data.getBoolean("isCP", false);
		int mainChannel = data.getInt("dh_mainchannel");
		int secoChannel = data.getInt("dh_secochannel");
		
		LoginSDKConfig loginSDKConfig = DHLoginSDKHelper
				.getInstance().getLoginSDKConfig();
        // Tourist login is offered only when the app is not in CP mode.
        loginSDKConfig.setShowTourist(!isCP);
		loginSDKConfig.setAppId(appId);
		loginSDKConfig.setAppKey(appKey);
		loginSDKConfig.setRegCode(regCode);
		// Channel numbers are passed to the login config as strings, so a main channel of 3
		// becomes "3".
		loginSDKConfig.setMainChannel(mainChannel+"");
		loginSDKConfig.setSecoChannel(secoChannel+"");
		DHLoginSDKHelper.getInstance().setLoginConfig(mActivity,loginSDKConfig);
		
		// Each extra channel is started only when its id is positive or its client id is
		// non-empty, and it gets a null callback, so its init result is not reported here.
		int qqChannelId = data.getInt("qq_channelId");
		if(qqChannelId>0) DHPlatform2qq.getInstance().init(mActivity, null);
		int wechatChannelId = data.getInt("wechat_channelId");
		if(wechatChannelId>0) DHPlatform2wechat.getInstance().init(mActivity, null);
		int sinaChannelId = data.getInt("sina_channelId");
		if(sinaChannelId>0) DHPlatform2sina.getInstance().init(mActivity, null);
		String taptapClientId = data.getString("taptap_client_id", "");
		if (taptapClientId.length() > 0) DHPlatform2taptap.getInstance().init(mActivity, null);

		showCenter = data.getBoolean("dh_center", true);
		channel = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");
		// The click listener and the first show happen only when both the dh_center flag and the
		// channel-name check in showCenter() pass.
		if (showCenter()) {
			FloatWidgetManager.getInstance(activity).setOnClickListener(activity, new FloatViewClickListener());
			FloatWidgetManager.getInstance(activity).show(activity);
		}

		// The local or config list is loaded first so logintype is usable at once; the fetch that
		// follows only hands the server reply to saveInitInfo and does not reassign logintype in
		// this class.
		initLoginTypeFromLocal(data);
		fetchLoginType(appId);
		// Seeds a fixed login channel id; a successful login overwrites it with the cached
		// dh_channelId value.
		CacheManager.put("login_channelId", "1058");
		// Success is reported at once with action 0, while the login-type fetch may still be
		// pending.
		mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
    }

	/**
	 * 先取本地保存的登录方式, 没有则取配置中的登录方式
	 */
	private void initLoginTypeFromLocal(Bundle data) {
		String loginChannels = DHSigninCfg.queryOauthValue(mActivity);
		// An empty or absent stored value falls back to config; for example dh_signinType "a|b"
		// gives {"a","b"}, and "" gives a one-element array holding the empty string.
		if (DHTextUtils.isEmpty(loginChannels)) {
			hasGuest = data.getBoolean("dh_guest", true);
			String signinType = data.getString("dh_signinType", "");
			Log.d("logintype: "+signinType);
			// The pipe is escaped because split takes a regular expression, in which a bare '|'
			// means alternation.
			logintype = signinType.contains("|") ? signinType.split("\\|") : new String[]{signinType};
		} else {
			initLoginTypeFormServer(loginChannels);
		}
	}

	/**
	 * 根据服务器下发的登录方式初始化
	 */
	private synchronized void initLoginTypeFormServer(@NonNull String loginChannels) {
		Log.d("loginChannels: "+loginChannels);
		// This is a substring test on the raw JSON text, so any entry containing "guest" sets the
		// flag.
		if (loginChannels.contains("guest")) {
			hasGuest = true;
		}

		// The stored text must be a JSON array of strings, for example ["phone","guest"].
		logintype = DHJsonUtils.fromJson(loginChannels, String[].class);
	}

	/**
	 * 从服务器获取登陆渠道配置并保存
	 */
	private void fetchLoginType(final int appId) {
		Log.i("use config url : " + DHUrl.appDomesticUrl(mActivity));
		// A failed request is only passed to the base callback, and a reply that parses to null is
		// not saved, so the stored list stays unchanged in both cases.
		DHHttpUtils.get(mActivity, DHUrl.appDomesticUrl(mActivity), null, new DHHttpCallBack<String>(mActivity, false, false) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				DHSigninInit signinInit = DHJsonUtils.fromJson(result, DHSigninInit.class);
				if (signinInit != null) {
					signinInit.saveInitInfo(mActivity, appId);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		}, 3, 1);
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		// Same as the three-argument login with an empty data string.
		login(activity,"",callback);
	}
	
	@Override
	public void login(Activity activity, String data,IDHSDKCallback callback) {
		this.mActivity = activity;
		this.mDhsdkCallback=callback;
		// The float is hidden while the login UI is open, and both outcomes of DHSDKLoginCallback
		// show it again.
		hideFloat(mActivity);
		DHLoginSDKHelper.getInstance().OpenLogin(mActivity,data,new DHSDKLoginCallback());
	}
	
	@Override
	public void logout(Activity activity, IDHSDKCallback callback) {
		this.mActivity = activity;
		this.mDhsdkCallback=callback;
		// The stored login result is cleared before the helper logs out, and action 4 is reported
		// right away without waiting for the helper.
		DHPlatform.getInstance().getSDKCfg().clearLoginResult();
		DHLoginSDKHelper.getInstance().logout(mActivity,null);
		mDhsdkCallback.onDHSDKResult(4, 0, "login out success!");
	}

	@Override
	public void link(Activity activity, String data, IDHSDKCallback callback) {
		this.mActivity = activity;
		this.mDhsdkCallback=callback;
		LinkDialog dialog = LinkDialog.newInstance(DHUrl.domesticGustLinkUrl(mActivity));
		// The dialog reports its result to the stored callback under action 23.
		dialog.setDHSDKCallback(23, mDhsdkCallback);
		dialog.showDialog(mActivity, "dh_link_dialog");
	}

	/** 打开充值界面 */
	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		this.mActivity = activity;
		this.mDhsdkCallback = callback;
		this.mPayInfo = payInfo;
		doPay(payInfo);
	}

    private void doPay(DHPlatformPayInfo payInfo) {
		// Config is read again on every payment, and this local appId hides the static field.
		Bundle data = DHFramework.getInstance().getConf(mActivity).DATA;
		int appId = data.getInt("dh_appId");
		boolean isCP = data.getBoolean("isCP", false);
		boolean isSDKTest = data.getBoolean("dh_eng");
		int mainChannel = data.getInt("dh_mainchannel");
		int secoChannel = data.getInt("dh_secochannel");

		// The test flag is set on the pay helper before either path runs, so it applies to both.
		DHPaySDKHelper.getInstance().setSDKTest(isSDKTest);
		// CP mode sends a CPayInfo through Pay; otherwise a PayInfo with product and role fields
		// goes through OpenPay.
		if(isCP){
			
			CPayInfo cpayInfo = new CPayInfo();
			cpayInfo.setAppId(appId);
			cpayInfo.setAmount(payInfo.getPrice());
			cpayInfo.setUid(payInfo.getUid());
			cpayInfo.setCpOrderId(payInfo.getCpOrderId());
			cpayInfo.setMemo(payInfo.getMemo());
			cpayInfo.setMainChannel(mainChannel);
			cpayInfo.setSecoChannel(secoChannel);
			cpayInfo.setCurrency(payInfo.getCurrency());
			cpayInfo.setRegion(payInfo.getRegion()+"");
			cpayInfo.setRemark(payInfo.getRemark());
			try {
				DHPaySDKHelper.getInstance().Pay(mActivity, new DHSDKPayCallback(),
						cpayInfo);
			} catch (DHException e) {
				// A rejected request is logged and reported as action 2 with code 1;
				// DHSDKPayCallback is not involved in that case.
				new com.dh.framework.exception.DHException(e).log();
				mDhsdkCallback.onDHSDKResult(2, 1, e.getLocalizedMessage());
			}
			
		}else{
			PayInfo openPayInfo = new PayInfo();

			// Price and area id are turned into strings by concatenation, so a price of 6 becomes
			// "6".
			String amount = payInfo.getPrice()+"";
			String userId = payInfo.getUid();
			String roleId = payInfo.getRoleId();
			String areaId = payInfo.getAreaId()+"";

			openPayInfo.setAppId(appId);
			openPayInfo.setAreaId(areaId);
			openPayInfo.setUserId(userId);
			openPayInfo.setRoleId(roleId);
			openPayInfo.setPrice(amount);
			openPayInfo.setProId(payInfo.getProId());
			openPayInfo.setProName(payInfo.getProName());
			openPayInfo.setMemo(payInfo.getMemo());
			openPayInfo.setMainChannel(mainChannel);
			openPayInfo.setSecoChannel(secoChannel);
			openPayInfo.setCurrency(payInfo.getCurrency());
			openPayInfo.setRegion(payInfo.getRegion() + "");
			openPayInfo.setRemark(payInfo.getRemark());

			try {
				DHPaySDKHelper.getInstance().OpenPay(mActivity, new DHSDKPayCallback(), openPayInfo);
			} catch (DHException e) {
				new com.dh.framework.exception.DHException(e).log();
				mDhsdkCallback.onDHSDKResult(2, 1, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		// Real-name checks are handled entirely by the anti-addiction helper and are not tied to
		// this class's stored callback.
		DHAntiAddictHelper.getInstance().checkRealName(activity, callback);
	}

	@Override
	public void realNameAuth(Activity activity, IDHSDKCallback callback) {
		DHAntiAddictHelper.getInstance().realNameAuth(activity, callback);
	}

	/** 联运的登录 */
	public void unionLogin(IDHSDKCallback callback){
		// When no delegate is set, the callback is never invoked.
		if (mUnion!=null)
		{
			mUnion.login(mActivity, callback);
		}
	}
	
	@Override
	public void showFloat(Activity activity) {
		if (showCenter()) {
			FloatWidgetManager.getInstance(activity).show(activity);
		}
	}

	@Override
	public void hideFloat(Activity activity) {
		if (showCenter()) {
			FloatWidgetManager.getInstance(activity).hide();
		}
	}

	/** 是否允许显示浮标 */
	private boolean showCenter() {
		// Before init, channel is "", so this returns false even though the flag defaults to true.
		return showCenter && "dianhun".equals(channel);
	}

	@Override
	public void onCreate(Activity activity) {
        // Every lifecycle method forwards to the delegate only when it is set.
        if(mUnion!=null){
            mUnion.onCreate(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
        if(mUnion!=null){
            mUnion.onStart(activity);
		}
		
	}

	@Override
	public void onResume(Activity activity) {
        if(mUnion!=null){
            mUnion.onResume(activity);
		}
		// The delegate is notified before the float is shown here, and before it is hidden in
		// onPause.
		showFloat(activity);
	}

	@Override
	public void onPause(Activity activity) {
        if(mUnion!=null){
            mUnion.onPause(activity);
		}
		hideFloat(activity);
	}

	@Override
	public void onStop(Activity activity) {
        if(mUnion!=null){
            mUnion.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
        if(mUnion!=null){
            mUnion.onDestroy(activity);
		}
	}

	/**
	 * 通过JSON及事件类形确定执行的方法
	 * 
	 * @param data
	 * @param callback
	 */
	@Override
	public void exec(Activity activity, String data,IDHUnionSDKCallback callback) {
		JSONObject jsonObject;
		try {
			// Text that is not valid JSON reaches the catch below; an unknown event_type matches
			// the empty default branch, so the callback is never called for it.
			jsonObject = new JSONObject(data);
			if (jsonObject != null) {
				String eventType = jsonObject.optString("event_type");
				if (!TextUtils.isEmpty(eventType)) {
					switch (eventType) {
					case "queryBindPhone":
						queryBindPhone(activity, data,callback);
						break;
					case "bindPhone":
						bindPhone(activity, data,callback);
						break;
					case "sendSMS":
						sendSMS(activity, data,callback);
						break;
					default:
						break;
					}
				} else {
					if (callback != null) {
						callback.onFailure(null, 1, "event_type is null");
					}
				}

			} else {
				if (callback != null) {
					callback.onFailure(null, 1, "json data is null");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(null, 1, "json data error  please check data");
			}
		}

	}

	/**
	 * 获取是否已经绑定的信息
	 * 
	 * @param data
	 * @param callback
	 */
	private void queryBindPhone(Activity activity, String data,IDHUnionSDKCallback callback) {
		// Each bind request reads the current login result, so a user must already be logged in;
		// action "1" asks for the binding state.
		ConcurrentHashMap<String,String> map = new  ConcurrentHashMap<String,String>();
		DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		map.put("action", "1");
		map.put("appid",appId+"");
		map.put("userid", loginResult.accountid);
		Log.d(map.toString()+loginResult.toString());

		// In this handler and the two below, transport failures become a success -100 payload, a
		// reply whose success is "1" is passed on raw through onSuccess, and any other reply goes
		// raw to onFailure.
		DHHttpUtils.post(activity, DHUrl.getAjaxBindUserInfo(activity), map, new DHHttpCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (callback != null) {
					// A null error message is sent as an empty info value rather than as null.
					String failure = SelneNexParam.Builder().put("success", "-100").put("info", strMsg == null ? "" : strMsg).toString();
					callback.onFailure(null, 1, failure);
				}

			}

			@Override
			public void onSuccess(String data) {
				Log.d(data);
				try {
					JSONObject response = new JSONObject(data);
					// A reply without a success key throws JSONException, so the raw body is
					// reported as a failure.
					String success = (String) response.get("success");
					if (success.equals("1")) {
						if (callback != null) {
							callback.onSuccess(data);
						}

					} else {
						if (callback != null) {
							callback.onFailure(null, 1, data);
						}
					}

				} catch (JSONException e) {
					if (callback != null) {
						callback.onFailure(null, 1, data);
					}
				}
			}
		});
	}

	/**
	 * 发送短信
	 * 
	 * @param data
	 * @param callback
	 */
	private void sendSMS(Activity activity, String data,IDHUnionSDKCallback callback) {
		ConcurrentHashMap<String,String> map = new  ConcurrentHashMap<String,String>();
		DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		// Action "2" requests an SMS; the input JSON must hold a mobile key, and if it is missing
		// the outer catch reports a success -100 payload.
		map.put("action", "2");
		map.put("appid",appId+"");
		map.put("userid", loginResult.accountid);
		try {
			JSONObject jsonObject = new JSONObject(data);
			String mobile = jsonObject.getString("mobile");
			map.put("mobile", mobile);
			Log.d(map.toString());

			DHHttpUtils.post(activity, DHUrl.getAjaxBindUserInfo(activity), map, new DHHttpCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (callback != null) {
						String failure = SelneNexParam.Builder().put("success", "-100").put("info", strMsg == null ? "" : strMsg).toString();
						callback.onFailure(null, 1, failure);
					}

				}

				@Override
				public void onSuccess(String data) {
					Log.d(data);
					try {
						JSONObject response = new JSONObject(data);
						String success = (String) response.get("success");
						if (success.equals("1")) {
							if (callback != null) {
								callback.onSuccess(data);
							}

						} else {
							if (callback != null) {
								callback.onFailure(null, 1, data);
							}
						}

					} catch (JSONException e1) {
						if (callback != null) {
							callback.onFailure(null, 1, data);
						}
					}
				}
			});

		} catch (JSONException e) {
			if (callback != null) {
				String failure = SelneNexParam.Builder().put("success", "-100").put("info", "json data error  please check data " + e.toString()).toString();
				callback.onFailure(null, 1, failure);
			}
		}

	}

	/**
	 * 绑定手机号
	 * 
	 * @param data
	 * @param callback
	 */
	private void bindPhone(Activity activity, String data,IDHUnionSDKCallback callback) {
		ConcurrentHashMap<String,String> map = new  ConcurrentHashMap<String,String>();
		DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		// Action "3" performs the binding and also sends the device MD5 as mobileinfo; the input
		// needs both mobile and code.
		map.put("action", "3");
		map.put("appid",appId+"");
		map.put("userid", loginResult.accountid);
		
		map.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
		try {
			JSONObject jsonObject = new JSONObject(data);
			String mobile = jsonObject.getString("mobile");
			String verifyCode = jsonObject.getString("code");
			map.put("mobile", mobile);
			map.put("code", verifyCode);
			Log.d(map.toString());

			DHHttpUtils.post(activity, DHUrl.getAjaxBindUserInfo(activity), map, new DHHttpCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (callback != null) {
						String failure = SelneNexParam.Builder().put("success", "-100").put("info", strMsg == null ? "" : strMsg).toString();
						callback.onFailure(null, 1, failure);
					}

				}

				@Override
				public void onSuccess(String data) {
					Log.d(data);
					try {
						JSONObject response = new JSONObject(data);
						String success = (String) response.get("success");
						if (success.equals("1")) {
							if (callback != null) {
								callback.onSuccess(data);
							}

						} else {
							if (callback != null) {
								callback.onFailure(null, 1, data);
							}
						}

					} catch (JSONException e1) {
						if (callback != null) {
							callback.onFailure(null, 1, data);
						}
					}
				}
			});

		} catch (JSONException e) {
			if (callback != null) {
				String failure = SelneNexParam.Builder().put("success", "-100").put("info", "json data error  please check data " + e.toString()).toString();
				callback.onFailure(null, 1, failure);
			}
		}

	}

	@Override
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if(mUnion!=null){
            mUnion.onActivityResult(activity,requestCode, resultCode, data);
		}
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback callback) {
		mActivity=activity;
		mDhsdkCallback=callback;
		// The base exit runs first; when it calls the wrapper, the delegate's exit takes over, or
		// without a delegate the caller gets the base action and code with the message replaced.
		super.exit(activity, new IDHSDKCallback(){

			@Override
			public void onDHSDKResult(int action, int resultCode, String message) {
				if (mUnion!=null)
				{
					mUnion.exit(mActivity, mDhsdkCallback);
				}else{
					mDhsdkCallback.onDHSDKResult(action, resultCode, "exit success");
				}
			}
		});
	}
	
	/** 用户中心 */
    @Override
    public void openUserCenter(Activity activity) {
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		String userid,username;
        // A quick-visitor login is identified by guest id and mobile info, and any other login
        // type by account id and account name.
        if ("LoginType_Quick_Visitor".equals(loginResult.logintype))
        {
			userid = loginResult.guestid;
			username = loginResult.mobileinfo;
        }else
        {
        	userid = loginResult.accountid;
			username = loginResult.account;
        }
        String token = loginResult.token;
        // ConcurrentHashMap rejects null values, so every id, name, token and login type must be
        // non-null before these puts.
        ConcurrentHashMap<String,String> params = new ConcurrentHashMap<String,String>();
        params.put("appid",appId+"");
        params.put("userid",userid);
        params.put("username",username);
        params.put("token",token);
        params.put("logintype",loginResult.logintype);

        try {
			// A cached request can add areaId and, for page "phone", an rd value;
			// "/usercenter/TelBind.aspx" encodes to "%2Fusercenter%2FTelBind.aspx" and is
			// lowercased to "%2fusercenter%2ftelbind.aspx".
			String userCenterJson = CacheManager.getString("openUserCenter");
			if (!TextUtils.isEmpty(userCenterJson)) {
				try {
					JSONObject jsonObject = new JSONObject(userCenterJson);
					// A missing areaId or page key throws JSONException, which is only printed,
					// and the page opens with the parameters added so far.
					params.put("areaId", jsonObject.getString("areaId"));

					if (jsonObject.getString("page").equals("phone")) {
						String telBindPath = URLEncoder.encode("/usercenter/TelBind.aspx", "UTF-8");
						params.put("rd", telBindPath.toLowerCase());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(activity,WebViewActivity.class);
        // The passport URL and its query string are passed as the dh_web_url extra to the in-app
        // web view.
        intent.putExtra("dh_web_url", DHHttpUtils.getUrlWithQueryString(DHUrl.passportUrl(activity),params));
        activity.startActivity(intent);
    }
    
    /**
     * Converts pay helper results into action 2 results on the stored callback.
     */
    private class DHSDKPayCallback extends PayListening{

		@Override
		public void OnSuccess(PayCallBackInfo callBackInfo) {
			super.OnSuccess(callBackInfo);
			
			// Only these three callback types produce a result; any other type reports nothing.
			if (callBackInfo.getCallBackType()== PayCallBackType.PayCallBackGame){
			
				try {
					new JSONObject(callBackInfo.getResult());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For a game callback, the helper's result string is passed through as the message
				// with code 0.
				mDhsdkCallback.onDHSDKResult(2, 0, callBackInfo.getResult());
			}else if (callBackInfo.getCallBackType()== PayCallBackType.PayGiveUpOrder){
				
				mDhsdkCallback.onDHSDKResult(2, 1, "give up order");
			}else if (callBackInfo.getCallBackType()== PayCallBackType.PayFailure){
				
				mDhsdkCallback.onDHSDKResult(2, 1, callBackInfo.getResult());
			}
		}
		
		@Override
		public void OnFailure(int errorNo, String strMsg) {
			super.OnFailure(errorNo, strMsg);
			mDhsdkCallback.onDHSDKResult(2, 1, strMsg);
		}
    	
    }
    
    
    private class DHSDKLoginCallback extends LoginListening{

    	@Override
    	public void OnSuccess(LoginReturn loginReturn) {
    		super.OnSuccess(loginReturn);
			showFloat(mActivity);
    		// The shared login result object is cleared before refilling, so no field from an
    		// earlier account survives.
    		DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
    		result.clear();
    		result.token = loginReturn.getToken();
    		// The numeric login type is stored as a string; openUserCenter compares it against
    		// that text.
    		result.logintype = loginReturn.getLoginType()+"";
			result.guestid = loginReturn.getGuestid();
			result.mobileinfo = loginReturn.getMobileInfo();
    		result.account = loginReturn.getAccount();
    		result.accountid = loginReturn.getAccountId();
    		result.timestamp = loginReturn.getTimestamp();
    		result.sign = loginReturn.getSign();
    		result.region = loginReturn.getRegion();
    		result.userinfo = loginReturn.getUserinfo();
    		
    		Gson gson = new Gson();
    		try {
    			String jsonString = gson.toJson(result);
    			Log.d("login success, logintype: " + result.logintype);
    			// Replaces the channel id seeded by init with the cached dh_channelId value.
    			CacheManager.put("login_channelId", CacheManager.getString("dh_channelId"));
    			// The result is saved before it is reported with action 1 and code 0, and the same
    			// JSON text is both saved and sent.
    			ChannelUtils.saveLoginResult(mActivity, jsonString);
    			mDhsdkCallback.onDHSDKResult(1, 0, jsonString);
    		} catch (Exception e) {
    			new com.dh.framework.exception.DHException(e).log();
    			mDhsdkCallback.onDHSDKResult(1, 1, "login exception:"+e.getLocalizedMessage());
    		}
    	}
    	@Override
    	public void OnFailure(int errorNo, String strMsg) {
    		super.OnFailure(errorNo, strMsg);
			Log.d("OnFailure:"+strMsg);
			showFloat(mActivity);
    		mDhsdkCallback.onDHSDKResult(1, 1, strMsg);
    	}
    }
    
    private class FloatViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

            DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            // A click opens the user center for a logged-in user and otherwise starts login with
            // the most recently stored callback.
            if (result.isLogin()) {
                openUserCenter(mActivity);
            }else{
                login(mActivity, mDhsdkCallback);
            }
		}
	
    }

}
