/*
 * Drives the login, registration and forgot-password screens under Robolectric: fields are typed
 * and buttons clicked, then the test checks the next started intent, the latest dialog and the
 * stored preferences. Server-side results are checked through the base class's call, loginAt and
 * profileOf helpers. Social sign-ins set a Session or TwitterSignIn account before the click.
 * Every new e-mail and social id has System.nanoTime appended, so repeated runs never collide with
 * accounts already on the server.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.twitter.signin.TwitterSignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J5-J9: e-mail, Facebook and Twitter login and registration, forgot password, and their alerts. */
public class AccountJobsTest extends JobTestBase {

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills both fields and clicks login in one step, so a test can call it again on the same
	 * screen with new values.
	 */
	private void login(LoginActivity login, String email, String password) {
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private void register(RegisterActivity reg, String first, String last, String email, String password, String confirm) {
		type(reg, R.id.et_first_name, first);
		type(reg, R.id.et_last_name, last);
		type(reg, R.id.et_email, email);
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_confirm_password, confirm);
		reg.findViewById(R.id.btn_register).performClick();
	}

	private void assertAlert(int message) {
		// Reads only the most recent alert, so each check must come straight after the click that
		// raised it. getMessage returns a CharSequence, so it is turned into a string before
		// comparing.
		assertEquals(app.getString(message), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	private void assertSignedIn(String userId, String name, String completed) {
		// A signed-in state means all five keys were written: user id, display name, the
		// completion flag as the string "true" or "false", the registered flag and a session key.
		assertEquals(userId, prefs().getString("userId", null));
		assertEquals(name, prefs().getString("loggedUserName", null));
		assertEquals(completed, prefs().getString("is_registration_completed", null));
		assertTrue(prefs().getBoolean("isUserRegistered", false));
		assertNotNull(prefs().getString("apiSessionKey", null));
	}

	private void assertClearTop(Intent next, Class<?> screen) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Masking out the other flags checks only that CLEAR_TOP is set, whatever else the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void emailLoginStoresSessionAndClearsToHome() throws Exception {
		User u = newUser("Lena", "Austin", "Texas");
		LoginActivity screen = open(LoginActivity.class);
		login(screen, u.email, u.password);
		// Login with a completed account lands on SliderActivity with the back stack cleared.
		assertClearTop(waitForStart(screen), SliderActivity.class);
		assertSignedIn(u.userId, "Lena Tester", "true");
	}

	@Test
	public void emailRegistrationCreatesAccountAndOpensIntro() throws Exception {
		RegisterActivity screen = open(RegisterActivity.class);
		String email = "nora" + System.nanoTime() + "@mail.example";
		register(screen, "Nora", "Newman", email, "secret1", "secret1");
		// A new account has not finished registration, so the next screen is the intro and the
		// register screen finishes.
		assertEquals(IntroScreenActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertSignedIn(prefs().getString("userId", null), "Nora Newman", "false");
		// Logging in directly at the server with the same credentials shows the account exists
		// there under the id the app stored.
		JsonObject account = loginAt(email, "secret1").getAsJsonObject("userModel");
		assertEquals(prefs().getString("userId", null), account.get("userId").getAsString());
	}

	@Test
	public void facebookRegistrationThenLogin() throws Exception {
		String fbId = "fb" + System.nanoTime();
		// Sets up the account that the following Facebook click signs in with.
		Session.setAccount(fbId, "Fay", "Book", "fay" + System.nanoTime() + "@mail.example");
		RegisterActivity reg = open(RegisterActivity.class);
		reg.findViewById(R.id.ibtn_login_with_fb).performClick();
		assertEquals(IntroScreenActivity.class.getName(), waitForStart(reg).getComponent().getClassName());
		assertSignedIn(prefs().getString("userId", null), "Fay Book", "false");
		String userId = prefs().getString("userId", null);
		JsonObject profile = profileOf(userId, prefs().getString("apiSessionKey", null));
		// The stored profile picture is the public Graph picture URL built from the Facebook id.
		assertEquals("http://graph.facebook.com/" + fbId + "/picture?type=large", profile.get("profileImageURL").getAsString());
		JsonObject start = new JsonObject();
		start.addProperty("bestAt", "1");
		start.addProperty("languageId", "1");
		start.addProperty("city", "Austin");
		// Completes the start information on the server, after which the later login reports a
		// finished registration and goes to SliderActivity.
		call("POST", "/api/user/update-user-start-information.json", prefs().getString("apiSessionKey", null), start.toString());
		// Clearing all stored values logs the app out, so the next Facebook click has to go
		// through login.
		prefs().clearAllPreferences();
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.ibtn_login_with_fb).performClick();
		assertClearTop(waitForStart(login), SliderActivity.class);
		assertSignedIn(userId, "Fay Book", "true");
	}

	/** Signs in the set Twitter account from the screen's button and fills the e-mail popup. */
	private void twitter(Activity screen, String email) throws Exception {
		screen.findViewById(R.id.ibtn_login_with_twitter).performClick();
		// Waits for the sign-in to finish and for the popup with the e-mail field to show before
		// filling it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.et_twitter_email) != null;
			}
		});
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.et_twitter_first_name)).setText("Tom");
		((EditText) popup.findViewById(R.id.et_twitter_last_name)).setText("Tweet");
		((EditText) popup.findViewById(R.id.et_twitter_email)).setText(email);
		popup.findViewById(R.id.btn_submit_twitter_email).performClick();
	}

	@Test
	public void twitterLoginCreatesAccountThenRegisterSignsItIn() throws Exception {
		TwitterSignIn.setAccount("tw" + System.nanoTime(), "tom");
		String email = "tom" + System.nanoTime() + "@mail.example";
		LoginActivity login = open(LoginActivity.class);
		twitter(login, email);
		// A new Twitter account goes to the intro screen with the back stack cleared, and the
		// login screen's flag is reset afterwards.
		assertClearTop(waitForStart(login), IntroScreenActivity.class);
		assertSignedIn(prefs().getString("userId", null), "Tom Tweet", "false");
		assertFalse(LoginActivity.isTwitterRunningFromLogin);

		String userId = prefs().getString("userId", null);
		// With is_accept already true, the register screen goes to GetStartedActivity and signs in
		// the same user id instead of a new one.
		prefs().putBoolean("is_accept", true);
		RegisterActivity reg = open(RegisterActivity.class);
		twitter(reg, email);
		assertEquals(GetStartedActivity.class.getName(), waitForStart(reg).getComponent().getClassName());
		assertSignedIn(userId, "Tom Tweet", "false");
	}

	@Test
	public void forgotPasswordFromLoginSendsPasswordOrNamesUnknownAccount() throws Exception {
		User u = newUser("Olga", "Austin", "Texas");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.tv_forgot_password).performClick();
		Intent next = waitForStart(login);
		assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
		// Forgot password opens on top of login, which stays open.
		assertFalse(login.isFinishing());
		ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, next);
		type(forgot, R.id.et_forgot_email, u.email);
		forgot.findViewById(R.id.ibtn_submit).performClick();
		// The known e-mail gets the success alert and the unknown one gets the no-account alert.
		// Both arrive after a server round trip, hence waitForAlert rather than assertAlert.
		waitForAlert(app.getString(R.string.forgot_pass_success_result));
		type(forgot, R.id.et_forgot_email, "nobody" + System.nanoTime() + "@mail.example");
		forgot.findViewById(R.id.ibtn_submit).performClick();
		waitForAlert(app.getString(R.string.no_account_for_this_email));
	}

	@Test
	public void forgotPasswordValidatesEmail() throws Exception {
		ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
		forgot.findViewById(R.id.ibtn_submit).performClick();
		// Empty input fails the length check first; text without "@" then fails the pattern.
		assertAlert(R.string.email_length_message);
		type(forgot, R.id.et_forgot_email, "olga.mail.example");
		forgot.findViewById(R.id.ibtn_submit).performClick();
		assertAlert(R.string.email_valid_message);
	}

	@Test
	public void loginValidatesFields() throws Exception {
		LoginActivity screen = open(LoginActivity.class);
		// Checks run in order: empty e-mail, e-mail pattern, then password length. "lena@mail"
		// fails the platform pattern because its domain has no dot-separated part.
		login(screen, "", "secret1");
		assertAlert(R.string.email_length_message);
		login(screen, "lena@mail", "secret1");
		assertAlert(R.string.email_valid_message);
		login(screen, "lena@mail.example", " ");
		assertAlert(R.string.passwd_length_message);
	}

	@Test
	public void registrationValidatesFields() throws Exception {
		// On a touch screen no field holds the focus at first; a touch on the form only hides the keyboard.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		RegisterActivity screen = open(RegisterActivity.class);
		screen.findViewById(R.id.sv_register_scroll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		String tooLong = "abcdefghijabcdefghijabcdefghijabcdef";
		// Each row holds five field values and the expected alert, and each row breaks the form at
		// one point, so every alert pins down one rule and its place in the order. A 28-character
		// password with a wrong confirmation reports the maximum length before the mismatch. "abc"
		// reports the length only after the confirmation matched. "Secret1" shows the comparison
		// is case-sensitive.
		Object[][] mistakes = {
				{ new String[] { "", "Newman", "n@mail.example", "secret1", "secret1" }, R.string.first_name_message },
				{ new String[] { "N", "Newman", "n@mail.example", "secret1", "secret1" }, R.string.first_name_length_message },
				{ new String[] { tooLong, "Newman", "n@mail.example", "secret1", "secret1" }, R.string.first_name_max_length },
				{ new String[] { "Nora", "", "n@mail.example", "secret1", "secret1" }, R.string.last_name_message },
				{ new String[] { "Nora", "N", "n@mail.example", "secret1", "secret1" }, R.string.last_name_length_message },
				{ new String[] { "Nora", tooLong, "n@mail.example", "secret1", "secret1" }, R.string.last_name_max_length },
				{ new String[] { "Nora", "Newman", "", "secret1", "secret1" }, R.string.email_length_message },
				{ new String[] { "Nora", "Newman", "n@mail", "secret1", "secret1" }, R.string.email_valid_message },
				{ new String[] { "Nora", "Newman", "n@mail.example", "", "secret1" }, R.string.passwd_message },
				{ new String[] { "Nora", "Newman", "n@mail.example", "secret1secret1secret1secret1", "x" }, R.string.password_max_length_message },
				{ new String[] { "Nora", "Newman", "n@mail.example", "secret1", "" }, R.string.passwd_confirm_message },
				{ new String[] { "Nora", "Newman", "n@mail.example", "secret1", "secret2" }, R.string.passwd_mismatch_message },
				{ new String[] { "Nora", "Newman", "n@mail.example", "abc", "abc" }, R.string.passwd_length_message },
				{ new String[] { "Nora", "Newman", "n@mail.example", "secret1", "Secret1" }, R.string.passwd_mismatch_message } };
		for (Object[] m : mistakes) {
			String[] f = (String[]) m[0];
			register(screen, f[0], f[1], f[2], f[3], f[4]);
			assertAlert((Integer) m[1]);
		}
		// No row may let registration through to another screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void takenAndFacebookAccountsAreNamedOnRegistrationAndLogin() throws Exception {
		User taken = newUser("Pia", "Austin", "Texas");
		String fbEmail = "fbuser" + System.nanoTime() + "@mail.example";
		JsonObject fb = new JsonObject();
		fb.addProperty("firstName", "Finn");
		fb.addProperty("lastName", "Book");
		fb.addProperty("emailId", fbEmail);
		fb.addProperty("facebookId", "fb" + System.nanoTime());
		// Registers a Facebook account directly at the server, so its e-mail already exists with a
		// Facebook id before the screens try it.
		call("POST", "/api/account/register.json", null, fb.toString());

		RegisterActivity reg = open(RegisterActivity.class);
		register(reg, "Pia", "Tester", taken.email, "secret1", "secret1");
		waitForAlert(app.getString(R.string.email_already_exists));
		register(reg, "Finn", "Book", fbEmail, "secret1", "secret1");
		// A taken e-mail names the conflict, and an address created through Facebook gets its own
		// message.
		waitForAlert(app.getString(R.string.email_used_with_fb));

		LoginActivity login = open(LoginActivity.class);
		login(login, fbEmail, "secret1");
		waitForAlert(app.getString(R.string.account_already_created_with_facebook));
		login(login, taken.email, "wrong1");
		waitForAlert(app.getString(R.string.login_fail));
		// Failed logins must leave no user stored.
		assertNull(prefs().getString("userId", null));
	}
}
