/*
 * Robolectric tests of the union sign-in dialog that platform login shows on the dhunion channel.
 * setUp switches the channel, puts "guest|probe|google" into the dh_signinType meta-data and
 * starts login with one shared Result. The tests find the DialogFragment by its tag, read channel
 * names from its grid and click an item's button. tearDown removes the meta-data, clears the
 * server's guest bindings and sets the channel back, so these settings do not carry over.
 * requestCode stays -1 until login answers.
 */
package com.dh.platform.channel.dhunion.ui.ui1;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dh.TestSupport;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.manager.CacheManager;
import com.dh.paysdk.PaySDKTest;
import com.dh.platform.DHPlatform;
import com.selnenex.unity.DHUnityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DHSigninUnionDialogTest {

	private DHUnityActivity activity;
	private final TestSupport.Result result = new TestSupport.Result();

	@Before
	public void setUp() throws Exception {
		activity = TestSupport.launch().get();
		TestSupport.useChannel(activity, "dhunion");
		DHMetaDataUtils.getMetaData(activity).putString("dh_signinType", "guest|probe|google");
		DHPlatform.getInstance().login(activity, result);
	}

	@After
	public void tearDown() throws Exception {
		DHMetaDataUtils.getMetaData(activity).remove("dh_signinType");
		TestSupport.server().guestBindings.clear();
		TestSupport.useChannel(activity, "dianhun");
	}

	/**
	 * Idling first lets pending fragment transactions commit; the result is null once the dialog
	 * is dismissed.
	 */
	private DialogFragment dialog() {
		TestSupport.idle();
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("DHSigninUnionDialog");
	}

	private GridView grid() {
		return (GridView) dialog().getView().findViewById(DHResourceUtils.getId("dhui_grid_view", activity));
	}

	private List<String> channels() {
		List<String> channels = new ArrayList<>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			channels.add((String) grid().getAdapter().getItem(i));
		}
		return channels;
	}

	/**
	 * The adapter builds a fresh item view at the channel's index and its button is clicked; no
	 * laid-out grid child is needed.
	 */
	private void tap(String channel) {
		ListAdapter adapter = grid().getAdapter();
		View item = adapter.getView(channels().indexOf(channel), null, grid());
		item.findViewById(DHResourceUtils.getId("dhui_item_btn", activity)).performClick();
	}

	@Test
	public void guestLoginThroughTheDialogIsRemembered() throws Exception {
		// The grid lists the channels in the order given in dh_signinType.
		assertEquals("[guest, probe, google]", channels().toString());
		TextView version = (TextView) dialog().getView().findViewById(DHResourceUtils.getId("dhui_version_text", activity));
		assertEquals("v1.0.2", version.getText().toString());
		tap("guest");
		// Guest login answers asynchronously, hence the wait. On success the guest login type is
		// stored and the account id starts with "g".
		PaySDKTest.waitFor(() -> result.requestCode == 1);
		assertEquals(0, result.resultCode);
		assertEquals(PreferencesStorageUtil.TYPE_GUEST, PreferencesStorageUtil.getLoginType(activity));
		assertTrue(CacheManager.getString("accountid").startsWith("g"));
		assertNull(dialog());
	}

	@Test
	public void anotherChannelLogsInThroughItsUnionAndAMissingOneKeepsTheDialogOpen() throws Exception {
		// Tapping google shows the "not supported" toast and leaves both the dialog and the result
		// untouched. Probe then logs in synchronously, asserted without waiting, with account id
		// p1.
		tap("google");
		TestSupport.idle();
		assertEquals("google is not supported", ShadowToast.getTextOfLatestToast());
		assertNotNull(dialog());
		assertEquals(-1, result.requestCode);

		tap("probe");
		assertEquals(1, result.requestCode);
		assertEquals(0, result.resultCode);
		assertEquals("p1", CacheManager.getString("accountid"));
		assertNull(dialog());
	}

	@Test
	public void boundGuestShowsTheHintAndHidesTheGuestButtonAndCloseFails() throws Exception {
		// The server reports the device's MD5 as bound to google, so a guest tap shows the
		// bound-account hint and drops guest from the grid, leaving two channels.
		TestSupport.server().guestBindings.put(DHDeviceUtils.getDeviceMD5(activity), Arrays.asList("google"));
		tap("guest");
		PaySDKTest.waitFor(() -> channels().size() == 2);
		assertEquals("[probe, google]", channels().toString());
		assertEquals("该游客账号已绑定Google，请使用绑定的方式登录", ShadowToast.getTextOfLatestToast());

		// Closing the dialog then fails the login with resultCode 1.
		dialog().getView().findViewById(DHResourceUtils.getId("dhui_btn_close", activity)).performClick();
		assertEquals(1, result.requestCode);
		assertEquals(1, result.resultCode);
		assertEquals("login cannel", result.data);
		assertNull(dialog());
	}

	@Test
	public void theBackKeyFailsTheLoginOnce() {
		// Both the key-down and the key-up are dispatched; count 1 shows that the pair fails the
		// login once and not twice.
		dialog().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, result.count);
		assertEquals("login cannel", result.data);
		assertNull(dialog());
	}
}
