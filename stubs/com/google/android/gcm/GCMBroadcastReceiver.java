// Stand-in for the GCM client library's GCMBroadcastReceiver: hands each GCM intent, with the
// receiver's context, to a new instance of the service class the app names.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService service;
		try {
			service = (GCMBaseIntentService) Class.forName(getGCMIntentServiceClassName(context))
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Handles the intent right here, unlike the library, which starts the service.
		service.dispatch(context, intent);
	}

	protected abstract String getGCMIntentServiceClassName(Context context);
}
