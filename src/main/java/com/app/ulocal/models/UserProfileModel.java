/*
 * Plain data holder that Gson fills by reflection, as IncomingCallScreenActivity does with a
 * profile reply, so renaming a field means its key is no longer read, with no error raised. Only
 * the id, image URL, friend and call flags and the client-only fields have setters; every other
 * field comes only from parsing. Because the class is Serializable, serializing it also needs
 * UserCallTimeModel and UserInterestModel to be Serializable whenever the lists hold items.
 */
package com.app.ulocal.models;

import java.io.Serializable;
import java.util.List;

/**
 * A user's public profile as the server sends it (field names are the JSON keys). The local
 * image path, section name and notification id are set on the client only. Two profiles are equal
 * when their user ids are, so list lookups find a user whatever copy is passed.
 */
public class UserProfileModel implements Serializable {

	/**
	 * Fixed at 1L so serialized copies still load after fields are added; the added fields then
	 * read as null, 0 or false.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String firstName;
	private String lastName;
	private String city;
	private String state;
	private String bestAt;
	private String languageId;
	private String letMeSpecify;
	private String profileImageURL;
	private String profileThumbImageURL;
	private int age;
	private float ratingsSum;
	private int reviewers;
	private int callsMade;
	private int callsAttended;
	private boolean isfriend;
	private boolean callAllowed;
	private List<UserCallTimeModel> callTimesList;
	private List<UserInterestModel> interestIdList;
	private String localImagePath;
	private String sectionName;
	private String notificationId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	/**
	 * The id of the interest the user knows best.
	 */
	public String getBestAt() {
		return bestAt;
	}

	public String getLanguageId() {
		return languageId;
	}

	public String getLetMeSpecify() {
		return letMeSpecify;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	public String getProfileThumbImageURL() {
		return profileThumbImageURL;
	}

	public int getAge() {
		return age;
	}

	public float getRatingsSum() {
		return ratingsSum;
	}

	public int getReviewers() {
		return reviewers;
	}

	public int getCallsMade() {
		return callsMade;
	}

	public int getCallsAttended() {
		return callsAttended;
	}

	/**
	 * JSON key isfriend.
	 */
	public boolean isIsfriend() {
		return isfriend;
	}

	public void setIsfriend(boolean isfriend) {
		this.isfriend = isfriend;
	}

	/**
	 * JSON key callAllowed.
	 */
	public boolean isCallAllowed() {
		return callAllowed;
	}

	public void setCallAllowed(boolean callAllowed) {
		this.callAllowed = callAllowed;
	}

	public List<UserCallTimeModel> getCallTimesList() {
		return callTimesList;
	}

	public List<UserInterestModel> getInterestIdList() {
		return interestIdList;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	@Override
	public boolean equals(Object object) {
		// instanceof is false for null, so equals(null) returns false without a separate check; a
		// subclass with the same user id also counts as equal.
		if (!(object instanceof UserProfileModel)) {
			return false;
		}
		String otherUserId = ((UserProfileModel) object).userId;
		// Two profiles whose ids are both null are equal, so several profiles parsed without an id
		// collapse into one in a set.
		return userId == null ? otherUserId == null : userId.equals(otherUserId);
	}

	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and null gives 0. Calling setUserId on
		// a profile already used as a HashSet entry or HashMap key leaves it in its old bucket,
		// where contains no longer finds it.
		return userId == null ? 0 : userId.hashCode();
	}
}
