/*
 * Callback reporting an image download's local path, or its failure.
 */
package com.app.ulocal.listeners;

public interface DownloadCallback {

	void onImageDownloadSuccess(String imagePath);

	void onImageDownloadFailure();

}
