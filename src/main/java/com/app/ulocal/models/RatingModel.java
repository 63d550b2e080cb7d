/*
 * Setter-only request body that describes one rated call or chat.
 */
package com.app.ulocal.models;

/**
 * Body of a rating request; reviewType is "chat" or "call".
 */
public class RatingModel {
	private String callerUserId;
	private String receiverUserId;
	/**
	 * Start and end of the rated call, stored as long values exactly as the caller gives them.
	 */
	private long callStartTime;
	private long callEndTime;
	/**
	 * A float, so fractional ratings such as 3.5 can be sent.
	 */
	private float callRatings;
	/**
	 * Only the values "chat" and "call" are expected here.
	 */
	private String reviewType;

	public void setCallerUserId(String callerUserId) {
		this.callerUserId = callerUserId;
	}

	public void setReceiverUserId(String receiverUserId) {
		this.receiverUserId = receiverUserId;
	}

	public void setCallStartTime(long callStartTime) {
		this.callStartTime = callStartTime;
	}

	public void setCallEndTime(long callEndTime) {
		this.callEndTime = callEndTime;
	}

	public void setCallRatings(float callRatings) {
		this.callRatings = callRatings;
	}

	public void setReviewType(String reviewType) {
		this.reviewType = reviewType;
	}
}
