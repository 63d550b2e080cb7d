/*
 * Has the same shape as GetSearchUserListModel, but the list holds UserProfileModel entries. Both
 * fields stay null until their setters run.
 */
package com.app.ulocal.models;

import java.util.List;

public class GetSearchUserProfileListModel {
	private List<UserProfileModel> searchUserList;

	public List<UserProfileModel> getSearchUserList() {
		return searchUserList;
	}

	public void setSearchUserList(List<UserProfileModel> searchUserList) {
		this.searchUserList = searchUserList;
	}

	private PaginationModel paginationModel;

	public PaginationModel getPaginationModel() {
		return paginationModel;
	}

	public void setPaginationModel(PaginationModel paginationModel) {
		this.paginationModel = paginationModel;
	}

}
