/*
 * Has setters only; the three strings are read only when the request body that embeds this object
 * is serialized, and unset ones stay null.
 */
package com.app.ulocal.models;

/**
 * Device block of the register and login bodies (deviceToken, deviceUid, deviceType).
 */
public class ApnsDeviceModel {
	private String deviceToken;
	private String deviceUid;
	private String deviceType;

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
