/*
 * Tests DHAndroidUtils.tool, allHeader and toolExtend against Robolectric shadows, and checks that
 * the start caches a device id.
 */
package com.dh.framework.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.dh.TestSupport;
import com.dh.framework.manager.CacheManager;
import com.selnenex.unity.DHUnityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

	@Test
	public void toolAnswersEachDeviceFactByName() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		// Set after launch, and still seen by tool, so tool reads Build at each call.
		ShadowBuild.setBrand("acme");
		ShadowBuild.setModel("rocket");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

		// "brand" is another name for "device_brand".
		assertEquals("acme", DHAndroidUtils.tool(activity, "device_brand"));
		assertEquals("acme", DHAndroidUtils.tool(activity, "brand"));
		assertEquals("rocket", DHAndroidUtils.tool(activity, "device_model"));
		assertEquals("a1b2c3", DHAndroidUtils.tool(activity, "android_id"));
		// from_ch and plugin_version come from the configured app, not from the shadows set above.
		assertEquals("1058", DHAndroidUtils.tool(activity, "from_ch"));
		assertEquals("{\"framework\":\"1.7.5.10\",\"dhunion\":\"1.0.2\"}", DHAndroidUtils.tool(activity, "plugin_version"));

		JSONObject headers = new JSONObject(DHAndroidUtils.allHeader(activity));
		assertEquals("com.gartaren.nn", headers.getString("package_name"));
		// device_id in the headers is the cached dev_uuid, not the ANDROID_ID set above.
		assertEquals(CacheManager.getString("dev_uuid"), headers.getString("device_id"));
	}

	@Test
	public void toolExtendCopiesTextAndRefusesUnknownCalls() {
		DHUnityActivity activity = TestSupport.launch().get();
		HashMap<String, String> params = new HashMap<>();
		params.put("text", "invite-code-7");
		params.put("label", "code");
		// clip_text puts the "text" value on the clipboard under "label" and answers "success";
		// null params or an unknown call name answer the string "false".
		assertEquals("success", DHAndroidUtils.toolExtend(activity, "clip_text", params));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-code-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("false", DHAndroidUtils.toolExtend(activity, "clip_text", null));
		assertEquals("false", DHAndroidUtils.toolExtend(activity, "unknown", params));
	}

	@Test
	public void shumeiDeviceIdIsCachedByTheStart() {
		TestSupport.launch();
		// Only the "SM" prefix is checked, not the rest of the id.
		assertTrue(CacheManager.getString("shumei_deviceid").startsWith("SM"));
	}
}
