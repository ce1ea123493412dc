package com.dh.platform.js;

/**
 * The page's result handed from the JS bridge to the screen that shows the page
 */
public interface JsInteraction {
	/**
	 * 0 is success; LinkDialog treats any other value as failure.
	 */
	void onJsResult(int resultCode, String result);
}
