/*
 * Shows agreement text given as HTML, with clickable links, in a non-cancelable AlertDialog, and
 * reports the button pressed through MessageListener. The type argument picks the code family.
 * TYPE_FRIST_INSTALL maps agree and disagree to FRIST_INSTALL_CLICK_OK and
 * FRIST_INSTALL_CLICK_FAIL; any other value maps them to UPDATA_CLICK_OK and UPDATA_CLICK_FAIL.
 * The type, title and html are kept in the arguments, but the listener is only a field and must be
 * set before a click.
 */
package com.dh.platform.widget.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * 用户协议弹窗: the agreement HTML with its links; the buttons report the SCHEME codes of its type
 */
public class UserAgreedDialog extends DialogFragment {

	/**
	 * Listener shared with ReconfirmDialog: id is a UserAgreedUtils.SCHEME code, and message is
	 * "agree", "disagree" or "leave".
	 */
	public interface MessageListener {
		void onBack(int id, String message);
	}

	private MessageListener mListener;

	public static UserAgreedDialog newInstance(int type, String title, String html) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("title", title);
		bundle.putString("html", html);
		UserAgreedDialog dialog = new UserAgreedDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	public void setMessageListener(MessageListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Worked out once per dialog build and captured as final by both button handlers.
		final boolean firstInstall = getArguments().getInt("type") == UserAgreedUtils.SCHEME.TYPE_FRIST_INSTALL;
		TextView message = new TextView(getActivity());
		// 16 dp in pixels, for example 48 px on each side at density 3.0.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		message.setPadding(padding, padding, padding, padding);
		message.setText(Html.fromHtml(getArguments().getString("html")));
		// Without this movement method, anchors in the HTML are drawn as links but do not respond
		// to taps.
		message.setMovementMethod(LinkMovementMethod.getInstance());
		// Only the two buttons can close the dialog, so the listener always receives one of the
		// two codes.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setView(message)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onBack(firstInstall ? UserAgreedUtils.SCHEME.FRIST_INSTALL_CLICK_OK
								: UserAgreedUtils.SCHEME.UPDATA_CLICK_OK, "agree");
					}
				})
				.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onBack(firstInstall ? UserAgreedUtils.SCHEME.FRIST_INSTALL_CLICK_FAIL
								: UserAgreedUtils.SCHEME.UPDATA_CLICK_FAIL, "disagree");
					}
				})
				.create();
	}
}
