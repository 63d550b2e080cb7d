/*
 * Wraps one private SharedPreferences file in typed getters and setters. Every write commits
 * synchronously before it returns, and clearAllPreferences empties the whole file rather than
 * chosen keys.
 */
package com.app.ulocal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file of the application context, so
 * any context and any thread reach the same values.
 */
public class AppPreferences {
	private static final String PREFERENCES_NAME = "ulocal_preferences";
	private final SharedPreferences preferences;

	private AppPreferences(Context context) {
		// Going through the application context keeps the wrapper from holding on to an activity
		// passed in.
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns a new wrapper on each call; all wrappers share the same file, so no instance needs
	 * to be kept.
	 */
	public static AppPreferences getAppPreferences(Context context) {
		return new AppPreferences(context);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * A null value removes the key, so a later getString returns its default.
	 */
	public void putString(String key, String value) {
		if (value == null) {
			preferences.edit().remove(key).commit();
		} else {
			preferences.edit().putString(key, value).commit();
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void clearAllPreferences() {
		preferences.edit().clear().commit();
	}
}
