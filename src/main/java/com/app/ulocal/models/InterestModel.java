package com.app.ulocal.models;

/**
 * An interest (food, fun or culture) and its server id; also an Interest table row.
 */
public class InterestModel {
	private String interestId;
	private String interestType;

	public String getInterestId() {
		return interestId;
	}

	public void setInterestId(String interestId) {
		this.interestId = interestId;
	}

	public String getInterestType() {
		return interestType;
	}

	public void setInterestType(String interestType) {
		this.interestType = interestType;
	}
}
