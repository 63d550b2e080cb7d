// Stand-in for the Facebook Android SDK 3.x Session: logs in the account set with setAccount, keeps
// its token in SharedPreferences and reports state changes to the callback, posted to the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Session {

	private static final String TOKEN_USER = "token_user";
	private static Session activeSession;
	private static JSONObject account;

	private final Context context;
	private SessionState state;
	private StatusCallback callback;
	JSONObject user;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * Permissions are ignored, whereas the SDK asks for them at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/** Test/start hook: the Facebook account that a login signs in. */
	public static void setAccount(String id, String firstName, String lastName, String email) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id).put("first_name", firstName).put("last_name", lastName).put("email", email);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		account = json;
	}

	/** Test/start hook: no Facebook account, so a login fails. */
	public static void clearAccount() {
		account = null;
	}

	public Session(Context context) {
		this.context = context.getApplicationContext();
		String cached = Utility.tokenCache(this.context).getString(TOKEN_USER, null);
		try {
			user = cached == null ? null : new JSONObject(cached);
		} catch (JSONException e) {
			user = null;
		}
		state = user == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.open(null);
		return session;
	}

	public void openForRead(OpenRequest request) {
		open(request.callback);
	}

	// A cached token opens at once; otherwise the set account logs in and its token is cached.
	private void open(StatusCallback newCallback) {
		if (newCallback != null) {
			callback = newCallback;
		}
		// Login takes the static account without showing any UI, whereas the SDK opens a login
		// dialog or activity.
		if (user == null && account != null) {
			user = account;
			Utility.tokenCache(context).edit().putString(TOKEN_USER, user.toString()).apply();
		}
		if (user != null) {
			changeState(SessionState.OPENED, null);
		} else {
			changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook account to log in"));
		}
	}

	/**
	 * Only forgets the user in memory: TOKEN_USER stays cached, so a new Session loads it again,
	 * whereas the SDK clears the cached token.
	 */
	public void closeAndClearTokenInformation() {
		user = null;
		Utility.clearFacebookCookies(context);
		changeState(SessionState.CLOSED, null);
	}

	private void changeState(final SessionState newState, final Exception exception) {
		state = newState;
		final StatusCallback target = callback;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(() -> target.call(this, newState, exception));
		}
	}

	/** The stand-in logs in without an activity, so no activity result is its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}
}
