// Stand-in for the GCM client library's GCMBaseIntentService: dispatches a push (RECEIVE) to
// onMessage and a REGISTRATION to onRegistered, or to onError when it carries an error.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		dispatch(this, intent);
	}

	void dispatch(Context context, Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			// Every error goes straight to onError, while the library retries
			// SERVICE_NOT_AVAILABLE through onRecoverableError.
			if (error != null) {
				onError(context, error);
			} else {
				// onUnregistered is never called, unlike the library, which checks an
				// "unregistered" extra.
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
