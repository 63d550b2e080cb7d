/*
 * Gives each job test a running backend, the app's URLs pointed at it, and the app's process-wide
 * statics reset, so tests do not carry state into each other. The backend starts on the first test
 * and stays in a static field. @Before repoints the URLs and clears the statics every time, and
 * @After drops the chat connection, stops the call client and restores the default time zone.
 * Helpers create accounts and send requests over HTTP as another device would. UI helpers open
 * activities and poll the main looper until a condition holds or fifteen seconds pass.
 */
package com.app.ulocal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.rebtel.CurrentCall;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.UiUtils;
import com.app.utils.application.ApplicationController;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.twitter.signin.TwitterSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Push;

/**
 * Base of the job tests: one in-process backend replacement for the run, the app's URLs pointed
 * at it, and the process-wide state of the app and the stand-ins reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/**
	 * Shared by every test once started.
	 */
	protected static Backend backend;
	/**
	 * Counts created accounts; it goes into each e-mail to keep it unique.
	 */
	private static int users;
	protected Application app;
	private TimeZone zone;

	/** An account made through the backend replacement, with its first-run profile saved. */
	protected static class User {
		/**
		 * All filled by newUser from the register reply and its own inputs.
		 */
		public String userId, apiSessionKey, firstName, lastName, email, password, deviceToken;

		/**
		 * First and last name with one space, as titles and lists show it.
		 */
		public String fullName() {
			return firstName + " " + lastName;
		}
	}

	@Before
	public void startBackend() throws Exception {
		// Null only before the first test runs.
		if (backend == null) {
			backend = Backend.start();
		}
		// Set again every test, because a test may change it, as the unloaded-profile test does.
		AbstractApiModel.SERVER_BASE_API_URL = backend.baseUrl();
		AbstractApiModel.CHAT_SERVER_URL = backend.chatUrl();
		app = RuntimeEnvironment.getApplication();
		// Times in GMT, so that call windows read the same on every machine.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		// An installed app is signed; Robolectric's package has no certificate until given one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b0c") };
		backend.takePushes();
		// From here on, the Facebook and Twitter sessions, call and chat flags, notification
		// counters and activity stacks are cleared, since these statics outlive a test.
		Session.clearAccount();
		Session.setActiveSession(null);
		TwitterSignIn.clearAccount();
		CurrentCall.currentCall = null;
		ApplicationController.isCallScreenActivityRunning = false;
		ApplicationController.onChatScreen = 0;
		ApplicationController.isChatRunning = 0;
		ApplicationController.isFromnotification = false;
		GCMService.notificationCounter = 0;
		GCMService.uniqueNotificationCounter = 1;
		GCMService.isNotificationView = false;
		LoginActivity.isTwitterRunningFromLogin = false;
		RegisterActivity.isTwitterLoginRunning = false;
		AbstractActivity.mainTabsStack.clear();
		UiUtils.ACTIVITY_STACK.clear();
	}

	@After
	public void dropConnections() throws Exception {
		// The helper is a static singleton read and cleared by reflection.
		Field helper = ChatHelper.class.getDeclaredField("mHelper");
		helper.setAccessible(true);
		ChatHelper chat = (ChatHelper) helper.get(null);
		if (chat != null && chat.getWebSocketClient() != null) {
			// The client's listener is told the socket closed before the helper is dropped.
			chat.getWebSocketClient().getListener().onDisconnect(12, "test end");
		}
		// Cleared so that the next test's getInstance sees no helper from this test.
		helper.set(null, null);
		RebtelClientService.getInstance().stop();
		TimeZone.setDefault(zone);
	}

	/** Registers an account by e-mail and saves its city, language and best-at interest. */
	protected User newUser(String firstName, String city, String state) throws Exception {
		User u = new User();
		u.firstName = firstName;
		u.lastName = "Tester";
		// The counter and nanoTime make the address unique, because the backend keeps accounts
		// across tests.
		u.email = firstName.toLowerCase() + (++users) + System.nanoTime() + "@mail.example";
		u.password = "secret1";
		u.deviceToken = "device-" + u.email;
		JsonObject device = new JsonObject();
		device.addProperty("deviceToken", u.deviceToken);
		device.addProperty("deviceUid", u.deviceToken);
		device.addProperty("deviceType", "Android");
		JsonObject body = new JsonObject();
		body.addProperty("firstName", u.firstName);
		body.addProperty("lastName", u.lastName);
		body.addProperty("emailId", u.email);
		body.addProperty("password", u.password);
		body.addProperty("timeZone", "+00:00");
		body.add("apnsDeviceModel", device);
		// Registering needs no session key; the key comes back in the reply.
		JsonObject reply = call("POST", "/api/account/register.json", null, body.toString()).getAsJsonObject("userModel");
		u.userId = reply.get("userId").getAsString();
		u.apiSessionKey = reply.get("apiSessionKey").getAsString();
		JsonObject start = new JsonObject();
		start.addProperty("bestAt", "1");
		start.addProperty("languageId", "1");
		// Gson stores a null city as JSON null.
		start.addProperty("city", city);
		start.addProperty("state", state);
		call("POST", "/api/user/update-user-start-information.json", u.apiSessionKey, start.toString());
		return u;
	}

	/** Sends one JSON request to the backend replacement, as another device would. */
	protected JsonObject call(String method, String path, String apiKey, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Content-Type", "application/json");
		if (apiKey != null) {
			c.setRequestProperty("x-api-key", apiKey);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Codes 400 and above are read from the error stream, so an error reply returns its JSON
		// instead of throwing.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The "\\A" delimiter makes next() return the whole body; an empty body makes it throw
		// NoSuchElementException.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		return new Gson().fromJson(text, JsonObject.class);
	}

	/** Saves the user's call settings with one call window, its ends in GMT seconds of the day. */
	protected void saveSettings(User me, String perDay, String window, long start, long end) throws Exception {
		// The text values go in unescaped; the times are numbers of seconds, so 32400 means 09:00
		// GMT.
		call("POST", "/api/user/update-call-time-settings.json", me.apiSessionKey, "{\"callsPerDay\":\"" + perDay
				+ "\",\"letMeSpecify\":\"" + window + "\",\"callTimesList\":[{\"CallStartTime\":" + start + ",\"CallEndTime\":" + end + "}]}");
	}

	/** The profile of a user as the holder of the session key sees it. */
	protected JsonObject profileOf(String userId, String apiKey) throws Exception {
		return call("GET", "/api/user/profile/" + userId + ".json", apiKey, null);
	}

	/** An e-mail login at the backend replacement, as from another device. */
	protected JsonObject loginAt(String email, String password) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("emailId", email);
		body.addProperty("password", password);
		return call("POST", "/api/account/login.json", null, body.toString());
	}

	protected AppPreferences prefs() {
		return AppPreferences.getAppPreferences(app);
	}

	/** Stores the preferences that a successful login stores. */
	protected void signIn(User u) {
		// Written directly, so screens opened afterwards act for this user without a login
		// request.
		AppPreferences prefs = prefs();
		prefs.putString("apiSessionKey", u.apiSessionKey);
		prefs.putString("userId", u.userId);
		prefs.putString("loggedUserName", u.fullName());
		prefs.putBoolean("isUserRegistered", true);
		prefs.putString("is_registration_completed", "true");
		prefs.putBoolean("is_accept", true);
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app, type));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume; idle then runs what those
		// steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	public static ChatModel chat(String from, String to, String message, String time) {
		ChatModel chatModel = new ChatModel();
		chatModel.setFromUserId(from);
		chatModel.setToUserId(to);
		chatModel.setMesage(message);
		chatModel.setTime(time);
		return chatModel;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the user's profile and waits until it shows the user. */
	protected FriendsProfileActivity openProfile(User user) throws Exception {
		FriendsProfileActivity profile = open(FriendsProfileActivity.class,
				new Intent(app, FriendsProfileActivity.class).putExtra("USER_ID", user.userId));
		waitUntil(() -> user.fullName().equals(text(profile, R.id.tv_title)));
		return profile;
	}

	protected static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Selects the item with the given label. */
	protected static void choose(Spinner spinner, String label) {
		// Every item is checked, so the last matching label wins; with no match the selection is
		// unchanged.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
	}

	protected List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The intent that tapping the notification sends. */
	protected static Intent tap(Notification n) {
		// The intent saved in the notification's PendingIntent.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	protected void idle() {
		// Runs the tasks already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for about half a second, as the app would, so that what should not come has time to arrive. */
	protected void settle() throws Exception {
		// 25 rounds of 20 ms make about 500 ms.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Idles the main looper until the condition holds (replies arrive on background threads). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds from now, polled every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling before each check lets results that background threads posted reach the
			// views.
			idle();
			if (condition.call()) {
				return;
			}
			// Fails the test with "timed out waiting" once the deadline passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity that the given one starts, and returns its intent. */
	protected Intent waitForStart(final Activity from) throws Exception {
		// A one-element array lets the inner class hand its result out.
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Taking the next started activity consumes it, so the first one found is
				// returned.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits for an alert dialog with the given message. */
	protected void waitForAlert(final String message) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into "null", so it never matches a real
				// message.
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
	}

	protected void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An earlier toast with the same text satisfies the wait at once.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Delivers a push of the backend replacement to the app, as the push service would. */
	protected void deliver(Push push) {
		Bundle extras = new Bundle();
		// Every extra is copied as a string.
		for (java.util.Map.Entry<String, String> e : push.extras.entrySet()) {
			extras.putString(e.getKey(), e.getValue());
		}
		// The receive action is sent to the app's own package only; idle then runs the receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(extras));
		idle();
	}
}
