/*
 * Receives the full-size and thumbnail image URLs after an upload succeeds.
 */
package com.app.ulocal.listeners;

public interface OnImageUploadListener {
	void onImageUploadSuccess(String imageUrl, String thumbImageUrl);
}
