/*
 * Filled field by field through its setters; nothing in this class reads the values back, and
 * until set the counts stay 0, purchased false and the strings null.
 */
package com.app.ulocal.models;

/**
 * Session values of a registration reply.
 */
public class UserSession {
	private String sessionKey;
	private String userId;
	private String userName;
	private String photoUrl;
	private int gameLimit;
	private int gameCount;
	private boolean purchased;

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setGameLimit(int gameLimit) {
		this.gameLimit = gameLimit;
	}

	public void setGameCount(int gameCount) {
		this.gameCount = gameCount;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
}
