/*
 * Setter-only request body: the caller fills in the sender, receiver, message text, payload and
 * sound file name, and any field not set stays null.
 */
package com.app.ulocal.models;

/**
 * Body of the request that makes the server push an incoming call to an offline receiver.
 */
public class RebtelOfflinePushNotification {
	private String message;
	private String fromUserId;
	private String toUserId;
	private String payload;
	private String soundFileName;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setSoundFileName(String soundFileName) {
		this.soundFileName = soundFileName;
	}
}
