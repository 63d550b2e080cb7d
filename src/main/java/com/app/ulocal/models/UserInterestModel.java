/*
 * Serializable interest id and type strings, field-for-field like FriendInterestModel. Because it
 * is a separate type, instances of the two classes are not interchangeable.
 */
package com.app.ulocal.models;

import java.io.Serializable;

public class UserInterestModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String InterestId;
	private String InterestType;

	public String getInterestId() {
		return InterestId;
	}

	public void setInterestId(String interestId) {
		InterestId = interestId;
	}

	public String getInterestType() {
		return InterestType;
	}

	public void setInterestType(String interestType) {
		InterestType = interestType;
	}

}
