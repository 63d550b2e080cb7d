// Stand-in for Twitter sign-in (OAuth): authorizes the account set with setAccount, answering on the
// main thread with a token pair it makes; refuses when no account is set.
package com.twitter.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class TwitterSignIn {

	public interface Callback {
		void onSuccess(String twitterId, String screenName, String accessToken, String accessTokenSecret);

		void onFailure(String reason);
	}

	private static String accountId;
	private static String accountScreenName;

	/** Test/start hook: the Twitter account that signs in. */
	public static void setAccount(String twitterId, String screenName) {
		accountId = twitterId;
		accountScreenName = screenName;
	}

	/** Test/start hook: no Twitter account, so signing in fails. */
	public static void clearAccount() {
		accountId = null;
		accountScreenName = null;
	}

	public static void authorize(Activity activity, final Callback callback) {
		final String id = accountId;
		final String screenName = accountScreenName;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (id == null) {
				callback.onFailure("No Twitter account to sign in");
			} else {
				callback.onSuccess(id, screenName, id + "-" + UUID.randomUUID(), UUID.randomUUID().toString());
			}
		});
	}
}
