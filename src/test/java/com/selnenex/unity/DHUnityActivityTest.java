/*
 * Robolectric tests of the Unity activity's startup and of how DHPlatform forwards work to the
 * configured channel. Startup reads the meta-data, caches dh_config.json, stores a device id and
 * sends a launch record to the local server; the first test prints each step. Lifecycle calls
 * reach the "probe" channel, whose recorded call list is compared. A missing or empty channel
 * makes calls fail with fixed messages. Analytics events reach /track, and every log info source
 * reports the same session id.
 */
package com.selnenex.unity;

import android.os.Bundle;

import com.dh.DHSDKHelper;
import com.dh.TestSupport;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.paysdk.util.DeviceInfoUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.probe.DHPlatform2probe;
import com.dh.server.stub.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DHUnityActivityTest {

	/** The start, as the README's start command runs it: it prints what the SDK did. */
	@Test
	public void startReadsTheConfigRunsTheObserversAndSendsTheLaunchRecord() throws Exception {
		// Sends Robolectric's Android log output to standard output so the printed trace includes
		// the SDK's own logs.
		ShadowLog.stream = System.out;
		DHUnityActivity activity = TestSupport.launch().get();

		Bundle meta = DHFramework.getInstance().getConf(activity).DATA;
		System.out.println("meta-data read: " + meta);
		assertEquals("dianhun", meta.getString("dh_channelName"));

		System.out.println("dh_config.json cached: initClass=" + CacheManager.getString("initClass"));
		assertTrue(CacheManager.getString("initClass").contains("com.dh.platform.DHPlatform"));

		// DHPlatform's observer keeps a device id and sends the launch record
		System.out.println("DHPlatform's observer ran: dev_id=" + CacheManager.getString("dev_id"));
		// The stored device id has exactly 64 characters.
		assertEquals(64, CacheManager.getString("dev_id").length());
		GameServerStub.Request launch = TestSupport.server().await("/log", "100100::SDK_CLIENT_LAUNCH", 5000);
		System.out.println("server stand-in received: " + launch);
		assertNotNull(launch);
		assertEquals(activity, DHSDKHelper.getInstance().getActivity());
	}

	@Test
	public void lifecycleReachesTheChannelThroughDHPlatform() throws Exception {
		ActivityController<DHUnityActivity> controller = TestSupport.launch();
		// The channel name "probe" loads DHPlatform2probe, which records each lifecycle call it
		// receives.
		TestSupport.useChannel(controller.get(), "probe");
		try {
			// Calls recorded while the activity launched are dropped, so only this sequence is
			// compared.
			DHPlatform2probe.getInstance().calls.clear();
			// Pause, resume, pause, stop and destroy give four entries, since the probe records no
			// stop.
			controller.pause().resume().pause().stop().destroy();
			assertArrayEquals(new String[]{"onPause", "onResume", "onPause", "onDestroy"},
					DHPlatform2probe.getInstance().calls.toArray());
		} finally {
			TestSupport.useChannel(controller.get(), "dianhun");
		}
	}

	@Test
	public void callWithTheChannelMissingOrUnsetFails() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		// A channel name that loads nothing makes login fail with (1, 1) and "fail to init
		// platform".
		TestSupport.useChannel(activity, "missing");
		try {
			TestSupport.Result result = new TestSupport.Result();
			DHPlatform.getInstance().login(activity, result);
			assertEquals(1, result.requestCode);
			assertEquals(1, result.resultCode);
			assertEquals("fail to init platform", result.data);
			// no channel configured at all
			TestSupport.useChannel(activity, "");
			// With no channel name at all, pay fails with "init params fail" under pay's request
			// code 2.
			DHPlatform.getInstance().pay(activity, "{}", result);
			assertEquals(2, result.requestCode);
			assertEquals("init params fail", result.data);
		} finally {
			TestSupport.useChannel(activity, "dianhun");
		}
	}

	@Test
	public void trackedEventReachesTheServer() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		Map<String, Object> values = new HashMap<>();
		values.put("account_id", "track-42");
		DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "account_login", values);
		assertNotNull(TestSupport.server().await("/track", "track-42", 5000));
	}

	@Test
	public void logRecordsOfOneLaunchShareTheSessionId() {
		DHUnityActivity activity = TestSupport.launch().get();
		// The session id of this launch, which the game log info, the error log info and the
		// device params must all repeat.
		String session = DHAndroidUtils.tool(activity, "session_id");
		assertEquals(session, new DHGameBaseInfo(activity).valueFromTag("session_id"));
		assertEquals(session, new DHErrorBaseInfo(activity).valueFromTag("session_id"));
		assertEquals(session, DeviceInfoUtils.getDeviceParams(activity).get("session_id"));
	}
}
