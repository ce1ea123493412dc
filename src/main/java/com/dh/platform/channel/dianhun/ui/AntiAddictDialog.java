package com.dh.platform.channel.dianhun.ui;

/**
 * 实名认证页面: the page reports through realNameAuthResult (DHAntiAddictHelper); closing it gives a failure
 */
public class AntiAddictDialog extends LinkDialog {

	public static AntiAddictDialog newInstance(String url) {
		AntiAddictDialog dialog = new AntiAddictDialog();
		// Builds a LinkDialog only to reuse its url argument bundle.
		dialog.setArguments(LinkDialog.newInstance(url).getArguments());
		return dialog;
	}
}
