/*
 * Read-only holder with no setters, so only deserialization fills these two ids.
 */
package com.app.ulocal.models;

/**
 * A user connected to the chat server and the id of the client it connected from.
 */
public class ChatUserModel {
	private String userId;
	private String clientId;

	public String getUserId() {
		return userId;
	}

	public String getClientId() {
		return clientId;
	}
}
