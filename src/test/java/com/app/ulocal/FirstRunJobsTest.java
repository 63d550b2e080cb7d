/*
 * Covers the first-run path: the splash routes by stored preferences, the intro pager leads to
 * terms, accepting terms leads to the profile form, and saving the form marks registration
 * complete. Preferences are written directly through prefs() to set each state, and outcomes are
 * read from started intents, dialogs, toasts and backend profiles. Some tests point the static API
 * base URL at another server, either a second Backend or a small HttpServer, and stop it in
 * finally. The mandatory-update alert, session expiry and the exit prompt are checked as well.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.webkit.WebView;

import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.ui.AbstractActivity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;

/** J1-J4, J27, J29: launch routing, intro, terms, first-run profile, exit and session expiry. */
public class FirstRunJobsTest extends JobTestBase {

	private String launchAndRoute() throws Exception {
		// Opens a fresh splash on each call and returns the class of the screen it starts.
		return waitForStart(open(SplashScreenActivity.class)).getComponent().getClassName();
	}

	@Test
	public void launchRoutesByStoredRegistrationState() throws Exception {
		// The states accumulate. Registered alone routes to login, and adding a user id with
		// registration incomplete routes to the intro. Accepted terms skip to the profile form,
		// and completed registration reaches home.
		prefs().putBoolean("isUserRegistered", true);
		assertEquals(LoginActivity.class.getName(), launchAndRoute());
		prefs().putString("userId", "7");
		prefs().putString("is_registration_completed", "false");
		assertEquals(IntroScreenActivity.class.getName(), launchAndRoute());
		prefs().putBoolean("is_accept", true);
		assertEquals(GetStartedActivity.class.getName(), launchAndRoute());
		prefs().putString("is_registration_completed", "true");
		assertEquals(SliderActivity.class.getName(), launchAndRoute());
	}

	@Test
	public void mandatoryUpdateClearsPrefsAndOpensStoreLink() throws Exception {
		// A second backend started with "99.0" makes the splash show the update alert. The API is
		// pointed at it, and it is stopped in finally.
		Backend newer = Backend.start("99.0");
		try {
			AbstractApiModel.SERVER_BASE_API_URL = newer.baseUrl();
			signIn(newUser("Mona", "Austin", "Texas"));
			SplashScreenActivity splash = open(SplashScreenActivity.class);
			waitForAlert(app.getString(R.string.update_version_message));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The alert cannot be cancelled, and the splash routes nowhere until OK. OK opens the
			// store link for the app's package and clears userId and isUserRegistered.
			assertFalse(shadowOf(dialog).isCancelable());
			assertNull(shadowOf(splash).getNextStartedActivity());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent store = shadowOf(splash).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=com.app.ulocal", store.getDataString());
			assertNull(prefs().getString("userId", null));
			assertFalse(prefs().getBoolean("isUserRegistered", false));

			// With no app for the link, OK still clears the preferences and the app keeps running.
			prefs().putString("userId", "7");
			// This makes Robolectric's startActivity fail for intents nothing resolves, which the
			// store link then meets.
			shadowOf(app).checkActivities(true);
			open(SplashScreenActivity.class);
			waitForAlert(app.getString(R.string.update_version_message));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertNull(prefs().getString("userId", null));
		} finally {
			newer.stop();
		}
	}

	@Test
	public void introDotsPageAndLastPageLeadsToTermsWhileCrossSkipsToProfile() throws Exception {
		IntroScreenActivity intro = open(IntroScreenActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		// The intro has four pages. Tapping the third dot moves to index 2 and updates the dots
		// without leaving the intro, and setting the last page, index 3, starts the terms screen.
		assertEquals(4, pager.getAdapter().getCount());
		intro.findViewById(R.id.img_pagger3).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.select_dot, dot(intro, R.id.img_pagger3));
		assertEquals(R.drawable.deselect_dot, dot(intro, R.id.img_pagger1));
		assertNull(shadowOf(intro).getNextStartedActivity());
		pager.setCurrentItem(3);
		assertEquals(TermsConditionActivity.class.getName(), waitForStart(intro).getComponent().getClassName());

		IntroScreenActivity again = open(IntroScreenActivity.class);
		// The cross skips terms entirely: the profile form opens and is_accept stays false.
		again.findViewById(R.id.ibtn_pagger_cross).performClick();
		assertEquals(GetStartedActivity.class.getName(), waitForStart(again).getComponent().getClassName());
		assertFalse(prefs().getBoolean("is_accept", false));
	}

	private int dot(IntroScreenActivity intro, int id) {
		// Identifies a dot by the resource its drawable was created from.
		return shadowOf(((ImageView) intro.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void termsShowTheLocalePageAndAcceptingOpensProfile() throws Exception {
		Locale before = Locale.getDefault();
		try {
			// Under a Spanish default locale the Spanish asset is loaded. The locale is restored
			// in finally so the English check and later tests see the previous default.
			Locale.setDefault(new Locale("es"));
			TermsConditionActivity spanish = open(TermsConditionActivity.class);
			assertEquals("file:///android_asset/termConditionSpanish.html", shadowOf((WebView) spanish.findViewById(R.id.wv_matchplay_info)).getLastLoadedUrl());
		} finally {
			Locale.setDefault(before);
		}
		TermsConditionActivity terms = open(TermsConditionActivity.class);
		assertEquals("file:///android_asset/termConditionEnglish.html", shadowOf((WebView) terms.findViewById(R.id.wv_matchplay_info)).getLastLoadedUrl());
		// Accepting sets is_accept and opens the profile form.
		terms.findViewById(R.id.btn_accept).performClick();
		assertTrue(prefs().getBoolean("is_accept", false));
		assertEquals(GetStartedActivity.class.getName(), waitForStart(terms).getComponent().getClassName());
	}

	/** Opens the first-run profile and waits for both spinners to be filled. */
	private GetStartedActivity openProfileForm() throws Exception {
		final GetStartedActivity form = open(GetStartedActivity.class);
		// Both spinners are filled by separate list requests, so the wait needs both adapters.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return spinner(form, R.id.et_language).getAdapter() != null && spinner(form, R.id.et_you_know_best).getAdapter() != null;
			}
		});
		return form;
	}

	@Test
	public void firstRunProfileSavesCityInterestAndLanguage() throws Exception {
		// The user's stored place is "Nowhere" with an empty state, so the saved city and state
		// can only come from the form.
		User u = newUser("Gina", "Nowhere", "");
		signIn(u);
		prefs().putString("is_registration_completed", "false");
		GetStartedActivity form = openProfileForm();
		Spinner interest = spinner(form, R.id.et_you_know_best);
		assertEquals(app.getString(R.string.fun), interest.getAdapter().getItem(0));
		assertEquals(app.getString(R.string.food), interest.getAdapter().getItem(1));
		assertEquals(app.getString(R.string.culture), interest.getAdapter().getItem(2));
		assertEquals(app.getString(R.string.english), spinner(form, R.id.et_language).getSelectedItem());
		// Interest position 2 (culture) saves bestAt "3", and language position 1 saves languageId
		// "2". "Austin, Texas" is split at the comma into city and state.
		interest.setSelection(2);
		spinner(form, R.id.et_language).setSelection(1);
		idle();
		((AutoCompleteTextView) form.findViewById(R.id.et_area)).setText("Austin, Texas");
		form.findViewById(R.id.btn_enter_get_started).performClick();
		assertEquals(SliderActivity.class.getName(), waitForStart(form).getComponent().getClassName());
		assertEquals("true", prefs().getString("is_registration_completed", null));
		JsonObject saved = profileOf(u.userId, u.apiSessionKey);
		assertEquals("Austin", saved.get("city").getAsString());
		assertEquals("Texas", saved.get("state").getAsString());
		assertEquals("3", saved.get("bestAt").getAsString());
		assertEquals("2", saved.get("languageId").getAsString());
	}

	@Test
	public void firstRunProfileShowsTypesAndLanguagesWithoutLabelsOfTheirOwn() throws Exception {
		// Binding to port 0 lets the system pick a free loopback port. Paths containing "language"
		// get a language list, and all other paths get an interest list.
		HttpServer lists = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lists.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().contains("language")
					? "{\"languageModelList\":[{\"languageId\":\"7\",\"languageName\":\"welsh\"},{\"languageId\":\"1\",\"languageName\":\"english\"}]}"
					: "{\"interestModelList\":[{\"InterestId\":\"4\",\"InterestType\":\"sports\"},{\"InterestId\":\"1\",\"InterestType\":\"food\"}]}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		lists.start();
		try {
			AbstractApiModel.SERVER_BASE_API_URL = "http://127.0.0.1:" + lists.getAddress().getPort() + "/service";
			GetStartedActivity form = openProfileForm();
			// Known names such as food and english are shown with the app's own strings, and
			// unknown ones such as sports and welsh appear as sent. English stays selected even
			// though it is listed second.
			assertEquals("sports", spinner(form, R.id.et_you_know_best).getAdapter().getItem(0));
			assertEquals(app.getString(R.string.food), spinner(form, R.id.et_you_know_best).getAdapter().getItem(1));
			assertEquals("welsh", spinner(form, R.id.et_language).getAdapter().getItem(0));
			assertEquals(app.getString(R.string.english), spinner(form, R.id.et_language).getSelectedItem());
		} finally {
			lists.stop(0);
		}
	}

	@Test
	public void firstRunProfileRejectsEmptyAreaAndMissingLists() throws Exception {
		signIn(newUser("Hal", "Austin", "Texas"));
		GetStartedActivity form = openProfileForm();
		((AutoCompleteTextView) form.findViewById(R.id.et_area)).setText("   ");
		form.findViewById(R.id.btn_enter_get_started).performClick();
		waitForAlert(app.getString(R.string.enter_city_state));

		// A stale session key makes both list requests fail, each with its own alert. Submitting
		// the form then only gives the try-again toast.
		prefs().putString("apiSessionKey", "stale");
		GetStartedActivity unloaded = open(GetStartedActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown(R.string.failed_to_get_interest_list) && shown(R.string.failed_to_get_language_list);
			}
		});
		((AutoCompleteTextView) unloaded.findViewById(R.id.et_area)).setText("Austin");
		unloaded.findViewById(R.id.btn_enter_get_started).performClick();
		waitForToast(app.getString(R.string.try_again));
	}

	private boolean shown(int message) {
		// Searches every dialog shown so far, not only the latest, so both failure alerts can be
		// found whatever order they appeared in.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && app.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void expiredSessionLogsOutToLogin() throws Exception {
		User u = newUser("Ivo", "Austin", "Texas");
		signIn(u);
		GetStartedActivity form = openProfileForm();
		// Logging out on the backend voids the key. The next save is rejected, and the app clears
		// apiSessionKey and isUserRegistered, finishes the form and goes to login with the
		// session-expired toast.
		call("DELETE", "/api/account/logout.json", u.apiSessionKey, null);
		((AutoCompleteTextView) form.findViewById(R.id.et_area)).setText("Austin");
		form.findViewById(R.id.btn_enter_get_started).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(form).getComponent().getClassName());
		waitForToast(app.getString(R.string.sessiom_expired));
		assertNull(prefs().getString("apiSessionKey", null));
		assertFalse(prefs().getBoolean("isUserRegistered", false));
		assertTrue(form.isFinishing());
	}

	@Test
	public void backAsksBeforeExitAndYesFinishesStackedScreens() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Back asks first. No keeps the screen, and Yes finishes it and empties the static
		// mainTabsStack of stacked screens.
		login.onBackPressed();
		waitForAlert(app.getString(R.string.exit_confirm_message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(login.isFinishing());
		login.onBackPressed();
		waitForAlert(app.getString(R.string.exit_confirm_message));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
		assertTrue(AbstractActivity.mainTabsStack.isEmpty());
	}
}
