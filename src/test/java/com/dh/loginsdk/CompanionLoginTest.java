package com.dh.loginsdk;

import android.app.Activity;
import android.content.ServiceConnection;

import com.dh.TestSupport;
import com.dh.framework.manager.CacheManager;
import com.dh.m3g.http.HttpTextLoader;
import com.dh.m3g.js.KDJavaScriptInterface;
import com.dh.m3g.stub.KDAppStub;
import com.dh.m3g.util.PackageUtils;
import com.dh.paysdk.util.crypto.Md5Utils;
import com.dh.server.stub.GameServerStub;
import com.es.tjl.stub.TjlAppStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dh.loginsdk.LoginPage.assertCall;
import static com.dh.loginsdk.LoginPage.callback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logins through the Tjl and KD apps' sign-in services and the emulator host. */
@RunWith(RobolectricTestRunner.class)
public class CompanionLoginTest {

	/**
	 * Service action the bridge binds to reach the Tjl app.
	 */
	private static final String TJL = "dianhun.intent.action.OpenAPIServer";
	/**
	 * Service action the bridge binds to reach the KD app.
	 */
	private static final String KD = "com.dh.m3g.service.M3GService";

	private Activity activity;
	private GameServerStub server;

	@Before
	public void setUp() {
		// Closed before launch, so a dialog kept by the helper from a previous test cannot stand
		// in for the new page.
		DHLoginSDKHelper.getInstance().closeDialog();
		activity = TestSupport.launch().get();
		server = TestSupport.server();
		server.emulatorPlayers.clear();
	}

	@After
	public void tearDown() {
		DHLoginSDKHelper.getInstance().closeDialog();
	}

	@Test
	public void tjlQuickLoginThroughTheTjlApp() throws Exception {
		TjlAppStub tjl = new TjlAppStub();
		tjl.accounts.put("alice", 1024);
		// Version code 22 is accepted; tjlAppTooOldIsNotUsed shows that 21 is not, which puts the
		// cut-off between them.
		LoginPage.installService("com.es.tjl", 22, TJL, tjl);
		LoginPage.Got got = new LoginPage.Got();
		LoginPage page = LoginPage.open(activity, 1001, got);

		assertEquals("[\"alice\"]", page.js().getTjlAccounts());
		page.js().quickTjlLogin("alice");
		// The success call carries the account's uid, the name and a token as JSON; an unknown
		// account comes back as a failure naming it.
		String success = page.awaitCall("quickTjlLoginSuccess(");
		assertCall(success, "\"uid\":\"1024\"", "\"uname\":\"alice\"", "\"token\":\"");
		page.js().quickTjlLogin("bob");
		assertCall(page.awaitCall("quickTjlLoginFailure("), "account not found: bob");

		// Completing the login through the callback URL with mod callbackTjl sets
		// LoginType_Quick_Tjl on the result.
		page.navigate(callback("callbackTjl", "uid=1024&username=alice&token=t"));
		assertEquals("LoginType_Quick_Tjl", got.success.getLoginType() + "");
	}

	@Test
	public void tjlAppTooOldIsNotUsed() {
		LoginPage.installService("com.es.tjl", 21, TJL, new TjlAppStub());
		LoginPage page = LoginPage.open(activity, 1001, new LoginPage.Got());
		// A companion app below the version gives "" rather than an empty JSON array.
		assertEquals("", page.js().getTjlAccounts());
	}

	@Test
	public void kdLoginThroughTheKdAppAndTheTokenServer() throws Exception {
		LoginPage.installService("com.dh.mengsanguoolex", 14, KD, new KDAppStub("9527", "kdplayer"));
		LoginPage page = LoginPage.open(activity, 1001, new LoginPage.Got());

		page.js().kdLogin();
		String success = page.awaitCall("quickKDLoginSuccess(");
		assertCall(success, "\"uid\":\"9527\"", "\"uname\":\"kdplayer\"");
		// The KD login asks the server for an access token with appid=1001, and the token stored
		// under auth_info/auth_json must be the one handed to the page.
		GameServerStub.Request token = server.await("/auth/access_token", "appid=1001", 1000);
		assertNotNull(token);
		String issued = new JSONObject(activity.getSharedPreferences("auth_info", 0).getString("auth_json", null))
				.getString("access_token");
		assertCall(success, "\"token\":\"" + issued + "\"");

		KDJavaScriptInterface kd = (KDJavaScriptInterface) org.robolectric.Shadows.shadowOf(page.webView)
				.getJavascriptInterface("CKDAndroid");
		// The CKDAndroid interface on the WebView exposes the uid and name that the KD login
		// fetched.
		assertEquals("9527", kd.getKDUid());
		assertEquals("kdplayer", kd.getKDUserName());
		// The per-site token is the md5 of the uid followed by the site URL.
		assertEquals(PackageUtils.md5("9527" + "https://x.example/"), kd.getKDToken("https://x.example/"));
		kd.reset();
		// After reset, the name is still reported.
		assertEquals("kdplayer", kd.getKDName());
		// the KD app's service gone: another site gets no token, not the last site's
		for (ServiceConnection c : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getBoundServiceConnections()) {
			// Disconnecting every bound connection makes the KD app's service look gone.
			c.onServiceDisconnected(null);
		}
		assertNull(kd.getKDToken("https://y.example/"));

		// a second login checks the saved token with the server
		page.webView.loadUrl("about:blank");
		page.js().kdLogin();
		// Runs queued main-looper work, so the saved-token check has gone out before the test
		// waits for it.
		TestSupport.idle();
		assertNotNull(server.await("/auth", "access_token=" + issued, 3000));
		assertCall(page.awaitCall("quickKDLoginSuccess("), "\"uid\":\"9527\"");
	}

	@Test
	public void kdHttpLoaderReadsALongReply() {
		// A 307,200-character name (300 × 1024 'p's), so the reply is long and the test checks it
		// comes back whole.
		String name = new String(new char[300 * 1024]).replace('\0', 'p');
		server.emulatorPlayers.add(name);
		String[] got = new String[2];
		HttpTextLoader loader = new HttpTextLoader();
		loader.setUrl("http://127.0.0.1:" + GameServerStub.PORT + "/OnlinePlayer");
		// The listener gets a result code and the reply text; 1 is what the loader reports for
		// this answered request.
		loader.setListener((code, text) -> { got[0] = code + ""; got[1] = text; });
		loader.run();
		assertEquals("1", got[0]);
		assertTrue(got[1].contains(name));
	}

	@Test
	public void kdLoginRefusedOrWithoutTheKdApp() throws Exception {
		LoginPage page = LoginPage.open(activity, 1001, new LoginPage.Got());
		page.js().kdLogin();
		// errCode:-6 when no KD app is installed; below, -3 when the app is there but its stub
		// gives no uid or name.
		assertCall(page.awaitCall("quickKDLoginFailure("), "errCode:-6");
		// The first page is closed before the second one opens.
		page.js().closeWebView();

		LoginPage.installService("com.dh.mengsanguoolex", 14, KD, new KDAppStub(null, null));
		page = LoginPage.open(activity, 1001, new LoginPage.Got());
		page.js().kdLogin();
		assertCall(page.awaitCall("quickKDLoginFailure("), "errCode:-3");
	}

	@Test
	public void emulatorLoginListsPlayersThenOpensASession() throws Exception {
		server.emulatorPlayers.add("p1");
		server.emulatorPlayers.add("p2");
		LoginPage page = LoginPage.open(activity, 1001, new LoginPage.Got());

		page.js().getOnLinePlayer();
		String list = page.awaitCall("emulatorOnlinePlayerSuccess(");
		// The stub numbers players from 1 in list order, with their names.
		assertCall(list, "[{\"ID\":1,\"Name\":\"p1\"},{\"ID\":2,\"Name\":\"p2\"}]");
		page.js().getPlayerSession(2);
		JSONObject session = sessionOf(page.awaitCall("emulatorSessionSuccess("));
		assertEquals(2, session.getInt("PlayerID"));
		assertEquals(1001, session.getInt("AppId"));
		// Sign is the md5 of PlayerID, Session, IP and AppId, concatenated with the fixed key in
		// that order.
		assertEquals(Md5Utils.md5("2" + session.getString("Session") + session.getString("IP") + "1001"
				+ "SIGN_KEY_PLACEHOLDER"), session.getString("Sign"));
	}

	@Test
	public void emulatorFallsBackToTheBackupHostAndOpensTheOnlyPlayer() throws Exception {
		String primary = CacheManager.getString("emulatorUrl");
		// Nothing answers on port 1, so requests to the primary host fail and the emulator lookup
		// has to try the backup host.
		CacheManager.put("emulatorUrl", "http://127.0.0.1:1");
		try {
			LoginPage page = LoginPage.open(activity, 1001, new LoginPage.Got());
			page.js().getOnLinePlayer();
			// With the player list emptied in setUp, even the backup host gives no players, so the
			// listing fails.
			page.awaitCall("emulatorOnlinePlayerFailure(");

			// one player: its session comes at once, from the backup host that answered
			server.emulatorPlayers.add("solo");
			page.js().getOnLinePlayer();
			// With exactly one player, the listing skips the choice and asks for that player's
			// session, numbered 1.
			assertEquals(1, sessionOf(page.awaitCall("emulatorSessionSuccess(")).getInt("PlayerID"));
		} finally {
			// Restored so that later tests use the configured primary host.
			CacheManager.put("emulatorUrl", primary);
		}
	}

	private static JSONObject sessionOf(String call) throws Exception {
		// Cuts out the single-quoted JavaScript argument and undoes its \' and \\ escapes to get
		// the session JSON.
		String arg = call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"));
		return new JSONObject(arg.replace("\\'", "'").replace("\\\\", "\\"));
	}
}
