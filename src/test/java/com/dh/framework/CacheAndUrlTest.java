package com.dh.framework;

import android.content.Context;

import com.dh.TestSupport;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.server.DHUrl;
import com.dh.server.stub.GameServerStub;
import com.selnenex.unity.DHUnityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CacheAndUrlTest {

	/**
	 * Both registries take a CacheManager.Observer, and an observer registered after the start has
	 * already run is called at once, so the names appear in registration order.
	 */
	@Test
	public void observersRegisteredUnderEitherNameRunAlsoAfterTheStart() {
		TestSupport.launch();
		final List<String> ran = new ArrayList<>();
		CacheManager.registerObserver(observer(ran, "cache"));
		InitManager.registerObserver(observer(ran, "init"));
		assertEquals("[cache, init]", ran.toString());
	}

	@Test
	public void cacheReadsFallBackToMetaDataThenEmpty() {
		TestSupport.launch();
		// With nothing cached under the key, the manifest meta-data value "1001" is read; a key
		// found nowhere gives "".
		assertEquals("1001", CacheManager.getString("dh_appId"));
		assertEquals("", CacheManager.getString("no_such_key"));
		CacheManager.put("dh_appId", "7");
		try {
			assertEquals("7", CacheManager.getString("dh_appId"));
		} finally {
			// Putting null undoes the override, so later tests fall back to the meta-data value
			// again.
			CacheManager.put("dh_appId", null);
		}
	}

	@Test
	public void urlsComeFromTheConfigByName() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		assertEquals("http://127.0.0.1:18765/log", DHUrl.queryUrl(activity, "logUrl", null));
		assertEquals("http://127.0.0.1:18765/log?appId=1001",
				DHUrl.queryUrl(activity, "logUrl", new JSONObject().put("appId", 1001)));
		// An unknown name gives "" even with parameters, because queryUrl returns before appending
		// them.
		assertEquals("", DHUrl.queryUrl(activity, "unknownUrl", new JSONObject().put("appId", 1)));
	}

	@Test
	public void postJsonSendsTheParamsAsAJsonBody() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
		params.put("role", "json-7");
		DHHttpUtils.postJson(activity, "http://127.0.0.1:18765/log", params, null);
		// Waits up to 5000 ms for a /log request whose body contains "json-7".
		GameServerStub.Request request = TestSupport.server().await("/log", "json-7", 5000);
		JSONObject body = new JSONObject(request.body);
		assertEquals("json-7", body.getString("role"));
		// postJson sends the caller's parameters plus a dhunion_version field.
		assertEquals("2.64", body.getString("dhunion_version"));
	}

	private static CacheManager.Observer observer(final List<String> ran, final String name) {
		return new CacheManager.Observer() {
			@Override
			public void init(Context context) {
				ran.add(name);
			}

			@Override
			public int initType() {
				return 1001;
			}
		};
	}
}
