/*
 * Drives the home screen, the profile screen and the left-menu friends list under Robolectric,
 * against the backend the base class starts. Each test creates its own users through HTTP calls,
 * then taps views as a user would. Searches go through search(), which picks Food and types a
 * place. Rows are opened with openRow(), which records the started request so that backTo() can
 * hand the profile's result back to the home screen, so backTo must always follow openRow. Random
 * words keep cities and names unique, since accounts persist on the backend across tests, and
 * every wait polls the main looper because replies arrive on background threads.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.views.FindWhoNeedSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** J10-J14: search, home upkeep, profiles from rows, favourites, the friends list. */
public class HomeJobsTest extends JobTestBase {

	// The intent of the last profile opened from a row.
	private Intent lastRequest;

	@Test
	public void searchPeopleByCityAndInterest() throws Exception {
		// The prefix "q" plus eight random letters gives a city that only this test's user lives
		// in.
		String city = word("q");
		User me = newUser("Seeker", "Elsewhere", "");
		// The state is saved as "ohio" and is expected back as "Ohio" in the row address.
		User ann = newUser("Ann", city, "ohio");
		// An age of 34 is what the row later shows as "(34 yrs)".
		post(ann, "/api/user/update-profile.json", "{\"age\":34}");
		SliderActivity home = home(me);

		// A fresh random word matches no city, so the app shows the no-record toast and keeps the
		// result list GONE.
		search(home, word("q"));
		waitForToast(app.getString(R.string.no_record_found));
		assertEquals(View.GONE, home.findViewById(R.id.lv_find_search_result).getVisibility());

		// The row shows the city with its first letter capitalized. For example, a saved city of
		// "qabcdefgh" reads "Qabcdefgh, Ohio", which is what the substring(1) check rebuilds.
		ListView list = search(home, city + ", Ohio");
		waitUntil(visible(list));
		assertEquals(1, list.getAdapter().getCount());
		FindWhoNeedSearchView row = (FindWhoNeedSearchView) list.getAdapter().getItem(0);
		assertEquals("Ann Tester (34 yrs)", row.txtuserName.getText().toString());
		assertEquals(app.getString(R.string.expert_in) + " " + app.getString(R.string.food), row.txtExpert.getText().toString());
		assertEquals(app.getString(R.string.user_language) + " " + app.getString(R.string.english), row.txtLanguage.getText().toString());
		assertEquals(app.getString(R.string.user_lives_in) + " Q" + city.substring(1) + ", Ohio", row.txtUserAddress.getText().toString());
		// While results are listed, the main search panel is INVISIBLE; the back button below
		// restores it, hides the list and empties the location field.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.rl_layout_main_view).getVisibility());

		home.findViewById(R.id.ibtn_back_to_search).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_layout_main_view).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("", text(home, R.id.et_location));

		// An ampersand in the place name stays part of the location.
		newUser("Bea", "Brighton & Hove", "");
		list = search(home, "Brighton & Hove");
		waitUntil(visible(list));
		assertEquals(1, list.getAdapter().getCount());

		// A call from the row once the session has ended on the server logs out.
		call("DELETE", "/api/account/logout.json", me.apiSessionKey, null);
		// row still holds the first search result; the server now rejects the session key, so this
		// tap must show the sessiom_expired toast and clear the stored userId.
		row.findViewById(R.id.ibtn_call).performClick();
		waitForToast(app.getString(R.string.sessiom_expired));
		assertNull(prefs().getString("userId", null));
	}

	@Test
	public void homeUpkeepOnResume() throws Exception {
		// Set after @Before has put the default at GMT; @After restores the zone saved before the
		// test, so this offset does not leak.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		final User me = newUser("Keeper", "Lisbon", "");
		signIn(me);
		ActivityController<SliderActivity> controller = Robolectric.buildActivity(SliderActivity.class).setup();
		final SliderActivity home = controller.get();
		// Polls a login made from elsewhere until the server's stored timeZone reads "+02:00",
		// which the home screen has sent from the device offset, and until the chat helper reports
		// registered.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "+02:00".equals(loginAt(me.email, me.password).getAsJsonObject("userModel").get("timeZone").getAsString()) && ChatHelper.getInstance(app).isRegistedred();
			}
		});
		assertTrue(RebtelClientService.getInstance().isStarted());
		// With a valid session, home starts no other screen.
		assertNull(shadowOf(home).getNextStartedActivity());

		// The session ends on the server while the app is away; the next resume logs out.
		call("DELETE", "/api/account/logout.json", me.apiSessionKey, null);
		// Pausing and resuming reruns the resume upkeep, which now gets the expired-session reply:
		// LoginActivity starts, the toast shows, userId is cleared and the call client is stopped.
		controller.pause().resume();
		assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
		waitForToast(app.getString(R.string.sessiom_expired));
		assertNull(prefs().getString("userId", null));
		assertFalse(RebtelClientService.getInstance().isStarted());
	}

	@Test
	public void viewProfileFromSearchRow() throws Exception {
		String city = word("r");
		User me = newUser("Viewer", "Elsewhere", "");
		User ann = newUser("Ann", city, "");
		// One interest, "tapas", under id 1; the profile shows it in tv_friends_food.
		post(ann, "/api/user/update-profile.json", "{\"age\":41,\"interestIdList\":[{\"InterestId\":\"1\",\"InterestType\":\"tapas\"}]}");
		// 32400 s is 9 × 3600, that is 09:00, and 61200 s is 17 × 3600, that is 17:00; with the
		// default zone at GMT, the profile lists "09:00 - 17:00".
		saveSettings(ann, "1000", "Let Me Specify", 32400, 61200);
		SliderActivity home = home(me);
		ListView list = search(home, city);
		waitUntil(visible(list));

		// Search rows start the profile with request code 1.
		FriendsProfileActivity profile = openRow(home, list, 0, 1);
		assertEquals("41", text(profile, R.id.tv_friends_age));
		assertEquals("R" + city.substring(1), text(profile, R.id.tv_friends_city));
		assertEquals(app.getString(R.string.english), text(profile, R.id.tv_friends_language));
		assertEquals(app.getString(R.string.food), text(profile, R.id.tv_friends_advice));
		assertEquals("tapas", text(profile, R.id.tv_friends_food));
		assertEquals(app.getString(R.string.specify), text(profile, R.id.tv_friends_callme));
		ViewGroup hours = (ViewGroup) profile.findViewById(R.id.ln_layout_call_hours);
		assertEquals(1, hours.getChildCount());
		assertEquals("09:00 - 17:00", ((TextView) hours.getChildAt(0)).getText().toString());
		assertTrue(profile.findViewById(R.id.btn_call_from_friends).isEnabled());
	}

	@Test
	public void addAndRemoveFavourite() throws Exception {
		String city = word("s");
		final User me = newUser("Fan", "Elsewhere", "");
		final User ann = newUser("Ann", city, "");
		SliderActivity home = home(me);
		ListView list = search(home, city);
		waitUntil(visible(list));
		FindWhoNeedSearchView row = (FindWhoNeedSearchView) list.getAdapter().getItem(0);

		// Adding from the row updates both the row's own user and the server, which is checked
		// through profileOf with the searcher's key.
		row.findViewById(R.id.ibtn_add_frnd).performClick();
		waitForToast(app.getString(R.string.added_to_friends));
		assertTrue(row.findSearchUser.isIsfriend());
		assertTrue(profileOf(ann.userId, me.apiSessionKey).get("isfriend").getAsBoolean());

		// On the profile the same person is removed again; the toast was shown once already.
		final FriendsProfileActivity profile = openRow(home, list, 0, 1);
		profile.findViewById(R.id.ibtn_add_friend).performClick();
		// The button's background returns to the add icon once the removal reply is handled, which
		// is the wait marker here.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return icon(profile.findViewById(R.id.ibtn_add_friend)) == R.drawable.ibtn_add_friend;
			}
		});
		// Only the add toast was counted; removing from the profile shows none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(profileOf(ann.userId, me.apiSessionKey).get("isfriend").getAsBoolean());

		// backTo delivers the profile's result to home, which rebuilds its rows, so item 0 is a
		// new view object whose user is no longer a friend.
		backTo(home, profile);
		FindWhoNeedSearchView updated = (FindWhoNeedSearchView) list.getAdapter().getItem(0);
		assertNotSame(row, updated);
		assertFalse(updated.findSearchUser.isIsfriend());
	}

	@Test
	public void friendsListWithSearchFromTheLeftMenu() throws Exception {
		// word("") yields eight random letters, used as a name suffix so that the menu search
		// matches only this test's users.
		String tag = word("");
		User me = newUser("Lister", "Elsewhere", "");
		User bob = newUser("Bob" + tag, "Paris", "");
		newUser("Cara" + tag, "Rome", "");
		// The favourite is made on the server before home opens, so the first list load already
		// has it under Friends.
		post(me, "/api/user/favorites.json", "{\"userId\":\"" + bob.userId + "\"}");
		SliderActivity home = home(me);
		View menu = friendsMenu(home);
		assertTrue(menu.isShown());
		ListView list = (ListView) menu.findViewById(R.id.lv_friends_nonfriends_list);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.rlt_layout_searchtext_allfrnds).getVisibility());
		assertEquals(app.getString(R.string.friends), text(menu, R.id.tv_list_header));
		// Rows: 0 is the Friends header, 1 the favourite, 2 the Others header.
		assertEquals(app.getString(R.string.friends), rowText(list, 0, R.id.txt_Section));
		assertEquals(bob.fullName(), rowText(list, 1, R.id.tv_finder_name));
		assertEquals(app.getString(R.string.others), rowText(list, 2, R.id.txt_Section));

		((TextView) menu.findViewById(R.id.edittexText)).setText(tag);
		menu.findViewById(R.id.btn_searchtext).performClick();
		waitForReply();
		// After the search: Friends header, the favourite (its name also carries the tag), Others
		// header and the other user, making 4 rows.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Cara" + tag + " Tester", rowText(list, 3, R.id.tv_finder_name));

		// J13 from a friends row: favourite Cara on her profile; back home she moves to Friends.
		FriendsProfileActivity profile = openRow(home, list, 3, 2);
		// This profile was started with request code 2, the code friends rows use; adding here
		// makes the user a favourite.
		profile.findViewById(R.id.ibtn_add_friend).performClick();
		waitForToast(app.getString(R.string.added_to_friends));
		backTo(home, profile);
		// After the result the list reloads. The new favourite is now row 2, under the first one,
		// and the Others header moves to row 3.
		assertEquals("Cara" + tag + " Tester", rowText(list, 2, R.id.tv_finder_name));
		assertEquals(app.getString(R.string.others), rowText(list, 3, R.id.txt_Section));

		// A call from a friends row once the session has ended on the server logs out.
		call("DELETE", "/api/account/logout.json", me.apiSessionKey, null);
		// Row 1 is a favourite; its call button with an ended session logs out the same way as a
		// search row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ibtn_call).performClick();
		waitForToast(app.getString(R.string.sessiom_expired));
		assertNull(prefs().getString("userId", null));
	}

	@Test
	public void friendsRowOfAFriendWithoutACityShowsNoPlace() throws Exception {
		User me = newUser("Lister", "Elsewhere", "");
		User bob = newUser("Bob", "Paris", "");
		// Dan has registered but not yet given his city.
		String dan = call("POST", "/api/account/register.json", null, "{\"firstName\":\"Dan\",\"lastName\":\"Tester\",\"emailId\":\"dan"
				+ System.nanoTime() + "@mail.example\",\"password\":\"secret1\"}").getAsJsonObject("userModel").get("userId").getAsString();
		// This user registered without start information, so no city was saved.
		post(me, "/api/user/favorites.json", "{\"userId\":\"" + bob.userId + "\"}");
		post(me, "/api/user/favorites.json", "{\"userId\":\"" + dan + "\"}");
		SliderActivity home = home(me);
		View menu = friendsMenu(home);
		ListView list = (ListView) menu.findViewById(R.id.lv_friends_nonfriends_list);

		// A null convertView makes the adapter build a fresh row.
		View bobRow = list.getAdapter().getView(1, null, list);
		assertEquals("Paris", text(bobRow, R.id.tv_finder_address));
		// Passing bobRow as convertView makes the adapter reuse a view that already shows "Paris".
		// The empty address therefore proves that a missing city clears the old text instead of
		// leaving it.
		View danRow = list.getAdapter().getView(2, bobRow, list);
		assertEquals("Dan Tester", text(danRow, R.id.tv_finder_name));
		assertEquals("", text(danRow, R.id.tv_finder_address));
	}

	@Test
	public void searchPagesWhileANextPageExists() throws Exception {
		String city = word("t");
		User me = newUser("Pager", "Elsewhere", "");
		// Eleven users in one city, one more than the first page of 10.
		for (int i = 0; i < 11; i++) {
			newUser("P" + i, city, "");
		}
		SliderActivity home = home(me);
		final ListView list = search(home, city);
		waitUntil(visible(list));
		assertEquals(10, list.getAdapter().getCount());
		// Selecting the last row makes the app ask for the next page, which brings the count to
		// 11.
		scrollToEnd(list, 11);
		// With no next page, a second scroll must load nothing and show no no-record toast; settle
		// gives any late toast time to arrive.
		scrollToEnd(list, 11);
		settle();
		assertFalse(app.getString(R.string.no_record_found).equals(ShadowToast.getTextOfLatestToast()));

		// Back to search and the same search again: its rows page as the first time.
		home.findViewById(R.id.ibtn_back_to_search).performClick();
		// Repeating the search after going back must start from the first page again, 10 rows and
		// then 11, not add to the old rows.
		search(home, city);
		waitUntil(visible(list));
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd(list, 11);
	}

	@Test
	public void friendsListPagesByItsOffsets() throws Exception {
		String tag = word("");
		User me = newUser("Lister", "Elsewhere", "");
		User fav = newUser("F" + tag, "Paris", "");
		// Eleven others and one favourite all carry the same tag, so one search matches all
		// twelve.
		for (int i = 0; i < 11; i++) {
			newUser("O" + i + tag, "Paris", "");
		}
		post(me, "/api/user/favorites.json", "{\"userId\":\"" + fav.userId + "\"}");
		SliderActivity home = home(me);
		View menu = friendsMenu(home);
		// Two words: the next page is asked for with the same text.
		((TextView) menu.findViewById(R.id.edittexText)).setText(tag + " Tester");
		menu.findViewById(R.id.btn_searchtext).performClick();
		waitForReply();
		ListView list = (ListView) menu.findViewById(R.id.lv_friends_nonfriends_list);
		// Friends header, the favourite, Others header and the first ten others.
		assertEquals(13, list.getAdapter().getCount());
		// The next page brings the one remaining other, "O10", as row 13, for 14 rows.
		scrollToEnd(list, 14);
		assertEquals("O10" + tag + " Tester", rowText(list, 13, R.id.tv_finder_name));
	}

	@Test
	public void callSetupOfAProfileWhoseOwnerChoseNever() throws Exception {
		String city = word("u");
		User me = newUser("Caller", "Elsewhere", "");
		User ann = newUser("Ann", city, "");
		// Window "Never", with zero start and end times.
		saveSettings(ann, "1000", "Never", 0, 0);
		SliderActivity home = home(me);
		ListView list = search(home, city);
		waitUntil(visible(list));
		FindWhoNeedSearchView row = (FindWhoNeedSearchView) list.getAdapter().getItem(0);
		// The row's call button shows the disabled phone icon.
		assertEquals(R.drawable.icon_phone_disabled, icon(row.findViewById(R.id.ibtn_call)));
		// No call-setup request (its progress dialog) and no call screen.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is captured before the tap, so assertSame proves that no new progress
		// dialog appeared.
		row.findViewById(R.id.ibtn_call).performClick();
		settle();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(home).getNextStartedActivity());

		FriendsProfileActivity profile = openRow(home, list, 0, 1);
		assertEquals(app.getString(R.string.never), text(profile, R.id.tv_friends_callme));
		assertFalse(profile.findViewById(R.id.btn_call_from_friends).isEnabled());
		// A Never window lists no call hours.
		assertEquals(0, ((ViewGroup) profile.findViewById(R.id.ln_layout_call_hours)).getChildCount());
	}

	@Test
	public void profileSwitchedByANotificationShowsOnlyTheNewProfile() throws Exception {
		User me = newUser("Switcher", "Elsewhere", "");
		User ann = newUser("Ann", "Paris", "");
		User bob = newUser("Bob", "Rome", "");
		// This user is a favourite, so her profile shows the tick icon.
		post(me, "/api/user/favorites.json", "{\"userId\":\"" + ann.userId + "\"}");
		post(ann, "/api/user/update-profile.json", "{\"interestIdList\":[{\"InterestId\":\"1\",\"InterestType\":\"tapas\"}]}");
		saveSettings(ann, "1000", "Let Me Specify", 32400, 61200);
		// 36000 s is 10:00 and 39600 s is 11:00, giving the "10:00 - 11:00" row checked below.
		saveSettings(bob, "1000", "Let Me Specify", 36000, 39600);
		signIn(me);
		// Built through a kept controller so that newIntent can later reach the same activity.
		ActivityController<FriendsProfileActivity> controller = Robolectric.buildActivity(FriendsProfileActivity.class,
				new Intent(app, FriendsProfileActivity.class).putExtra("USER_ID", ann.userId)).setup();
		FriendsProfileActivity profile = controller.get();
		waitUntil(() -> ann.fullName().equals(text(profile, R.id.tv_title)));
		assertEquals(R.drawable.tick, icon(profile.findViewById(R.id.ibtn_add_friend)));

		// A missed-call notification from Bob arrives while Ann's profile is open.
		controller.newIntent(new Intent(app, FriendsProfileActivity.class).putExtra("notification_intent", true).putExtra("USER_ID", bob.userId));
		// The same activity object now shows the second user's title. The checks below prove none
		// of the first profile stays: the add icon, one hour row, and food hidden because this
		// user saved no interests.
		waitUntil(() -> bob.fullName().equals(text(profile, R.id.tv_title)));
		assertEquals(R.drawable.ibtn_add_friend, icon(profile.findViewById(R.id.ibtn_add_friend)));
		ViewGroup hours = (ViewGroup) profile.findViewById(R.id.ln_layout_call_hours);
		assertEquals(1, hours.getChildCount());
		assertEquals("10:00 - 11:00", ((TextView) hours.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, profile.findViewById(R.id.tv_friends_food).getVisibility());
	}

	@Test
	public void profileWithoutACityAndProfileThatNeverLoaded() throws Exception {
		User me = newUser("Visitor", "Elsewhere", "");
		// A null city is sent as JSON null.
		User nomad = newUser("Nomad", null, "");
		signIn(me);
		Intent intent = new Intent(app, FriendsProfileActivity.class).putExtra("USER_ID", nomad.userId);
		FriendsProfileActivity profile = open(FriendsProfileActivity.class, intent);
		// The "anytime" label shows once the profile of a user without call settings has loaded.
		waitUntil(() -> app.getString(R.string.anytime).equals(text(profile, R.id.tv_friends_callme)));
		assertEquals("", text(profile, R.id.tv_friends_city));
		// Keys other than Back leave the screen open.
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(profile.isFinishing());

		// The profile request fails: the friend button sends nothing.
		AbstractApiModel.SERVER_BASE_API_URL = "http://127.0.0.1:1/service";
		// This second profile's request fails because the base URL was changed; @Before sets the
		// URL again for the next test.
		FriendsProfileActivity unloaded = open(FriendsProfileActivity.class, intent);
		waitForReply();
		// Captured after the failed load, so assertSame proves the tap sent no request with a
		// progress dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		unloaded.findViewById(R.id.ibtn_add_friend).performClick();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Returns the prefix followed by eight random lowercase letters; for example, "q" gives a
	 * nine-character word.
	 */
	private static String word(String first) {
		Random r = new Random();
		StringBuilder s = new StringBuilder(first);
		for (int i = 0; i < 8; i++) {
			s.append((char) ('a' + r.nextInt(26)));
		}
		return s.toString();
	}

	/**
	 * The reply is discarded; only the user's session key is taken from the User.
	 */
	private void post(User as, String path, String body) throws Exception {
		call("POST", path, as.apiSessionKey, body);
	}

	/**
	 * The row is built with a null convertView, so the result is what the adapter binds for that
	 * position alone.
	 */
	private static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/**
	 * Returns the resource id the view's background drawable was created from, for comparison with
	 * R.drawable ids.
	 */
	private static int icon(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Waits until the request behind the progress dialog just shown has been answered. */
	private void waitForReply() throws Exception {
		// Must run right after the action that shows the dialog. An older dialog already dismissed
		// makes it return at once, and a null one fails with a NullPointerException inside the
		// wait.
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	/**
	 * A condition for waitUntil that holds once the view is VISIBLE.
	 */
	private static Callable<Boolean> visible(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		};
	}

	/**
	 * Signs in, opens home and waits until the category spinner has an adapter, which search()
	 * needs in order to choose Food.
	 */
	private SliderActivity home(User me) throws Exception {
		signIn(me);
		final SliderActivity home = open(SliderActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return spinner(home, R.id.et_category).getAdapter() != null;
			}
		});
		return home;
	}

	/** Opens the left menu and its friends list, and waits for the list. */
	private View friendsMenu(SliderActivity home) throws Exception {
		// The menu's view is looked up by its fragment tag only after this click has added it.
		home.findViewById(R.id.ibtn_back).performClick();
		View menu = home.getSupportFragmentManager().findFragmentByTag("FIND_ITEM_FRAGMENT").getView();
		// The friends button sends a request; waitForReply waits for its progress dialog to close.
		menu.findViewById(R.id.ibtn_friends).performClick();
		waitForReply();
		return menu;
	}

	/** Picks Food, types the area and taps Enter. */
	private ListView search(SliderActivity home, String area) throws Exception {
		// choose leaves the selection unchanged if Food is missing; idle lets the posted selection
		// callback run before the location is typed.
		choose(spinner(home, R.id.et_category), app.getString(R.string.food));
		idle();
		((TextView) home.findViewById(R.id.et_location)).setText(area);
		home.findViewById(R.id.btn_enter).performClick();
		// Returns at once; callers wait for the list to become visible.
		return (ListView) home.findViewById(R.id.lv_find_search_result);
	}

	/** Taps a result or friends row and opens the profile it starts for the given request code. */
	private FriendsProfileActivity openRow(SliderActivity home, ListView list, int position, int requestCode) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		(row instanceof FindWhoNeedSearchView ? ((FindWhoNeedSearchView) row).view : row).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Kept so that backTo can hand the result back matched to this request.
		lastRequest = started.intent;
		final FriendsProfileActivity profile = open(FriendsProfileActivity.class, started.intent);
		// The title shows the full name, so only its start is compared with the first name from
		// the USER_MODEL extra.
		final String name = ((UserProfileModel) started.intent.getSerializableExtra("USER_MODEL")).getFirstName();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(profile, R.id.tv_title).startsWith(name);
			}
		});
		return profile;
	}

	/** Back on the profile, and its result delivered to the home screen. */
	private void backTo(SliderActivity home, FriendsProfileActivity profile) {
		// The profile must answer Back by finishing with RESULT_OK.
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		// The two activities were built separately, so the result is passed by hand, together with
		// the intent stored by openRow.
		shadowOf(home).receiveResult(lastRequest, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		// Runs home's handling of the result.
		idle();
	}

	private void scrollToEnd(final ListView list, final int rows) throws Exception {
		// Selecting the last row scrolls the list to its end, which is where the app asks for the
		// next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Fails after fifteen seconds if the count never reaches rows, and returns at once if it
		// already equals rows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}
}
