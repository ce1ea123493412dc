/*
 * Hands each download the WebView starts to whatever app handles ACTION_VIEW for its URL. Nothing
 * is fetched here, and the other download details are ignored.
 */
package com.dh.loginsdk.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public final class BrowserDownloadListener implements DownloadListener {

	private Context context;

	public BrowserDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {

		if (context != null) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	}
}
