// Stand-in for the Facebook Android SDK 3.x Request: the "me" request answers, on the main thread,
// the account the session logged in.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Answers with session.user and makes no network call; the SDK returns a RequestAsyncTask,
	 * while this returns nothing.
	 */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		final GraphUser me = session.isOpened() ? new GraphUser(session.user) : null;
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new Response(me)));
	}
}
