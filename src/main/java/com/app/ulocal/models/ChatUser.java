/*
 * Plain holder for one recent-chat row; the message time, the direction fields and recordId have
 * setters but no getters.
 */
package com.app.ulocal.models;

/**
 * One row of the recent chats list: the other party and the latest message of the conversation.
 */
public class ChatUser {
	private int recordId;
	/**
	 * The other party's id; the message direction is kept in fromUserId, toUserId and toOrFrom.
	 */
	private String userId;
	private String name;
	private String imageUrl;
	private String recentMessage;
	private String recentMessageTime;
	private String localImagePath;
	private String toOrFrom;
	private String fromUserId;
	private String toUserId;
	/**
	 * Kept here as a boolean, while the RECENT_CHAT table stores read_status as TEXT.
	 */
	private boolean readStatus;

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRecentMessage() {
		return recentMessage;
	}

	public void setRecentMessage(String recentMessage) {
		this.recentMessage = recentMessage;
	}

	public void setRecentMessageTime(String recentMessageTime) {
		this.recentMessageTime = recentMessageTime;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public void setToOrFrom(String toOrFrom) {
		this.toOrFrom = toOrFrom;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}
}
