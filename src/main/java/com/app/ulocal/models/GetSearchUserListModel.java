/*
 * Wraps a list of search results as UserModel objects together with a PaginationModel. The profile
 * variant differs only in the list's element type.
 */
package com.app.ulocal.models;

import java.util.List;

public class GetSearchUserListModel {
	private List<UserModel> searchUserList;

	public List<UserModel> getSearchUserList() {
		return searchUserList;
	}

	public void setSearchUserList(List<UserModel> searchUserList) {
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
