/*
 * Pairs an image URL with a local file path. The fields are package-private, so code in the same
 * package can read them directly.
 */
package com.app.ulocal.models;

public class ImageLoadModel {
	String url;
	String localImagePath;

	public String getUrl() {
		return url;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

}
