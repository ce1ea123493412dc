/*
 * A singleton routes game SDK calls to a channel-specific IDHPlatformUnion implementation that is
 * chosen at runtime from the framework configuration. Most entry points first call ensureReady,
 * which validates the config and lazily resolves platformUnion; on failure the caller's callback
 * gets result code 1 with a message. The wrapper posts platform calls to the activity's UI thread
 * and wraps the login, link, logout and pay results. That lets post-processing run around
 * forwarding to the caller: caching account fields, saving channel or link info, analytics and log
 * events. A static block registers a CacheManager observer that sets up logging, and a static
 * thread pool is created in init and released in exit.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.api.DHApiManager;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.config.SdkConfig;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.service.ConsumeStarter;
import com.dh.platform.service.LoginRecorder;
import com.dh.platform.utils.ChannelUtils;
import com.dh.platform.utils.eng.EngineeringHelper;
import com.dh.plugin.base.platform.DHBasePlatform;
import com.dh.server.DHUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform extends DHBasePlatform {

	/**
	 * Created eagerly, and the private constructor keeps it the only instance, so all state below
	 * is shared by every caller of getInstance.
	 */
	private static DHPlatform instance = new DHPlatform();

	/**
	 * Exposed only through getSDKCfg; no method in this class reads or changes it.
	 */
	private SdkConfig sdkCfg = new SdkConfig();

	/**
	 * Resolved once by initPlatform and reused. openUserCenter, showFloat, hideFloat,
	 * reservatMethod and onRequestPermissionsResult use it without calling ensureReady, so they
	 * depend on an earlier successful ensureReady call.
	 */
	private IDHPlatformUnion platformUnion;

	/**
	 * Static, so they are shared across the process. The flag limits ConsumeStarter.start to once
	 * per init/exit cycle, and exit resets both the flag and the pool.
	 */
	private static boolean transThreadStarted = false;
	private static ExecutorService transThreadPool = null;

	static {
		// 初始化日志系统
		CacheManager.registerObserver(new CacheManager.Observer() {
			@Override
			public void init(Context context) {
				String devId = CacheManager.getString("dev_id");
				if (TextUtils.isEmpty(devId)) {
					devId = DHDeviceUtils.getStringRandom(64);
					CacheManager.put("dev_id", devId);
				}
				DHDeviceUtils.getStringRandom(64);
				DHLogInit.builder().context(context).tag("401").loggerType(1).errorHandle(2)
						.baseInfo(DHErrorBaseInfo.class).register(new DHErrorHandler())
						.url(DHUrl.queryUrl(context, "logUrl", null))
						.put("session_id", DHDeviceUtils.getStringRandom(32)).put("dev_id", devId)
						.put("dev_uuid", CacheManager.getString("dev_uuid"))
						.put("dev_oaid", CacheManager.getString("dev_oaid")).config(CacheManager.getString("log"))
						.fileDirectory(DHUtils.getExternalCacheDir(context).toString()).build();
				DHLogger.d("100100::SDK_CLIENT_LAUNCH", "401", DHLogJson.Json().log("game launch").toJson());
			}

			@Override
			public int initType() {
				return 1001;
			}
		});
	}

	private DHPlatform() {

	}

	public static DHPlatform getInstance() {
		return instance;
	}

	public SdkConfig getSDKCfg(){
		return sdkCfg;
	}

	@Override
	public void initApplication(Application application) {
		// Uses request code 0 with no callback, so a config or channel failure skips the platform
		// call without telling anyone.
		if (this.ensureReady(application, 0, null)) {
			platformUnion.initApplication(application);
		}
	}

	@Override
	public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {
		Log.d("type:" + type +";gameUserInfo: " + gameUserInfo);

		// A gameUserInfo that doesn't parse into DHPlatformGameUserInfo is only logged. Otherwise
		// the raw JSON is cached under "gameUserInfo", which handlePayResult later reads to fill
		// pay analytics, and the parsed object goes to the platform.
		if (ensureReady(activity, 0, null)) {
			DHPlatformGameUserInfo info = DHJsonUtils.fromJson(gameUserInfo, DHPlatformGameUserInfo.class);
			if (info == null) {
				Log.e("gameUserInfo不能为空");
			} else {
				DHLogger.d("000000::SDK_CLIENT_GAME_INFO", "401", DHLogJson.Json().base("role_id", info.getRoleId()).log(type + ":" + gameUserInfo).toJson());
				// 游戏场景缓存
				CacheManager.put("gameUserInfo", gameUserInfo);
				platformUnion.setGameUserInfo(activity, type, info);
			}
		}
	}

	@Override
	public void init(final Activity activity, final IDHSDKCallback callback) {
		// After validation this logs the channel name (null shown as empty), turns on engineering
		// mode when dh_eng is true, starts the consumer once, then posts the platform's init to
		// the UI thread.
		if (ensureReady(activity, 0, callback)) {
			DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
			String channelName = config.DATA.getString("dh_channelName");
			if (channelName == null) {
				channelName = "";
			}
			Log.d(channelName);
			boolean eng = config.DATA.getBoolean("dh_eng");
			if (eng) {
				// 开启工程模式
				EngineeringHelper.applyEngineering(activity);
			}
			//启动解析线程
			Log.d("isStartConsume:" + transThreadStarted);
			// The first init creates the pool and starts the consumer, and a second init skips
			// both. The flag is set even if start throws, so a failed start is not retried until
			// exit clears the flag and the next init rebuilds the pool.
			if (!transThreadStarted) {
				if (transThreadPool == null) {
					transThreadPool = Executors.newCachedThreadPool();
				}
				try {
					ConsumeStarter.start(activity);
				} catch (Exception ex) {
					new DHException(ex).log();
				}
				transThreadStarted = true;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.init(activity, callback);
				}
			});
		}
	}

	/**
	 * Two checks run in order: an invalid config reports "init params fail", and a failed channel
	 * resolution reports "fail to init platform". Both report result code 1 with the caller's
	 * request code. Returns true only when both pass, and a null callback is allowed.
	 */
	private boolean ensureReady(Context context, int requestCode, IDHSDKCallback callback) {
		boolean result = true;
		DHFramework.DHConfig config = DHFramework.getInstance().getConf(context);
		String channelName = config.DATA.getString("dh_channelName");
		// 检查参数是否有效
		if (!isConfigValid(config, channelName)) {
			if (callback != null) {
				callback.onDHSDKResult(requestCode, 1, "init params fail");
			}
			result = false;
		}
		// 初始化platform
		else if (!initPlatform(channelName)) {
			if (callback != null) {
				callback.onDHSDKResult(requestCode, 1, "fail to init platform");
			}
			result = false;
		}
		return result;
	}

	private boolean initPlatform(String channelName) {
		// Lookup runs only while nothing is cached; once findChannel returns an instance it is
		// kept and never searched for again.
		if (platformUnion == null) {
			platformUnion = ChannelUtils.findChannel(channelName);
		}

		// The resolved class's fully qualified name must contain the configured channel name. For
		// example, channel "Foo" matches a class named "com.x.FooPlatform".
		return platformUnion != null && platformUnion.getClass().getName().contains(channelName);
	}

	private boolean isConfigValid(DHFramework.DHConfig config, String channelName) {
		// Requires an initialised config and a non-empty channel name, so a missing dh_channelName
		// fails here before any channel lookup.
		return config.isInit() && !DHTextUtils.isEmpty(channelName);
	}

	@Override
	public void login(final Activity activity, final IDHSDKCallback dhsdkCallback) {
		Log.d("login");
		if (ensureReady(activity, 1, dhsdkCallback)) {
			DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
			boolean eng = config.DATA.getBoolean("dh_eng");
			if (eng) {
				// 开启工程模式
				EngineeringHelper.applyEngineering(activity);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.login(activity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(final int requestCode, final int resultCode, final String resultData) {  
							// Refreshed on every result so the platform always holds the latest
							// caller callback for results it raises itself later.
							platformUnion.setDHSDKCallback(dhsdkCallback);
							if(requestCode == 1){

								DHApiManager.intercepor(activity, platformUnion, "login", new IDHSDKCallback() {

									@Override
									public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
										if(dhsdkCallback != null){
											dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
										}
										handleLoginResult(activity, requestCode, resultCode, resultData);
									}
								}, requestCode, resultCode, resultData.toString());
							}else{
								if (dhsdkCallback != null) {
									dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);  
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * A non-zero result only writes an error log. On success the JSON is reshaped, four account
	 * fields are cached, and login analytics, the last-login record, the login log and, in mode 1,
	 * the login channel are all written.
	 */
	private void handleLoginResult(Activity activity, int requestCode, int resultCode, String resultData) {
		if (resultCode != 0) {  
			DHLogger.e("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().log("login fail " + resultData).toJson());
		} else {
			String accountId = "";
			String accountName = "";
			String token = "";
			String loginType = "";
			JSONObject resultJson = DHJsonUtils.fromJson(resultData);

			if (resultJson != null) {
				// The nested userinfo string is turned into a JSON object: "" or "null" becomes an
				// empty object and anything else is parsed. If parsing fails the key stays
				// removed.
				if(resultJson.has("userinfo")){
					String userinfo = null;
					try {
						userinfo = resultJson.getString("userinfo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(userinfo != null){
						resultJson.remove("userinfo");
						if("".equals(userinfo) || "null".equals(userinfo)){
							try {
								resultJson.put("userinfo", new JSONObject());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							try {
								resultJson.put("userinfo", new JSONObject(userinfo));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}

				resultJson.remove("accountview");

				// The id is read as a string first and falls back to getInt if that throws; it is
				// then written back as a string so later readers see one type.
				try {
					accountId = resultJson.getString("accountid");
				} catch (JSONException e) {
					e.printStackTrace();
					try {
						accountId = resultJson.getInt("accountid")+"";
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}


				resultJson.remove("accountid");
				// All three reads share one try block, so if "account" is missing, token and
				// loginType are skipped and stay "".
				try {
				    resultJson.put("accountid", accountId);
					accountName = resultJson.getString("account");
					token = resultJson.getString("token");
					loginType = resultJson.getString("logintype");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Fields that were missing are cached as "", so a resultData that is not JSON caches
			// all four as empty strings.
			CacheManager.put("accountid", accountId);
			CacheManager.put("account", accountName);
			CacheManager.put("logintype", loginType);
			CacheManager.put("token", token);


			// Defaults to 1 and is sent as verify_type. The first login reports "1" and stores 2,
			// and later logins read 2 and leave it unchanged.
			int loginCount = DHSPUtils.getInstance(activity).getInt("login_count", 1);
			Map<String, Object> map = new HashMap<>();
			map.put("track_platform", "dianhun");
			map.put("account_id", accountId);
			map.put("account_name", accountName);
			map.put("account_type", CacheManager.getString("login_channelId"));
			map.put("verify_type", String.valueOf(loginCount));
			if(loginCount == 1){
				loginCount = loginCount + 1;
				DHSPUtils.getInstance(activity).setInt("login_count",loginCount);
			}
			DHSDKHelper.getInstance().getAnalysis().trackEvent(activity,"account_login",map);
			// 记录上次登录信息
			LoginRecorder.record(activity, resultData);
			// 记录登录日志
			DHLogger.d("430000::SDK_CLIENT_LOGIN", "401", DHLogJson.Json().base("account_id", accountId).log(resultData).toJson());
			int channelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
			// dh_mode defaults to 1, and only in that mode is dh_channelId saved as the login
			// channel that the next line reads back.
			int mode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode", 1);
			if (mode == 1) {
				ChannelUtils.saveChannel(activity, channelId);
			}
			Log.d("当前登录的渠道ID:" + ChannelUtils.getLoginChannel(activity));
		}
	}

	@Override
	public void login(final Activity activity, final String channelName, final IDHSDKCallback dhsdkCallback) {
		if (ensureReady(activity, 1, dhsdkCallback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.login(activity, channelName, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(final int requestCode, final int resultCode, final String resultData) {  
							platformUnion.setDHSDKCallback(dhsdkCallback);
							if(requestCode == 1){

								DHApiManager.intercepor(activity, platformUnion, "login", new IDHSDKCallback() {

									@Override
									public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
										if(dhsdkCallback != null){
											dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
										}
										handleLoginResult(activity, requestCode, resultCode, resultData);
									}
								}, requestCode, resultCode, resultData.toString());
							}else{
								if (dhsdkCallback != null) {
									dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);  
								}
							}

						}
					});
				}
			});
		}
	}

	@Override
	public void logout(final Activity activity, final IDHSDKCallback dhsdkCallback) {
		if (ensureReady(activity, 4, dhsdkCallback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.logout(activity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							platformUnion.setDHSDKCallback(dhsdkCallback);
							// A successful logout (request code 4, result 0) clears the stored
							// linked info by saving an empty string.
							if (requestCode == 4 && resultCode == 0) {
								ChannelUtils.saveLinkedInfo(activity, "");
							}
							if (dhsdkCallback != null) {
								dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public boolean clearLogin(Activity activity) {
		Log.d("clearLogin");
		return ChannelUtils.clearChannel(activity);
	}

	@Override
	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		// With no resolved platform this does nothing, and the callback is never called.
		if(platformUnion != null){
			platformUnion.checkRealName(activity, callback);
		}
	}

	@Override
	public void realNameAuth(final Activity activity,final IDHSDKCallback callback) {
		Log.d("realNameAuth");
		// Request code 22 is what the callback receives if validation fails.
		if(ensureReady(activity, 22, callback)){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.realNameAuth(activity, callback);
				}
			});

		}
	}

	@Override
	public void link(final Activity activity, final String channelName, final IDHSDKCallback callback) {
		Log.d("link");
		// Request code 23. The callback is called unconditionally in the result handler, so
		// callers must pass a non-null one.
		if (ensureReady(activity, 23, callback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.link(activity, channelName, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							platformUnion.setDHSDKCallback(callback);
							// On success the raw result is stored as linked info; on failure an
							// event is logged with the target channel name.
							if (requestCode == 23) {
								if (resultCode == 0) {
									ChannelUtils.saveLinkedInfo(activity, resultData);
								}else{
									DHLogAgent.getInstance().onEvent(activity, "Event_Login", "link channel:" + channelName, "fail:" + resultData);
								}
							}
							callback.onDHSDKResult(requestCode, resultCode, resultData);
						}
					});
				}
			});
		}
	}

	@Override
	public void queryLinkedInfo(final Activity activity, final IDHSDKCallback callback) {
		Log.d("queryLinkedInfo");
		// Request code 24; the platform gets the caller's callback unwrapped, so nothing is cached
		// here.
		if (ensureReady(activity, 24, callback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.queryLinkedInfo(activity, callback);
				}
			});
		}
	}

	@Override
	public void link(final Activity activity, final IDHSDKCallback callback) {
		Log.d("link");
		// Like the channel-named link overload, but a failure only reaches the callback and logs
		// no event.
		if (ensureReady(activity, 23, callback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.link(activity, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							platformUnion.setDHSDKCallback(callback);
							if (requestCode == 23 && resultCode == 0) {
								ChannelUtils.saveLinkedInfo(activity, resultData);
							}
							callback.onDHSDKResult(requestCode, resultCode, resultData);
						}
					});
				}
			});
		}
	}

	@Override
	public void openUserCenter(final Activity activity) {
		Log.d("openUserCenter");
		// No ensureReady here, so platformUnion must already be resolved by an earlier call such
		// as init.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.openUserCenter(activity);
			}
		});
	}

	@Override
	public void showFloat(final Activity activity) {
		Log.d("showFloat");
		// Same precondition as openUserCenter: platformUnion must already be resolved.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.showFloat(activity);
			}
		});
	}

	@Override
	public void hideFloat(final Activity activity) {
		Log.d("hideFloat");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.hideFloat(activity);
			}
		});
	}

	@Override
	public void querySkus(final Activity activity, final ArrayList<String> skuList, final IDHSDKCallback callback) {
		Log.d("querySkus:" + skuList);
		// Request code 20. The caller is informed first, then a failure is logged with both the
		// error and the raw sku list.
		if (ensureReady(activity, 20, callback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.querySkus(activity, skuList, new IDHSDKCallback() {
						@Override
						public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
							if (callback != null) {
								callback.onDHSDKResult(requestCode, resultCode, resultData);
							}
							if( requestCode == 20 && resultCode != 0){
								DHLogAgent.getInstance().onEvent(activity, "Event_Pay", "querySkus", "fail:" + resultData + ", raw list:" + String.valueOf(skuList));
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void pay(final Activity activity, final String dhPlatformPayInfoStr, final IDHSDKCallback dhsdkCallback) {
		Log.d("payInfo: " + dhPlatformPayInfoStr);  

		if (ensureReady(activity, 2, dhsdkCallback)) {
			DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
			boolean eng = config.DATA.getBoolean("dh_eng");
			if (eng) {
				// 开启工程模式
				EngineeringHelper.applyEngineering(activity);
			}
			if(DHAPPUtils.isChina(activity)){//国内
				final DHPlatformPayInfo dhPlatformPayInfo = DHJsonUtils.fromJson(dhPlatformPayInfoStr, DHPlatformPayInfo.class);
				if(dhPlatformPayInfo!=null&&dhPlatformPayInfo.getAreaId() == 0){
					dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
					Log.e("payinfo : areaId error");
					return;
				}
				if(dhPlatformPayInfo!=null&&TextUtils.isEmpty(dhPlatformPayInfo.getRoleId())){
					dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
					Log.e("payinfo : roleId error");
					return;
				}
				if(dhPlatformPayInfo!=null&&TextUtils.isEmpty(dhPlatformPayInfo.getCurrency())){
					dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
					Log.e("payinfo : currency error");
					return;
				}
				if (dhPlatformPayInfo == null || DHTextUtils.isEmpty(dhPlatformPayInfo.getUid())
						|| dhPlatformPayInfo.getPrice() <= 0) {
					dhsdkCallback.onDHSDKResult(2, 1, "fail to get pay info");
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							platformUnion.pay(activity, dhPlatformPayInfo, new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
									platformUnion.setDHSDKCallback(dhsdkCallback);
									if (dhsdkCallback != null) {
										dhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
									}
									// Runs after the caller has been notified, so caching and
									// analytics never delay the caller's result.
									handlePayResult(activity, dhPlatformPayInfo, requestCode, resultCode, resultData);
								}
							});
						}
					});
				}
			}else{

				// Outside China the raw string goes unparsed and unvalidated to the interceptor
				// with request code 2 and result 0.
				DHApiManager.intercepor(activity, platformUnion, "pay", dhsdkCallback, 2, 0, dhPlatformPayInfoStr);
			}
		}

	}

	private void handlePayResult(Activity activity, DHPlatformPayInfo dhPlatformPayInfo, int requestCode, int resultCode, String resultData) {
		// Only pay results (request code 2) with parsed info are handled; any other request code
		// is ignored.
		if (requestCode == 2 && dhPlatformPayInfo != null) {
			if (resultCode != 0) {
				int loginChannel = ChannelUtils.getLoginChannel(activity);

				DHLogger.e("530000::SDK_CLIENT_PAY", "401", DHLogJson.Json().log("pay channel:" + loginChannel + " fail:" + resultData + " " + dhPlatformPayInfo.toString()).toJson());
			} else {
				// 设置支付相关参数
				CacheManager.put("pay_amount",dhPlatformPayInfo.getPrice()*dhPlatformPayInfo.getProNum()+"");
				CacheManager.put("currency_type", dhPlatformPayInfo.getCurrency());
				CacheManager.put("currency_unit", 100+"");
				String gameUserInfoJson = CacheManager.getString("gameUserInfo");

				DHPlatformGameUserInfo gameUserInfo = null;
				// Analytics need the role data cached by setGameUserInfo. If it was never set or
				// does not parse, only the success log below is written.
				if(!TextUtils.isEmpty(gameUserInfoJson)){
					gameUserInfo = DHJsonUtils.fromJson(gameUserInfoJson, DHPlatformGameUserInfo.class);

					if(gameUserInfo != null){
						Map<String, Object> map = new HashMap<>();
						map.put("track_platform", "dianhun");
						map.put("pay_channel", CacheManager.getString("dh_channelId"));
						map.put("pay_time", DHDeviceUtils.getCurrentDate());
						map.put("order_id", CacheManager.getString("orderId"));
						map.put("pay_type", "");
						map.put("pay_amount", dhPlatformPayInfo.getPrice()*dhPlatformPayInfo.getProNum()+"");
						map.put("currency_type", dhPlatformPayInfo.getCurrency());
						map.put("zid", gameUserInfo.getAreaId()+"");
						map.put("role_id", gameUserInfo.getRoleId()+"");
						map.put("user_id", dhPlatformPayInfo.getUid());
						map.put("item_id", dhPlatformPayInfo.getProId());
						map.put("role_level", gameUserInfo.getRoleLevel()+"");
						map.put("vip_level", gameUserInfo.getRoleVipLevel()+"");
						DHSDKHelper.getInstance().getAnalysis().trackEvent(activity,"pay",map);
					}
				}

				// 记录支付日志
				DHLogger.d("530000::SDK_CLIENT_PAY", "401",  DHLogJson.Json().log("pay channel:pay success  " + dhPlatformPayInfo.toString()).toJson());
			}
		}
	}

	@Override
	public void exit(final Activity activity, final IDHSDKCallback dhsdkCallback) {
		// Teardown runs before validation, so the pool is released and the flag reset even when
		// ensureReady then fails.
		transThreadStarted = false;
		releaseTransThreadPool();
		Log.d("shut down trans thread pool");
		if (ensureReady(activity, 3, dhsdkCallback)) {
			Log.v("exit");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.exit(activity, dhsdkCallback);
				}
			});
		}
	}

	/**
	 * Synchronized with releaseTransThreadPool. Commands submitted before init or after exit are
	 * dropped silently because the pool is null.
	 */
	public synchronized void executeTransThread(Runnable cmd) {
		if (transThreadPool != null && !transThreadPool.isTerminated()) {
			transThreadPool.execute(cmd);
		}
	}

	public synchronized void releaseTransThreadPool() {
		// shutdownNow interrupts running tasks and discards queued ones. Nulling the field lets
		// the next init create a new pool.
		if (transThreadPool != null) {
			transThreadPool.shutdownNow();
			transThreadPool = null;
		}
	}

	@Override
	public void onCreate(Activity activity) {
		// Every lifecycle forwarder below uses request code 0 with no callback, so an unresolved
		// platform just skips the call.
		if (ensureReady(activity, 0, null)) {
			Log.v("onCreate");
			platformUnion.onCreate(activity);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onStart");
			platformUnion.onStart(activity);
		}
	}

	@Override
	public void onResume(Activity activity) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onResume");
			platformUnion.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onPause");
			platformUnion.onPause(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onStop");
			platformUnion.onStop(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onDestroy");
			platformUnion.onDestroy(activity);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onActivityResult, requestCode:" + requestCode + ", resultCode" + resultCode + ", data:" + data);
			platformUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Forwards without ensureReady, so it relies on platformUnion having been resolved by an
		// earlier call.
		platformUnion.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onNewIntent");
			platformUnion.onNewIntent(activity, intent);
		}
	}

	@Override
	public void onBackPressed(Activity activity) {
		if (ensureReady(activity, 0, null)) {
			Log.v("onBackPressed");	
			platformUnion.onBackPressed(activity);	
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// No context is available here for ensureReady, so a plain null check stands in and the
		// call is skipped until a platform is resolved.
		if (platformUnion != null) {
			Log.v("onConfigurationChanged");
			platformUnion.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public String sdkVersion() {
		// Reports "0" until a platform has been resolved.
		return platformUnion != null ? platformUnion.sdkVersion() : "0";
	}

	@Override
	public float pluginVersion() {
		return 3.54F;
	}


	@Override
	public void reservatMethod(String methodName, String json, final IDHSDKCallback callback) {
		// The wrapper only lets callers pass a null callback; the platform must already be
		// resolved.
		platformUnion.reservatMethod(methodName, json, new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
				if(callback != null){
					callback.onDHSDKResult(requestCode, resultCode, resultData);
				}
			}
		});
	}


	@Override
	public void exec(Activity activity, String param, IDHUnionSDKCallback dhunionsdkCallback) {

		// exec passes the union callback with the flag false, and execExtended passes the SDK
		// callback with the flag true, both to the plugin named "DHPlatform2".
		PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", param, false, null, dhunionsdkCallback);

	}

	@Override
	public void execExtended(Activity activity, String param, IDHSDKCallback dhsdkCallback) {

		PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", param, true, dhsdkCallback, null);


	}


}
