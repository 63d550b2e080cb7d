/*
 * An empty broadcast receiver: onReceive ignores the context and intent it is given, so every
 * broadcast it receives is dropped.
 */
package com.app.ulocal.chats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.ulocal.utils.AppConstants;

public class ChatMessageBroadCastReciever extends BroadcastReceiver implements
		AppConstants {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
