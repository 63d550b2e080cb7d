/*
 * Collects app-wide helpers on a lazily created singleton: JSON error text, paths under an
 * external-storage directory, asset loading, dp conversion, and status-bar notifications for chat
 * messages, incoming calls, missed calls and abuse reports. Chat notifications read and update
 * counters and flags held as static fields on GCMService, together with the stored "chatuserid"
 * preference. Because of that shared state, the tap target of each chat notification depends on
 * the calls that came before it. Call notifications also start RebtelClientService with the
 * payload. Logout wipes preferences, activity stacks and chat tables, closes Facebook and Twitter
 * sessions, stops the call client and returns to the login screen.
 */
package com.app.ulocal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.app.ulocal.ChatActivity;
import com.app.ulocal.FriendsProfileActivity;
import com.app.ulocal.GCMService;
import com.app.ulocal.LoginActivity;
import com.app.ulocal.R;
import com.app.ulocal.RegisterActivity;
import com.app.ulocal.SliderActivity;
import com.app.ulocal.chats.ChatMessage;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.twitter.TwitterSession;
import com.app.ulocal.ui.AbstractActivity;
import com.app.utils.application.ApplicationController;
import com.facebook.Session;
import com.facebook.internal.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils implements AppConstants {
	/**
	 * Assigned only by onLogoutFinish; generateRebtelCallNotification uses a local variable of the
	 * same name, so this field stays null until a logout looks the service up.
	 */
	private static RebtelClientService rebtelClientService;
	private static CommonUtils instance = null;

	protected CommonUtils() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CommonUtils getInstance() {
		if (instance == null) {
			instance = new CommonUtils();
		}
		return instance;
	}


	/**
	 * Builds a two-key object, e.g. msg "Timeout" gives {"type":"ERROR","message":"Timeout"}; a
	 * JSONException is only printed, so a string is always returned.
	 */
	public String getErrorJson(String msg) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("type", "ERROR");
			jsonObject.put("message", msg);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Resolves a path inside the app directory, creating the directory if needed; the file itself
	 * is not created here.
	 */
	public static File getProfileFile(Context context, String fileName) {
		File directoryFile = createDirectory(context);
		File imageFile = new File(directoryFile, fileName);
		return imageFile;
	}

	/**
	 * Creates only this one directory level under the external storage root. The mkdir result is
	 * not checked, so the path is returned even when creation did not succeed.
	 */
	public static File createDirectory(Context activity) {

		File directoryFile;
		directoryFile = new File(Environment.getExternalStorageDirectory(), ULOCAL_DIRECTORY);

		if (!directoryFile.exists())
			directoryFile.mkdir();

		return directoryFile;

	}

	/**
	 * Opens in append mode, so repeated calls add to the end of the file. Bytes use the platform
	 * default charset. An IOException is logged and not rethrown, so callers cannot tell that the
	 * write failed.
	 */
	public static void writeToFile(String data, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			try {
				fos.write(data.getBytes());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * Returns null when the asset is missing or cannot be decoded; the stream is closed in every
	 * case that opened it.
	 */
	public static Drawable getImageFromAsset(Context context, String imgName) {
		InputStream inputstream = null;
		Drawable imgdrawable = null;
		AssetManager manager = context.getAssets();

		try {
			inputstream = manager.open(imgName);
			imgdrawable = Drawable.createFromStream(inputstream, null);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imgdrawable;
	}

	/**
	 * Multiplies by the screen density and truncates, e.g. 10dp at density 1.5 gives 15px, while
	 * 3dp at 1.33 gives 3.99 and becomes 3.
	 */
	public static int dpTopx(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Looks up the MIME type from the URL's extension, e.g. "photo.jpg" gives "image/jpeg";
	 * returns null when no type is known for the extension.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		Logger.debug("getMimeType" + extension);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
			Logger.debug("type in getMimeType" + type);
		}
		return type;

	}

	/**
	 * With no sender id, the raw message is parsed and a notification is raised only for private
	 * messages, still passing the null id on. With a sender id, a notification is always raised.
	 */
	public void generateChatNotification(String message, Context contex, String fromUsesrId) {

		if (fromUsesrId == null) {

			ChatMessage chatMessage = new ChatMessage(message);
			if (chatMessage.getMessageType() == ChatMessage.CHAT_MESSAGE_TYPE_PRIVATE) {
				createNotification(contex, fromUsesrId);
			}

		} else {
			createNotification(contex, fromUsesrId);
		}

	}

	/**
	 * Does nothing while the call screen is open or when the payload lacks "===". For "abc===Ann"
	 * the notification shows "Ann" and carries the whole payload, while only "abc" and the stored
	 * userId go to the call client.
	 */
	public void generateRebtelCallNotification(String message, Context contex, String fromUsesrId, String payLoad) {
		Logger.debug("ApplicationController.isCallScreenActivityRunning " + ApplicationController.isCallScreenActivityRunning);
		if (!ApplicationController.isCallScreenActivityRunning) {
			Logger.debug("ApplicationController.isCallScreenActivityRunning " + ApplicationController.isCallScreenActivityRunning);
			// Payload format: "<payload>===<user name>"
			if (payLoad.contains("===")) {
				String payLoadString = payLoad.substring(0, payLoad.indexOf("==="));
				// Skips the three separator characters; the split uses the first "===", so any
				// later "===" stays part of the name.
				String userName = payLoad.substring(payLoadString.length() + 3, payLoad.length());
				Logger.debug("PayloadString " + payLoadString + " Username " + userName);

				createNotificationForCall(contex, fromUsesrId, payLoad, userName);

				RebtelClientService rebtelClientService = RebtelClientService.getInstance();
				rebtelClientService.start(contex, AppPreferences.getAppPreferences(contex).getString("userId", ""), payLoadString, true);
			}

		}
	}


	/**
	 * Posts the single chat notification (id 1), choosing between opening one chat and opening the
	 * main screen. Trace: the first message from A, with the counter at 0, stores A, sets unique
	 * to 1 and the counter to 1, and opens ChatActivity for A. A second message from B finds A
	 * stored, sets unique to 0 and isNotificationView to true, and then shows "2 …" opening
	 * SliderActivity.
	 */
	private void createNotification(Context contex, String fromUserId) {

		int icon;
		Intent resultIntent;

		Logger.debug("Generate Notification from Common Utils");

		// Storing the sender before the comparison below lets the very first notification match
		// its own sender.
		if (GCMService.notificationCounter == 0) {
			AppPreferences.getAppPreferences(contex).putString("chatuserid", fromUserId);

		}

		Logger.debug("Push GCMService.isNotificationView " + GCMService.isNotificationView);
		Logger.debug("Push GCMService.notificationCounter " + GCMService.notificationCounter);
		Logger.debug("Push fromUserId " + fromUserId);

		Logger.debug("Push GCMService.uniqueNotificationCounter " + GCMService.uniqueNotificationCounter);

		Logger.debug("Push CHAT_USER_ID " + AppPreferences.getAppPreferences(contex).getString("chatuserid", ""));
		// All pending notifications come from the same sender, so tapping can open that
		// conversation directly.
		if (!GCMService.isNotificationView && GCMService.notificationCounter >= 0 && fromUserId != null && !fromUserId.equalsIgnoreCase("")
				&& fromUserId.equalsIgnoreCase(AppPreferences.getAppPreferences(contex).getString("chatuserid", ""))) {

			GCMService.uniqueNotificationCounter = 1;

		} else if (GCMService.notificationCounter > 0) {

			// if new notification is comming from another user then previous
			// notification intent should open the main activity.
			GCMService.uniqueNotificationCounter = 0;
			// While this flag stays true, later calls cannot take the first branch, so unique
			// stays 0 and taps keep opening the main screen.
			GCMService.isNotificationView = true;
		}

		// Stored after the comparison so the next call compares against this sender.
		AppPreferences.getAppPreferences(contex).putString("chatuserid", fromUserId);

		// Counts notifications since the counter was last reset; the count becomes the number
		// shown in the text.
		GCMService.notificationCounter++;
		icon = R.drawable.app_icon;
		String message = contex.getResources().getString(R.string.push_notify_chat_msg);
		CharSequence tickerText;
		// Both branches build the same text, e.g. counter 3 gives "3 " followed by the chat
		// message string.
		if (GCMService.notificationCounter > 1) {
			tickerText = GCMService.notificationCounter + " " + message;
		} else {
			tickerText = GCMService.notificationCounter + " " + message;
		}

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) contex.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation") Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = contex.getString(R.string.app_name);
		CharSequence contentText = tickerText;

		Logger.debug("GCMService.uniqueNotificationCounter " + GCMService.uniqueNotificationCounter + "fromUserId" + fromUserId
				+ "ChatActivity.isOnChatScreen" + ChatActivity.isOnChatScreen);

		// For multiple push notifications it should be launch the
		// SliderActivity
		if (GCMService.uniqueNotificationCounter == 1 && fromUserId != null && ChatActivity.isOnChatScreen) {

			UserModel user = UserModel.getUserById(contex, fromUserId);
			resultIntent = new Intent(contex, ChatActivity.class);
			resultIntent.putExtra("notification_intent", true);
			resultIntent.putExtra("notification_type", "CHTMESSAGE");
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			String userName = null;
			if (user != null) {

				// Name assembly: "Ann" and "Lee" give "Ann Lee", and only a last name gives "Lee".
				// Both fields empty leaves null; an unknown user gives "".
				if (user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase("")) {
					userName = user.getFirstName().trim();
				}
				if (user.getLastName() != null && !user.getLastName().equalsIgnoreCase("")) {
					userName = (userName != null ? userName + " " : "") + user.getLastName().trim();
				}

			} else {
				userName = "";
			}
			resultIntent.putExtra("CHAT_USERNAME", userName);
			resultIntent.putExtra("CHAT_USERID", fromUserId);
		} else if (GCMService.notificationCounter > 0 && GCMService.uniqueNotificationCounter == 1) {

			UserModel user = UserModel.getUserById(contex, fromUserId);
			resultIntent = new Intent(contex, ChatActivity.class);
			resultIntent.putExtra("notification_intent", true);
			resultIntent.putExtra("notification_type", "CHTMESSAGE");
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			String userName = null;
			if (user != null) {

				if (user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase("")) {
					userName = user.getFirstName().trim();
				}
				if (user.getLastName() != null && !user.getLastName().equalsIgnoreCase("")) {
					userName = (userName != null ? userName + " " : "") + user.getLastName().trim();
				}

			} else {
				userName = "";
			}
			resultIntent.putExtra("CHAT_USERNAME", userName);
			resultIntent.putExtra("CHAT_USERID", fromUserId);

		} else {

			resultIntent = new Intent(contex, SliderActivity.class);
			resultIntent.putExtra("notification_intent", true);
			resultIntent.putExtra("notification_type", "CHTMESSAGE");
		}

		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous tap intent, so only the
		// newest target stays valid.
		PendingIntent pintent = PendingIntent.getActivity(contex, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(contex, contentTitle, contentText, pintent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		// Id 1 replaces any earlier chat or call notification instead of stacking.
		notificationManager.notify(1, notification);

	}

	/**
	 * Uses the same id 1 and request code 0 as chat notifications, so an incoming call replaces a
	 * shown chat notification and cancels its tap intent. The caller id and full payload travel to
	 * SliderActivity.
	 */
	private void createNotificationForCall(Context contex, String fromUserId, String payLoad, String userName) {

		int icon;
		Intent resultIntent;

		Logger.debug("Generate Notification from Common Utils");

		icon = R.drawable.app_icon;
		CharSequence tickerText;
		tickerText = "Call from " + userName;

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) contex.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation") Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = contex.getString(R.string.app_name);
		CharSequence contentText = tickerText;

		Logger.debug("GCMService.uniqueNotificationCounter " + GCMService.uniqueNotificationCounter + "fromUserId" + fromUserId
				+ "ChatActivity.isOnChatScreen" + ChatActivity.isOnChatScreen);

		resultIntent = new Intent(contex, SliderActivity.class);
		resultIntent.putExtra("notification_intent", false);
		resultIntent.putExtra("notification_type", "CALL");
		resultIntent.putExtra("RemoteUserId", fromUserId);
		resultIntent.putExtra("payload", payLoad);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pintent = PendingIntent.getActivity(contex, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(contex, contentTitle, contentText, pintent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		notificationManager.notify(1, notification);

	}


	public void createNotificationForMissCall(Context contex, String fromUserId, String userName, long timeStamp) {

		int icon;
		Intent resultIntent;

		// Incremented first so the new value serves as both request code and notification id,
		// keeping each missed call as its own entry with its own tap intent. The first missed call
		// gets id 1, the same id chat and call notifications post under.
		GCMService.missCallNotificationCounter++;
		Logger.debug("Generate Notification from Common Utils");


		// Formats in the device's default zone on a 12-hour clock, e.g. quarter past one in the
		// afternoon gives "01:15 PM".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		Date resultdate = new Date(timeStamp);
		String time = sdf.format(resultdate);


		icon = R.drawable.app_icon;
		String message = contex.getResources().getString(R.string.push_notify_miscall_msg);
		CharSequence tickerText;
		tickerText = message + " " + userName + " at " + time;

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) contex.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation") Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = contex.getString(R.string.app_name);
		CharSequence contentText = tickerText;

		Logger.debug("GCMService.uniqueNotificationCounter " + GCMService.uniqueNotificationCounter + "fromUserId" + fromUserId
				+ "ChatActivity.isOnChatScreen" + ChatActivity.isOnChatScreen);

		resultIntent = new Intent(contex, FriendsProfileActivity.class);
		resultIntent.putExtra("notification_intent", true);
		resultIntent.putExtra("notification_type", "MISSCALL");
		resultIntent.putExtra("USER_ID", fromUserId);


		PendingIntent pintent = PendingIntent.getActivity(contex, GCMService.missCallNotificationCounter, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(contex, contentTitle, contentText, pintent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		notificationManager.notify(GCMService.missCallNotificationCounter, notification);
	}


	/**
	 * Opens SliderActivity with type "ABUSE" and posts under a clock-based id, so repeated reports
	 * add new entries rather than replacing id 1.
	 */
	public void createNotificationAbuseUser(Context contex) {

		int icon;
		Intent resultIntent;
		Logger.debug("Generate Notification from Common Utils");


		icon = R.drawable.app_icon;
		String message = contex.getResources().getString(R.string.report_notification_message);
		CharSequence tickerText;
		tickerText = message;

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) contex.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation") Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = contex.getString(R.string.app_name);
		CharSequence contentText = tickerText;


		resultIntent = new Intent(contex, SliderActivity.class);
		resultIntent.putExtra("notification_intent", false);
		resultIntent.putExtra("notification_type", "ABUSE");
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Its own request code, so a later chat or abuse notification does not cancel this tap
		// target while this notification is still shown.
		PendingIntent pintent = PendingIntent.getActivity(contex, (int) when, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(contex, contentTitle, contentText, pintent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

		// Reads the clock again and truncates it to int, so this id can differ from the request
		// code taken from when.
		notificationManager.notify((int) System.currentTimeMillis(), notification);

	}


	/**
	 * Order matters: stored data and activities are cleared before the session teardown, and the
	 * login screen is started last so it is not finished by the stack clearing above.
	 */
	public static void onLogoutFinish(Activity activity) {
		AppPreferences appPreference = AppPreferences.getAppPreferences(activity);
		appPreference.clearAllPreferences();
		// Clear All Activity Stakes
		UiUtils.clearnRemoveAllActivityStack();
		AbstractActivity.finishAllStackedActivities();

		// Truncate Chat History
		ChatModel.truncateChatHistory(activity);
		// Truncate Recent Chat
		ChatModel.truncateRecentChat(activity);

		RegisterActivity.isTwitterLoginRunning = false;
		LoginActivity.isTwitterRunningFromLogin = false;

		// Prefers the cached service; otherwise fetches the singleton, caches it and stops it only
		// if it reports being started.
		if (rebtelClientService != null && rebtelClientService.isStarted()) {

			rebtelClientService.stop();
		} else {
			rebtelClientService = RebtelClientService.getInstance();

			if (rebtelClientService != null && rebtelClientService.isStarted()) {
				rebtelClientService.stop();
			}

		}

		onClickLogout(activity);

		resetTwitter(activity);

		// Start Login Activity
		UiUtils.switchToActivity(activity, LoginActivity.class);

		Toast.makeText(activity, activity.getResources().getString(R.string.sessiom_expired), Toast.LENGTH_SHORT).show();

	}

	/**
	 * Builds a session helper on this activity and resets its stored access token.
	 */
	public static void resetTwitter(Activity activity) {
		TwitterSession tSession;

		tSession = new TwitterSession(activity);
		tSession.resetAccessToken();
	}

	/**
	 * Closes the active Facebook session. It then also opens the session cached on disk and closes
	 * that, so a saved token that was never loaded as active is cleared as well.
	 */
	public static void onClickLogout(Activity activity) {
		Session session = Session.getActiveSession();
		if (session != null) {

			if (!session.isClosed()) {

				Logger.debug("Log out from facebook");
				session.closeAndClearTokenInformation();
				Utility.clearFacebookCookies(activity);

			}
		}
		Session sessionTemp = Session.openActiveSessionFromCache(activity);
		if (sessionTemp != null) {
			Logger.debug("Log out from facebook");
			sessionTemp.closeAndClearTokenInformation();
			Utility.clearFacebookCookies(activity);

		}

	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap. "Yes" finishes every stacked
	 * activity, empties the tab stack and finishes this activity; "No" only closes the dialog.
	 */
	public static void confirmExit(final Activity activity) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setMessage(activity.getResources().getString(R.string.exit_confirm_message));
		builder1.setCancelable(false);

		builder1.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				AbstractActivity.finishAllStackedActivities();
				AbstractActivity.mainTabsStack.clear();
				activity.finish();
			}
		});

		builder1.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
