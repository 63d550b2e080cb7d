/*
 * Receives GCM broadcasts and names GCMService as the intent service that handles them.
 */
package com.app.ulocal;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyBroadcastReceiver extends GCMBroadcastReceiver  {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMService.class.getName();
	}
}
