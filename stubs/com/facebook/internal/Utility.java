// Stand-in for the Facebook Android SDK 3.x internal Utility: clearing the cookies forgets the
// cached login token, so the next open logs in again.
package com.facebook.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class Utility {

	public static SharedPreferences tokenCache(Context context) {
		return context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
	}

	public static void clearFacebookCookies(Context context) {
		// Clears cached tokens here, not the WebView's facebook.com cookies as the SDK does.
		tokenCache(context).edit().clear().apply();
	}
}
