/*
 * Stand-in for Shumei's device-fingerprint SDK (com.ishumei.smantifraud, not served by any
 * registry): only the members this SDK calls. create() derives a device id from the device's own
 * facts (ANDROID_ID and build fields) and the organization, so the same device keeps its id.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SmAntiFraud {

	private static String deviceId;

	public static class SmOption {
		private String organization = "";
		private String channel = "";

		public void setOrganization(String organization) {
			this.organization = organization;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}
	}

	public static synchronized void create(Context context, SmOption option) {
		String facts = option.organization + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|"
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(facts.getBytes(StandardCharsets.UTF_8));
			deviceId = "SM" + String.format("%064x", new BigInteger(1, digest));
		} catch (Exception e) {
			deviceId = null;
		}
	}

	/** null until create() has run */
	public static synchronized String getDeviceId() {
		return deviceId;
	}
}
