package net.galtenex.ecx.Utils;

import android.util.Log;

/**
 * Debug log under one tag.
 */
public class TLog {
	private static final String LOG_TAG = "ecx";

	public static void log(String log) {
		Log.i(LOG_TAG, log);
	}
}
