/*
 * A non-cancelable confirm dialog whose title and message travel in fragment arguments, with
 * built-in Chinese defaults when either is empty. The positive button reports RECONFIRM_CLICK_OK
 * with "agree", and the negative button reports RECONFIRM_CLICK_FAIL with "leave". Both go to the
 * MessageListener type shared with UserAgreedDialog, and AlertDialog closes itself after either
 * click. setMessageListener has to be called before a button is pressed, because the handlers call
 * the listener without a null check.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 再次确认: after the agreement was declined, accept it (RECONFIRM_CLICK_OK) or leave (RECONFIRM_CLICK_FAIL)
 */
public class ReconfirmDialog extends DialogFragment {

	/**
	 * Held only in this field, not in the arguments, so a fragment re-created by the system has no
	 * listener.
	 */
	private UserAgreedDialog.MessageListener mListener;

	public static ReconfirmDialog newInstance(String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		ReconfirmDialog dialog = new ReconfirmDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	public void setMessageListener(UserAgreedDialog.MessageListener listener) {
		mListener = listener;
	}

	public void showDialog(Activity activity, String tag) {
		show(activity.getFragmentManager(), tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		// Back presses and outside touches do nothing, which leaves the two buttons as the only
		// way out.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(TextUtils.isEmpty(title) ? "温馨提醒" : title)
				.setMessage(TextUtils.isEmpty(message) ? "需要同意用户协议才能继续使用" : message)
				.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onBack(UserAgreedUtils.SCHEME.RECONFIRM_CLICK_OK, "agree");
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onBack(UserAgreedUtils.SCHEME.RECONFIRM_CLICK_FAIL, "leave");
					}
				})
				.create();
	}
}
