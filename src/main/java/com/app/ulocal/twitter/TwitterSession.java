/*
 * Keeps a Twitter token and its secret in a private preferences file. Each write is committed
 * synchronously, so a store or a reset is on disk when the call returns. A reset removes every key
 * in that file, which in this code means only the token and the secret.
 */
package com.app.ulocal.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token of the signed-in account in its own preferences file.
 */
public class TwitterSession {

	private static final String PREFERENCES_NAME = "twitter_session";
	private final SharedPreferences preferences;

	public TwitterSession(Activity activity) {
		preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(String accessToken, String accessTokenSecret) {
		preferences.edit().putString("access_token", accessToken).putString("access_token_secret", accessTokenSecret)
				.commit();
	}

	public void resetAccessToken() {
		preferences.edit().clear().commit();
	}
}
