/*
 * Both levels use the same fixed tag, so filtering logcat on that tag shows every line written
 * here.
 */
package com.app.ulocal.utils;

import android.util.Log;

/**
 * Writes debug and error lines to logcat under one tag; a null message is logged as "null".
 */
public class Logger {
	private static final String TAG = "ULocal";

	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
