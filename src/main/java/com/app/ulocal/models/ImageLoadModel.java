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

	/**
	 * The argument is stored as the local image path, whatever its name says.
	 */
	public void setLocalImagePath(String date) {
		this.localImagePath = date;
	}

}
