/*
 * The Activity that WeChat's SDK opens with a result. onCreate and onNewIntent hand this activity
 * and the intent to DHPlatform2wechat, which dispatches to the IWXAPIEventHandler methods here.
 * Responses go to checkResp before the activity finishes, and requests are dropped.
 */
package com.gartaren.nn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback activity (login result, and through WXPayEntryActivity the pay result), found by WeChat as <app package>.wxapi.WXEntryActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DHPlatform2wechat.getInstance().onCallbackCreate(this, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity is reused, a later result arrives here rather than in onCreate, so it
		// has to be handed on as well.
		super.onNewIntent(intent);
		DHPlatform2wechat.getInstance().onCallbackNewIntent(this, intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		DHPlatform2wechat.getInstance().checkResp(resp);
		finish();
	}
}
