package com.dh;

import android.content.Context;
import android.os.Looper;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.DHPlatform;
import com.dh.server.stub.GameServerStub;
import com.selnenex.unity.DHUnityActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: the server stand-in, the launched host activity, the configured channel. */
public final class TestSupport {

	public static GameServerStub server() {
		try {
			// Wraps a failed start in AssertionError so callers need no throws clause.
			return GameServerStub.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the server stand-in first, so the start's records reach it, then the host activity. */
	public static ActivityController<DHUnityActivity> launch() {
		server();
		return Robolectric.buildActivity(DHUnityActivity.class).setup();
	}

	/** Points dh_channelName at another channel and lets DHPlatform look it up again. */
	public static void useChannel(Context context, String channel) throws Exception {
		DHMetaDataUtils.getMetaData(context).putString("dh_channelName", channel);
		// setAccessible allows writing the field whatever its declared access.
		Field union = DHPlatform.class.getDeclaredField("platformUnion");
		union.setAccessible(true);
		union.set(DHPlatform.getInstance(), null);
	}

	public static void idle() {
		// Runs everything queued on the main looper, so posted work finishes before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps the last result an IDHSDKCallback was given, and how many it was given. */
	public static class Result implements IDHSDKCallback {
		/**
		 * -1 means no result arrived; count tells a repeated callback from a single one.
		 */
		public int requestCode = -1;
		public int resultCode = -1;
		public String data;
		public int count;

		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String data) {
			count++;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}
}
