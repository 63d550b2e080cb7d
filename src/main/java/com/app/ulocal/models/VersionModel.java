/*
 * Gson fills both fields; only the result code is null-guarded, so appLink stays null when the
 * reply omits it.
 */
package com.app.ulocal.models;

/**
 * Reply of the version check: resultCode (MANDATORY_RELEASE blocks the app) and the store link.
 */
public class VersionModel {
	private String resultCode;
	private String appLink;

	/**
	 * "" when the reply has no result code, so any JSON reply can be compared.
	 */
	public String getResultCode() {
		return resultCode == null ? "" : resultCode;
	}

	public String getAppLink() {
		return appLink;
	}
}
