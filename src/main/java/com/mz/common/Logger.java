/*
 * Five static entry points map onto three log levels: debug and log both write at debug level,
 * info at info level, and e and error both at error level.
 */
package com.mz.common;

import android.util.Log;

/**
 * Log output of the SDK, all under the "MZ" tag.
 */
public class Logger {
	private static final String TAG = "MZ";

	public static void debug(String msg) {
		// A null msg is logged as the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
