/*
 * Groups a favourite and a non-favourite list of user profiles with two int offsets. The lists
 * stay null and the offsets 0 until the setters run.
 */
package com.app.ulocal.models;

import java.util.List;

public class FavNonFavFriendsModel {

	private List<UserProfileModel> favoriteUserModelList;
	private List<UserProfileModel> nonFavoriteUserModelList;
	/**
	 * The two offsets are stored independently. This class neither ties either one to a list nor
	 * checks its range.
	 */
	private int offsetOne;
	private int offsetTwo;

	public List<UserProfileModel> getFavoriteUserModelList() {
		return favoriteUserModelList;
	}

	public void setFavoriteUserModelList(
			List<UserProfileModel> favoriteUserModelList) {
		this.favoriteUserModelList = favoriteUserModelList;
	}

	public List<UserProfileModel> getNonFavoriteUserModelList() {
		return nonFavoriteUserModelList;
	}

	public void setNonFavoriteUserModelList(
			List<UserProfileModel> nonFavoriteUserModelList) {
		this.nonFavoriteUserModelList = nonFavoriteUserModelList;
	}

	public int getOffsetOne() {
		return offsetOne;
	}

	public void setOffsetOne(int offsetOne) {
		this.offsetOne = offsetOne;
	}

	public int getOffsetTwo() {
		return offsetTwo;
	}

	public void setOffsetTwo(int offsetTwo) {
		this.offsetTwo = offsetTwo;
	}

}
