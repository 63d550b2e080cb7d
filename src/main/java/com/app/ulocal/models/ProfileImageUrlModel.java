/*
 * Holds full-size and thumbnail profile image URLs. The fields are package-private and stay null
 * until set.
 */
package com.app.ulocal.models;

public class ProfileImageUrlModel {
	String profileImageURL;
	String profileThumbImageURL;

	public String getProfileThumbImageURL() {
		return profileThumbImageURL;
	}

	public void setProfileThumbImageURL(String profileThumbImageURL) {
		this.profileThumbImageURL = profileThumbImageURL;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
}
