/*
 * Manages sign-in for a host app through a companion app's bound service and an HTTP auth server,
 * exposed as a single shared instance created by initInstance. authorise first looks for a saved
 * successful token and checks it with the server. Without one, it makes sure the companion package
 * is installed and recent enough, binds its service and asks it to authenticate, then exchanges
 * the returned code for a token over HTTP. Service and HTTP replies are posted to two static
 * Handlers, which parse them and report to the registered listener. A failed check starts a
 * refresh, and a failed refresh clears the saved token and restarts authorisation. The JavaScript
 * bridge reads identity fields that are fetched from the bound service on demand. Because
 * appContext, instance and the Handlers are static, initInstance must run before any other call.
 */
package com.dh.m3g.auth;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.dh.m3g.entity.KDUser;
import com.dh.m3g.js.KDJavaScriptInterface;
import com.dh.m3g.http.HttpCallback;
import com.dh.m3g.http.HttpTextLoader;
import com.dh.m3g.util.AuthPrefs;
import com.dh.m3g.util.ConfirmDialog;
import com.dh.m3g.util.Logger;
import com.dh.m3g.util.PackageUtils;
import com.dh.server.DHUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权管理器类
 */
public class AuthManager {

	/**
	 * Set by the constructor and left in place by destroy(), so it always holds the context of the
	 * most recent initInstance call; the static Handlers and authUrl() read it.
	 */
	private static Context appContext = null;
	/**
	 * The one live manager. The static Handlers and notify methods dereference it, and
	 * initInstance replaces it after unbinding the previous one.
	 */
	private static AuthManager instance = null;
	
	// 授权结果代码定义
    public static final int RESULT_OK = 1;
	
	public static final int RESULT_ERR1 = -1; // 授权失败(Service)
	public static final int RESULT_ERR2 = -2; // 授权失败(Local)
	public static final int RESULT_ERR3 = -3; // 用户取消授权
	public static final int RESULT_ERR4 = -4; // 应用未申请口袋授权权限
	/**
	 * Local checks in startAuth report RESULT_ERR5 and RESULT_ERR6 directly, but the same codes
	 * arriving from the remote service are turned into RESULT_ERR7 and RESULT_ERR8 by
	 * authResultHandler.
	 */
	public static final int RESULT_ERR5 = -5; // 口袋梦三国版本过低
	public static final int RESULT_ERR6 = -6; // 未安装口袋梦三国应用
	public static final int RESULT_ERR7 = -7; // 请求超时
	public static final int RESULT_ERR8 = -8; // 网络访问失败
	
	// 口袋梦三国下载地址
	public static final String KD_DOWNLOAD_URL = "http://app.download.example/d/";

	/**
	 * requestToken sends the literal sdk=9 rather than reading versionCode, so changing these
	 * fields does not change what the server receives.
	 */
	public static final String versionName = "1.0.9";
	public static final int versionCode = 9;
	public static final String compileTime = "20150713";
	 
	/**
	 * 授权请求结果回调处理
	 */
	private static Handler authResultHandler = new Handler()
	{
		// Receives failure codes posted by AuthResultAdapter and forwards them to the auth
		// listener. The no-argument Handler is bound to the Looper of the thread that loads this
		// class, so listeners run on that thread whatever binder thread produced the result.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Bundle b = msg.getData();
			
			// Stays empty when no info was attached; getData() returns an empty Bundle for
			// sendEmptyMessage, so the containsKey checks are what decide.
			String info = "";
			
			switch(msg.what)
			{
			case RESULT_ERR1:
				notifyAuthResult(RESULT_ERR1, "授权失败(Service)", null, null, null);
				break;
			case RESULT_ERR2:
				notifyAuthResult(RESULT_ERR2, "授权失败(Local)", null, null, null);
				break;
			case RESULT_ERR3:
				notifyAuthResult(RESULT_ERR3, "用户取消授权", null, null, null);
				break;
			case RESULT_ERR4:
				notifyAuthResult(RESULT_ERR4, "应用未申请口袋授权权限", null, null, null);
				break;
			// A remote -5 is reported as RESULT_ERR7, the timeout code. For example, info "abc"
			// reaches the listener as -7 with the timeout text followed by ":abc".
			case RESULT_ERR5:
				if(b != null && b.containsKey("info"))
					info = b.getString("info");
				if(info != null && info.trim().length() > 0){
					notifyAuthResult(RESULT_ERR7, "请求超时:"+info, null, null, null);
				}
				else{
					notifyAuthResult(RESULT_ERR7, "请求超时", null, null, null);
				}
				break;
			// A remote -6 is reported as RESULT_ERR8, the network-failure code, with any non-blank
			// info appended after a colon.
			case RESULT_ERR6:
				if(b != null && b.containsKey("info"))
					info = b.getString("info");
				if(info != null && info.trim().length() > 0){
					notifyAuthResult(RESULT_ERR8, "网络访问失败:"+info, null, null, null);
				}
				else{
					notifyAuthResult(RESULT_ERR8, "网络访问失败", null, null, null);
				}
				break;
			// Any other code passes through unchanged. For example, -9 with info "x" is reported
			// as (-9, "x"), while blank or missing info gets the generic unknown-error text.
			default:
				if(b != null && b.containsKey("info"))
					info = b.getString("info");
				if(info != null && info.trim().length() > 0){
					notifyAuthResult(msg.what, info, null, null, null);
				}
				else{
					notifyAuthResult(msg.what, "未知错误", null, null, null);
				}					
				break;
			}
		}
	};
	
	/**
	 * 网络请求回调处理
	 */
	private static Handler callbackHandler = new Handler()
	{
		// Handles HTTP replies from TokenCallback, where what is the request kind (0 token, 1
		// refresh, 2 check, 3 user info). It also handles message 100, the deferred start that
		// startAuth posts.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Bundle b = msg.getData();
			
			String result = "";
			String detail = "";
			// Message 100 carries an empty Bundle with neither key, so it skips the error handling
			// and goes straight to the switch.
			if(b.containsKey("result"))
				result = b.getString("result");
			
			if(b.containsKey("errcode"))
			{
				int  errcode = b.getInt("errcode");
				
				// Only negative transport codes count as failures; 0 and positive codes go on to
				// parse the body. For example, errcode -3 with result "t" gives detail ":t" and
				// reports RESULT_ERR7 with the timeout text plus ":t".
				if(errcode < 0)
				{
					detail = result != null && result.trim().length() > 0 ? ":"+result : "" ;
					// User-info replies go to the user-info listener and every other kind goes to
					// the auth listener; both use the same mapping of -1/-2, -3 and other codes.
					if(msg.what == 3)
					{
						switch(errcode)
						{
						case -2:
						case -1:
							notifyUserInfo(RESULT_ERR2, "授权失败(Local)"+ detail, null);
							break;
						case -3:
							notifyUserInfo(RESULT_ERR7, "请求超时"+ detail, null);
							break;
						default:
							notifyUserInfo(RESULT_ERR8, "网络访问失败"+ detail, null);
							break;
						}		
					}
					else
					{						
						switch(errcode)
						{
						case -2:
						case -1:
							notifyAuthResult(RESULT_ERR2, "授权失败(Local)"+ detail, null, null, null);
							break;
						case -3:
							notifyAuthResult(RESULT_ERR7, "请求超时"+ detail, null, null, null);
							break;
						default:
							notifyAuthResult(RESULT_ERR8, "网络访问失败"+ detail, null, null, null);
							break;
						}		
					}
					// Returning here keeps the body of a failed request from being parsed as a
					// response.
					return;
				}
			}
			
			// 授权校验
			switch(msg.what)
			{
				// Token exchange reply. A parsed result is cached even when it is not OK, but only
				// result 1 is saved under auth_json for later startAuth calls. A null body,
				// invalid JSON or a missing result key gives RESULT_ERR2.
				case 0:
					{
						Logger.debug(this.getClass().getName(),  "gotoGetToken::Handler->MSG_GET_TOKEN::info="+result, "authsdk");
						
						TokenResult r = new TokenResult();
						if(r.parseJson(result)){
							instance.tokenResult = r;
							if(r.isOk()){
								AuthPrefs.putPref(appContext, "auth_json", result);
								notifyAuthResult(RESULT_OK, "授权成功", r.uid, r.name, r.accessToken);
							}else{							
								notifyAuthResult(RESULT_ERR1, "授权失败(Service)", null, null, null);
							}
						}else{
							notifyAuthResult(RESULT_ERR2, "授权失败(Local)", null, null, null);
						}	
					}
					break;
					
				// Refresh reply. On a non-OK result the saved token is dropped and startAuth runs
				// again with the current listener. With auth_json gone, that run takes the
				// companion-app path instead of checking a token again.
				case 1:
					{
						TokenResult r = new TokenResult();
						if(r.parseJson(result)){
							instance.tokenResult = r;
							if(r.isOk()){
								AuthPrefs.putPref(appContext, "auth_json", result);
								notifyAuthResult(RESULT_OK, "授权成功", r.uid, r.name, r.accessToken);
							}else{	
								// 授权失败,重新请求新的授权信息
								instance.logout();
								instance.startAuth(instance.authResultListener, false);
							}
						}else{
							notifyAuthResult(RESULT_ERR2, "授权失败(Local)", null, null, null);
						}
					}
					break;
				// Check reply. The cached token must still be OK, because the success report
				// reuses its uid, name and access token. A non-OK check sends a refresh, whose
				// reply comes back here as kind 1.
				case 2:
					{						
						CheckTokenResult crs = new CheckTokenResult();
						if(crs.parseJson(result) && instance.tokenResult != null && instance.tokenResult.isOk()){
							if(crs.isOk()){
								notifyAuthResult(RESULT_OK, "授权成功", instance.tokenResult.uid, instance.tokenResult.name, instance.tokenResult.accessToken);
							}else{
								instance.refreshToken(instance.tokenResult.refreshToken);
							}		
						}else{
							notifyAuthResult(RESULT_ERR2, "授权失败(Local)", null, null, null);
						}			
					}
					break;
				// User-info reply. KDUser parses the body itself, and success depends on its own
				// result flag.
				case 3:
				{
					KDUser user = new KDUser();
					if(user.initFromJSONString(result)){
						if(user.isResultOk()){
							notifyUserInfo(RESULT_OK, "获取用户信息成功", user);
						}else{
							notifyUserInfo(RESULT_ERR1, "获取用户信息失败(Service)", null);
						}
					}else{
						notifyUserInfo(RESULT_ERR2, "获取用户信息失败(Local)", null);
					}
					break;
				}
				// Runs 500 ms after startAuth rebinds; startAuthRequest reports RESULT_ERR2 if the
				// service has still not connected by then.
				case 100:
					// 触发真实的授权请求
					instance.startAuthRequest();
					break;
				default:
					break;
			}			
		}
	};
	
	/**
	 * initInstance replaces these initial values. Both overloads set appId and packageName, but
	 * only the four-argument one sets appSecret, so otherwise an empty secret is sent and signed.
	 */
	private String appId = "YOUR_APP_ID";
	private String appSecret = "";
	private String packageName = "com.example.authclient";
	/**
	 * Replaced before each remote authenticate call with the md5 of "st" plus the current time.
	 */
	private String state = "st";
	/**
	 * In milliseconds, 30000 by default. It is used for the remote authenticate call and for every
	 * HTTP loader.
	 */
	private int timeout = 30 * 1000;
	
	/**
	 * Decide whether startAuth also shows a confirm dialog, on top of the listener callback, when
	 * the companion app is missing or too old.
	 */
	private boolean showKdDownloadAlert = true;
	private boolean showKdUpdateAlert = true;
	
	/**
	 * An inner instance, so the connection writes remoteService on the manager that bound it.
	 */
	private AuthServiceConnection serviceConnection = new AuthServiceConnection();
	/**
	 * Null until onServiceConnected runs, which happens some time after bindService returns.
	 * startAuth, startAuthRequest and loadIdentity all check it.
	 */
	private AuthService remoteService = null;
	/**
	 * Passed to every authenticate call so the service can report back into this manager.
	 */
	private AuthResultAdapter remoteCallback = new AuthResultAdapter();
	
	/**
	 * Holds the last parsed token or refresh reply. startAuth and getKdUserInfo fill it from
	 * auth_json, and logout clears it.
	 */
	private TokenResult tokenResult = null;
	private OnAuthResultListener authResultListener = null;
	private OnUserInfoResultListener userInfoResultListener = null;
	
	//---From JS Client
	private String uid = null;
    /**
     * These identity fields are filled lazily by loadIdentity and cleared together by
     * resetIdentity. A key missing from a reply leaves the old value in place.
     */
    private String name = null;
    private String avatar = null;
	private String token = null;
	private String passport = null;
	private String secheme = null;
	//---Token回调处理
	private TokenCallback tokenCallback = new TokenCallback(0);
	/**
	 * Each callback tags its reply with a kind that selects a branch in callbackHandler: 0 token
	 * exchange, 1 refresh, 2 check, 3 user info.
	 */
	private TokenCallback refreshCallback = new TokenCallback(1);
	private TokenCallback checkCallback = new TokenCallback(2);
	private TokenCallback userInfoCallback = new TokenCallback(3);
	
    // ------------------------------------------------------------------
    // - 内部类JsBridge
    // ------------------------------------------------------------------

    /**
     * A block to implement the JavaScript interface
     * KDJavaScriptInterface.
     */
    private class JsBridge implements KDJavaScriptInterface {

        /**
         * When this is null, every bridge method returns null, except getKDUid, which returns an
         * empty string.
         */
        private AuthManager authManager = null;
        
        // ------------------------------------------------------------------
        // - 构造方法
        // ------------------------------------------------------------------
        public JsBridge(AuthManager authManager) {
            this.authManager = authManager;
        }

        // ------------------------------------------------------------------
        // - 实现KDJavaScriptInterface接口
        // ------------------------------------------------------------------

        @Override
        @JavascriptInterface
        public String getKDAvatar() {
            Logger.debug(KDJavaScriptInterface.class.getName(), "getKDAvatar called!", "authsdk");
            if (this.authManager != null) {
                // When no avatar is cached, this may call the remote service's fetchToken.
                return this.authManager.getAvatar();
            }
            return null;
        }
        
        @Override
        @JavascriptInterface
        public String getKDName() {
            Logger.debug(KDJavaScriptInterface.class.getName(), "getKDName called!", "authsdk");
            if (this.authManager != null) {
                return this.authManager.getName();
            }
            return null;
        }
        
        @Override
        @JavascriptInterface
        public String getKDToken(String url) {
            Logger.debug(KDJavaScriptInterface.class.getName(), "getKDToken called!", "authsdk");
            // A null or blank URL returns null without contacting the service; otherwise the token
            // comes from a fresh fetch for this URL.
            if (url != null && url.trim().length() > 0 && this.authManager != null) {
                return this.authManager.fetchToken(url);
            }
            return null;
        }
        
        @Override
        @JavascriptInterface
        public String getKDTokenSecheme() {
            Logger.debug(KDJavaScriptInterface.class.getName(), "getKDTokenSecheme called!", "authsdk");
            if (this.authManager != null) {
                return this.authManager.getSecheme();
            }
            return null;
        }

        @Override
        @JavascriptInterface
        public String getKDUid() {
            Logger.debug(KDJavaScriptInterface.class.getName(), "getKDUid called!", "authsdk");
            if (this.authManager != null) {
                return this.authManager.getUid();
            }
            // Returns an empty string here, unlike the other getters, which return null.
            return "";
        }

        @Override
        @JavascriptInterface
        public String getKDUserName() {
            Logger.debug(KDJavaScriptInterface.class.getName(), "getKDUserName called!", "authsdk");
            if (this.authManager != null) {
                // The user-name accessor returns the passport field, not name.
                return this.authManager.getPassport();
            }
            return null;
        }

        @Override
        @JavascriptInterface
        public void reset() {
            Logger.debug(KDJavaScriptInterface.class.getName(), "reset called!", "authsdk");
            if (this.authManager != null) {
                // Clears only the cached identity fields; the saved token and the service binding
                // are untouched.
                this.authManager.resetIdentity();
            }
        }
    }

	// ------------------------------------------------------------------
	// 授权结果类
	// ------------------------------------------------------------------
	
    private static class TokenResult {  //授权结果

    	public int result;
    	public String message;
    	public String accessToken;
    	public String refreshToken;
    	public int expiresIn;
    	public String uid;
    	public String name;
    	public String scope;
    	public long time;
    	
        /**
         * Only result 1 counts as success; other positive values are parsed fully but are not OK.
         */
        private boolean isOk() {
            return this.result == 1;
  
        }

        /**
         * Returns true for any JSON object with an integer result, including failure results, so
         * callers must also check isOk(). It returns false for null input, invalid JSON or a
         * missing result key. msg and time are read before the result so failures keep them.
         */
        public boolean parseJson(String info) {
            if(info == null) return false;
        	try {
            	JSONObject jobj = new JSONObject(info);
            	
            	if (jobj.has("msg")) {
            		message = jobj.getString("msg");
            	} 
            	if (jobj.has("time")) {
            		time = jobj.getLong("time");
            	} 
                result = jobj.getInt("result");
                // For a result of 0 or below, the token fields are skipped and keep their defaults
                // (null or 0).
                if(result <= 0) return true;
                if (jobj.has("access_token")) {
                    accessToken = jobj.getString("access_token");
                } 

                if (jobj.has("refresh_token")) {
                    refreshToken = jobj.getString("refresh_token");
                } 

                if (jobj.has("expires_in")) {
                    expiresIn = jobj.getInt("expires_in");
                } 
                
                if (jobj.has("uid")) {
                    uid = jobj.getString("uid");
                } 
                
                if (jobj.has("name")) {
                    name = jobj.getString("name");
                } 
                
                if (jobj.has("scope")) {
                    scope = jobj.getString("scope");
                } 
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    	return false;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return false;
		    }
				
		    return true;            
        }
    }
    
    private static class CheckTokenResult {  //授权Token检查结果

    	public int result;
    	public String message;
 
        private boolean isOk() {
            return this.result == 1;
  
        }

        /**
         * Follows the same contract as TokenResult.parseJson: true whenever an integer result is
         * present, false for null, invalid JSON or no result key.
         */
        public boolean parseJson(String info) {
            if(info == null) return false;
        	try {
            	JSONObject jobj = new JSONObject(info);
            	
            	if (jobj.has("msg")) {
            		message = jobj.getString("msg");
            	} 
                result = jobj.getInt("result");
                // The early return and the fall-through both return true; only msg and result are
                // ever read.
                if(result <= 0) return true;
				
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    	return false;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return false;
		    }
				
		    return true;            
        }
    }    

    // ------------------------------------------------------------------
    // - 内部类AuthServiceConnection
    // ------------------------------------------------------------------
    
	private final class AuthServiceConnection implements ServiceConnection {
		/**
		 * asInterface turns the binder into the service interface. If that throws, remoteService
		 * stays null, so later calls take the rebind path.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				remoteService = AuthService.AuthServiceStub.asInterface(service);
			} catch (Exception e) {
				remoteService = null;
				Logger.error(this.getClass().getName(), "err = " + e.getMessage(), "authsdk");
			}
		}
		
		/**
		 * Clearing the reference makes the next startAuth rebind instead of calling a disconnected
		 * binder.
		 */
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};

	// ------------------------------------------------------------------
	// 内部类AuthResultAdapter
	// ------------------------------------------------------------------
	
	private class AuthResultAdapter extends AuthClient.AuthClientStub {
		/**
		 * Called by the remote service with its outcome. Failures are posted to authResultHandler
		 * so the listener runs on its thread, while success exchanges the code for a token right
		 * here on the calling thread.
		 */
		@Override
		public void onResult(int result, String code, String state, long time,
				String lang, String info) {
			
			Logger.debug(this.getClass().getName(), "onAuthResult::r="+result+" info="+info, "authsdk");
			
			switch(result){
			case RESULT_ERR6:
				// ERR6 and ERR5 carry optional info, which the handler appends. For failures the
				// code, state, time and lang arguments are ignored.
				if(info == null){
					authResultHandler.sendEmptyMessage(RESULT_ERR6);
					return;
				}
				else{
					Message msg = new Message();
					msg.what = RESULT_ERR6;
					// 设置数据
					Bundle b = new Bundle();
					b.putString("info", info);
					msg.setData(b);
					// 发送消息
					authResultHandler.sendMessage(msg);
				}
				break;
			case RESULT_ERR5:
				if(info == null){
					authResultHandler.sendEmptyMessage(RESULT_ERR5);
					return;
				}
				else{
					Message msg = new Message();
					msg.what = RESULT_ERR5;
					// 设置数据
					Bundle b = new Bundle();
					b.putString("info", info);
					msg.setData(b);
					// 发送消息
					authResultHandler.sendMessage(msg);
				}
				break;
			case RESULT_ERR4:
				authResultHandler.sendEmptyMessage(RESULT_ERR4);
				return;
			case RESULT_ERR3:
				authResultHandler.sendEmptyMessage(RESULT_ERR3);
				return;
			case RESULT_ERR2:
				authResultHandler.sendEmptyMessage(RESULT_ERR2);
				return;
			case RESULT_ERR1:
				authResultHandler.sendEmptyMessage(RESULT_ERR1);
				return;
			case RESULT_OK:
				// On success only code and lang are used; lang becomes the lang query parameter of
				// the token request.
				Logger.debug(this.getClass().getName(), "onAuthResult::r="+result+" code="+code, "authsdk");
				requestToken(code, lang);
				break;
			default:
				// Unknown codes are forwarded with their info, even null, and the handler decides
				// the message text.
				Message msg = new Message();
				msg.what = result;
				// 设置数据
				Bundle b = new Bundle();
				b.putString("info", info);
				msg.setData(b);
				// 发送消息
				authResultHandler.sendMessage(msg);
				break;
			}
		}		
	}

	// ------------------------------------------------------------------
	// - 内部类TokenCallback
	// ------------------------------------------------------------------  
	
	private class TokenCallback implements HttpCallback{
		
		/**
		 * One of 0 to 3, fixed per callback, and used as msg.what so callbackHandler knows how to
		 * parse the reply.
		 */
		private int requestKind = 0;
		
		public TokenCallback(int requestKind){
			this.requestKind = requestKind;
		}

		/**
		 * Forwards the HTTP outcome to callbackHandler with errcode and body in a Bundle, so
		 * parsing and listener calls happen on the handler's thread.
		 */
		@Override
		public void onResult(int errcode, String result) {	
			
			// 转发call back
			if(callbackHandler != null){
				Message msg = new Message();
				msg.what = requestKind;
				// 设置数据
				Bundle b = new Bundle();
				b.putInt("errcode", errcode);
				b.putString("result", result);
				Logger.debug(getClass().getName(), "callBackResult:: what="+requestKind +" ,errcode="+errcode +" ,result="+result, "authsdk");
				msg.setData(b);
				// 发送消息
				callbackHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Only initInstance creates instances, and the context is stored in the static field shared by
	 * the handlers.
	 */
	private AuthManager(Context context) {
		// 私有化构造函数,防止直接调用
		AuthManager.appContext = context;
	}
	
	/**
	 * 向口袋梦三国授权管理服务发送请求
	 * 
	 * <p/>
	 * 如果正常授权,将返回用户Token与UID<br/>
	 * 
	 * @param authResult
	 *            传入的授权结果接口Handler
	 * @param showUserInfo
	 *            未使用
	 */
	private void startAuth(OnAuthResultListener authResult, boolean showUserInfo) {
		// Without an instance or a listener there is no one to notify, so this only logs and
		// returns with no callback.
		if(instance == null){
			Logger.error(this.getClass().getName(), "授权管理器AuthManager未成功初始化!", "authsdk");
			return;
		}
		
		if(authResult == null){
			Logger.error(AuthManager.class.getName(), "未设置OnAuthResultListener回调接口!", "authsdk");
			return;
		}
		
		// 设置授权回调接口
		instance.authResultListener = authResult;
		
		// The listener was stored just above so that this configuration failure can be reported to
		// it as RESULT_ERR2.
		if(appId == null || appId.trim().length() <= 0 
				|| packageName == null || packageName.trim().length() <= 0){
			Logger.error(this.getClass().getName(), "授权失败，请检查初始化参数是否正确!", "authsdk");
			notifyAuthResult(RESULT_ERR2, "本地参数校验失败", null, null, null);
			return;
		}
		
		try {
			// 先进行本地校验
			TokenResult r = new TokenResult();
			String authJson = AuthPrefs.getPref(appContext, "auth_json");
			// A saved successful token is sent to the server for checking rather than reported
			// directly; the kind-2 reply then reports success, refreshes, or fails.
			if(authJson != null && r.parseJson(authJson) && r.isOk()){
				tokenResult = r;
				checkToken(r.accessToken, r.uid); // 验证授权
				Logger.debug(this.getClass().getName(),  "验证授权..", "authsdk");
			}else if(PackageUtils.isPackageInstalled("com.dh.mengsanguoolex", appContext) == false){
				Logger.error(AuthManager.class.getName(), "授权失败，手机未安装口袋梦三国，快捷登录需要口袋2.2.2及以上版本的支持！", "authsdk");	
				notifyAuthResult(RESULT_ERR6, "您当前未安装[口袋梦三国]应用，是否前往下载安装？", null, null, null);
				
				if(isShowKdDownloadAlert()){
					ConfirmDialog.showConfirmDialog(appContext, "您当前未安装[口袋梦三国]应用，是否前往下载安装？", new View.OnClickListener() {
						public void onClick(View v) {
							Uri uri;
							try {
								uri = Uri.parse(KD_DOWNLOAD_URL);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								// A failure to open the page is only logged, and the dialog is
								// dismissed either way.
								appContext.startActivity(it);
							} catch (Exception e) {
								Logger.error(this.getClass().getName(), "跳转下载安装口袋应用失败!"+e.getMessage(), "authsdk");
							}
							ConfirmDialog.dismissDialog();
						}
					}, true, false);
					
				}	
				
			}else if(remoteService == null){
				// Version code 14 is the lowest accepted. For example, an installed version 13
				// reports RESULT_ERR5 with the installed name and code in the message.
				int kdVersionCode = PackageUtils.getVersionCode(appContext, "com.dh.mengsanguoolex");
				if(kdVersionCode < 14){
					// 口袋梦三国版本过低
					String msg = "口袋梦三国版本过低，至少需要2.2.2(14)及以上版本，当前版本" + PackageUtils.getVersionName(appContext, "com.dh.mengsanguoolex") + "("+kdVersionCode + ")";
					Logger.error(AuthManager.class.getName(), msg, "authsdk");
					
					notifyAuthResult(RESULT_ERR5, msg, null, null, null);
					
					if(isShowkdUpdateAlert()){
						ConfirmDialog.showConfirmDialog(appContext, "您的[口袋梦三国]应用版本过低，是否下载安装最新版本？", new View.OnClickListener() {
							public void onClick(View v) {
								Uri uri;
								try {
									uri = Uri.parse(KD_DOWNLOAD_URL);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									appContext.startActivity(it);
								} catch (Exception e) {
									Logger.error(this.getClass().getName(), "跳转下载安装口袋应用失败!"+e.getMessage(), "authsdk");
								}
								ConfirmDialog.dismissDialog();
							}
						}, true, false);
						
					}					
				}else{
					Logger.warn(AuthManager.class.getName(), "未绑定口袋远程服务，尝试绑定..", "authsdk");
					// bindService only starts the connection; whether it worked is checked when
					// message 100 reaches startAuthRequest, and there is no further retry.
					this.bindRemoteService();
					
					// 服务绑定是异步的,稍后再发起授权请求
					callbackHandler.sendEmptyMessageDelayed(100, 500);
				}
			}else{
				// The same request as startAuthRequest, used when the service is already
				// connected; each attempt gets a new state value.
				state = PackageUtils.md5("st" + System.currentTimeMillis());
				remoteService.authenticate(appId, "kdapi_base", state, packageName, remoteCallback, timeout);
				Logger.debug(this.getClass().getName(),  "开始授权..", "authsdk");
			}
		} catch (RemoteException e) {
			Logger.error(this.getClass().getName(), "授权失败，调用口袋远程服务的接口时异常! "+e.getMessage(), "authsdk");			
			// A RemoteException from the service call is reported as RESULT_ERR2 with the
			// exception message appended.
			notifyAuthResult(RESULT_ERR2, "绑定远程服务失败"+e.getMessage(), null, null, null);
		} catch(Exception e){
			Logger.error(this.getClass().getName(), "授权失败，请检查初始化参数是否正确，或者口袋梦三国应用是否是最新版本!"+e.getMessage(), "authsdk");
			// Any other exception, such as one from the package or version checks, is reported as
			// a local parameter failure, RESULT_ERR2.
			notifyAuthResult(RESULT_ERR2, "本地参数校验失败", null, null, null);
		}
	}
	
	/**
	 * Asks the bound service for identity JSON for the given input and copies uid, name, avatar,
	 * token, passport and secheme from it. With no connected service, a RemoteException, or a
	 * blank or invalid reply, the fields stay as they were.
	 */
	private void loadIdentity(String input){
		String res = null;
		
		if(remoteService != null){
			try {
				res = remoteService.fetchToken(input);
				Logger.debug(AuthManager.class.getName(), "analyzeWebJsSupport! result="+res, "authsdk");
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}			
		}
		
		if(res != null && res.trim().length() > 0){
			try {
				JSONObject jobj = new JSONObject(res);
	            
	            if (jobj.has("uid")) {
	            	uid = jobj.getString("uid");
	            } 
	            if (jobj.has("name")) {
	            	name = jobj.getString("name");
	            } 
	            if (jobj.has("avatar")) {
	            	avatar = jobj.getString("avatar");
	            } 
	            if (jobj.has("token")) {
	            	token = jobj.getString("token");
	            } 
	            if (jobj.has("passport")) {
	            	passport = jobj.getString("passport");
	            } 
	            
	            if (jobj.has("secheme")) {
	            	secheme = jobj.getString("secheme");
	            } 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求获取用户Token
	 * 
	 * <p/>
	 * 私有方法,外部无需关心
	 * 
	 * @param code
	 *            授权码
	 * 
	 * @param lang
	 *            语言参数
	 */
	@SuppressLint("MissingPermission")
	private void requestToken(String code, String lang) {
		
		//屏幕宽和高
		int width = 0;
		// Screen size and the device fields default to 0 or empty, and those defaults are still
		// sent if a lookup fails.
		int height = 0;
		try{
			WindowManager windowManager = (WindowManager) appContext .getSystemService(Context.WINDOW_SERVICE);   
			if(windowManager != null){
				width = windowManager.getDefaultDisplay().getWidth();   
				height = windowManager.getDefaultDisplay().getHeight();	
			}
		}catch(Exception e){
			Logger.debug(PackageUtils.class.getName(), "获取屏幕宽高失败", "authsdk");
			width = 0;
			height = 0;
		}
		
		// 设备信息
		String model   = "";
		String brand   = "";
		String version = "";
		String netType = "";
		String imei    = "";
		
		try {
			// The Build fields are assigned before the TelephonyManager calls, so if those throw,
			// model, brand and OS version are still sent while imei and net stay empty.
			model   = Build.MODEL;
			brand   = Build.BRAND;
			version = android.os.Build.VERSION.RELEASE;
			
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei  = tm.getDeviceId();
			netType = "" + tm.getNetworkType();
		} catch (Exception e) {
			Logger.warn(this.getClass().getName(), "gotoGetToken::"+e.getMessage(), "authsdk");
		}
		
		String av = PackageUtils.getVersionName(appContext);

		// The signature covers appId, secret, code and app version with a fixed os tag; the screen
		// and device parameters are not part of it.
		String sign = PackageUtils.md5("access_token"+appId+appSecret+code+av+"andr");
		
		// Values are concatenated without URL encoding; the only change made to them is the space
		// replacement below.
		String newUrl = authUrl() + "/auth/access_token?" +
				"appid="+appId+"&secret="+appSecret+"&code="+code+"&op=access_token&sig="+sign
				+"&os=andr&lang="+lang+"" 
				+"&av="+av
				+"&w="+width
				+"&h="+height
			    +"&sdk=9"	
				+"&imei="+imei
			    +"&md="+model
			   	+"&bd="+brand
			   	+"&ov="+version
			   	+"&net="+netType;
		
		// Every space becomes an underscore, so a model "A B" is sent as "A_B". The secret gets
		// the same treatment, which is why the log mask searches for the secret with spaces
		// replaced.
		newUrl  = newUrl.replace(" ", "_");
		
		// 日志中不输出应用密钥
		Logger.debug(this.getClass().getName(),  "gotoGetToken::newUrl="+newUrl.replace("&secret="+appSecret.replace(" ", "_")+"&", "&secret=***&"), "authsdk");
		
		// The reply comes back through tokenCallback as kind 0.
		HttpTextLoader loader = new HttpTextLoader();
		loader.setTimeoutMillis(timeout);
		loader.setUrl(newUrl);
		loader.setListener(tokenCallback);
		
		loader.start();
	}

	/**
	 * Builds {"webid": url}, using an empty string for null, as the service input. It returns the
	 * token from this lookup, or null if the service gave none.
	 */
	private String fetchToken(String url) {
		token = null; // 只返回本次站点取到的Token
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("webid", url == null ? "" : url);
		} catch (JSONException e) {
			// token was just cleared, so a failure to build the input returns null.
			return token;
		}
		
		loadIdentity(jobj.toString());
		return token;
	}
	
	/**
	 * 通知外部用户信息结果
	 * 
	 * @param what
	 * @param msg
	 * @param user
	 */
	private static void notifyUserInfo(int what, String msg, KDUser user){
		// With no instance or listener, the result is dropped with only a log, for example a reply
		// that arrives before a listener is registered.
		if(instance == null || instance.userInfoResultListener == null){
			Logger.error(AuthManager.class.getName(), "AuthManager未初始化或者OnUserInfoResultListener接口未设置！", "authsdk");
			return;
		}
		instance.userInfoResultListener.onUserInfoResult(what, msg, user);
	}
	
	/**
	 * 通知外部授权结果
	 * 
	 * @param what
	 * @param msg
	 * @param uid
	 * @param name
	 * @param token
	 */
	private static void notifyAuthResult(int what, String msg, String uid,String name, String token){
		// Like notifyUserInfo, this drops the result with only a log when no instance or auth
		// listener is set.
		if(instance == null || instance.authResultListener == null){
			Logger.error(AuthManager.class.getName(), "AuthManager未初始化或者OnAuthResultListener接口未设置！", "authsdk");
			return;
		}
		instance.authResultListener.onAuthResult(what, msg, uid, name, token);
	}
	
	private void checkToken(String access_token, String uid) {
		// Signed as the md5 of access token, uid and the fixed op name; the reply is handled as
		// kind 2.
		String sign = PackageUtils.md5(access_token+uid+"check_token");
		String newUrl = authUrl() + "/auth?op=check_token&access_token="+access_token+"&uid="+uid+"&sig="+sign;
		
		Logger.debug(this.getClass().getName(),  "gotoCheckToken::newUrl="+newUrl, "authsdk");
		
		HttpTextLoader loader = new HttpTextLoader();
		loader.setTimeoutMillis(timeout);
		loader.setUrl(newUrl);
		loader.setListener(checkCallback);
		
		loader.start();		
	}
	
	// 口袋授权服务器地址: dh_config.json 的 kdAuthUrl
	private static String authUrl() {
		return DHUrl.queryUrl(appContext, "kdAuthUrl", null);
	}

	private void refreshToken(String refresh_token) {
		// Signed over the op name, appId and refresh token. The kind-1 reply may clear the saved
		// token and restart authorisation.
		String sign = PackageUtils.md5("refresh_token"+appId+refresh_token);
		String newUrl = authUrl() + "/auth/refresh_token?op=refresh_token" +
				"&appid="+appId+"&refresh_token="+refresh_token+"&sig="+sign;
		
		Logger.debug(appContext.getClass().getName(),  "gotoRefreshToken::newUrl="+newUrl, "authsdk");
		
		HttpTextLoader loader = new HttpTextLoader();
		loader.setTimeoutMillis(timeout);
		loader.setUrl(newUrl);
		loader.setListener(refreshCallback);
		
		loader.start();	
	}

	private void requestUserInfo(String access_token, String uid) {

		// Signed over the op name, access token and uid; the kind-3 reply goes to the user-info
		// listener.
		String sign = PackageUtils.md5("userinfo"+access_token+uid);
		String newUrl = authUrl() + "/kd/userinfo?op=userinfo&access_token="+access_token+"&uid="+uid+"&sig="+sign;
		
		Logger.debug(this.getClass().getName(),  "gotoGetUserInfo::newUrl="+newUrl, "authsdk");
		
		HttpTextLoader loader = new HttpTextLoader();
		loader.setTimeoutMillis(timeout);
		loader.setUrl(newUrl);
		loader.setListener(userInfoCallback);
		
		loader.start();	
		
	}
	
	public boolean isShowkdUpdateAlert() {
		return showKdUpdateAlert;
	}

	public boolean isShowKdDownloadAlert() {
		return showKdDownloadAlert;
	}

	public static void destroy()
	{
		// Unbinds the current instance's service and clears instance; appContext stays set.
		try {
			if(instance != null){
				instance.unbindRemoteService();
				instance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void resetIdentity(){
		Logger.debug(AuthManager.class.getName(), "reset called!", "authsdk");
    	uid = null;
    	name = null;
        avatar = null;
    	token = null;
    	passport = null;
    	secheme = null;
	}
	
    private void ensureAuthenticated() {
    	// Calls loadIdentity with a null input, so every identity field present in the service's
    	// reply is refreshed.
    	loadIdentity(null);
    }
    
    private String getUid() {
    	// A blank cached value counts as missing and triggers a fetch. The result can still be
    	// null if the service is not connected.
    	if(uid != null && uid.trim().length() > 0){
    		return uid;
    	}	
		ensureAuthenticated();
		return uid;
    }
    
	public static AuthManager getInstance() {
		return instance;
	}

	/**
	 * 获取应用包名对应的签名
	 * 
	 * @param packageName
	 *            游戏合作方的提供的包名
	 * 
	 * @param context
	 *            游戏里面Activity's Context
	 * 
	 * @return 签名数据
	 */
	public static String getSignature(String packageName, Context context) {
		return PackageUtils.getSignatureMd5(packageName, context);
	}

	private String getName() {
		if(name != null && name.trim().length() > 0){
    		return name;
    	}	
		ensureAuthenticated();
		return name;
	}

	private String getPassport() {
		if(passport != null && passport.trim().length() > 0){
    		return passport;
    	}
		ensureAuthenticated();
		return passport;
	}

	/**
	 * 初始化游戏授权管理器
	 * 
	 * <p/>
	 * 必需的前提条件: <b>1.</b>有效的Context类<br/>
	 * <b>2.</b>游戏合作方提供的AppId与包名packageName<br/>
	 * 任何一个条件不满足都无法正常使用接口
	 * 
	 * @param context
	 *            游戏里面类对应的Context对象
	 * @param appId
	 *            游戏合作方提供的AppId
	 * @param packageName
	 *            游戏合作方的提供的包名
	 * 
	 * @return 返回AuthManager对象，若参数无效,返回值将为null
	 */
	public static AuthManager initInstance(Context context, String appId, String packageName) {
		// Returns null for a null context or a blank appId or packageName, and leaves any existing
		// instance in place.
		if(context == null || appId == null || appId.trim().length() <= 0 || packageName == null || packageName.trim().length() <= 0){
			Logger.error(AuthManager.class.getName(), "初始化失败，请检查传入的参数是否有误！", "authsdk");
			return null;
		}
		
		destroy(); // 解除上一个实例的服务绑定
		// The new instance starts with no remoteService and no cached token; the service becomes
		// usable only once onServiceConnected runs.
		instance = new AuthManager(context);
		// 设置参数
		instance.appId = appId;
		instance.packageName = packageName;
		
		// 绑定远程授权服务
		instance.bindRemoteService();
		
		return instance;
	}


	/**
	 * 初始化游戏授权管理器
	 * 
	 * <p/>
	 * 必需的前提条件: <b>1.</b>有效的Context类<br/>
	 * <b>2.</b>游戏合作方提供的AppId、AppSecred与包名packageName<br/>
	 * 任何一个条件不满足都无法正常使用接口
	 * 
	 * @param context
	 *            游戏里面类对应的Context对象
	 * @param appId
	 *            游戏合作方提供的AppId
	 * @param appSecret
	 *            游戏合作方提供的AppSecred
	 * @param packageName
	 *            游戏合作方的提供的包名
	 * 
	 * @return 返回AuthManager对象，若参数无效,返回值将为null
	 */
	public static AuthManager initInstance(Context context, String appId, String appSecret, String packageName) {
		
		// Also requires a non-blank appSecret; otherwise it follows the same steps as the
		// three-argument overload.
		if(context == null || appId == null || appId.trim().length() <= 0 || 
				appSecret == null || appSecret.trim().length() <= 0 || 
				packageName == null || packageName.trim().length() <= 0){
			Logger.error(AuthManager.class.getName(), "初始化失败，请检查传入的参数是否有误！", "authsdk");
			return null;
		}
		
		destroy(); // 解除上一个实例的服务绑定
		instance = new AuthManager(context);
		// 设置参数
		instance.appId = appId;
		instance.appSecret = appSecret;
		instance.packageName = packageName;
		
		// 绑定远程授权服务
		instance.bindRemoteService();
		
		return instance;
	}

	private String getAvatar() {
		if(avatar != null && avatar.trim().length() > 0){
    		return avatar;
    	}	
		ensureAuthenticated();
		return avatar;
	}
	
	private String getSecheme() {
		// Unlike the other getters, this never asks the service, so it returns null until another
		// getter or fetchToken has loaded a scheme.
		if(secheme != null && secheme.trim().length() > 0){
    		return secheme;
    	}
		return null;
	}
	
	/**
	 * 连接口袋梦三国的授权管理服务
	 */
	private void bindRemoteService() {
		if (appContext == null) {
			Logger.error(AuthManager.class.getName(), "授权管理器AuthManager未成功初始化!", "authsdk");
			return;
		}
		
		try {
			// A bind is attempted only when the companion package is installed, and success shows
			// up only as a later onServiceConnected call.
			if(PackageUtils.isPackageInstalled("com.dh.mengsanguoolex", appContext) == true){				
				Intent authService = new Intent("com.dh.m3g.service.M3GService");
				authService.setPackage("com.dh.mengsanguoolex");
				appContext.bindService(authService, serviceConnection,
						Context.BIND_AUTO_CREATE);
			}else{
				Logger.warn(AuthManager.class.getName(), "绑定口袋授权管理服务失败，未安装口袋梦三国应用!", "authsdk");
			}
		} catch (Exception e) {
			Logger.error(AuthManager.class.getName(), "绑定口袋授权管理服务失败 " + e.getMessage(), "authsdk");
		}
	}
	
	private void unbindRemoteService() {
		if (appContext != null) {
			try {
				// Unbinds only when the package is installed, matching the bind condition; errors
				// such as unbinding a connection that was never registered are logged.
				if(PackageUtils.isPackageInstalled("com.dh.mengsanguoolex", appContext) == true){
					appContext.unbindService(serviceConnection);
				}
			} catch (Exception e) {
				Logger.error(AuthManager.class.getName(), "解除绑定口袋授权管理服务失败 " + e.getMessage(), "authsdk");
			}
		}
	}
	
	private void startAuthRequest() {
		
		// Reached through message 100, so a null service here means the bind did not connect
		// within the 500 ms delay.
		if(remoteService == null){
			Logger.error(AuthManager.class.getName(), "绑定口袋远程服务失败", "authsdk");
			notifyAuthResult(RESULT_ERR2, "绑定远程服务失败", null, null, null);
		}else{
			state = PackageUtils.md5("st" + System.currentTimeMillis());
			try {
				remoteService.authenticate(appId, "kdapi_base", state, packageName, remoteCallback, timeout);
				Logger.debug(this.getClass().getName(),  "开始授权..", "authsdk");
			} catch (RemoteException e) {
				Logger.error(AuthManager.class.getName(), "授权失败" + e.getMessage(), "authsdk");
				notifyAuthResult(RESULT_ERR2, "绑定远程服务失败", null, null, null);
			}
		}	
		
	}
	
	/**
	 * 获取口袋授权结果
	 * 
	 * @param authResult 回调结果接口
	 */
	public void authorise(OnAuthResultListener authResult) {
		// The public entry to sign-in; every outcome arrives through the listener.
		startAuth(authResult, true);
	}
	
	
	/**
	 * Add the javascript interface to your WebView.
	 */
	public KDJavaScriptInterface getKDJavaScriptInterface() {
	    // Each call creates a new bridge tied to this manager.
	    return new JsBridge(this);
	}
	
	
	/**
	 * 获取口袋用户信息
	 * 
	 * <p/>
	 * 方法为异步请求方式,结果通过回调接口返回KDUser<br/>
	 * 
	 * @param userInfoResult 回调结果接口
	 */
	public void getKdUserInfo(OnUserInfoResultListener userInfoResult) {
		
		if(instance == null){
			Logger.error(this.getClass().getName(), "授权管理器AuthManager未成功初始化!", "authsdk");
			return;
		}
		
		if(userInfoResult == null){
			Logger.error(this.getClass().getName(), "未设置OnUserInfoResultListener回调接口!", "authsdk");
			return;
		}
		
		// 设置授权回调接口
		instance.userInfoResultListener = userInfoResult;
		
		// 读取已保存的授权信息
		if(instance.tokenResult == null){
			// Falls back to the saved auth_json only when nothing is cached, and a saved token
			// whose result is not 1 is ignored.
			String authJson = AuthPrefs.getPref(appContext, "auth_json");
			if(authJson != null){
				TokenResult r = new TokenResult();
				if(r.parseJson(authJson) && r.isOk()){
					instance.tokenResult = r;
				}
			}
		}
		// Without a token the listener is told to sign in again and no request is sent.
		if(instance.tokenResult == null){
			notifyUserInfo(RESULT_ERR2, "未获取授权信息，请重新授权登录", null);
			Logger.error(this.getClass().getName(), "未获取授权信息，请重新授权！", "authsdk");
		}else{
			requestUserInfo(instance.tokenResult.accessToken, instance.tokenResult.uid);
		}
	}
	
	/**
	 * 获取当前应用包名对应的签名
	 * 
	 * @return 签名数据,未初始化时返回null
	 */
	public String getSignature() {
		if (null == instance) {
			Logger.error(this.getClass().getName(), "授权管理器AuthManager未成功初始化!", "authsdk");
			return null;
		}
		// Uses the configured packageName, not necessarily the running app's own package.
		return PackageUtils.getSignatureMd5(packageName, appContext);
	}
	
	public int getTimeout() {
		return timeout;
	}

	public void logout()
	{
		instance.tokenResult = null;	// Clear Token
        // Removing the saved JSON means the next startAuth goes through the companion app again
        // instead of checking a token.
        AuthPrefs.removePref(appContext, "auth_json");
	}

	public void setDebuggable(boolean enabled) {
		// Sets Logger's static enabled flag, which is not tied to this instance.
		Logger.enabled = enabled;
	}

	public void setShowKdDownloadAlert(boolean isShowKdDownloadAlert) {
		// Read by startAuth at the moment it finds the companion package missing.
		showKdDownloadAlert = isShowKdDownloadAlert;
	}
	
	public void setShowKdUpdateAlert(boolean showkdupdateAlert) {
		// Read by startAuth at the moment it finds the installed version below 14.
		showKdUpdateAlert = showkdupdateAlert;
	}
	
	public void setTimeout(int timeout) {
		// Applies to requests started after this call; loaders that already started keep the value
		// they were given.
		this.timeout = timeout;
	}
	
}
