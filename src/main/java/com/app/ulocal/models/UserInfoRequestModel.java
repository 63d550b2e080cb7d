/*
 * Setter-only body that holds one list of user ids.
 */
package com.app.ulocal.models;

import java.util.ArrayList;

/**
 * Body of the user-info request: the ids whose users are wanted.
 */
public class UserInfoRequestModel {
	private ArrayList<String> userIdList;

	public void setUserIdList(ArrayList<String> userIdList) {
		// Stores the caller's list itself rather than a copy, so later changes to that list show
		// up in the body.
		this.userIdList = userIdList;
	}
}
