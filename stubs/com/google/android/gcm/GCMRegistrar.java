// Stand-in for the GCM client library's GCMRegistrar: makes and keeps a registration id on the device
// and reports it to the app's GCM service through a REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PROPERTY_REG_ID = "regId";

	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			// Checks only this permission, while the library also checks the receivers.
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static void register(Context context, String... senderIds) {
		// Ignores senderIds and makes a random UUID, where the library gets the id from the GCM
		// server.
		String regId = UUID.randomUUID().toString();
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setPackage(context.getPackageName())
				.putExtra("registration_id", regId));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
