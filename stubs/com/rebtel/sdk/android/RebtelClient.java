// Stand-in for the Rebtel calling SDK's client: no callee is reachable through it, so a placed call
// asks the app to send a push whose payload ("<callId>:<callerUserId>") the callee's client relays
// into an incoming call for its listener. Callbacks run on the main thread.
package com.rebtel.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RebtelClient {

	private final RebtelClientListener listener;
	private final Set<String> relayedCallIds = new HashSet<>();
	private String userId;
	private boolean supportPush;

	public RebtelClient(RebtelClientListener listener) {
		this.listener = listener;
	}

	public void setSupportPushNotifications(boolean supportPush) {
		this.supportPush = supportPush;
	}

	public void start(String userId) {
		this.userId = userId;
	}

	public void stop() {
		userId = null;
	}

	public boolean isStarted() {
		return userId != null;
	}

	/** Without push support the unreachable callee never answers. */
	public Call call(String calleeUserId) {
		if (userId == null) {
			throw new IllegalStateException("RebtelClient not started");
		}
		Call call = new Call(UUID.randomUUID().toString(), calleeUserId, true);
		if (supportPush) {
			call.askForPush(userId);
		} else {
			call.end(CallEndCause.NO_ANSWER);
		}
		return call;
	}

	/** Text from the first '=' on (the app appends "===<name>") is not part of the payload. */
	public void relayRemotePushNotificationPayload(String payload) {
		String[] parts = payload.split("=", 2)[0].split(":", 2);
		if (userId == null || parts.length < 2 || !relayedCallIds.add(parts[0])) {
			return;
		}
		final Call call = new Call(parts[0], parts[1], false);
		new Handler(Looper.getMainLooper()).post(() -> listener.onIncomingCall(this, call));
	}
}
