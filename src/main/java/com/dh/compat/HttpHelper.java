/*
 * Thin static wrappers over FinalHttp for GET, form POST and JSON POST, each using a new client
 * with a 5000 ms timeout.
 */
package com.dh.compat;

import android.content.Context;

import com.dh.loginsdk.utils.DeviceInfoUtils;
import com.dh.logsdk.log.Log;

import java.nio.charset.UnsupportedCharsetException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;

/**
 * 使用FinalHttp框架进行封装
 */
public class HttpHelper {
	
	public static void get(Context context, String url, AjaxParams params,
			AjaxCallBack<? extends Object> callBack) {
		
		// Without a network, the callback fails at once on the calling thread with code -1102 and
		// no request is sent, so callBack must not be null.
		if(!DeviceInfoUtils.isNetworkAvailable(context)){
			callBack.onFailure(null, -1102, "no network");
			return;
		}
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		finalHttp.get(url, params, callBack);
	}
	
	public static void post2(Context context, String url, AjaxParams params,
			AjaxCallBack<? extends Object> callBack) {

		if(!DeviceInfoUtils.isNetworkAvailable(context)){
			callBack.onFailure(null, -1102, "no network");
			return;
		}
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		finalHttp.post(url, params, callBack);
	}
	
	public static void postJson(Context context, String url, String data,
			AjaxCallBack<? extends Object> callBack) {
		
		if(!DeviceInfoUtils.isNetworkAvailable(context)){
			callBack.onFailure(null, -1102, "no network");
			return;
		}
		
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		// The body is sent as UTF-8 with "json" as the content type; if the charset is rejected,
		// the error is only logged and callBack is never called.
		try {
			finalHttp.post(url, new StringEntity(
					data,"utf-8"), "json", callBack);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			Log.e(e.getLocalizedMessage());
		}
		
	}

}
