/*
 * Supplies one identifier for the device through a lazily created shared instance. The identifier
 * is the platform ANDROID_ID when there is one; otherwise it is a random UUID stored once.
 * getDeviceId is synchronized, so two callers cannot both create and store different UUIDs.
 */
package com.app.ulocal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {
	private static final String DEVICE_PREFERENCES_NAME = "ulocal_device";
	private static final String DEVICE_UID = "device_uid";
	private static DeviceUtils instance = null;

	protected DeviceUtils() {
	}

	public static DeviceUtils getInstance() {
		if (instance == null) {
			instance = new DeviceUtils();
		}
		return instance;
	}

	/**
	 * The platform's ANDROID_ID; without one, a random UUID stored on first use in a file of its
	 * own, so clearing the app preferences at logout keeps the same id.
	 */
	public synchronized String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID is treated like a missing one.
		if (androidId != null && androidId.length() > 0) {
			return androidId;
		}
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(DEVICE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		String deviceUid = preferences.getString(DEVICE_UID, null);
		// Only the first call without an ANDROID_ID creates and commits the UUID; later calls read
		// the same value back.
		if (deviceUid == null) {
			deviceUid = UUID.randomUUID().toString();
			preferences.edit().putString(DEVICE_UID, deviceUid).commit();
		}
		return deviceUid;
	}
}
