/*
 * Drives the settings screens under Robolectric and checks both what they show and what the server
 * then holds, read back through call, settings and profileOf with the user's apiSessionKey. Each
 * test calls newUser and signIn before it opens a screen. The helpers callSettings and home return
 * a screen only after a wait for loaded data, and settingsMenu opens the settings fragment from
 * the home header. The tests read spinners and fields right after these helpers return, so they
 * depend on those waits. Call windows are exchanged as seconds of the GMT day, while the screens
 * show local HH:mm.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.wheel.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.Callable;

/** J22-J26: call times, password, the settings menu, own profile, logout. */
public class SettingsJobsTest extends JobTestBase {


	@Test
	public void callTimeSettings() throws Exception {
		// saveSettings stores 3 calls a day in the Morning window 25200–43140 s, that is
		// 07:00–11:59. The screen must then open on spinner position 1 with 3 calls, and with the
		// start field disabled under a named window.
		User me = newUser("Timer", "Oslo", "");
		saveSettings(me, "3", "Morning", 25200, 43140);
		CallSettingActivity screen = callSettings(me);
		assertEquals(1, spinner(screen, R.id.spn_call_specify).getSelectedItemPosition());
		assertEquals(3, spinner(screen, R.id.spn_call_type).getSelectedItemPosition());
		assertFalse(screen.findViewById(R.id.spn_call_start_time).isEnabled());

		// Position 5 is the choice that is saved below as "Let Me Specify". It enables the plus
		// button, and the fixed fields then take the first window.
		select(screen, R.id.spn_call_specify, 5);
		assertTrue(screen.findViewById(R.id.ibtn_call_plus).isEnabled());
		// 09:30 and 17:45 are saved as 9*3600+30*60 = 34200 and 17*3600+45*60 = 63900 seconds.
		pickTime(screen.findViewById(R.id.spn_call_start_time), 9, 30);
		pickTime(screen.findViewById(R.id.spn_call_end_time), 17, 45);
		// Added windows live in the container with id 12345. In each row, child 0 is the start
		// field, child 2 the end field and child 3 the remove button.
		ViewGroup rows = (ViewGroup) screen.findViewById(12345);
		screen.findViewById(R.id.ibtn_call_plus).performClick();
		pickTime(((ViewGroup) rows.getChildAt(0)).getChildAt(0), 20, 0);
		pickTime(((ViewGroup) rows.getChildAt(0)).getChildAt(2), 21, 15);
		// This is a second plus followed by a remove on row 0. The saved list still holds
		// 20:00–21:15, so the row dropped is the empty one just added, and exactly one row must
		// remain.
		screen.findViewById(R.id.ibtn_call_plus).performClick();
		((ViewGroup) rows.getChildAt(0)).getChildAt(3).performClick();
		assertEquals(1, rows.getChildCount());
		screen.findViewById(R.id.ibtn_edit).performClick();
		waitForAlert(app.getString(R.string.call_times_updated));

		JsonObject saved = settings(me);
		assertEquals("Let Me Specify", saved.get("letMeSpecify").getAsString());
		assertEquals("3", saved.get("callsPerDay").getAsString());
		// The row's window follows the fixed one: 20:00 is 72000 and 21:15 is 75600+900 = 76500.
		assertEquals("[{\"CallStartTime\":34200,\"CallEndTime\":63900},{\"CallStartTime\":72000,\"CallEndTime\":76500}]",
				saved.get("callTimesList").toString());

		// Opened again, the first window fills the fixed fields and the second a row.
		screen = callSettings(me);
		assertEquals(5, spinner(screen, R.id.spn_call_specify).getSelectedItemPosition());
		assertEquals("09:30 17:45", text(screen, R.id.spn_call_start_time) + " " + text(screen, R.id.spn_call_end_time));
		ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(12345)).getChildAt(0);
		assertEquals("20:00 21:15", ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
	}

	@Test
	public void neverSavesOneEmptyWindowAndSixCallsADayKeepItsWindow() throws Exception {
		final User me = newUser("Never", "Oslo", "");
		CallSettingActivity screen = callSettings(me);
		// Morning with 6 calls and no picked times still sends the Morning window 25200–43140, so
		// a named window carries its own hours.
		select(screen, R.id.spn_call_specify, 1);
		select(screen, R.id.spn_call_type, 6);
		screen.findViewById(R.id.ibtn_edit).performClick();
		waitForAlert(app.getString(R.string.call_times_updated));
		JsonObject saved = settings(me);
		assertEquals("Morning", saved.get("letMeSpecify").getAsString());
		assertEquals("6", saved.get("callsPerDay").getAsString());
		assertEquals("[{\"CallStartTime\":25200,\"CallEndTime\":43140}]", saved.get("callTimesList").toString());

		// Position 6 is saved as "Never" and disables the calls-per-day spinner.
		select(screen, R.id.spn_call_specify, 6);
		assertFalse(screen.findViewById(R.id.spn_call_type).isEnabled());
		screen.findViewById(R.id.ibtn_edit).performClick();
		// No alert is awaited for this save, so the server is polled until it reports "Never".
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "Never".equals(settings(me).get("letMeSpecify").getAsString());
			}
		});
		JsonArray times = settings(me).getAsJsonArray("callTimesList");
		assertEquals(1, times.size());
		// One window is stored; it starts on a whole GMT day and ends where it starts, so it has
		// no length. The backend Api's saveCallSettings answers ERROR for an empty callTimesList,
		// so a Never save must carry this window to be kept.
		long start = times.get(0).getAsJsonObject().get("CallStartTime").getAsLong();
		assertEquals(0, start % 86400);
		assertEquals(start, times.get(0).getAsJsonObject().get("CallEndTime").getAsLong());
	}

	@Test
	public void callWindowsAreSavedInGmtSecondsAndShownInLocalTime() throws Exception {
		User me = newUser("Zoned", "Oslo", "");
		// zone, local start and end hours, the GMT seconds they must be saved as
		Object[][] cases = { { "GMT+05:30", 9, 3, 12600, 77400 }, { "GMT-05:00", 10, 22, 54000, 97200 } };
		for (Object[] c : cases) {
			TimeZone.setDefault(TimeZone.getTimeZone((String) c[0]));
			// Each case starts from Anytime, 0–86340 (00:00–23:59), and 1000 calls, so the screen
			// opens the same way in both zones.
			saveSettings(me, "1000", "Anytime", 0, 86340);
			CallSettingActivity screen = callSettings(me);
			select(screen, R.id.spn_call_specify, 5);
			pickTime(screen.findViewById(R.id.spn_call_start_time), (Integer) c[1], 0);
			pickTime(screen.findViewById(R.id.spn_call_end_time), (Integer) c[2], 0);
			screen.findViewById(R.id.ibtn_edit).performClick();
			waitForAlert(app.getString(R.string.call_times_updated));
			assertEquals("[{\"CallStartTime\":" + c[3] + ",\"CallEndTime\":" + c[4] + "}]", settings(me).get("callTimesList").toString());

			// Reopened under the same zone, the screen must show the picked local hours, e.g.
			// "09:00 03:00", so the GMT seconds turn back into the same clock times.
			screen = callSettings(me);
			assertEquals(String.format("%02d:00 %02d:00", c[1], c[2]),
					text(screen, R.id.spn_call_start_time) + " " + text(screen, R.id.spn_call_end_time));
		}
	}

	@Test
	public void changePassword() throws Exception {
		User me = newUser("Secret", "Oslo", "");
		signIn(me);
		ChangePasswordActivity screen = open(ChangePasswordActivity.class);
		assertEquals(app.getString(R.string.change_password), text(screen, R.id.tv_title));
		// fillPasswords writes the old password into et_newpassword, the new one into
		// et_confirmpassword and the repeat into et_reconfirmpassword.
		fillPasswords(screen, me.password, "better22", "better22");
		screen.findViewById(R.id.btn_submit_password).performClick();
		waitForAlert(app.getString(R.string.changed_password));
		// A successful change empties all three fields.
		assertEquals("", text(screen, R.id.et_newpassword) + text(screen, R.id.et_confirmpassword) + text(screen, R.id.et_reconfirmpassword));
		// Afterwards only the new password logs in: loginAt answers with a userModel for it and
		// without one for the old password.
		assertTrue(loginAt(me.email, "better22").has("userModel"));
		assertFalse(loginAt(me.email, me.password).has("userModel"));
	}

	@Test
	public void changePasswordRefusesEachMistake() throws Exception {
		User me = newUser("Careless", "Oslo", "");
		signIn(me);
		ChangePasswordActivity screen = open(ChangePasswordActivity.class);
		// old, new, confirm and the toast each mistake gets
		Object[][] mistakes = { { me.password, "better22", "better23", R.string.passwd_mismatch_message },
				{ "abc", "better22", "better23", R.string.passwd_invalid_message },
				{ me.password, "abc", "abc", R.string.passwd_length_message } };
		// Each mistake is answered by a toast that is read at once. The second row pairs a
		// three-letter old password with mismatched new ones and expects passwd_invalid_message,
		// so the old password is checked before the match. The third row has matching new
		// passwords of three letters.
		for (Object[] m : mistakes) {
			fillPasswords(screen, (String) m[0], (String) m[1], (String) m[2]);
			screen.findViewById(R.id.btn_submit_password).performClick();
			assertEquals(app.getString((Integer) m[3]), ShadowToast.getTextOfLatestToast());
		}
		// "wrong99" passes every check on the screen, so only the server can refuse it. The Api's
		// change-password route answers "Invalid old password." when oldPassword differs, and that
		// answer arrives as an alert, not a toast.
		fillPasswords(screen, "wrong99", "better22", "better22");
		screen.findViewById(R.id.btn_submit_password).performClick();
		waitForAlert(app.getString(R.string.invalid_old_password));
		// The refused change leaves the original password working.
		assertTrue(loginAt(me.email, me.password).has("userModel"));
	}

	@Test
	public void settingsMenuOpensItsScreens() throws Exception {
		signIn(newUser("Setter", "Oslo", ""));
		SliderActivity home = open(SliderActivity.class);
		View menu = settingsMenu(home);
		int[] rows = { R.id.rl_layout_profile, R.id.rl_layout_call_setting, R.id.rl_layout_change_password };
		Class<?>[] screens = { ProfileActivity.class, CallSettingActivity.class, ChangePasswordActivity.class };
		// getNextStartedActivity takes each started intent off the queue, so every pass sees only
		// the screen its own row opened.
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsMenuOpensWithASingleStoredLanguage() throws Exception {
		// One language row is stored before sign-in. The test passes if the menu still opens and
		// is shown, which settingsMenu asserts.
		LanguageModel english = new LanguageModel();
		english.setLanguageId("1");
		english.setLanguageName("english");
		LanguageDao languages = new LanguageDao(app);
		languages.openDb();
		languages.insertLanguage(english);
		languages.closeDB();
		signIn(newUser("Single", "Oslo", ""));
		settingsMenu(open(SliderActivity.class));
	}

	@Test
	public void ownProfileEditAndPhoto() throws Exception {
		final User me = newUser("Owner", "austin", "texas");
		// The profile is set on the server first, with age 30 and interest 3, "museums". Api's
		// updateProfile copies age and interestIdList as given.
		call("POST", "/api/user/update-profile.json", me.apiSessionKey, "{\"age\":30,\"interestIdList\":[{\"InterestId\":\"3\",\"InterestType\":\"museums\"}]}");
		SliderActivity home = home(me);
		settingsMenu(home).findViewById(R.id.rl_layout_profile).performClick();
		final ProfileActivity screen = open(ProfileActivity.class, shadowOf(home).getNextStartedActivity());
		// The name appearing is taken as the sign that the profile has loaded, and the other
		// fields are read only after it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.tv_profile_name).equals(me.fullName());
			}
		});
		assertEquals("30", text(screen, R.id.et_age));
		// City and state are shown joined as "city, state".
		assertEquals("austin, texas", text(screen, R.id.et_user_location));
		assertEquals(app.getString(R.string.english), spinner(screen, R.id.spn_language).getSelectedItem());
		assertEquals(app.getString(R.string.food), spinner(screen, R.id.spn_advice).getSelectedItem());
		// Interest 3 appears in the culture field, so unchecking cb_culture below must drop it.
		assertEquals("museums", text(screen, R.id.et_culture_especially));

		((TextView) screen.findViewById(R.id.et_age)).setText("31");
		((TextView) screen.findViewById(R.id.et_user_location)).setText("Denver, Colorado");
		choose(spinner(screen, R.id.spn_language), app.getString(R.string.spanish));
		choose(spinner(screen, R.id.spn_advice), app.getString(R.string.fun));
		((CheckBox) screen.findViewById(R.id.cb_culture)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.cb_fun)).setChecked(true);
		((TextView) screen.findViewById(R.id.et_fun_especially)).setText("karaoke");
		screen.findViewById(R.id.ibtn_save).performClick();
		waitForAlert(app.getString(R.string.profile_updated));
		JsonObject saved = profileOf(me.userId, me.apiSessionKey);
		assertEquals(31, saved.get("age").getAsInt());
		// "Denver, Colorado" must reach the server split into city and state. Spanish and fun must
		// both be saved as id 2.
		assertEquals("Denver Colorado 2 2", saved.get("city").getAsString() + " " + saved.get("state").getAsString() + " "
				+ saved.get("languageId").getAsString() + " " + saved.get("bestAt").getAsString());
		// Only the checked fun interest remains, with id 2 and the typed text; museums went with
		// the culture box.
		assertEquals("[{\"InterestId\":\"2\",\"InterestType\":\"karaoke\"}]", saved.get("interestIdList").toString());

		// A photo from the camera is uploaded and its address saved with the profile.
		screen.findViewById(R.id.iv_profile_logo).performClick();
		// Item 0 of the photo dialog starts the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(AppConstants.CAPTURE_IMAGE, camera.requestCode);
		// The 8×8 bitmap in the "data" extra is the thumbnail a camera returns for
		// ACTION_IMAGE_CAPTURE when no output file is given.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return profileOf(me.userId, me.apiSessionKey).has("profileImageURL");
			}
		});
		// Once the profile carries profileImageURL, the thumb address must have the
		// "/image.do?file=" form that Api's upload answers with.
		assertTrue(profileOf(me.userId, me.apiSessionKey).get("profileThumbImageURL").getAsString().startsWith("/image.do?file="));
	}

	@Test
	public void logoutFromTheSettingsMenu() throws Exception {
		User me = newUser("Leaver", "Oslo", "");
		signIn(me);
		SliderActivity home = open(SliderActivity.class);
		View menu = settingsMenu(home);
		menu.findViewById(R.id.rl_layout_logout).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog. A second tap on the row then opens a new dialog, which
		// getLatestDialog returns.
		popup.findViewById(R.id.btn_logout_cancel).performClick();
		assertFalse(popup.isShowing());

		menu.findViewById(R.id.rl_layout_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_logout).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
		waitForToast(app.getString(R.string.log_out_success));
		AppPreferences prefs = prefs();
		// Sign-out clears the session keys, but isUserRegistered stays true.
		assertNull(prefs.getString("userId", null));
		assertNull(prefs.getString("apiSessionKey", null));
		assertTrue(prefs.getBoolean("isUserRegistered", false));
		// The old key now gets the text Api sends when store.bySession finds no user, because
		// Api's logout route removes the key from store.sessions.
		assertEquals("Your session has expired. Please login again!", profileOf(me.userId, me.apiSessionKey).get("message").getAsString());
	}

	private SliderActivity home(User me) throws Exception {
		// Signs in, opens home and waits until the language table holds a row and the et_category
		// spinner has an adapter, so later steps start on a loaded screen.
		signIn(me);
		final SliderActivity home = open(SliderActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				LanguageDao languages = new LanguageDao(app);
				languages.openDb();
				boolean stored = languages.getAllLanguageList().size() > 0;
				languages.closeDB();
				return stored && spinner(home, R.id.et_category).getAdapter() != null;
			}
		});
		return home;
	}

	/** The settings header button opens the right menu. */
	private View settingsMenu(SliderActivity home) {
		// Tapping ibtn_edit on home opens the fragment tagged SETTING_FRAGMENT, which must be
		// found and shown after idle(). A missing fragment fails here with a NullPointerException
		// rather than an assertion message.
		home.findViewById(R.id.ibtn_edit).performClick();
		idle();
		Fragment settings = home.getSupportFragmentManager().findFragmentByTag("SETTING_FRAGMENT");
		assertTrue(settings.getView().isShown());
		return settings.getView();
	}

	private CallSettingActivity callSettings(User me) throws Exception {
		signIn(me);
		final CallSettingActivity screen = open(CallSettingActivity.class);
		// Waits until tv_peopele_voted_count has text. The tests read spinner positions and time
		// fields as soon as this returns, so they rely on this wait.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.tv_peopele_voted_count).length() > 0;
			}
		});
		idle();
		return screen;
	}

	private JsonObject settings(User me) throws Exception {
		// Reads the stored call settings for the user's session key straight from the server, so
		// tests check what was saved, not what the screen shows.
		return call("GET", "/api/user/get-call-settings.json", me.apiSessionKey, null);
	}

	/** Taps a time field, turns the wheels of the time dialog and presses OK. */
	private void pickTime(View field, int hour, int minute) {
		// Each wheel's item index is used as the value, so hour 9 is item 9 and minute 30 is item
		// 30. The field must then read "09:30".
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.wheel_mins)).setCurrentItem(minute);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(String.format("%02d:%02d", hour, minute), ((TextView) field).getText().toString());
	}

	private void fillPasswords(Activity screen, String old, String password, String confirm) {
		((TextView) screen.findViewById(R.id.et_newpassword)).setText(old);
		((TextView) screen.findViewById(R.id.et_confirmpassword)).setText(password);
		((TextView) screen.findViewById(R.id.et_reconfirmpassword)).setText(confirm);
		screen.findViewById(R.id.et_reconfirmpassword).requestFocus();
	}

	private void select(Activity screen, int spinnerId, int position) {
		// Tests read enabled state or save right after select, so idle() follows every selection.
		spinner(screen, spinnerId).setSelection(position);
		idle();
	}
}
