/*
 * Serializable holder of an interest id and an interest type, both Strings, set and read directly.
 */
package com.app.ulocal.models;

import java.io.Serializable;

public class FriendInterestModel implements Serializable {

	/**
	 * The fixed version id lets serialized instances load again while the fields stay compatible.
	 */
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
