/*
 * Image download callback whose success also carries a user id alongside the path.
 */
package com.app.ulocal.listeners;

public interface DownloadCallbackForFriends {

	void onImageDownloadSuccess(String imagePath, String userId);

	void onImageDownloadFailure();

}
