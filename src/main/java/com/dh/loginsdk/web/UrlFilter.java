/*
 * Decides for each URL whether the web dialog blocks its loading.
 */
package com.dh.loginsdk.web;

public interface UrlFilter {
	/** 是否拦截 **/
	boolean shouldIntercept(String url);
}
