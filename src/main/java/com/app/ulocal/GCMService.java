/*
 * Receives push messages from GCM and turns them into local notifications and stored chat.
 * Registration stores the device token in AppPreferences. Each incoming message is dispatched on
 * its mt extra to an abuse notice, a missed-call notice or, by default, chat handling. Chat
 * messages are processed only when a user id is stored. A message with a REB payload raises a call
 * notification; any other is saved to chat history and recent chats before a chat notification.
 * Errors are only logged.
 */
package com.app.ulocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.ulocal.models.ChatModel;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMService extends GCMBaseIntentService implements AppConstants {

	private static final String TAG = "GCMService";
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private String toUserId, fromUsesrId;
	/**
	 * These counters and the view flag are public static, so they are shared process-wide with any
	 * code that reads or changes them.
	 */
	public static int notificationCounter = 0;
	public static int uniqueNotificationCounter = 1;
	public static int missCallNotificationCounter = 0;
	public static boolean isNotificationView = false;
	private AppPreferences appPreferences;
	// GCM intent extra
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String regId) {
		Logger.debug("Device registered:" + regId);
		appPreferences = AppPreferences.getAppPreferences(context);
		// Overwrites any token stored by an earlier registration.
		appPreferences.putString("device_token", regId);
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	/**
	 * Method called on Receiving a new message from GCM server
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Logger.debug("Notification recieved--->>>>");
		Bundle data = intent.getExtras();
		Logger.debug("GCM data " + data.toString());
		String msg = data.getString(EXTRA_MESSAGE);
		Logger.debug("Message recieved--->" + msg);
		fromUsesrId = data.getString("fromUserId");
		Logger.debug("from user id-->" + fromUsesrId);
		String sentAt = data.getString("sentAt");

		// Retrieving user id from preference
		appPreferences = AppPreferences.getAppPreferences(context.getApplicationContext());
		// An empty user id, as when no one is stored as signed in, makes the chat branch below do
		// nothing.
		toUserId = appPreferences.getString("userId", "");

		String mt = intent.getStringExtra("mt");
		// "mt" selects the notification kind; any value other than the two matched here, or none,
		// is handled as a chat message.
		if ("chatSpamNotification".equalsIgnoreCase(mt)) {
			CommonUtils.getInstance().createNotificationAbuseUser(context);
		} else if ("missedCall".equalsIgnoreCase(mt)) {
			String stSentAt = intent.getStringExtra("sentAt");
			String userId = intent.getStringExtra("fromUserId");
			String userName = intent.getStringExtra("fromUserName");
			// Long.parseLong throws NumberFormatException when sentAt is missing or not a whole
			// number: 12345 parses, abc does not.
			long timestamp = Long.parseLong(stSentAt);

			Logger.debug("timeStamp " + timestamp + " id " + userId);
			CommonUtils.getInstance().createNotificationForMissCall(context, userId, userName, timestamp);
		} else {

			if (!toUserId.equals("")) {
				ChatModel chatHistoryModel = new ChatModel();

				chatHistoryModel.setFromUserId(fromUsesrId);
				chatHistoryModel.setToUserId(toUserId);

				// Setting time
				chatHistoryModel.setTime(sentAt);
				// Messages arriving by push start as unread.
				chatHistoryModel.setReadStatus(false);
				chatHistoryModel.setMesage(msg);

				Logger.debug("recent msg added from GCM");

				String rebtelPayload = intent.getStringExtra("REB");
				String senderId = intent.getStringExtra("fromUserId");
				Logger.debug("Call Listener " + rebtelPayload + " from " + senderId);
				Logger.debug("Call Listener " + rebtelPayload);
				// A REB payload marks the message as a call. It only raises a call notification
				// and is not written to chat history.
				if (rebtelPayload != null) {
					CommonUtils.getInstance().generateRebtelCallNotification(msg, context, fromUsesrId, rebtelPayload);

				} else {
					// The message is saved to both chat history and recent chats before its
					// notification is generated.
					ChatModel.saveChat(chatHistoryModel, context);
					ChatModel.saveRecentChat(chatHistoryModel, context);
					CommonUtils.getInstance().generateChatNotification(msg, context, fromUsesrId);

				}

			}
		}
	}

	/**
	 * Method called on a GCM error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	/**
	 * Method called on a recoverable GCM error
	 * */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

}
