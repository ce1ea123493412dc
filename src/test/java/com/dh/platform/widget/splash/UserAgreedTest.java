/*
 * Tests the user-agreement dialog that UserAgreedUtils shows. The listener turns each onBack(id,
 * message) into a result whose resultCode is the id, so tests compare it with SCHEME.OK or
 * SCHEME.FAIL. Accepting the first dialog clears the first-install flag. Declining twice ends in
 * FAIL and keeps the flag, while declining and then accepting ends in OK. Once the server's
 * agreement config has been fetched, the next dialog carries a different title, and accepting it
 * clears the update flag.
 */
package com.dh.platform.widget.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dh.TestSupport;
import com.selnenex.unity.DHUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAgreedTest {

	private final TestSupport.Result result = new TestSupport.Result();
	/**
	 * Feeds each dialog answer into result with request code 0 and the answer id as the result
	 * code.
	 */
	private final UserAgreedDialog.MessageListener listener = new UserAgreedDialog.MessageListener() {
		@Override
		public void onBack(int id, String message) {
			result.onDHSDKResult(0, id, message);
		}
	};

	/**
	 * Runs pending work first so a dialog opened by the last click is already showing.
	 */
	private static AlertDialog shown() {
		TestSupport.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		TestSupport.idle();
	}

	@Test
	public void firstInstallAcceptedIsRemembered() {
		DHUnityActivity activity = TestSupport.launch().get();
		UserAgreedUtils.getInstance(activity).showUserAgreedsDialog(activity, listener);
		AlertDialog dialog = shown();
		// The title expected for a first-install dialog.
		assertEquals("温馨提醒", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(UserAgreedUtils.SCHEME.OK, result.resultCode);
		assertFalse(UserAgreedUtils.getInstance(activity).isFristInstall(activity));
	}

	@Test
	public void declinedThenReconfirmedOrLeft() {
		DHUnityActivity activity = TestSupport.launch().get();
		UserAgreedUtils.getInstance(activity).showUserAgreedsDialog(activity, listener);
		// Declining opens a second dialog; declining that one too ends in FAIL.
		click(shown(), DialogInterface.BUTTON_NEGATIVE);
		click(shown(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(UserAgreedUtils.SCHEME.FAIL, result.resultCode);
		assertTrue(UserAgreedUtils.getInstance(activity).isFristInstall(activity));

		UserAgreedUtils.getInstance(activity).showUserAgreedsDialog(activity, listener);
		click(shown(), DialogInterface.BUTTON_NEGATIVE);
		// On the second dialog, accepting still counts as agreement.
		click(shown(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(UserAgreedUtils.SCHEME.OK, result.resultCode);
		assertFalse(UserAgreedUtils.getInstance(activity).isFristInstall(activity));
	}

	@Test
	public void updatedAgreementFromTheServerShowsTheUpdateDialog() throws Exception {
		DHUnityActivity activity = TestSupport.launch().get();
		UserAgreedUtils.getInstance(activity).showUserAgreedsDialog(activity, listener);
		click(shown(), DialogInterface.BUTTON_POSITIVE);

		UserAgreedUtils.getInstance(activity).fetchAgreementConfig(activity);
		// The fetch is asynchronous; this polls for up to 100 × 20 ms = 2 seconds for the update
		// flag.
		for (int i = 0; i < 100 && !UserAgreedUtils.getInstance(activity).isUserAgreedUpdataIndex(activity); i++) {
			Thread.sleep(20);
			TestSupport.idle();
		}
		// The fetch carried appId=1001. The server's answer lists the privacy policy at version 2.
		assertTrue(TestSupport.server().await("/agreementConfig", "appId=1001", 1000) != null);
		UserAgreedUtils.getInstance(activity).showUserAgreedsDialog(activity, listener);
		AlertDialog dialog = shown();
		assertEquals("更新提醒", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(UserAgreedUtils.SCHEME.OK, result.resultCode);
		// Accepting the update dialog clears the update flag.
		assertFalse(UserAgreedUtils.getInstance(activity).isUserAgreedUpdataIndex(activity));
	}
}
