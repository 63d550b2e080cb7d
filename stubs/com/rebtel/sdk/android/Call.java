// Stand-in for the Rebtel calling SDK's Call: a call without audio. Its progress goes to the
// CallListeners on the main thread; events that find no listener wait for the first one added.
// remoteRing/remoteAnswer/remoteHangup are test hooks acting as the far end.
package com.rebtel.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Call {

	private final String callId;
	private final String remoteUserId;
	private final boolean outgoing;
	private final CallDetails details = new CallDetails();
	private final List<CallListener> listeners = new ArrayList<>();
	private final List<Consumer<CallListener>> pending = new ArrayList<>();
	private boolean established;

	Call(String callId, String remoteUserId, boolean outgoing) {
		this.callId = callId;
		this.remoteUserId = remoteUserId;
		this.outgoing = outgoing;
	}

	public String getRemoteUserId() {
		return remoteUserId;
	}

	public CallDetails getDetails() {
		return details;
	}

	public void addCallListener(CallListener listener) {
		listeners.add(listener);
		for (Consumer<CallListener> event : pending) {
			report(event);
		}
		pending.clear();
	}

	/** Answers an incoming call. */
	public void answer() {
		if (!outgoing && isRinging()) {
			established = true;
			report(l -> l.onCallEstablished(this));
		}
	}

	public void hangup() {
		if (details.endCause == null) {
			end(established ? CallEndCause.HUNG_UP : outgoing ? CallEndCause.CANCELED : CallEndCause.DENIED);
		}
	}

	/** Test hook: the callee's device rings for this outgoing call. */
	public void remoteRing() {
		if (outgoing && isRinging()) {
			report(l -> l.onCallReceivedOnRemoteEnd(this));
		}
	}

	/** Test hook: the callee answers this outgoing call. */
	public void remoteAnswer() {
		if (outgoing && isRinging()) {
			established = true;
			report(l -> l.onCallAnswered(this));
			report(l -> l.onCallEstablished(this));
		}
	}

	/** Test hook: the other party hangs up (an unanswered outgoing call is then denied). */
	public void remoteHangup() {
		if (details.endCause == null) {
			end(established ? CallEndCause.HUNG_UP : outgoing ? CallEndCause.DENIED : CallEndCause.CANCELED);
		}
	}

	void askForPush(String callerUserId) {
		final String payload = callId + ":" + callerUserId;
		final List<byte[]> devices = new ArrayList<>();
		devices.add(remoteUserId.getBytes(StandardCharsets.UTF_8));
		report(l -> l.onShouldSendPushNotification(this, payload, devices));
	}

	void end(CallEndCause cause) {
		details.endCause = cause;
		report(l -> l.onCallEnded(this));
	}

	private boolean isRinging() {
		return !established && details.endCause == null;
	}

	private void report(final Consumer<CallListener> event) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listeners.isEmpty()) {
				pending.add(event);
			} else {
				for (CallListener listener : new ArrayList<>(listeners)) {
					event.accept(listener);
				}
			}
		});
	}
}
