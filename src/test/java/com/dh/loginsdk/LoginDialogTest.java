/*
 * Tests DHLoginSDKHelper's login dialog through LoginPage. The callback URL's mod picks the login
 * type, the JavaScript bridge keeps an account history and answers questions about the
 * environment, and logout, fast login, device info and the JS page are checked through the helper.
 * It also tests the EntityConverter and StringListParser converters. Each test starts from a
 * closed dialog and a freshly launched host activity.
 */
package com.dh.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dh.TestSupport;
import com.dh.framework.utils.DHSPUtils;
import com.dh.loginsdk.entities.DeviceInfo;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginType;
import com.dh.loginsdk.utils.EntityConverter;
import com.dh.loginsdk.utils.parser.StringListParser;
import com.dh.loginsdk.web.javascript.JavaScriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.dh.loginsdk.LoginPage.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	private Activity activity;

	@Before
	public void setUp() {
		// The helper keeps its dialog between tests, so it is closed before each one.
		DHLoginSDKHelper.getInstance().closeDialog();
		activity = TestSupport.launch().get();
	}

	@Test
	public void openLoginEndsInTheCallbackOrFails() {
		LoginPage.Got got = new LoginPage.Got();
		LoginPage page = LoginPage.open(activity, 1001, got);
		assertTrue(page.dialog.isShowing());
		// The page opens at the configured login URL.
		assertEquals("https://pages.portal.example/sdk2/index.html", page.lastUrl());

		// navigate returns true when the URL is taken as a login result; the dialog then closes
		// and the query fields fill LoginReturn.
		assertTrue(page.navigate(callback("callbackLogin", "uid=42&username=alice&token=t0k&timestamp=99&sign=s1")));
		assertFalse(page.dialog.isShowing());
		assertEquals("42", got.success.getAccountId());
		assertEquals("alice", got.success.getAccount());
		assertEquals("t0k", got.success.getToken());
		assertEquals("99", got.success.getTimestamp());
		assertEquals(LoginType.LoginType_Common, got.success.getLoginType());

		// the user closes the dialog
		got = new LoginPage.Got();
		page = LoginPage.open(activity, 1001, got);
		page.dialog.findViewById(LoginPage.id("img_close")).performClick();
		TestSupport.idle();
		// A close by the user is reported as -1105, and only shows up after idle has run the main
		// looper.
		assertEquals(-1105, got.code);
		assertNull(got.success);

		// no app id
		got = new LoginPage.Got();
		LoginPage.open(activity, 0, got);
		// An app id of 0 is refused with -1103.
		assertEquals(-1103, got.code);
	}

	@Test
	public void callbackModSetsTheLoginTypeAndTheAccountFields() {
		String[][] mods = {{"callbackReg", "LoginType_Reg"}, {"callbackHistory", "LoginType_Quick_History"},
				{"callbackTjl", "LoginType_Quick_Tjl"}, {"callbackBinding", "LoginType_Binding"},
				{"callbackKd", "LoginType_Kd"}};
		// Each mod maps to one LoginType, and the account name comes from username.
		for (String[] mod : mods) {
			LoginPage.Got got = new LoginPage.Got();
			LoginPage.open(activity, 1001, got).navigate(callback(mod[0], "uid=7&username=bob&token=x"));
			assertEquals(mod[1], got.success.getLoginType() + "");
			assertEquals("bob", got.success.getAccount());
		}

		// a guest: the uid is the guest id and the user name the mobile info; userinfo arrives decoded
		LoginPage.Got got = new LoginPage.Got();
		LoginPage.open(activity, 1001, got).navigate(
				callback("callbackGuest", "uid=g1&username=m1&token=x&userinfo=%7B%22vip%22%3A1%7D"));
		// A guest login puts uid in guestid and username in mobileInfo, leaves accountId null, and
		// hands over the URL-decoded userinfo.
		assertEquals(LoginType.LoginType_Quick_Visitor, got.success.getLoginType());
		assertEquals("g1", got.success.getGuestid());
		assertEquals("m1", got.success.getMobileInfo());
		assertNull(got.success.getAccountId());
		assertEquals("{\"vip\":1}", got.success.getUserinfo());

		// other pages and unknown mods load as usual
		got = new LoginPage.Got();
		LoginPage page = LoginPage.open(activity, 1001, got);
		// navigate returns false for pages that are not callbacks and for unknown mods, so the
		// page loads, the dialog stays open and nothing is reported.
		assertFalse(page.navigate("https://pages.portal.example/sdk2/reg.html?uid=1"));
		assertFalse(page.navigate(callback("callbackOther", "uid=1")));
		assertTrue(page.dialog.isShowing());
		assertNull(got.success);
	}

	@Test
	public void pageBridgeKeepsTheAccountHistoryAndAnswersTheEnvironment() throws Exception {
		LoginPage.Got got = new LoginPage.Got();
		LoginPage page = LoginPage.open(activity, 1001, got);
		JavaScriptInterface js = page.js();
		js.deleteAllUser();
		assertEquals("[]", js.findUser());

		assertTrue(js.addUser("1", "ann", "t1"));
		// The short sleeps give each saved user a distinct time, and that time sets the order
		// findUser returns.
		Thread.sleep(5);
		assertTrue(js.addUser("2", "ben", "t2", "{\"lv\":3}"));
		Thread.sleep(5);
		// saving a known uid again replaces it and makes it the most recent
		assertTrue(js.saveUser("{\"uid\":\"1\",\"uname\":\"ann\",\"token\":\"t3\",\"time\":"
				+ System.currentTimeMillis() + "}"));
		JSONArray users = new JSONArray(js.findUser());
		assertEquals(2, users.length());
		// The re-saved uid 1 now comes first, so findUser lists the newest entry first; uid 2
		// keeps its userinfo.
		assertEquals("t3", users.getJSONObject(0).getString("token"));
		assertEquals("{\"lv\":3}", new JSONObject(js.findUserById("2")).getString("userinfo"));
		// An unknown uid gives "" rather than a JSON object.
		assertEquals("", js.findUserById("9"));
		js.deleteUser("1");
		assertEquals(1, new JSONArray(js.findUser()).length());
		js.deleteAllUser();
		assertEquals("[]", js.findUser());

		JSONObject config = new JSONObject(js.getLoginConfig());
		assertEquals(1001, config.getInt("appId"));
		assertEquals(activity.getPackageName(), config.getString("packageName"));
		// 32 lowercase hex characters, and the same value on each call once it is stored.
		assertTrue(js.getUniqueValue().matches("[0-9a-f]{32}"));
		assertEquals(js.getUniqueValue(), js.getUniqueValue());
		// without the phone-state permission the id comes from the device's other facts
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		// Clearing the stored dh_mobileunique makes the next call work out the id again.
		DHSPUtils.getInstance(activity).setString("dh_mobileunique", "");
		assertTrue(js.getUniqueValue().matches("[0-9a-f]{32}"));
		assertEquals("2.3.0", js.getSDKVersion());
		assertTrue(js.getDensity() > 0);
		assertFalse(js.checkWeiXinEnvironment());
		assertEquals("", js.getAppInfoByPackageName("com.tencent.mm"));
		LoginPage.installService("com.tencent.mm", 7, null, null);
		// installService with no service action only makes the package present; its version code 7
		// is then reported.
		assertTrue(js.checkWeiXinEnvironment());
		assertEquals(7, new JSONObject(js.getAppInfoByPackageName("com.tencent.mm")).getInt("versionCode"));

		js.closeWebView();
		TestSupport.idle();
		assertEquals(-1105, got.code);
	}

	@Test
	public void logoutFastLoginDeviceInfoAndJsPage() throws Exception {
		DHLoginSDKHelper helper = DHLoginSDKHelper.getInstance();
		// logout sets the static isLogout; the page reads it through isLoginOut, and a successful
		// login clears it.
		helper.logout(activity, null);
		LoginPage page = LoginPage.open(activity, 1001, new LoginPage.Got());
		assertTrue(page.js().isLoginOut());
		page.navigate(callback("callbackLogin", "uid=1&username=a&token=t"));
		assertFalse(DHLoginSDKHelper.isLogout);

		// fast login takes the most recent stored account
		page = LoginPage.open(activity, 1001, new LoginPage.Got());
		page.js().deleteAllUser();
		LoginPage.Got got = new LoginPage.Got();
		helper.fastLogin(activity, got);
		// With no stored users, fast login fails with -1.
		assertEquals(-1, got.code);
		page.js().addUser("1", "old", "t1");
		Thread.sleep(5);
		page.js().addUser("2", "new", "t2");
		// The same Got is reused; success is read from the second call.
		helper.fastLogin(activity, got);
		assertEquals("2", got.success.getAccountId());
		assertEquals("new", got.success.getAccount());
		// Fast login takes the newest stored user (uid 2, added last) and reports
		// LoginType_Quick_History.
		assertEquals(LoginType.LoginType_Quick_History, got.success.getLoginType());
		page.js().closeWebView();

		AtomicReference<DeviceInfo> info = new AtomicReference<>();
		helper.getDeviceinfo(activity, info::set);
		// The device info arrives later; the loop waits up to 100 × 20 ms = 2 s and runs the main
		// looper on each pass.
		for (int i = 0; i < 100 && info.get() == null; i++) {
			Thread.sleep(20);
			TestSupport.idle();
		}
		assertEquals("Android", info.get().getDeviceOSName());
		assertEquals(helper.getUniqueValue(activity), info.get().getDeviceUniqueCode());

		// OpenJSText shows the same dialog at another URL, with the bridge attached.
		helper.OpenJSText(activity, "https://pages.portal.example/jsapi.html");
		TestSupport.idle();
		page = LoginPage.shown();
		assertTrue(page.dialog.isShowing());
		assertEquals("https://pages.portal.example/jsapi.html", page.lastUrl());
		assertNotNull(page.js());
		page.js().closeWebView();
	}

	/**
	 * Primitive and boxed fields, package-private, which mapToEntity has to fill from strings.
	 */
	public static class Facts {
		boolean vip;
		double rate;
		Integer level;
		Long since;
	}

	@Test
	public void convertersFillEveryFieldTypeAndKeepEmptyListEntries() throws Exception {
		Map<String, String> map = new HashMap<>();
		map.put("vip", "true");
		map.put("rate", "1.5");
		map.put("level", "3");
		map.put("since", "99");
		// Each string is parsed to its field's type: "true" to boolean, "1.5" to double, "3" to
		// Integer and "99" to Long.
		Facts facts = EntityConverter.mapToEntity(map, Facts.class);
		assertTrue(facts.vip);
		assertEquals(1.5, facts.rate, 0);
		assertEquals(Integer.valueOf(3), facts.level);
		assertEquals(Long.valueOf(99), facts.since);

		// The empty <string></string> element comes back as "" and keeps its place between "a" and
		// "b".
		String xml = "<list><string>a</string><string></string><string>b</string></list>";
		assertEquals(Arrays.asList("a", "", "b"),
				new StringListParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}
}
