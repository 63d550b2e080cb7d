/*
 * Tests chat between the app and the backend's WebSocket chat server. Other users take part
 * through Peer connections that register and send backtick-separated lines, while the app under
 * test signs in and uses its own ChatHelper connection. A peer's message is either delivered to
 * the app's live connection and stored, or, when the app has no registered connection, turned into
 * a push that the test delivers by hand. Results are read from list adapters, the local ChatModel
 * store, notifications, toasts, dialogs and backend profiles.
 */
package com.app.ulocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.models.ChatUser;
import com.app.ulocal.models.UserModel;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Push;

public class ChatJobsTest extends JobTestBase {

	/**
	 * Holds every Peer made through peer(), so closePeers can close them even when a test fails
	 * midway.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	/** Another person's own chat connection, registered with their session key. */
	private static class Peer extends WebSocketClient {
		/**
		 * Holds lines from the server; it is filled on the socket's own thread and drained by
		 * next().
		 */
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		final User user;

		/**
		 * Blocks up to ten seconds to connect, then registers with the user id, a fixed device
		 * name and the session key, and requires the server's SRE reply before returning.
		 */
		Peer(User user) throws Exception {
			super(URI.create(backend.chatUrl()));
			this.user = user;
			assertTrue(connectBlocking(10, TimeUnit.SECONDS));
			send("REG`" + user.userId + "`peer-device`" + user.apiSessionKey);
			assertEquals("SRE", next());
		}

		/**
		 * Waits up to ten seconds for the next line and returns null on timeout, so callers assert
		 * on null rather than hang.
		 */
		String next() throws InterruptedException {
			return lines.poll(10, TimeUnit.SECONDS);
		}

		/** Sends a line and waits for the server's echo, so the message is stored. */
		String say(User to, String text) throws InterruptedException {
			// Uses the same field layout as the registration line, with the recipient id placed
			// before the text.
			send("PRV`" + user.userId + "`peer-device`" + to.userId + "`" + text);
			return next();
		}

		public void onOpen(ServerHandshake handshake) {
		}

		/**
		 * Only incoming lines are kept. Open, close and error events are ignored, so a lost
		 * connection shows up as a null from next().
		 */
		public void onMessage(String line) {
			lines.add(line);
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception e) {
		}
	}

	@After
	public void closePeers() {
		// Runs after every test, passed or failed, so no peer socket outlives its test.
		for (Peer p : peers) {
			p.close();
		}
	}

	private Peer peer(User u) throws Exception {
		Peer p = new Peer(u);
		peers.add(p);
		return p;
	}

	private void waitRegistered() throws Exception {
		// Polls the app's chat singleton until it reports its own registration with the server.
		waitUntil(() -> ChatHelper.getInstance(app).isRegistedred());
	}

	/** Opens the partner's profile and presses its chat button, as from a search or friends row. */
	private ChatActivity chatFromProfile(User partner) throws Exception {
		FriendsProfileActivity profile = openProfile(partner);
		profile.findViewById(R.id.btn_chat_from_friends).performClick();
		// The started intent is opened as the chat screen. The title check shows the partner was
		// resolved, and registration is awaited so the screen can send and receive.
		ChatActivity chat = open(ChatActivity.class, waitForStart(profile));
		waitUntil(() -> partner.fullName().equals(text(chat, R.id.tv_title)));
		waitRegistered();
		return chat;
	}

	/** The newest row of the chat list. */
	private static ChatModel last(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lvChat);
		// Returns null for a missing or empty adapter, so waits can poll before the list is built.
		int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		return n == 0 ? null : (ChatModel) list.getAdapter().getItem(n - 1);
	}

	/** Opens the home screen and asks for the left menu's recent chats; the caller's next wait takes the reply. */
	private View recentChats() throws Exception {
		SliderActivity slider = open(SliderActivity.class);
		waitRegistered();
		// The back button on the home screen opens the left menu, whose fragment is found by its
		// tag, and the menu's chat button requests the recent chats.
		slider.findViewById(R.id.ibtn_back).performClick();
		View menu = slider.getSupportFragmentManager().findFragmentByTag("FIND_ITEM_FRAGMENT").getView();
		menu.findViewById(R.id.ibtn_chat).performClick();
		return menu;
	}

	@Test
	public void recentChatsListOneRowPerPartnerFromServerHistory() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		User cid = newUser("Cid", "Austin", "Texas");
		// Three messages end up on the server: Bob to Ann, Ann from another connection to Bob, and
		// Cid to Ann. That is two partners, so two rows are expected.
		peer(bob).say(ann, "Hello Ann, welcome to town");
		Peer annElsewhere = peer(ann);
		annElsewhere.say(bob, "Thanks Bob, see you there");
		annElsewhere.close();
		peer(cid).say(ann, "Lunch?");
		signIn(ann);

		// recentChats() only sends the request; the wait below takes the server's reply, which may
		// arrive after the click returns.
		View menu = recentChats();
		ListView list = (ListView) menu.findViewById(R.id.lv_chat_users);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		assertEquals(app.getString(R.string.chat), text(menu, R.id.tv_list_header));
		// Rows are newest first, so Cid's row comes first. Bob's row shows Ann's own reply as its
		// recent message, cut to 15 characters plus "...": "Thanks Bob, see you there" becomes
		// "Thanks Bob, see...".
		ChatUser first = (ChatUser) list.getAdapter().getItem(0), second = (ChatUser) list.getAdapter().getItem(1);
		assertEquals(cid.fullName(), first.getName());
		assertEquals("Lunch?", first.getRecentMessage());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(bob.fullName(), text(row, R.id.tv_chat_friend_name));
		assertEquals("Thanks Bob, see...", text(row, R.id.tv_chat_friend_recent_msg));
		assertEquals(bob.userId, second.getUserId());
		// The local recent-chat store also holds one entry per partner, newest first, and keeps
		// Ann as the sender of her outgoing message.
		List<ChatModel> recent = ChatModel.getAllRecentChat(app);
		assertEquals(2, recent.size());
		assertEquals(ann.userId, recent.get(1).getFromUserId());
		assertEquals(bob.userId, recent.get(1).getToUserId());
		assertEquals(cid.userId, recent.get(0).getFromUserId());

		// Tapping Bob's row opens his chat and passes his id.
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bob.userId, next.getStringExtra("CHAT_USERID"));
	}

	@Test
	public void recentChatsKeepNewestMessageOfInterleavedConversations() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		// Bob's first message is the oldest, but Ann's later reply to him is the newest of all, so
		// his row moves to the top with that reply among three rows.
		peer(bob).say(ann, "Hello Ann");
		peer(newUser("Cid", "Austin", "Texas")).say(ann, "Lunch?");
		peer(newUser("Dee", "Austin", "Texas")).say(ann, "Coffee?");
		Peer annElsewhere = peer(ann);
		annElsewhere.say(bob, "Hi Bob");
		annElsewhere.close();
		signIn(ann);

		ListView list = (ListView) recentChats().findViewById(R.id.lv_chat_users);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		ChatUser first = (ChatUser) list.getAdapter().getItem(0);
		assertEquals(bob.userId, first.getUserId());
		assertEquals("Hi Bob", first.getRecentMessage());
	}

	@Test
	public void historyWithStoredPartnerShowsAtOnce() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		peer(bob).say(ann, "Hello Ann");
		signIn(ann);
		View menu = recentChats();
		// Bob is stored again before the history reply is handled, as a late user-info reply would.
		UserModel stored = new UserModel();
		stored.setUserId(bob.userId);
		stored.setFirstName(bob.firstName);
		// saveUser stores the partner record with only the id and first name set.
		UserModel.saveUser(app, stored);

		ListView list = (ListView) menu.findViewById(R.id.lv_chat_users);
		waitUntil(() -> list.getCount() == 1);
		assertEquals("Hello Ann", ((ChatUser) list.getItemAtPosition(0)).getRecentMessage());
	}

	@Test
	public void recentChatWithPartnerUnknownToServerAsksForItOnce() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		signIn(ann);
		// Two local recent chats are saved, and Bob's has the larger timestamp. The other partner
		// id is unknown to the backend, so its user-info lookup fails and only one row is listed.
		ChatModel.saveRecentChat(chat(bob.userId, ann.userId, "Hi", "1700000002000"), app);
		ChatModel.saveRecentChat(chat("no-such-user", ann.userId, "Bye", "1700000001000"), app);

		ListView list = (ListView) recentChats().findViewById(R.id.lv_chat_users);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The adapter instance is kept and compared after settling. The same instance means the
		// list was not rebuilt by repeated lookups of the unknown partner.
		Object shown = list.getAdapter();
		settle();
		assertSame(shown, list.getAdapter());
	}

	@Test
	public void noChatsYetShowsNoRecentMessages() throws Exception {
		signIn(newUser("Dee", "Austin", "Texas"));
		View menu = recentChats();
		RelativeLayout errorView = (RelativeLayout) menu.findViewById(R.id.rlt_layout_error_view);
		// Waits for the error view to be shown and filled; its last child carries the
		// no-recent-messages text.
		waitUntil(() -> errorView.getVisibility() == View.VISIBLE && errorView.getChildCount() > 0);
		assertEquals(app.getString(R.string.no_recent_messages),
				((TextView) errorView.getChildAt(errorView.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void chatMessageReachesPartnerAndEchoAndReplyAreListed() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		Peer bobPhone = peer(bob);
		signIn(ann);
		ChatActivity chat = chatFromProfile(bob);

		// Sending clears the box. Bob's connection receives a PRV line from Ann addressed to Bob
		// with the text, and the list gains it as an outgoing "to" row.
		EditText box = (EditText) chat.findViewById(R.id.et_chat_message);
		box.setText("Where is the best taco place?");
		chat.findViewById(R.id.btnSendMessage).performClick();

		String got = bobPhone.next();
		assertNotNull(got);
		assertTrue(got, got.startsWith("PRV`" + ann.userId + "`"));
		assertTrue(got, got.contains("`" + bob.userId + "`Where is the best taco place?`"));
		assertEquals("", box.getText().toString());
		waitUntil(() -> last(chat) != null && "Where is the best taco place?".equals(last(chat).getMesage()));
		assertEquals("to", last(chat).getToOrFrom());

		// Bob's reply arrives as a "from" row. After settling the list still has exactly two rows,
		// so echoes are not listed twice, and the local store ends with Bob's reply.
		bobPhone.say(ann, "Try the one on 6th street");
		waitUntil(() -> "Try the one on 6th street".equals(last(chat).getMesage()));
		assertEquals("from", last(chat).getToOrFrom());
		settle();
		assertEquals(2, ((ListView) chat.findViewById(R.id.lvChat)).getAdapter().getCount());
		List<ChatModel> stored = ChatModel.getChatForUserId(app, bob.userId, ann.userId);
		assertEquals(bob.userId, stored.get(stored.size() - 1).getFromUserId());
		assertEquals("Try the one on 6th street", stored.get(stored.size() - 1).getMesage());
	}

	@Test
	public void chatPartnerRated() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		signIn(ann);
		ChatActivity chat = chatFromProfile(bob);

		// The up arrow opens the rating popup; four stars become one reviewer and a ratings sum of
		// 4 on Bob's profile.
		chat.findViewById(R.id.btn_up_arrow).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((RatingBar) popup.findViewById(R.id.rb_chat_receiver_rating)).setRating(4);
		popup.findViewById(R.id.ibtn_submit).performClick();

		waitForToast(app.getString(R.string.rating_successful));
		assertTrue(!popup.isShowing());
		com.google.gson.JsonObject profile = profileOf(bob.userId, ann.apiSessionKey);
		assertEquals(1, profile.get("reviewers").getAsInt());
		// The sum is compared as a float with zero tolerance, since one 4-star rating must give
		// exactly 4.
		assertEquals(4f, profile.get("ratingsSum").getAsFloat(), 0f);
	}

	@Test
	public void reportedUserGetsAbusePushAndAlert() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		signIn(ann);
		FriendsProfileActivity profile = openProfile(bob);

		// On a profile, ibtn_edit opens the report popup. Submitting a reason reports the user,
		// and the backend sends the reported user one push.
		profile.findViewById(R.id.ibtn_edit).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.et_abuse_reason)).setText("Rude messages");
		popup.findViewById(R.id.btn_submit_report).performClick();
		waitForToast(app.getString(R.string.report_abuse_success));
		assertTrue(!popup.isShowing());

		List<Push> pushes = backend.pushesFor(bob.deviceToken);
		assertEquals(1, pushes.size());
		// Delivered on Bob's device, the push's notification opens the home screen, which shows
		// the report message as an alert.
		signIn(bob);
		deliver(pushes.get(0));
		Notification n = notifications().get(0);
		assertEquals(app.getString(R.string.report_notification_message), n.tickerText.toString());
		open(SliderActivity.class, tap(n));
		waitForAlert(app.getString(R.string.report_notification_message));
	}

	@Test
	public void chatPushWhileAwayIsStoredAndNotified() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		// Ann is not signed in on the app, so the server has no connection for her and turns Bob's
		// message into a push to her device token.
		Peer bobPhone = peer(bob);
		bobPhone.say(ann, "Are you around?");
		waitUntil(() -> backend.pushesFor(ann.deviceToken).size() == 1);
		List<Push> pushes = backend.pushesFor(ann.deviceToken);

		signIn(ann);
		// Delivering stores the message in history and as an unread recent chat, and notifies with
		// the count prefix "1 ". Tapping the notification leads to Bob's chat.
		deliver(pushes.get(0));

		Notification n = notifications().get(0);
		assertEquals("1 " + app.getString(R.string.push_notify_chat_msg), n.tickerText.toString());
		Intent tap = tap(n);
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(bob.userId, tap.getStringExtra("CHAT_USERID"));
		List<ChatModel> history = ChatModel.getChatForUserId(app, bob.userId, ann.userId);
		assertEquals(1, history.size());
		assertEquals("Are you around?", history.get(0).getMesage());
		List<ChatModel> recent = ChatModel.getAllRecentChat(app);
		assertEquals(1, recent.size());
		assertEquals(bob.userId, recent.get(0).getFromUserId());
		assertTrue(!recent.get(0).isReadStatus());

		// A push without a message type is a chat message too.
		bobPhone.say(ann, "Hello?");
		waitUntil(() -> backend.pushesFor(ann.deviceToken).size() == 2);
		Push untyped = backend.pushesFor(ann.deviceToken).get(1);
		// The second push loses its mt extra before delivery, and history then holds both
		// messages.
		untyped.extras.remove("mt");
		deliver(untyped);
		assertEquals(2, ChatModel.getChatForUserId(app, bob.userId, ann.userId).size());

		// Opened offline, the failed user-info request still shows the stored chat.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChatActivity chat = open(ChatActivity.class, tap);
		waitUntil(() -> last(chat) != null && "Hello?".equals(last(chat).getMesage()));
	}

	@Test
	public void messageArrivingBeforePartnerInfoIsListed() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		Peer bobPhone = peer(bob);
		signIn(ann);
		// The helper is started by hand because no home screen runs. The held executor then takes
		// every AsyncTask started afterwards, including the chat screen's user-info request.
		ChatHelper.getInstance(app).initChatHelper();
		waitRegistered();
		// The user-info reply is held back until the message has arrived.
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("CHAT_USERID", bob.userId).putExtra("CHAT_USERNAME", bob.fullName()));

		bobPhone.say(ann, "Just landed");
		// The message is stored first, then runAll releases the held request, and the screen must
		// still list the message that came in before its partner info.
		waitUntil(() -> ChatModel.getChatForUserId(app, bob.userId, ann.userId).size() == 1);
		held.runAll();
		waitUntil(() -> last(chat) != null && "Just landed".equals(last(chat).getMesage()));
	}

	@Test
	public void chatRegistersOnConnectAndDisconnectsOnPause() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		Peer bobPhone = peer(bob);
		signIn(ann);
		// A resumed home screen keeps the chat connection open, so Bob's message is stored
		// directly and no push is made.
		ActivityController<SliderActivity> home = Robolectric.buildActivity(SliderActivity.class).setup();
		waitRegistered();

		bobPhone.say(ann, "online?");
		waitUntil(() -> ChatModel.getChatForUserId(app, bob.userId, ann.userId).size() == 1);
		assertTrue(backend.pushesFor(ann.deviceToken).isEmpty());

		// Pausing the home screen disconnects the helper, which settle() lets finish before the
		// check.
		home.pause();
		settle();
		assertTrue(!ChatHelper.getInstance(app).isConnected());
		// Bob keeps sending the same text until the backend pushes one instead, for at most ten
		// seconds. Every message in the loop is identical, so the first push carries "still
		// there?".
		long end = System.currentTimeMillis() + 10000;
		while (backend.pushesFor(ann.deviceToken).isEmpty() && System.currentTimeMillis() < end) {
			bobPhone.say(ann, "still there?");
		}
		assertEquals("still there?", backend.pushesFor(ann.deviceToken).get(0).extras.get("message"));
	}

	@Test
	public void rejectedChatSessionKeyLogsOut() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		signIn(ann);
		// Logging out on the backend voids Ann's key while the app still holds it. Registering
		// with it is refused, which sends the app to login, clears the stored userId and shows the
		// session-expired toast.
		call("DELETE", "/api/account/logout.json", ann.apiSessionKey, null);

		ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class)
				.putExtra("CHAT_USERID", bob.userId).putExtra("CHAT_USERNAME", bob.fullName()));

		assertEquals(LoginActivity.class.getName(), waitForStart(chat).getComponent().getClassName());
		assertNull(prefs().getString("userId", null));
		waitForToast(app.getString(R.string.sessiom_expired));
	}

	@Test
	public void chatScreenRefusesEmptyInputAndSendWithoutConnection() throws Exception {
		User ann = newUser("Ann", "Austin", "Texas");
		User bob = newUser("Bob", "Austin", "Texas");
		signIn(ann);
		ChatActivity chat = chatFromProfile(bob);

		// Each check uses empty input: an empty message, a rating with no stars and a report with
		// no reason. Each gives its own toast or alert.
		chat.findViewById(R.id.btnSendMessage).performClick();
		waitForToast(app.getString(R.string.chat_required_message));

		chat.findViewById(R.id.btn_up_arrow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_submit).performClick();
		waitForToast(app.getString(R.string.chat_rating_alert));
		// The rating popup is dismissed so the next getLatestDialog finds the report popup.
		ShadowDialog.getLatestDialog().dismiss();

		chat.findViewById(R.id.ibtn_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_report).performClick();
		waitForAlert(app.getString(R.string.report_reason_validation_message));

		// Calling the listener's onDisconnect directly marks the connection lost. Sending then
		// shows the reconnect alert, and the helper registers again.
		ChatHelper.getInstance(app).getWebSocketClient().getListener().onDisconnect(12, "connection lost");
		((EditText) chat.findViewById(R.id.et_chat_message)).setText("hello?");
		chat.findViewById(R.id.btnSendMessage).performClick();
		waitForAlert(app.getString(R.string.chat_server_reconnect_msg));
		waitRegistered();
	}
}
