/*
 * One Robolectric test that switches DHPlatform to the "wechat" channel and plays WeChat's side of
 * login and pay, then switches back to "dianhun" in the finally so other tests see the default
 * channel. Login fails until a package for com.tencent.mm is installed and the app's own package
 * carries the same signature. WeChat's answers are delivered by building WXEntryActivity or
 * WXPayEntryActivity and calling onResp. The local server trades the auth code for an account, and
 * each pay ends in a result code that follows the WeChat response.
 */
package com.dh.platform.channel.wechat;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.dh.TestSupport;
import com.dh.paysdk.PaySDKTest;
import com.dh.platform.DHPlatform;
import com.gartaren.nn.wxapi.WXEntryActivity;
import com.gartaren.nn.wxapi.WXPayEntryActivity;
import com.selnenex.unity.DHUnityActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatPlatformTest {

	@Test
	public void wechatChannelLogsInAndPaysThroughTheWxapiActivities() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		DHPlatform platform = DHPlatform.getInstance();
		TestSupport.useChannel(activity, "wechat");
		try {
			final TestSupport.Result result = new TestSupport.Result();
			platform.init(activity, result);
			TestSupport.idle();
			assertEquals("init ok", result.data);
			platform.login(activity, result);
			TestSupport.idle();
			// No WeChat package is installed yet, so login answers at once.
			assertEquals("wechat is not installed", result.data);

			PackageInfo weChat = new PackageInfo();
			weChat.packageName = "com.tencent.mm";
			weChat.signatures = new Signature[]{new Signature("0a0b")};
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
			// an installed app is signed
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = weChat.signatures;
			final TestSupport.Result login = new TestSupport.Result();
			platform.login(activity, login);
			TestSupport.idle();
			// WeChat answers the auth request through the app's WXEntryActivity
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.errCode = BaseResp.ErrCode.ERR_OK;
			auth.code = "wxcode-1";
			auth.state = "dh";
			// Plays WeChat returning the auth code "wxcode-1" to the app's entry activity.
			Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(auth);
			// Advances the main looper's clock by 1.6 seconds so that delayed tasks posted after
			// onResp run.
			ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
			PaySDKTest.waitFor(() -> login.requestCode == 1);
			assertEquals(login.data, 0, login.resultCode);
			// The server builds account ids as "o" + channelid + the code's hash in hex, so the
			// "o1060" prefix shows that the channel id 1060 was sent with the code.
			assertEquals("o1060", new JSONObject(login.data).getString("accountid").substring(0, 5));
			assertNotNull(TestSupport.server().await("/oauthLogin", "wxcode-1", 1000));

			final TestSupport.Result pay = new TestSupport.Result();
			// The sdk_memo is a JSON string of WeChat pay fields (appid, partnerid, prepayid,
			// package, noncestr, timestamp and sign) nested inside the order JSON.
			String order = "{\"uid\":\"42\",\"areaId\":3,\"roleId\":\"r9\",\"price\":600,\"proNum\":1,\"currency\":\"CNY\","
					+ "\"sdk_memo\":\"{\\\"appid\\\":\\\"wxdh00000000000001\\\",\\\"partnerid\\\":\\\"dh\\\",\\\"prepayid\\\":\\\"o1\\\","
					+ "\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\"}";
			platform.pay(activity, order, pay);
			TestSupport.idle();
			PayResp cancel = new PayResp();
			cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			// A user cancel in WeChat pay gives result code 2, set apart from failure (1).
			Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(cancel);
			ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
			assertEquals(2, pay.requestCode);
			assertEquals(2, pay.resultCode);

			// a memo without its sign fails the pay at once
			final TestSupport.Result unsigned = new TestSupport.Result();
			// Renaming the "sign" key leaves the memo with no sign, and the pay fails with no
			// WeChat response needed.
			platform.pay(activity, order.replace("sign\\\":", "nosign\\\":"), unsigned);
			TestSupport.idle();
			assertEquals(1, unsigned.resultCode);

			// an order for another app id leaves the configured one in use; a send failure fails the pay
			IWXAPI configured = DHPlatform2wechat.getInstance().getWXAPI();
			final TestSupport.Result failed = new TestSupport.Result();
			platform.pay(activity, order.replace("wxdh00000000000001", "wxdh00000000000002"), failed);
			TestSupport.idle();
			assertSame(configured, DHPlatform2wechat.getInstance().getWXAPI());
			PayResp sendFailed = new PayResp();
			sendFailed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
			// A send failure from WeChat gives result code 1.
			Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(sendFailed);
			ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
			assertEquals(2, failed.requestCode);
			assertEquals(1, failed.resultCode);
		} finally {
			TestSupport.useChannel(activity, "dianhun");
		}
	}
}
