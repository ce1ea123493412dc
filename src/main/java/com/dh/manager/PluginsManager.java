/*
 * Looks up the platform implementation for the channel named in the configuration and forwards the
 * command to it. The extended flag picks both the implementation method that runs and the callback
 * that gets the result.
 */
package com.dh.manager;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.platform.IDHPlatformUnion;

/**
 * Hands a channel command to com.dh.platform.channel.xxx.&lt;plugin&gt;xxx, xxx being the configured channel
 */
public class PluginsManager {

	public static void dispatchDetailPlugin(Activity activity, String plugin, String param, boolean extended,
			IDHSDKCallback callback, IDHUnionSDKCallback unionCallback) {
		String channel = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");
		IDHPlatformUnion union = (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl(channel);
		// With no implementation, the failure goes to the callback that extended selects, code 1,
		// with plugin and channel run together: plugin pay and channel abc give no plugin payabc.
		if (union == null) {
			if (extended) {
				callback.onDHSDKResult(0, 1, "no plugin " + plugin + channel);
			} else {
				unionCallback.onFailure(null, 1, "no plugin " + plugin + channel);
			}
		} else if (extended) {
			union.execExtended(activity, param, callback);
		} else {
			union.exec(activity, param, unionCallback);
		}
	}
}
