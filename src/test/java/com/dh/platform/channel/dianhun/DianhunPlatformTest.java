/*
 * Robolectric tests that drive the shared DHPlatform singleton through its domestic channel
 * against the local HTTP server on port 18765: init, login through the login web page, logout,
 * pay, account linking, real-name checks, the float icon and user center, phone binding through
 * exec, and calls the channel does not support. Each test starts from setUp, which launches the
 * activity and waits for init to report "init ok". Results land in TestSupport.Result objects, and
 * the asserted request codes tell the calls apart: 1 login, 2 pay, 3 exit, 4 logout, 20 querySkus,
 * 22 real-name failure, 23 link, 24 queryLinkedInfo and 31 real-name answer. A result code of 0 is
 * success and 1 is failure.
 */
package com.dh.platform.channel.dianhun;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dh.TestSupport;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.LoginPage;
import com.dh.paysdk.PaySDKTest;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dianhun.ui.AntiAddictDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelUtils;
import com.dh.server.stub.GameServerStub;
import com.selnenex.unity.DHUnityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DianhunPlatformTest {

	/**
	 * A valid order used by both pay tests; price 600 times proNum 2 is why the China pay test
	 * expects a cached pay_amount of "1200".
	 */
	private static final String PAY = "{\"uid\":\"42\",\"areaId\":3,\"roleId\":\"r9\",\"price\":600,\"proNum\":2,"
			+ "\"proId\":\"p1\",\"proName\":\"gems\",\"currency\":\"CNY\",\"cpOrderId\":\"c1\"}";

	private DHUnityActivity activity;
	/**
	 * The platform is a singleton, so a login made by one test can still be there in the next; the
	 * user-center test clears it before it relies on a logged-out state.
	 */
	private final DHPlatform platform = DHPlatform.getInstance();
	private final GameServerStub server = TestSupport.server();

	@Before
	public void setUp() throws Exception {
		// A login dialog left open by an earlier test on the helper singleton is closed first, so
		// the dialog LoginPage.shown() finds later belongs to this test.
		DHLoginSDKHelper.getInstance().closeDialog();
		activity = PaySDKTest.launch(false);
		TestSupport.Result init = new TestSupport.Result();
		platform.init(activity, init);
		// Pending work runs before the assert, so init's callback has already filled init.data.
		TestSupport.idle();
		assertEquals("init ok", init.data);
	}

	/**
	 * Plays a user who signs in on the login page: the page navigates to callbackLogin with uid,
	 * username "user"+uid and token "t"+uid. For uid "42" that gives "user42" and "t42", the
	 * values the tests later find in the cache and in the user-center URL.
	 */
	private TestSupport.Result login(String uid) {
		TestSupport.Result result = new TestSupport.Result();
		platform.login(activity, result);
		TestSupport.idle();
		LoginPage.shown().navigate(LoginPage.callback("callbackLogin", "uid=" + uid + "&username=user" + uid + "&token=t" + uid));
		return result;
	}

	/**
	 * The icon is taken to be the decor view's last child; any other view gives null, so a test
	 * that clicks a missing icon fails with a NullPointerException rather than a clean assert.
	 */
	private View floatIcon() {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View last = decor.getChildAt(decor.getChildCount() - 1);
		return last instanceof ImageView ? last : null;
	}

	/**
	 * The dialog fragment's root view is the WebView. Null once the fragment is gone, which is how
	 * tests check that a page closed.
	 */
	private WebView dialogPage(String tag) {
		TestSupport.idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		return dialog == null ? null : (WebView) dialog.getView();
	}

	/**
	 * The object the page's JavaScript reaches under the name "CDLAndroid"; calling its methods
	 * plays what the page would report.
	 */
	private static DHDomesticJs bridge(WebView page) {
		return (DHDomesticJs) shadowOf(page).getJavascriptInterface("CDLAndroid");
	}

	@Test
	public void initConfiguresTheLoginShowsTheFloatIconAndSavesTheServersLoginTypes() throws Exception {
		assertEquals(1001, DHLoginSDKHelper.getInstance().getLoginSDKConfig().getAppId());
		assertEquals(View.VISIBLE, floatIcon().getVisibility());
		assertEquals("1058", CacheManager.getString("login_channelId"));
		// The oauth list arrives asynchronously from the server's /appDomestic answer, which lists
		// guest, qq and wechat, so the test polls until it is saved.
		PaySDKTest.waitFor(() -> !DHSigninCfg.queryOauthValue(activity).isEmpty());
		assertEquals("[\"guest\",\"qq\",\"wechat\"]", DHSigninCfg.queryOauthValue(activity));
	}

	@Test
	public void loginThroughTheWebPageIsHandedToTheGameCachedAndRecorded() throws Exception {
		TestSupport.Result result = login("42");
		assertEquals(1, result.requestCode);
		assertEquals(0, result.resultCode);
		assertEquals("42", new JSONObject(result.data).getString("accountid"));
		assertEquals("42", CacheManager.getString("accountid"));
		assertEquals("user42", CacheManager.getString("account"));
		assertEquals("LoginType_Common", CacheManager.getString("logintype"));
		// The default of 1 cannot equal the expected 2, so the assert also proves that a count was
		// stored.
		assertEquals(2, DHSPUtils.getInstance(activity).getInt("login_count", 1));
		assertEquals(View.VISIBLE, floatIcon().getVisibility());
		// await polls for up to 5 seconds for a request to that path whose body or query holds the
		// text.
		assertNotNull(server.await("/track", "\"account_id\":\"42\"", 5000));
		assertNotNull(server.await("/log", "430000::SDK_CLIENT_LOGIN", 5000));

		// the page's WeChat and QQ buttons reach their channels, which answer that the app is absent
		platform.login(activity, new TestSupport.Result());
		TestSupport.idle();
		LoginPage.shown().js().WeiXinLogin();
		assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
		LoginPage.shown().js().QQLogin();
		assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheLinkedInfoAndClearLoginTheChannel() {
		login("42");
		ChannelUtils.saveLinkedInfo(activity, "{\"channel\":\"phone\"}");
		TestSupport.Result result = new TestSupport.Result();
		platform.logout(activity, result);
		assertEquals(4, result.requestCode);
		assertEquals(0, result.resultCode);
		assertEquals("", ChannelUtils.getLinkedInfo(activity));
		assertTrue(DHLoginSDKHelper.isLogout);
		// Logout alone leaves the login channel at 1058; only clearLogin resets it to 0.
		assertEquals(1058, ChannelUtils.getLoginChannel(activity));
		assertTrue(platform.clearLogin(activity));
		assertEquals(0, ChannelUtils.getLoginChannel(activity));
	}

	@Test
	public void payInChinaChecksThePayInfoThenOpensTheCashier() throws Exception {
		// The role level 30 cached here is what the successful pay later sends to /track as
		// role_level.
		platform.setGameUserInfo(activity, "enterServer", "{\"roleId\":\"r9\",\"areaId\":3,\"roleLevel\":30,\"roleVipLevel\":2}");
		assertTrue(CacheManager.getString("gameUserInfo").contains("r9"));
		assertNotNull(server.await("/log", "000000::SDK_CLIENT_GAME_INFO", 5000));

		TestSupport.Result result = new TestSupport.Result();
		// a failed check ends the call: no cashier opens
		platform.pay(activity, "{\"uid\":\"42\",\"areaId\":0,\"roleId\":\"r9\",\"price\":600,\"currency\":\"CNY\"}", result);
		TestSupport.idle();
		assertEquals("fail to get pay info", result.data);
		assertNull(PaySDKTest.cashier());
		// The result is reused, so only the codes prove that a non-JSON order is rejected with pay
		// failure (2, 1).
		platform.pay(activity, "not json", result);
		assertEquals(2, result.requestCode);
		assertEquals(1, result.resultCode);

		// A fresh result keeps the earlier failure's codes from satisfying the asserts below.
		result = new TestSupport.Result();
		platform.pay(activity, PAY, result);
		TestSupport.idle();
		String url = shadowOf(PaySDKTest.cashier()).getLastLoadedUrl();
		assertTrue(url, url.contains("appId=1001") && url.contains("price=600") && url.contains("roleId=r9"));
		PaySDKTest.intercept("dh://pay.vendor.example/?mod=callbackgame");
		assertEquals(2, result.requestCode);
		assertEquals(0, result.resultCode);
		assertEquals("1200", CacheManager.getString("pay_amount"));
		assertNotNull(server.await("/track", "\"role_level\":\"30\"", 5000));
	}

	@Test
	public void payOutsideChinaGoesThroughTheApiManagerToTheChannel() throws Exception {
		Bundle meta = DHMetaDataUtils.getMetaData(activity);
		// dh_mode 0 sends pay down the non-China path; the finally puts back 1 so later tests run
		// in the default mode.
		meta.putInt("dh_mode", 0);
		try {
			TestSupport.Result result = new TestSupport.Result();
			platform.pay(activity, PAY, result);
			TestSupport.idle();
			assertNotNull(PaySDKTest.cashier());
			// mod=payfail on the same path reports a pay failure (result code 1).
			PaySDKTest.intercept("dh://pay.vendor.example/?mod=payfail");
			assertEquals(2, result.requestCode);
			assertEquals(1, result.resultCode);
		} finally {
			meta.putInt("dh_mode", 1);
		}
	}

	@Test
	public void linkOpensTheLinkPageAndSavesTheBoundAccount() throws Exception {
		TestSupport.Result result = new TestSupport.Result();
		platform.link(activity, result);
		WebView page = dialogPage("dh_link_dialog");
		assertEquals("http://127.0.0.1:18765/guestLink", shadowOf(page).getLastLoadedUrl());
		// The page reports a bound account with name "bob" and id "77". The SDK hands it to the
		// game with code 23, stores the same JSON as the linked info and closes the dialog.
		bridge(page).bindAccountResult("bob", "77", "", "", "tk", "LoginType_Binding", "sg", "", "", "");
		assertEquals(23, result.requestCode);
		assertEquals(0, result.resultCode);
		assertEquals("77", new JSONObject(result.data).getString("accountid"));
		assertEquals(result.data, ChannelUtils.getLinkedInfo(activity));
		assertNull(dialogPage("dh_link_dialog"));

		TestSupport.Result linked = new TestSupport.Result();
		// queryLinkedInfo returns the stored string unchanged, with code 24.
		platform.queryLinkedInfo(activity, linked);
		assertEquals(24, linked.requestCode);
		assertEquals(result.data, linked.data);

		// closing the page is a failure
		platform.link(activity, "dianhun", result);
		TestSupport.idle();
		((DialogFragment) activity.getFragmentManager().findFragmentByTag("dh_link_dialog")).getDialog().cancel();
		TestSupport.idle();
		assertEquals(1, result.resultCode);
	}

	@Test
	public void realNameAuthOpensTheRealNamePageAndCheckRealNameAsksTheServer() throws Exception {
		login("55");
		TestSupport.Result result = new TestSupport.Result();
		// The server's /queryAddict reports 0 for user 55 because no id card has been submitted
		// for it yet.
		platform.checkRealName(activity, result);
		PaySDKTest.waitFor(() -> result.requestCode == 31);
		assertEquals(0, new JSONObject(result.data).getInt("isRealNameAuth"));

		TestSupport.Result auth = new TestSupport.Result();
		platform.realNameAuth(activity, auth);
		// The real-name dialog opens asynchronously, so the test polls for its fragment.
		PaySDKTest.waitFor(() -> activity.getFragmentManager().findFragmentByTag("AntiAddictDialog") != null);
		WebView page = dialogPage("AntiAddictDialog");
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:18765/antiAddict?appid=1001&userid=55"));
		// the page: the user submits an id card, then the page reports
		try (InputStream in = new URL(url + "&idcard=110101199001011234").openStream()) {
			assertTrue(in.read() > 0);
		}
		bridge(page).realNameAuthResult("ok");
		PaySDKTest.waitFor(() -> auth.requestCode == 31);
		// The 1 here comes after the server recorded the id card; the next test shows that the
		// page's "ok" alone is not enough.
		assertEquals(1, new JSONObject(auth.data).getInt("isRealNameAuth"));
		assertNull(dialogPage("AntiAddictDialog"));
	}

	@Test
	public void realNameAuthFailsWhenTheServerDoesNotShowTheAccountVerified() throws Exception {
		login("57");
		TestSupport.Result unread = new TestSupport.Result();
		// Saved so the finally can restore the account-type URL for the rest of the test.
		String accountTypeUrl = CacheManager.getString("accountTypeUrl");
		// the account-type answer is not JSON
		CacheManager.put("accountTypeUrl", "http://127.0.0.1:18765/antiAddict");
		try {
			platform.realNameAuth(activity, unread);
			PaySDKTest.waitFor(() -> unread.requestCode == 22);
		} finally {
			CacheManager.put("accountTypeUrl", accountTypeUrl);
		}
		assertEquals(1, unread.resultCode);

		// the page reports ok, but no id card was submitted
		TestSupport.Result auth = new TestSupport.Result();
		platform.realNameAuth(activity, auth);
		PaySDKTest.waitFor(() -> activity.getFragmentManager().findFragmentByTag("AntiAddictDialog") != null);
		((AntiAddictDialog) activity.getFragmentManager().findFragmentByTag("AntiAddictDialog")).onJsResult(0, "ok");
		PaySDKTest.waitFor(() -> auth.requestCode == 22);
		assertEquals(1, auth.resultCode);
	}

	@Test
	public void userCenterOpensWithTheLoginAndTheFloatIconOpensItOrTheLogin() throws Exception {
		DHPlatformLoginResult loginResult = platform.getSDKCfg().getLoginResult();
		// With the login result cleared, the icon has no user and opens the login page instead of
		// the user center.
		loginResult.clear();
		floatIcon().performClick();
		TestSupport.idle();
		assertTrue(LoginPage.shown().dialog.isShowing());
		DHLoginSDKHelper.getInstance().closeDialog();

		login("42");
		floatIcon().performClick();
		// The click starts WebViewActivity, and its dh_web_url extra carries the logged-in user's
		// id and token ("t42").
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("dh_web_url");
		assertTrue(url, url.startsWith("http://127.0.0.1:18765/passport?") && url.contains("userid=42") && url.contains("token=t42"));

		// a guest holds a guest id, no account id: the icon opens the user center too
		platform.login(activity, new TestSupport.Result());
		TestSupport.idle();
		LoginPage.shown().navigate(LoginPage.callback("callbackGuest", "uid=g5&username=m5&token=tg"));
		floatIcon().performClick();
		url = shadowOf(activity).getNextStartedActivity().getStringExtra("dh_web_url");
		// The server's /accountType treats ids that start with "g" as guests, and the user-center
		// URL carries the visitor login type.
		assertTrue(url, url.contains("userid=g5") && url.contains("logintype=LoginType_Quick_Visitor"));
	}

	@Test
	public void execBindsAPhoneWithTheSmsCode() throws Exception {
		login("88");
		final List<String> got = new ArrayList<>();
		// The callback records each answer in order as "ok ..." or "fail ...", so a list's size
		// shows how many answers came back.
		IDHUnionSDKCallback callback = new IDHUnionSDKCallback() {
			@Override
			public void onSuccess(String data) {
				got.add("ok " + data);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				got.add("fail " + strMsg);
			}
		};
		String mobile = "13800138000";
		// Before binding, the server's query action answers "not bound", so the first entry is a
		// failure.
		platform.exec(activity, "{\"event_type\":\"queryBindPhone\"}", callback);
		PaySDKTest.waitFor(() -> got.size() == 1);
		platform.exec(activity, "{\"event_type\":\"sendSMS\",\"mobile\":\"" + mobile + "\"}", callback);
		PaySDKTest.waitFor(() -> got.size() == 2);
		// server.smsCode plays the phone: it reads the code the server stored when sendSMS ran,
		// and binding with it succeeds.
		platform.exec(activity, "{\"event_type\":\"bindPhone\",\"mobile\":\"" + mobile + "\",\"code\":\"" + server.smsCode(mobile) + "\"}", callback);
		PaySDKTest.waitFor(() -> got.size() == 3);
		platform.exec(activity, "{\"event_type\":\"queryBindPhone\"}", callback);
		PaySDKTest.waitFor(() -> got.size() == 4);
		assertTrue(got.toString(), got.get(0).startsWith("fail") && got.get(1).startsWith("ok") && got.get(2).startsWith("ok"));
		assertTrue(got.get(3), got.get(3).startsWith("ok") && got.get(3).contains(mobile));

		got.clear();
		platform.exec(activity, "{\"event_type\":\"bindPhone\",\"mobile\":\"" + mobile + "\"}", callback);
		platform.exec(activity, "not json", callback);
		// No waiting here: a bindPhone without a code and a non-JSON event fail within the call,
		// each with "json data error".
		assertEquals(2, got.size());
		assertTrue(got.get(0).contains("json data error") && got.get(1).contains("json data error"));
	}

	@Test
	public void unsupportedCallsAnswerThroughTheDefaultsAndExitReturns() {
		TestSupport.Result result = new TestSupport.Result();
		// Calls the channel does not implement still answer, each with its own request code and
		// failure.
		platform.querySkus(activity, new ArrayList<String>(), result);
		assertEquals(20, result.requestCode);
		assertEquals(1, result.resultCode);
		platform.reservatMethod("share", "{}", result);
		assertEquals("share not supported", result.data);
		platform.execExtended(activity, "{}", result);
		assertEquals(1, result.resultCode);
		platform.exit(activity, result);
		assertEquals(3, result.requestCode);
		assertEquals(0, result.resultCode);
	}
}
