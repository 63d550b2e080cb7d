/*
 * Read-only holder with no setter; the list is set only when the reply is deserialized.
 */
package com.app.ulocal.models;

import java.util.List;

/**
 * Reply of the interest list; the list is null when the reply has none.
 */
public class GetInterestsModelList {
	private List<InterestModel> interestModelList;

	public List<InterestModel> getInterestModelList() {
		return interestModelList;
	}
}
