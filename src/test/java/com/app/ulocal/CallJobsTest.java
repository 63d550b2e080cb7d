/*
 * Drives voice calls end to end through real screens: a caller signs in and presses call on a
 * profile, and the backend records the call and pushes to the callee's device token. One process
 * plays both devices, so onCalleeDevice clears the static call state and stops the client service
 * before the callee signs in and the saved push is delivered. Call progress is injected on the
 * SDK's Call object, and outcomes are read from screen text, toasts, dialogs, notifications and
 * backend profile counters. The helpers build on each other: profileAs, then pressCall, then
 * placeCall, then ringCallee.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.RatingBar;

import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.rebtel.CallScreenActivity;
import com.app.ulocal.rebtel.CurrentCall;
import com.app.ulocal.rebtel.IncomingCallScreenActivity;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.utils.application.ApplicationController;
import com.google.gson.JsonObject;
import com.rebtel.sdk.android.Call;
import com.rebtel.sdk.android.CallEndCause;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;

import backend.Push;

public class CallJobsTest extends JobTestBase {

	/**
	 * Returns the newest posted notification. At least one must exist, since an empty list makes
	 * the index -1 and get throws.
	 */
	private Notification notification() {
		List<Notification> all = notifications();
		return all.get(all.size() - 1);
	}

	/** Signs in the caller and opens the callee's profile, loaded. */
	private FriendsProfileActivity profileAs(User caller, User callee) throws Exception {
		signIn(caller);
		return openProfile(callee);
	}

	/** The caller presses the call button on the callee's profile; returns the call screen's intent. */
	private Intent pressCall(User caller, User callee) throws Exception {
		FriendsProfileActivity profile = profileAs(caller, callee);
		profile.findViewById(R.id.btn_call_from_friends).performClick();
		// waitForStart hands back the intent the profile launched, which is the call screen's
		// intent that callers check or open.
		return waitForStart(profile);
	}

	/** Places the call and waits for the push the backend sends the callee. */
	private CallScreenActivity placeCall(User caller, User callee) throws Exception {
		CallScreenActivity screen = open(CallScreenActivity.class, pressCall(caller, callee));
		// Opening the call screen is what places the call. Waiting for the callee's push confirms
		// the backend has the call before the test drives the SDK.
		waitUntil(() -> !backend.pushesFor(callee.deviceToken).isEmpty());
		return screen;
	}

	private String status(CallScreenActivity screen) {
		// The remote-user text view doubles as the call status line, showing calling, ringing or
		// answering.
		return text(screen, R.id.remoteUser_callscreen);
	}

	/** The caller's device lets the call go, and the callee signs in on this one. */
	private void onCalleeDevice(User callee) {
		// These statics and the service singleton still hold the caller's outgoing call; clearing
		// them before signIn lets the same process take the callee's role.
		ApplicationController.isCallScreenActivityRunning = false;
		CurrentCall.currentCall = null;
		RebtelClientService.getInstance().stop();
		signIn(callee);
	}

	/** The caller's call push, delivered to the callee's device; returns the incoming screen. */
	private IncomingCallScreenActivity ringCallee(User caller, User callee) throws Exception {
		placeCall(caller, callee);
		// The first push for the callee is the call push. It is kept before switching devices so
		// it can be delivered afterwards.
		Push push = backend.pushesFor(callee.deviceToken).get(0);
		onCalleeDevice(callee);
		deliver(push);
		Notification n = notification();
		// The ticker names the caller, and tapping leads to the home screen carrying the push's
		// REB payload unchanged.
		assertEquals("Call from " + caller.fullName(), n.tickerText.toString());
		assertEquals(SliderActivity.class.getName(), tap(n).getComponent().getClassName());
		assertEquals(push.extras.get("REB"), tap(n).getStringExtra("payload"));
		// Delivery also started the incoming screen directly. That queued intent is opened, and
		// the wait ends once the screen shows the caller's name.
		Intent incoming = shadowOf(app).getNextStartedActivity();
		assertEquals(IncomingCallScreenActivity.class.getName(), incoming.getComponent().getClassName());
		IncomingCallScreenActivity screen = open(IncomingCallScreenActivity.class, incoming);
		waitUntil(() -> caller.fullName().equals(text(screen, R.id.remoteUser_ulocal)));
		return screen;
	}

	@Test
	public void callFromProfileOpensCallScreenForReceiver() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		// City and state are given in lower case, so the receiver-city extra is expected to come
		// out capitalized as "Austin, Texas".
		User bob = newUser("Bob", "austin", "texas");

		Intent screen = pressCall(ann, bob);

		assertEquals(CallScreenActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(bob.userId, screen.getStringExtra("REBTEL_RECEIVER_USER_ID"));
		assertEquals(bob.fullName(), screen.getStringExtra("REBTEL_RECEIVERNAME"));
		assertEquals("Austin, Texas", screen.getStringExtra("REBTEL_RECEIVER_CITY"));
		assertEquals(bob.userId, CurrentCall.currentCall.getRemoteUserId());
		// The caller's callsMade counter on the backend is 1 after this single press; it is read
		// with the callee's session key.
		assertEquals(1, profileOf(ann.userId, bob.apiSessionKey).get("callsMade").getAsInt());

		// A receiver who has not chosen a city yet: the call screen opens with no place.
		screen = pressCall(ann, newUser("Nomad", null, ""));
		// A null city with an empty state yields an empty city extra rather than a separator or
		// the text "null".
		assertEquals("", screen.getStringExtra("REBTEL_RECEIVER_CITY"));
	}

	@Test
	public void answeredCallHungUpIsRated() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		CallScreenActivity screen = placeCall(ann, bob);
		// Before any SDK event the status reads calling, and the call push's REB extra ends with
		// "===" followed by the caller's full name.
		assertEquals(app.getString(R.string.calling), status(screen));
		String reb = backend.pushesFor(bob.deviceToken).get(0).extras.get("REB");
		assertTrue(reb, reb.endsWith("===" + ann.fullName()));

		// Progress events are injected on the SDK call object, and idle() runs the posted UI work
		// so the status shows ringing.
		Call call = CurrentCall.currentCall;
		call.remoteRing();
		idle();
		assertEquals(app.getString(R.string.ringing), status(screen));
		call.remoteAnswer();
		waitForToast(app.getString(R.string.call_answered));
		screen.findViewById(R.id.hangup_button).performClick();
		idle();
		// One rating popup, though the SDK reports the hang-up back as the call's end.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.rb_call_receiver_rating) != null).count());
		// The latest dialog is the rating popup. Five stars submitted for the callee lead to the
		// success toast, a finishing screen and a cleared running flag, and the backend records
		// one reviewer and one attended call.
		Dialog popup = ShadowDialog.getLatestDialog();
		((RatingBar) popup.findViewById(R.id.rb_call_receiver_rating)).setRating(5);
		popup.findViewById(R.id.ibtn_call_popup_submit).performClick();

		waitForToast(app.getString(R.string.rating_successful));
		assertTrue(screen.isFinishing());
		assertTrue(!ApplicationController.isCallScreenActivityRunning);
		JsonObject rated = profileOf(bob.userId, ann.apiSessionKey);
		assertEquals(1, rated.get("reviewers").getAsInt());
		assertEquals(1, rated.get("callsAttended").getAsInt());
	}

	@Test
	public void callScreenWithoutACallLeavesTheRingerAlone() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With no extras and no current call, the screen finishes at once and leaves the ringer
		// mode normal.
		assertTrue(open(CallScreenActivity.class).isFinishing());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void unansweredCallBecomesMissedCallNotification() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		CallScreenActivity screen = placeCall(ann, bob);

		// The callee hangs up before any answer, so the call ends unanswered and the backend sends
		// a second push typed missedCall.
		CurrentCall.currentCall.remoteHangup();
		waitUntil(() -> backend.pushesFor(bob.deviceToken).size() == 2);
		assertTrue(screen.isFinishing());
		Push missed = backend.pushesFor(bob.deviceToken).get(1);
		assertEquals("missedCall", missed.extras.get("mt"));

		// On the callee's device the ticker starts with the missed-call text, the caller's name
		// and " at " followed by a time. Tapping it opens the caller's profile.
		signIn(bob);
		deliver(missed);
		Notification n = notification();
		assertTrue(n.tickerText.toString(),
				n.tickerText.toString().startsWith(app.getString(R.string.push_notify_miscall_msg) + " " + ann.fullName() + " at "));
		FriendsProfileActivity caller = open(FriendsProfileActivity.class, tap(n));
		waitUntil(() -> ann.fullName().equals(text(caller, R.id.tv_title)));
	}

	@Test
	public void incomingCallAnsweredFromPush() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		IncomingCallScreenActivity ringing = ringCallee(ann, bob);

		// Answering starts the call screen flagged as coming from the incoming screen, with the
		// caller as remote user, and its status reads answering.
		ringing.findViewById(R.id.answer_button).performClick();
		Intent answered = shadowOf(ringing).getNextStartedActivity();
		assertTrue(answered.getBooleanExtra("ISFROMINCOMINGSCREEN", false));
		assertEquals(ann.userId, answered.getStringExtra("REBTEL_RECEIVER_USER_ID"));
		CallScreenActivity screen = open(CallScreenActivity.class, answered);
		assertEquals(app.getString(R.string.answering), status(screen));

		// Ending an answered call finishes the screen without a missed-call push, so the callee
		// still has only the original call push.
		CurrentCall.currentCall.remoteHangup();
		idle();
		assertTrue(screen.isFinishing());
		assertTrue(!ApplicationController.isCallScreenActivityRunning);
		assertEquals(1, backend.pushesFor(bob.deviceToken).size());
	}

	@Test
	public void incomingCallDeclinedHangsUp() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		IncomingCallScreenActivity ringing = ringCallee(ann, bob);

		// Declining sets the SDK call's end cause to DENIED and closes the ringing screen.
		ringing.findViewById(R.id.decline_button).performClick();
		idle();
		assertEquals(CallEndCause.DENIED, CurrentCall.currentCall.getDetails().getEndCause());
		assertTrue(ringing.isFinishing());
		assertTrue(!ApplicationController.isCallScreenActivityRunning);
	}

	@Test
	public void callNotificationTapOnTheRunningHomeRingsThatCall() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		placeCall(ann, bob);
		String reb = backend.pushesFor(bob.deviceToken).get(0).extras.get("REB");
		onCalleeDevice(bob);
		// The home screen is already running. Clearing the launches from its setup leaves only
		// what the new intent starts.
		ActivityController<SliderActivity> home = Robolectric.buildActivity(SliderActivity.class).setup();
		idle();
		shadowOf(app).clearNextStartedActivities();
		// A CALL notification intent with the REB payload, sent to the running home, must start
		// the incoming screen and make that call current with the caller as remote user.
		home.newIntent(new Intent(app, SliderActivity.class).putExtra("notification_intent", false)
				.putExtra("notification_type", "CALL").putExtra("RemoteUserId", ann.userId).putExtra("payload", reb));
		idle();
		assertEquals(IncomingCallScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ann.userId, CurrentCall.currentCall.getRemoteUserId());
	}

	@Test
	public void callSetupRefusalsShowTheirAlerts() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User busy = newUser("Busy", "Austin", "Texas");
		User away = newUser("Away", "Austin", "Texas");
		// With the first setting "1", one setup check already made against the busy user is enough
		// for Ann's press to get the call-limit alert.
		saveSettings(busy, "1", "Anytime", 0, 86340);
		call("POST", "/api/user/check-for-call-setup.json?receiverUserId=" + busy.userId, away.apiSessionKey, "");
		// Sets a one-hour window starting two hours ahead, in seconds of the UTC day and wrapped
		// at midnight. At 23:00 UTC (82800), later is 90000 % 86400 = 3600 and the window is 3600
		// to 7200, so the current time is never inside it.
		long later = (LocalTime.now(ZoneOffset.UTC).toSecondOfDay() + 7200) % 86400;
		saveSettings(away, "1000", "Let Me Specify", later, (later + 3600) % 86400);

		profileAs(ann, busy).findViewById(R.id.btn_call_from_friends).performClick();
		waitForAlert(app.getString(R.string.receiver_reached_his_call_limits));

		FriendsProfileActivity profile = profileAs(ann, away);
		profile.findViewById(R.id.btn_call_from_friends).performClick();
		waitForAlert(app.getString(R.string.receiver_not_available_call_not_allowed));

		// Pointing the API at a loopback port with no listener makes the setup check fail. The
		// failure alert shows and no call is created.
		AbstractApiModel.SERVER_BASE_API_URL = "http://127.0.0.1:1/service";
		profile.findViewById(R.id.btn_call_from_friends).performClick();
		waitForAlert(app.getString(R.string.call_setup_fail_check));
		assertEquals(null, CurrentCall.currentCall);
	}
}
