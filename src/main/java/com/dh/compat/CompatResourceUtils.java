/*
 * Exposes DHResourceUtils in the compat package without adding members.
 */
package com.dh.compat;

import com.dh.framework.utils.DHResourceUtils;

public final class CompatResourceUtils extends DHResourceUtils {
	
}
