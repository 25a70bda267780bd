package com.igaworks.displayad.common;

import android.util.Log;

public class AdLog {
	/**
	 * level is an android.util.Log priority; a line marked always is printed even when the tag is
	 * not loggable at that level (messages meant for the app's developer).
	 */
	public static void log(String tag, String msg, int level, boolean always) {
		// level is a priority value, e.g. 3 (DEBUG) or 5 (WARN).
		if (always || Log.isLoggable(tag, level)) {
			Log.println(level, tag, msg);
		}
	}
}
