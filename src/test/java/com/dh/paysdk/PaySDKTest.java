package com.dh.paysdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dh.TestSupport;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayAPIListInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.listening.PayListening;
import com.dh.paysdk.util.MapEntityConverter;
import com.dh.paysdk.util.UrlUtils;
import com.dh.paysdk.xml.StringResourceParser;
import com.dh.server.stub.GameServerStub;
import com.selnenex.js.DHJSHelper;
import com.selnenex.unity.DHUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaySDKTest {

	/**
	 * The port comes from GameServerStub.PORT, so every endpoint URL built below reaches the local
	 * server.
	 */
	static final String HOST = "http://127.0.0.1:" + GameServerStub.PORT;
	static final String LIVE = HOST + "/sdk/";
	static final String SANDBOX = HOST + "/sandbox/sdk/";
	/**
	 * KEYS and FILES are parallel arrays: launch stores LIVE + FILES[i] under KEYS[i] and SANDBOX
	 * + FILES[i] under KEYS[i] + "_test". A new key needs its file at the same index; for example,
	 * index 5 gives sdkcp_actionurl = LIVE + "kd_payconfirm.aspx".
	 */
	static final String[] KEYS = {"actionurl", "cp_actionurl", "alipay_callback_url", "other_game_url",
			"pay_start_url", "sdkcp_actionurl", "sdkcp_ordercallback"};
	static final String[] FILES = {"index.aspx", "cp_index.aspx", "alipay_callback.aspx", "gamelist.html",
			"paysdk_callback.aspx", "kd_payconfirm.aspx", "Back_PayCallback.aspx"};

	/**
	 * Records only the last callback. Its fields stay null or 0 until a callback arrives, so the
	 * tests assert a null type to show that nothing was reported.
	 */
	static class Listening extends PayListening {
		PayCallBackType type;
		String result;
		int errcode;
		String errDetail;

		@Override
		public void OnSuccess(PayCallBackInfo info) {
			type = info.getCallBackType();
			result = info.getResult();
		}

		@Override
		public void OnFailure(int errcode, String errDetail) {
			this.errcode = errcode;
			this.errDetail = errDetail;
		}
	}

	// ---- the web cashier ----

	@Test
	public void openPayAndPayOpenTheCashierOnTheBuiltUrlAndTheCallbackReachesTheListener() throws Exception {
		DHUnityActivity activity = launch(false);
		Listening listening = new Listening();
		PayInfo info = new PayInfo();
		info.setAppId(1001);
		info.setUserId("u1");
		info.setProName("gems & more");
		DHPaySDKHelper.getInstance().OpenPay(activity, listening, info);
		TestSupport.idle();
		String url = shadowOf(cashier()).getLastLoadedUrl();
		// The query is built in a fixed order, with appId first and an empty jsonData last. The
		// proName "gems & more" arrives form-encoded as gems+%26+more. The channel, version and
		// weixinid values are not set on info by this test.
		assertTrue(url, url.startsWith(LIVE + "index.aspx?appId=1001&"));
		assertTrue(url, url.contains("&userId=u1&") && url.contains("&proName=gems+%26+more&"));
		assertTrue(url, url.contains("&mainChannel=1&secoChannel=2&") && url.endsWith("&version=2.3.0&weixinid=wxdh00000000000001&jsonData="));

		assertTrue(intercept("dh://pay.vendor.example/?mod=callbackgame"));
		assertEquals(PayCallBackType.PayCallBackGame, listening.type);
		assertNull(cashier());

		CPayInfo cp = new CPayInfo();
		DHPaySDKHelper.getInstance().Pay(activity, listening, cp);
		// A CPayInfo with neither app id nor cp order id fails at once with errcode -8 and opens
		// nothing. With both set, the cp_index.aspx endpoint is used instead of index.aspx.
		assertEquals(-8, listening.errcode);
		cp.setAppId(1001);
		cp.setCpOrderId("cp-7");
		DHPaySDKHelper.getInstance().Pay(activity, listening, cp);
		TestSupport.idle();
		url = shadowOf(cashier()).getLastLoadedUrl();
		assertTrue(url, url.startsWith(LIVE + "cp_index.aspx?appId=1001&") && url.contains("&cpOrderId=cp-7&"));
	}

	@Test
	public void thePagesCallbackIsDispatchedByMod() throws Exception {
		DHUnityActivity activity = launch(false);
		Listening listening = openCashier(activity);
		// NO_WRAP keeps a line break out of the URL. For mod=payfail the SDK decodes jsonData and
		// passes the original text as the result.
		String jsonData = Base64.encodeToString("{\"order\":\"A1\"}".getBytes(), Base64.NO_WRAP);
		assertTrue(intercept("dh://pay.vendor.example/?mod=payfail&jsonData=" + jsonData));
		assertEquals(PayCallBackType.PayFailure, listening.type);
		assertEquals("{\"order\":\"A1\"}", listening.result);
		assertNull(cashier());

		// pages of the cashier load; other mods, and qpay without a qq channel, stay on the page
		listening = openCashier(activity);
		// An ordinary page on the live host returns false, so the WebView loads it itself. dhb and
		// qpay return true, yet the listener stays untouched and the dialog stays open.
		assertFalse(intercept(LIVE + "next.aspx?a=1"));
		assertTrue(intercept("dh://pay.vendor.example/?mod=dhb"));
		assertTrue(intercept("dh://pay.vendor.example/?mod=qpay&val=" + jsonData));
		assertNull(listening.type);
		assertNotNull(cashier());

		// On the payment callback page a nonzero pay_result is a failure whose detail includes the
		// value, while pay_result=0 counts as a callback to the game.
		assertTrue(intercept(LIVE + "tenpay_callback.aspx?attach=attach&pay_result=1"));
		assertEquals("tenpay failed, result:1", listening.errDetail);
		assertNull(cashier());
		listening = openCashier(activity);
		assertTrue(intercept(LIVE + "tenpay_callback.aspx?attach=attach&pay_result=0"));
		assertEquals(PayCallBackType.PayCallBackGame, listening.type);
	}

	@Test
	public void closingTheCashierAsksBeforeGivingUpUnlessOnTheBackPage() throws Exception {
		DHUnityActivity activity = launch(false);
		Listening listening = openCashier(activity);
		// The close button does not give up at once. It shows a notice dialog: dialog_btn02
		// returns to the cashier with no callback, and dialog_btn01 reports PayGiveUpOrder and
		// closes the cashier.
		cashierDialog().findViewById(id("img_close")).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.findViewById(id("dialog_btn02")).performClick();
		assertNull(listening.type);
		assertNotNull(cashier());

		cashierDialog().findViewById(id("img_close")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("dialog_btn01")).performClick();
		assertEquals(PayCallBackType.PayGiveUpOrder, listening.type);
		assertNull(cashier());

		listening = openCashier(activity);
		// Once the cashier has loaded a URL with back=1, close reports PayCallBackGame right away
		// and shows no notice.
		cashier().loadUrl(LIVE + "index.aspx?back=1");
		cashierDialog().findViewById(id("img_close")).performClick();
		assertEquals(PayCallBackType.PayCallBackGame, listening.type);
		assertNull(cashier());
	}

	// ---- the quick pay ----

	@Test
	public void quickPaymentPaysTheChannelTheServerNamesAndAnswersThePage() throws Exception {
		DHUnityActivity activity = launch(false);
		WebView page = new WebView(activity);
		// The helper first fetches the endpoint list from paysdk_callback.aspx, then opens the
		// cashier on LIVE + paychannel + ".aspx?orderid=...". Traced: paychannel "tenpay" with
		// orderid "Q1" gives LIVE + "tenpay.aspx?orderid=Q1&jsonData=".
		DHJSHelper.getInstance(activity, page).quickPayment("{\"orderid\":\"Q1\",\"paychannel\":\"tenpay\"}");
		waitFor(() -> cashier() != null);
		assertNotNull(server().await("/sdk/paysdk_callback.aspx", "", 5000));
		assertEquals(LIVE + "tenpay.aspx?orderid=Q1&jsonData=", shadowOf(cashier()).getLastLoadedUrl());

		intercept(LIVE + "tenpay_callback.aspx?attach=attach&pay_result=0");
		// The answer goes back to the WebView that started the payment, as a javascript: URL
		// calling onDHSDKResult with Result 1 and the orderid.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("javascript:onDHSDKResult('{\"Result\":1,\"orderid\":\"Q1\"}')", shadowOf(page).getLastLoadedUrl());
		// the endpoint list was kept for the next start
		assertEquals(LIVE + "kd_payconfirm.aspx", DHSPUtils.getInstance(activity).getString("sdkcp_actionurl", null));

		// a failure reaches the page only as a user cancel; without network that is a toast
		DHJSHelper.getInstance(activity, page).quickPayment("{\"orderid\":\"Q1\",\"paychannel\":\"tenpay\"}");
		// A repeat of the Q1 payment is followed until the latest dialog closes. The page's last
		// URL is still the earlier Result 1 answer, so this attempt sent the page nothing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("javascript:onDHSDKResult('{\"Result\":1,\"orderid\":\"Q1\"}')", shadowOf(page).getLastLoadedUrl());
		// With no paychannel in the JSON, the channel list fragment opens. Its dh_paylist_btn
		// cancels and answers the page synchronously with 'user cancel'.
		DHJSHelper.getInstance(activity, page).quickPayment("{\"orderid\":\"Q2\"}");
		fragment(activity, "paylist_frag").getView().findViewById(id("dh_paylist_btn")).performClick();
		assertEquals("javascript:onDHSDKResult('user cancel')", shadowOf(page).getLastLoadedUrl());
		// so does a cancel at the union pay bank list
		page.loadUrl("about:blank");
		// The page was reset to about:blank first because a cancel on the bank list answers later;
		// only a change away from about:blank proves that this call produced the answer.
		DHJSHelper.getInstance(activity, page).quickPayment("{\"orderid\":\"Q4\",\"paychannel\":\"unionpay\"}");
		fragment(activity, "banklist_frag").getView().findViewById(id("dh_paylist_btn")).performClick();
		waitFor(() -> !"about:blank".equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals("javascript:onDHSDKResult('user cancel')", shadowOf(page).getLastLoadedUrl());
		// a new page gets the answers to its own payments
		WebView next = new WebView(activity);
		// The answer goes to the WebView passed with this call (next), not to the page used
		// before.
		DHJSHelper.getInstance(activity, next).quickPayment("{\"orderid\":\"Q5\"}");
		fragment(activity, "paylist_frag").getView().findViewById(id("dh_paylist_btn")).performClick();
		assertEquals("javascript:onDHSDKResult('user cancel')", shadowOf(next).getLastLoadedUrl());

		DHJSHelper.getInstance(activity, page).quickPayment("{\"orderid\":\"Q3\"}");
		View cancel = fragment(activity, "paylist_frag").getView().findViewById(id("dh_paylist_btn"));
		// The network is removed after the cancel view is fetched but before the click, so the
		// cancel handler meets no network and shows the no-network toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cancel.performClick();
		assertEquals("当前状态为无网络状态，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:onDHSDKResult('user cancel')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void orderConfirmResultCodesLeadToTheChannelTheListOrAFailure() throws Exception {
		DHUnityActivity activity = launch(false);
		// The connected NetworkInfo is kept so the offline case further down can restore it.
		NetworkInfo connected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		TestSupport.Result result = new TestSupport.Result();
		// 3: the channel list; its tenpay row confirms again with cmd 1, then 1: the tenpay page
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"R1\"}", result);
		// the order confirm carries the device parameters, the Shumei id included
		String shumei = CacheManager.getString("shumei_deviceid");
		// The device id cached under shumei_deviceid must already be non-empty. The confirm
		// request waited for below must contain that key with this value.
		assertTrue(shumei != null && !shumei.isEmpty());
		assertNotNull(server().await("/sdk/kd_payconfirm.aspx", "\"shumei_deviceid\":\"" + shumei + "\"", 5000));
		ListView list = (ListView) fragment(activity, "paylist_frag").getView().findViewById(id("dh_paylist"));
		// The channel list has five rows. Tapping row 0 sends a second confirm with cmd "1" and
		// then opens the cashier.
		assertEquals(5, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> cashier() != null);
		assertNotNull(server().await("/sdk/kd_payconfirm.aspx", "\"cmd\":\"1\"", 5000));
		intercept(LIVE + "tenpay_callback.aspx?attach=attach&pay_result=0");
		// TestSupport.Result codes: 0 is success, with the Result JSON as data, and 1 is failure,
		// with a message.
		waitFor(() -> result.resultCode == 0);
		assertEquals("{\"Result\":1,\"orderid\":\"R1\"}", result.data);

		// 2: the order is paid already
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"R1\",\"paychannel\":\"alipay\"}", result);
		waitFor(() -> result.resultCode == 1);
		assertEquals("already payed", result.data);

		// no network: the confirm fails without a request
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, the confirm fails synchronously without sending a request, so the message is
		// asserted with no waitFor. The error number is -1102.
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"R9\"}", result);
		assertEquals("Throwable: null, errorNo: -1102, strMsg: no network", result.data);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(connected);

		// 1 with unionpay: the bank list, then the bank's page
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"R2\",\"paychannel\":\"unionpay\"}", result);
		ExpandableListView banks = (ExpandableListView) fragment(activity, "banklist_frag").getView()
				.findViewById(id("dh_banklist"));
		// Child 0 of group 1 in the bank list yields bank_type=1002 in the cashier URL.
		banks.getExpandableListAdapter().getChildView(1, 0, true, null, banks).performClick();
		TestSupport.idle();
		assertEquals(LIVE + "unionpay.aspx?orderid=R2&bank_type=1002&jsonData=", shadowOf(cashier()).getLastLoadedUrl());
		// mod=callbackgame settles this pay as success, with Result 1 and orderid R2.
		intercept("dh://pay.vendor.example/?mod=callbackgame");
		waitFor(() -> result.resultCode == 0);
		assertEquals("{\"Result\":1,\"orderid\":\"R2\"}", result.data);
	}

	@Test
	public void alipayHandsTheSdksAnswerOnAsAFailure() throws Exception {
		DHUnityActivity activity = launch(false);
		TestSupport.Result result = new TestSupport.Result();
		// This channel's own SDK answer is passed on as a failure (code 1). The test checks only
		// that the text contains 5000.
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"A1\",\"paychannel\":\"alipay\",\"price\":\"6\"}", result);
		waitFor(() -> result.resultCode == 1);
		assertTrue(result.data, result.data.contains("5000"));
	}

	@Test
	public void sdkTestUsesTheTestEndpointsAndTheTestKeys() throws Exception {
		// In test mode the helper reads the "_test" keys. Overriding pay_start_url_test moves only
		// the endpoint-list fetch to /sandbox2/, while the confirm still goes to /sandbox/ from
		// sdkcp_actionurl_test. The fetched list is saved under "_test" keys only, and the live
		// keys are left unchanged.
		DHUnityActivity activity = launch(true);
		DHSPUtils prefs = DHSPUtils.getInstance(activity);
		prefs.setString("pay_start_url_test", HOST + "/sandbox2/sdk/paysdk_callback.aspx");
		TestSupport.Result result = new TestSupport.Result();
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"T1\",\"paychannel\":\"tenpay\"}", result);
		assertNotNull(server().await("/sandbox/sdk/kd_payconfirm.aspx", "T1", 5000));
		assertNotNull(server().await("/sandbox2/sdk/paysdk_callback.aspx", "", 5000));
		waitFor(() -> prefs.getString("actionurl_test", "").startsWith(HOST + "/sandbox2/"));
		assertEquals(HOST + "/sandbox2/sdk/paysdk_callback.aspx", prefs.getString("pay_start_url_test", null));
		assertEquals(LIVE + "paysdk_callback.aspx", prefs.getString("pay_start_url", null));

		// back to live: the live endpoints again
		DHPaySDKHelper.getInstance().setSDKTest(false);
		// After setSDKTest(false), the confirm for T2 goes to the live /sdk/ path.
		DHPaySDKHelper.getInstance().pay(activity, "{\"orderid\":\"T2\",\"paychannel\":\"tenpay\"}", result);
		assertNotNull(server().await("/sdk/kd_payconfirm.aspx", "T2", 5000));

		// nothing kept: test mode falls back to sandbox hosts for every endpoint
		for (String key : KEYS) {
			prefs.setString(key + "_test", null);
		}
		PayAPIListInfo sandbox = PayAPIListInfo.restoreApiList(activity, true);
		assertTrue(sandbox.getSdkcp_actionurl().startsWith("http://sandbox."));
		assertTrue(sandbox.getSdkcp_ordercallback().startsWith("http://sandbox."));
	}

	@Test
	public void anEmptyEndpointKeepsTheStoredOne() throws Exception {
		DHUnityActivity activity = launch(false);
		PayAPIListInfo info = new PayAPIListInfo();
		// saveApiList skips empty values, so the stored LIVE index.aspx survives, while the
		// non-empty cp_actionurl replaces the stored one.
		info.setActionurl("");
		info.setCp_actionurl(LIVE + "cp2.aspx");
		info.saveApiList(activity, false);
		PayAPIListInfo kept = PayAPIListInfo.restoreApiList(activity, false);
		assertEquals(LIVE + "index.aspx", kept.getActionurl());
		assertEquals(LIVE + "cp2.aspx", kept.getCp_actionurl());
	}

	@Test
	public void theParsersKeepWholeValuesPrimitivesAndEmptyStrings() throws Exception {
		// Each pair is split only at its first '=', so the trailing '==' stays in the jsonData
		// value.
		Map<String, String> params = UrlUtils.parseQueryParams("dh://pay.vendor.example/?mod=payfail&jsonData=eyJhIjoxfQ==");
		assertEquals("eyJhIjoxfQ==", params.get("jsonData"));

		Map<String, String> map = new HashMap<>();
		map.put("isTest", "true");
		map.put("actionurl", LIVE);
		// mapToEntity is private and is reached by reflection. The string "true" is converted into
		// the boolean isTest field.
		Method toEntity = MapEntityConverter.class.getDeclaredMethod("mapToEntity", Map.class, Class.class);
		toEntity.setAccessible(true);
		PayAPIListInfo info = (PayAPIListInfo) toEntity.invoke(null, map, PayAPIListInfo.class);
		assertTrue(info.isTest());
		assertEquals(LIVE, info.getActionurl());

		// An empty <string> element yields "" in order rather than null or a skipped entry.
		String xml = "<resources><string name=\"a\"></string><string name=\"b\">B</string></resources>";
		List<String> strings = new StringResourceParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(Arrays.asList("", "B"), strings);
	}

	// ---- helpers ----

	/** Launches the host and points the pay hosts (the preference keys) at the server stand-in. */
	public static DHUnityActivity launch(boolean sdkTest) throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		DHSPUtils prefs = DHSPUtils.getInstance(activity);
		for (int i = 0; i < KEYS.length; i++) {
			prefs.setString(KEYS[i], LIVE + FILES[i]);
			prefs.setString(KEYS[i] + "_test", SANDBOX + FILES[i]);
		}
		// apiList is a static cache on DHPaySDKHelper. Setting it to null makes the next pay read
		// the endpoints just written; without this, a list cached earlier would be used instead.
		Field apiList = DHPaySDKHelper.class.getDeclaredField("apiList");
		apiList.setAccessible(true);
		apiList.set(null, null);
		DHPaySDKHelper.getInstance().setSDKTest(sdkTest);
		return activity;
	}

	static Listening openCashier(Activity activity) throws Exception {
		Listening listening = new Listening();
		PayInfo info = new PayInfo();
		info.setAppId(1001);
		DHPaySDKHelper.getInstance().OpenPay(activity, listening, info);
		TestSupport.idle();
		return listening;
	}

	static GameServerStub server() {
		return TestSupport.server();
	}

	static int id(String name) {
		return DHResourceUtils.getId(name, org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** The cashier dialog on screen, or null. */
	static Dialog cashierDialog() {
		// The search runs from the newest shown dialog back. It skips dialogs that are no longer
		// showing and those without a webview id, so notice dialogs stacked on top are passed
		// over.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id("webview")) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	public static WebView cashier() {
		Dialog dialog = cashierDialog();
		return dialog == null ? null : (WebView) dialog.findViewById(id("webview"));
	}

	/** The page navigates to url: the cashier's WebViewClient decides. */
	@SuppressWarnings("deprecation")
	public static boolean intercept(String url) {
		WebView web = cashier();
		// The client's String overload is called directly. It returns true when the client handles
		// the URL itself instead of letting the WebView load it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	static DialogFragment fragment(Activity activity, String tag) throws Exception {
		// The wait covers both the fragment and its view, because callers call getView() on the
		// result right away.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
				&& activity.getFragmentManager().findFragmentByTag(tag).getView() != null);
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Runs the main looper (where afinal answers) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 5000 ms. The condition is checked after each idle and before the
		// deadline, so a condition that holds on the last pass still passes, and fail throws when
		// time runs out.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			TestSupport.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
