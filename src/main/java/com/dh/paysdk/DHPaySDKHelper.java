/*
 * A process-wide singleton that starts payments in two ways. pay() posts an enriched JSON order to
 * sdkcp_actionurl and branches on the result code: it starts a channel payment, shows a list of
 * payment items, or reports failure through IDHSDKCallback. OpenPay and Pay build a query URL from
 * a PayInfo or CPayInfo and load it in a web dialog that reports through PayListening. Both paths
 * first call initApiList, which restores the shared static apiList for the current test flag. Each
 * restore also starts a background refresh that writes the fetched list to storage only.
 */
package com.dh.paysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.compat.Version;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.loginsdk.utils.DeviceInfoUtils;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayAPIListInfo;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.entities.PayItem;
import com.dh.paysdk.listening.PayListening;
import com.dh.paysdk.listening.RequestListening;
import com.dh.paysdk.pay.PayChannelManager;
import com.dh.paysdk.pay.PayDialogHandler;
import com.dh.paysdk.pay.PayListFragment;
import com.dh.paysdk.util.PayUtils;
import com.dh.paysdk.http.DialogCallBack;
import com.dh.paysdk.http.PayHttpUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHPaySDKHelper {

	private static DHPaySDKHelper instance;
	/**
	 * Static and shared by all calls. Its isTest() is compared with sdkTest to detect a mode
	 * change.
	 */
	private static PayAPIListInfo apiList;
	
	/**
	 * The default full-screen theme for pay dialogs. setWebViewtheme replaces it only with a
	 * positive id.
	 */
	private int webViewTheme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
	/**
	 * Static test flag. It picks the sandbox URLs and the storage keys used by initApiList,
	 * OpenPayBack and loadPayApiListAsync.
	 */
	private static boolean sdkTest = false;

	private DHPaySDKHelper() {
		// do nothing
	}

	public static DHPaySDKHelper getInstance() {
		if (instance == null) {
			instance = new DHPaySDKHelper();
		}
		return instance;
	}

	public String getVersion() {
		return Version.VER;
	}

	public int getWebViewTheme() {
		return webViewTheme;
	}

	public void setWebViewtheme(int theme) {
		if (theme > 0) {
			webViewTheme = theme;
		}
	}

	public boolean isSDKTest() {
		return sdkTest;
	}
	
	public void setSDKTest(boolean isSDKTest) {
		sdkTest = isSDKTest;
	}
	
	/**
	 * do pay
	 * @param activity host activity
	 * @param payInfo json format
	 * @param callback when result arrived, call back here
	 */
	public void pay(final Activity activity, String payInfo, IDHSDKCallback callback) {
		
		initApiList(activity);
		
		try {
		
			// Any failure from here on, such as bad payInfo JSON or missing metadata, lands in the
			// catch at the end and is reported through callbackFail. Keys put below replace
			// same-named keys from payInfo.
			String wechatAppId = DHMetaDataUtils.getMetaData(activity).getString("wechat_appId");
			
			final JSONObject jsonObj = new JSONObject(payInfo);
			jsonObj.put("weixinid", wechatAppId);
			for (Map.Entry<String, String> param : com.dh.paysdk.util.DeviceInfoUtils.getDeviceParams(activity).entrySet()) {
				jsonObj.put(param.getKey(), param.getValue());
			}
			
			Log.d(jsonObj.toString());

			PayHttpUtils.postJson(activity, apiList.getSdkcp_actionurl(), jsonObj.toString(), new DialogCallBack(activity) {
				@Override
				public final void handleSuccess(String t) {
					super.handleSuccess(t);
					Log.d(t);

					try {
						JSONObject jObj = new JSONObject(t);
						// optInt yields 0 when "result" is absent, so such replies fall to the
						// default branch.
						switch (jObj.optInt("result")) {

						// got normal result
						case 1:
						{
							String cmdLink = jObj.optString("cmdLink");
							String orderid = jObj.optString("orderid");
							String data = jObj.optString("data");
							// The command link and order id are stored before the channel payment
							// starts. optString gives an empty string for missing keys.
							PayChannelManager.setPayParams(cmdLink, orderid);
							PayChannelManager.getInstance().pay(activity, data, callback);
							break;
						}

						// already payed
						case 2: {
							callbackFail(callback, "already payed");
							break;
						}

						// got pay list
						case 3:
						{
							JSONArray jArray = jObj.optJSONArray("data");
							final ArrayList<PayItem> payItemList = new ArrayList<PayItem>();
							for(int i = 0; i < jArray.length(); i++) {
								JSONObject obj = jArray.getJSONObject(i);
								// Entries that DHJsonUtils cannot convert come back null and are
								// left out of the list.
								PayItem item = DHJsonUtils.fromJson(obj.toString(), PayItem.class);
								if (item != null) {
									payItemList.add(item);
								}
							}

							// The fragment receives the enriched request JSON, not the server
							// reply, along with the parsed items.
							final PayListFragment fragment = PayListFragment.newInstance(jsonObj.toString(), payItemList);
							fragment.setCallback(new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int requestCode,
										int resultCode, String data) {
									// 2 = pay request, 0 = success
									if (requestCode == 2) {
										if (resultCode == 0) {
											callbackOk(callback, data);
										} else {
											callbackFail(callback, data);
										}
									}								
								}
							});
							fragment.show(activity.getFragmentManager(), "paylist_frag");
							break;
						}

						default:
							callbackFail(callback, "no result type defined");
							break;
						}
					} catch (JSONException e) {
						new DHException(e).log();
						callbackFail(callback, e.getLocalizedMessage());
					}
				}

				@Override
				public final void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					callbackFail(callback, "Throwable: " + String.valueOf(t) + ", errorNo: " + errorNo + ", strMsg: " + strMsg);
				}
			});
		} catch(Exception e) {
			new DHException(e).log();
			callbackFail(callback, e.getLocalizedMessage());
		}
	}

	private void initApiList(final Activity activity) {
		// Reloads only when nothing is loaded yet or sdkTest has changed since the last load. The
		// restore from storage is synchronous. The async refresh saves its result to storage but
		// leaves this field alone, so its values apply only on a later restore.
		if (apiList == null || apiList.isTest() != sdkTest) {
			apiList = PayAPIListInfo.restoreApiList(activity, sdkTest);
			loadPayApiListAsync(activity);
		}
	}

	public void callbackOk(IDHSDKCallback callback, String data) {
		Log.d("callbackOk: " + data);
		if (callback != null) {
			// request code 2 = pay, result code 0 = ok
			callback.onDHSDKResult(2, 0, data);
		}
	}

	public void callbackFail(IDHSDKCallback callback, String data) {
		Log.d("callbackFail: " + data);
		if (callback != null) {
			// request code 2 = pay, result code 1 = fail
			callback.onDHSDKResult(2, 1, data);
		}
	}

	public void OpenPay(Activity ctx, PayListening listening, PayInfo payinfo)
			throws com.dh.paysdk.exception.DHException {
		if (null == payinfo) {
			throw new com.dh.paysdk.exception.DHException("payinfo not set PayInfo ");
		}

		// Device models whose info contains this string are tagged with source type 4.
		if(DeviceInfoUtils.getDeviceModelInfo().contains("DHPLAYER-ES")){
			payinfo.setSourceType(4);
		}

		Bundle meta = DHMetaDataUtils.getMetaData(ctx);
		// Bundle.getInt gives 0 when the manifest lacks the key, so missing channels are sent as
		// 0.
		int mainChannel = meta.getInt("dh_mainchannel");
		int secoChannel = meta.getInt("dh_secochannel");
		payinfo.setMainChannel(mainChannel);
		payinfo.setSecoChannel(secoChannel);
		doPay(ctx, listening, payinfo);
	}

	private void doPay(Activity activity, PayListening listening,
			PayInfo payinfo) {
	
		initApiList(activity);

		String payUrl = "";
		// A positive appId uses actionurl and anything else uses other_game_url. For example,
		// appId 0 gives other_game_url + "?" + params + "&version=" + VER.
		if (payinfo.getAppId() > 0) {
			payUrl = apiList.getActionurl() + "?" +PayUtils.buildPayParams(payinfo) + "&version=" +  getVersion();
		}else{
			payUrl = apiList.getOther_game_url() + "?" +PayUtils.buildPayParams(payinfo) + "&version=" +  getVersion();
		}

		openPayDialog(activity, listening, payUrl);
	}

	/**
	 * Same preparation as OpenPay, applied to a CPayInfo and followed by doCPay.
	 */
	public void Pay(Activity ctx,PayListening listening, CPayInfo payinfo) throws com.dh.paysdk.exception.DHException{
		if(null == payinfo){
			throw new com.dh.paysdk.exception.DHException("payinfo not set PayInfo ");
		}

		if(DeviceInfoUtils.getDeviceModelInfo().contains("DHPLAYER-ES")){
			payinfo.setSourceType(4);
		}
		Bundle meta = DHMetaDataUtils.getMetaData(ctx);
		int mainChannel = meta.getInt("dh_mainchannel");
		int secoChannel = meta.getInt("dh_secochannel");
		payinfo.setMainChannel(mainChannel);
		payinfo.setSecoChannel(secoChannel);
		doCPay(ctx, listening, payinfo);
	}

	private void doCPay(Activity activity, PayListening listening,
			CPayInfo cpInfo) {
		
		initApiList(activity);
		
		// Unlike doPay, a non-positive appId has no fallback URL and fails at once with -8.
		if(cpInfo.getAppId()>0){
			String payUrl = apiList.getCp_actionurl() + "?" +PayUtils.buildCPayParams(cpInfo) + "&version=" +  getVersion();
			openPayDialog(activity, listening, payUrl);
		}else{
			listening.OnFailure(-8, "cp appid < 0");
		}
		
	}

	private void openPayDialog(final Activity activity, final PayListening listening, final String url) {

		// An empty URL fails with -8 and no dialog is shown. Otherwise the work is posted with
		// runOnUiThread, which runs at once when the caller is already on the UI thread.
		if (!TextUtils.isEmpty(url)) {
				
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					PayDialogHandler payDialog = PayDialogHandler.create(activity, webViewTheme, listening);
					
					String newUrl = url;
					
					// append wechat & qq id
					Bundle bundle = DHMetaDataUtils.getMetaData(activity); 
					String wechatAppId = bundle.getString("wechat_appId");
					String qqAppId = bundle.getString("qq_appId");
					
					// Each id is appended only when it is non-empty. For example, "...&version=V"
					// becomes "...&version=V&weixinid=W&qpayid=Q" when both are set.
					if (!TextUtils.isEmpty(wechatAppId)) {
						newUrl += "&weixinid=" + wechatAppId;
					}
					
					if (!TextUtils.isEmpty(qqAppId)) {
						newUrl += "&qpayid=" + qqAppId;
					}
					
					Log.d("pay url:" + newUrl);

					payDialog.loadUrl(newUrl);
				}
			});

		} else {
			listening.OnFailure(-8, "open pay url error");
		}
	}

	/**
	 * 返回充值
	 */
	public void OpenPayBack(Activity ctx, PayListening listening) {
		// Loads a fixed back URL chosen only by sdkTest; apiList is not consulted.
		PayDialogHandler payDialog = PayDialogHandler.create(ctx, webViewTheme, listening);
		final String backUrl = sdkTest ? 
				"http://sandbox.pay.example/sdk/index.aspx?back=1" : "https://pay.example/sdk/index.aspx?back=1";
		payDialog.loadUrl(backUrl);
	}

	/**
	 * if has loaded, can get it directly
	 * @return PayAPIInfo
	 */
	public PayAPIListInfo getPayAPIListInfo() {
		return apiList;
	}

	private void loadPayApiListAsync(Context ctx) {

		// Uses the live start URL cached by an earlier refresh, or the built-in default.
		String payUrl = DHSPUtils.getInstance(ctx).getString("pay_start_url", "https://pay.example/sdk/paysdk_callback.aspx");
				
		// Test mode uses the sandbox start URL cached under its own key, or the built-in sandbox URL.
		if (sdkTest) {
			payUrl = DHSPUtils.getInstance(ctx).getString("pay_start_url_test", "http://sandbox.pay.example/sdk/paysdk_callback.aspx");
		}

		Log.d(payUrl);

		PayHttpUtils.sendPost(payUrl, new RequestListening() {

			@Override
			public final void onSuccess(String t) {
				super.onSuccess(t);
				String decoded = PayUtils.decodeResponse(t);

				try {
					PayAPIListInfo loadedList = PayAPIListInfo.fromJson(decoded, PayAPIListInfo.class);
					// save to local disk

					if (loadedList != null) {
						// A start URL in the reply is cached under the key for the current mode,
						// so the next refresh requests it instead.
						if (!TextUtils.isEmpty(loadedList.getPay_start_url())) {
							DHSPUtils.getInstance(ctx).setString(sdkTest ? "pay_start_url_test" : "pay_start_url", loadedList.getPay_start_url());
						}
						// The list is stored per mode; the in-memory apiList keeps its old value
						// until initApiList restores again.
						loadedList.saveApiList(ctx, sdkTest);
					}
				} catch (Exception e) {
					// Parse errors are only logged and no caller is notified.
					Log.e("get pay api list and parse json error"
							+ e.getLocalizedMessage());
				}
			}

			 @Override
			 public final void OnFailure(int errorNo,String strMsg){
		      	   super.OnFailure(errorNo, strMsg);
					Log.d("get pay api list error, errorNo:" + errorNo + "strMsg:" + strMsg);
			 }
		});
	}

	/**
	 * A request listener that sets apiList directly from the fetched list, builds the pay URL for
	 * whichever info object it was constructed with, and opens the dialog on the UI thread.
	 * Failures go to PayListening with code -8.
	 */
	final class ApiListCallback extends RequestListening {

		private PayListening listening;
		private Activity activity;
		private CPayInfo cpInfo;
		private PayInfo payInfo;
		private boolean retried = false;
		private boolean fromCPay = false;

		private ApiListCallback(Activity ctx, PayListening listening,
				CPayInfo cpInfo) {
			this.activity = ctx;
			this.listening = listening;
			this.cpInfo = cpInfo;
			// Only this constructor sets fromCPay, which selects the CPayInfo branch in onSuccess.
			fromCPay = true;
		}

		private ApiListCallback(Activity ctx, PayListening listening,
				PayInfo payinfo) {
			this.activity = ctx;
			this.listening = listening;
			this.payInfo = payinfo;
		}

		@Override
		public final void onSuccess(String t) {
			super.onSuccess(t);
			String decoded = PayUtils.decodeResponse(t);
			String newUrl = null;
			try {
				apiList = PayAPIListInfo.fromJson(decoded, PayAPIListInfo.class);
				// Unlike loadPayApiListAsync, this always writes the live key, whatever sdkTest
				// is.
				if (!TextUtils.isEmpty(apiList.getPay_start_url())) {
					DHSPUtils.getInstance(activity).setString("pay_start_url", apiList.getPay_start_url());
				}
				if (!fromCPay) {
					if (payInfo.getAppId() > 0) {
						newUrl = apiList.getActionurl() + "?" + PayUtils.buildPayParams(this.payInfo) + "&version=" +  getVersion();
					}else {
						newUrl = apiList.getOther_game_url() + "?" + PayUtils.buildPayParams(this.payInfo) + "&version=" +  getVersion();
					}
					
				} else {
					if (cpInfo.getAppId() > 0) {
						newUrl = apiList.getCp_actionurl() + "?" + PayUtils.buildCPayParams(this.cpInfo) + "&version=" +  getVersion();
					}else{
						newUrl = apiList.getOther_game_url() + "?" + PayUtils.buildPayParams(this.payInfo) + "&version=" +  getVersion();
					}
				}

				// Only the wechat id is appended on this path; no qpayid is added.
				if (!TextUtils.isEmpty(newUrl)) {
					
					// append wechat id
					Bundle bundle = DHMetaDataUtils.getMetaData(activity); 
					String wechatAppId = bundle.getString("wechat_appId");						
					if (!TextUtils.isEmpty(wechatAppId)) {
						newUrl += "&weixinid=" + wechatAppId;
					}

					final String url = newUrl;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PayDialogHandler.create(activity, webViewTheme, listening).loadUrl(url);
						}
					});
				} else {
					listening.OnFailure(-8, "open pay url error");
				}

			} catch (Exception e) {
				// the response may be a url instead of json; request it once more
				if(!retried){
					// The flag allows at most one follow-up request. Passing this same listener
					// sends the second reply through the same branch, and a second parse failure
					// ends in the -8 report below.
					retried = true;
					if( !TextUtils.isEmpty(decoded) && (decoded.startsWith("http://") || decoded.startsWith("https://"))){
						PayHttpUtils.sendPostWithContext(activity, decoded, this);
					}else{
						if(null != listening)
							listening.OnFailure(-8, "get pay api list 2 and url is err");
					}
				}else{
					if(null!= listening){
						listening.OnFailure(-8, "get pay api list and parse json error");
					}
				}
			}
		}

       @Override
       public final void OnFailure(int errorNo,String strMsg){
    	   super.OnFailure(errorNo, strMsg);
    	   // Any network error is reported to the listener as -8 with a fixed message.
    	   listening.OnFailure(-8, "get pay api list error. please check network is ok ?");
       }
	}
}
