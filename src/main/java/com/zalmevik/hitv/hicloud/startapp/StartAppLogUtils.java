/*
 * Provides two logging helpers. One is an empty-string test that treats null as empty. The other
 * writes a debug message only when debug logging is enabled for its tag.
 */
package com.zalmevik.hitv.hicloud.startapp;

import android.util.Log;

public class StartAppLogUtils {

	public static boolean isEmpty(String value) {
		if (value == null || value.equals("")) {
			return true;
		}
		return false;
	}
	
	public static void debugLog(final String tag, final String msg) {
		// Level 3 is Log.DEBUG, so messages are dropped unless debug logging is enabled for this
		// tag.
		if (!Log.isLoggable(tag, 3)) {
			return;
		}
		// Prefixing "" turns a null message into the text "null".
		Log.d(tag, ""+msg);
	}
}
