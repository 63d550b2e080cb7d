package com.app.ulocal;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
static final String TAG = "GCMDemo";
	
static final String DISPLAY_MESSAGE_ACTION ="com.app.ulocal.DISPLAY_MESSAGE";
static final String EXTRA_MESSAGE = "message";
	
/**
 * Sends message under EXTRA_MESSAGE; only this app's receivers registered for DISPLAY_MESSAGE_ACTION
 * get it.
 */
static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
