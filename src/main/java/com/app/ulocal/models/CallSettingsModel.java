/*
 * Holds a user's call availability window and call statistics. Every value, counts and ratings
 * included, is a String. Each accessor reads or writes its field directly with no parsing or
 * checks, so callers convert values before comparing or adding them.
 */
package com.app.ulocal.models;

import java.util.List;

public class CallSettingsModel {
	/**
	 * The time fields have no format rule in this class.
	 */
	private String timePeriod;
	private String startTime;
	private String endTime;
	/**
	 * Counts like this arrive and leave as text, so callers must parse them, for example "3" to 3,
	 * before doing arithmetic.
	 */
	private String callsPerDay;
	private String averageRating;
	private String peopleVoted;
	private String callsAttended;
	private String callsMade;

	/**
	 * The setter stores the caller's list reference and the getter returns that same list, so
	 * changes made through either side show up in this model.
	 */
	private List<CallTimesModel> callTimesList;
	private String letMeSpecify;
	private String userId;

	private String reviewers;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCallsPerDay() {
		return callsPerDay;
	}

	public void setCallsPerDay(String callsPerDay) {
		this.callsPerDay = callsPerDay;
	}

	public String getAverageRating() {
		return averageRating;
	}

	/**
	 * Writes averageRating even though the parameter name is shorter.
	 */
	public void setAverageRating(String avgRating) {
		this.averageRating = avgRating;
	}

	public String getPeopleVoted() {
		return peopleVoted;
	}

	public void setPeopleVoted(String peopleVoted) {
		this.peopleVoted = peopleVoted;
	}

	public String getCallsAttended() {
		return callsAttended;
	}

	public void setCallsAttended(String callsAttended) {
		this.callsAttended = callsAttended;
	}

	public String getCallsMade() {
		return callsMade;
	}

	public void setCallsMade(String callsMade) {
		this.callsMade = callsMade;
	}

	public List<CallTimesModel> getCallTimesList() {
		return callTimesList;
	}

	public void setCallTimesList(List<CallTimesModel> callTimesList) {
		this.callTimesList = callTimesList;
	}

	public String getLetMeSpecify() {
		return letMeSpecify;
	}

	public void setLetMeSpecify(String letMeSpecify) {
		this.letMeSpecify = letMeSpecify;
	}

	public String getReviewers() {
		return reviewers;
	}

	public void setReviewers(String reviewers) {
		this.reviewers = reviewers;
	}

}
