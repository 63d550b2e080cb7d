/*
 * getInstance lazily builds the single instance, whose constructor creates the client with this
 * service as its listener. start must run before any call arrives, because it stores the
 * application context that onIncomingCall uses to launch the ringing screen.
 */
package com.app.ulocal.rebtel;

import android.content.Context;
import android.content.Intent;

import com.rebtel.sdk.android.Call;
import com.rebtel.sdk.android.RebtelClient;
import com.rebtel.sdk.android.RebtelClientListener;

/**
 * Holds the one calling client of the app. It exists before start, with push support on, and an
 * incoming call opens IncomingCallScreenActivity.
 */
public class RebtelClientService implements RebtelClientListener {

	private static RebtelClientService instance;
	private final RebtelClient rebtelClient;
	private Context context;

	private RebtelClientService() {
		rebtelClient = new RebtelClient(this);
		rebtelClient.setSupportPushNotifications(true);
	}

	/**
	 * synchronized keeps two threads from each building a client.
	 */
	public static synchronized RebtelClientService getInstance() {
		if (instance == null) {
			instance = new RebtelClientService();
		}
		return instance;
	}

	/**
	 * Starts the client for the user unless it runs already. A payload from a call push is then
	 * relayed, so the incoming call rings.
	 */
	public void start(Context context, String userId, String pushPayload, boolean fromPush) {
		this.context = context.getApplicationContext();
		if (!rebtelClient.isStarted()) {
			rebtelClient.start(userId);
		}
		if (fromPush) {
			// Relayed only after the start check, so the client has been started before it handles
			// the payload.
			rebtelClient.relayRemotePushNotificationPayload(pushPayload);
		}
	}

	public boolean isStarted() {
		return rebtelClient.isStarted();
	}

	public void stop() {
		rebtelClient.stop();
	}

	public RebtelClient getRebtelClient() {
		return rebtelClient;
	}

	@Override
	public void onIncomingCall(RebtelClient client, Call call) {
		// Stored before the activity starts, because IncomingCallScreenActivity reads it in
		// onCreate and closes at once when it is null.
		CurrentCall.currentCall = call;
		Intent intent = new Intent(context, IncomingCallScreenActivity.class);
		// Needed because an application context, not an activity, starts this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
