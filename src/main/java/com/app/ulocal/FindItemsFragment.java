/*
 * Runs a screen with two modes: a paged, searchable list of favourite and non-favourite users
 * fetched from the REST API, and a list of recent chat conversations built from the local database
 * and a websocket chat helper. On the friends side, a button, a search submit or the keyboard
 * closing sends an ApiCallAsyncTask. GetFavNonFavFrndsList merges the reply into the static lists,
 * and sortByType rebuilds friendsList with section header rows and starts the adapter's
 * one-at-a-time image downloads. On the chat side, chatBtnClick creates the chat lists and calls
 * refreshChat, which queues unknown user ids for loadUserInfo, whose reply saves users and
 * refreshes again. ChatMessageBroadCastReciever feeds incoming history and private messages into
 * the same lists.
 */
package com.app.ulocal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ulocal.adapter.ChatUserAdapter;
import com.app.ulocal.adapter.FriendsAdapter;
import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.chats.ChatMessage;
import com.app.ulocal.listeners.DownloadCallbackForFriends;
import com.app.ulocal.listeners.UserRow;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.models.ChatUser;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.FavNonFavFriendsModel;
import com.app.ulocal.models.ImageLoadModel;
import com.app.ulocal.models.UserInfoRequestModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.tasks.ImageLoadingAsynTask;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.InputUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.utils.application.ApplicationController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FindItemsFragment extends Fragment implements AppConstants {

	private ChatHelper chatHelper;

	private ListView lvUsersList;

	private ImageButton ibtnFriends;

	private ImageButton ibtnChat;

	private RelativeLayout rlLayoutSearchMain;

	private ImageButton ibtnBackToItems;

	private Button btnSearchFriends;

	/**
	 * Reassigned for every first page, search and next page; only the latest task is referenced.
	 */
	private ApiCallAsyncTask favNonFavFriendsListAsyncTask;

	/**
	 * Static, so it outlives any one fragment instance; initUI replaces it with a new list each
	 * time a view is created. sortByType inserts a header row at index 0 when the list has
	 * entries.
	 */
	public static List<UserProfileModel> favFriendsList;

	public static List<UserProfileModel> nonFavFriendsList;

	/**
	 * sortByType(true, ...) replaces this with a new instance, which resets its paging counters.
	 */
	private EndlessScrollListener endlessScrollListener;

	/**
	 * Rows bound to friendsAdapter: the favourite rows, with their header, followed by the
	 * non-favourite rows. sortByType builds a new list on every call.
	 */
	public List<UserProfileModel> friendsList;

	/**
	 * Stays null until chatBtnClick creates it; refreshChat clears and refills it, and the
	 * receiver appends history rows to it.
	 */
	private ArrayList<ChatUser> chatUserList;

	private ChatUserAdapter chatUserAdapter;

	private ListView lvChatUsers;

	/**
	 * Gates refreshChat: nothing happens unless this is true. chatBtnClick sets it and
	 * BackBtnListener clears it.
	 */
	public boolean isChatBtnClicked = false;

	/**
	 * Created and registered in onCreate or onResume only while null, so it is never registered
	 * twice; onDestroy unregisters it and sets it back to null.
	 */
	private BroadcastReceiver chatReciver = null;

	private AppPreferences appPreferences;

	private String userId;

	private ProgressDialog progressDialog;

	public FriendsAdapter friendsAdapter;

	/**
	 * Server-supplied paging cursor for the favourite list; reset to 0 for every new search and
	 * replaced by each successful reply. Static, so shared between instances.
	 */
	private static int offSetOne = 0;

	/**
	 * Paging cursor for the non-favourite list, handled the same way as offSetOne.
	 */
	private static int offSetTwo = 0;

	private String searchText;

	private ImageLoadingAsynTask imageLoadingAsynTask;

	/**
	 * Offsets that the last next-page request was sent with; EndlessScrollListener sends another
	 * only when the current offsets differ from these.
	 */
	private static int tempOffsetOne = 0;

	private static int tempOffsetTwo = 0;

	/**
	 * Records whether the favourite header row is already at index 0, so later pages do not insert
	 * a second one; resetListView clears it.
	 */
	public boolean isFriendsSectionAdded = false;

	public boolean isOthersSectionAdded = false;

	private TextView txtHeader;

	private ApiCallAsyncTask loadUserInfoAsyncTask;

	/**
	 * Ids from recent chats that have no local UserModel yet. Filled by refreshChat and by the
	 * history handler, sent by loadUserInfo, then cleared. Created by chatBtnClick, so it is null
	 * before that.
	 */
	private ArrayList<String> loadUserInfoIdList;

	/**
	 * Length of friendsList before a page was merged. sortByType scrolls the rebuilt list to this
	 * index so a new page does not jump back to the top.
	 */
	private static int positionToScroll = 0;

	public boolean notificationIntent;

	/**
	 * Set while the visible frame is more than 100px shorter than the root view; its return to
	 * false is taken as the keyboard closing, which submits the search.
	 */
	private boolean iskeyBoardOpens;

	private EditText cleredtsearchtext;

	private RelativeLayout rltLayoutError;

	private TextView txtErrorView;

	/**
	 * True means no friends-list request is in flight. Senders set it false before executing, and
	 * GetFavNonFavFrndsList sets it true again on any result.
	 */
	private boolean isFriendsApiRunning = true;

	/**
	 * True only for the duration of the refreshChat call made from LoadUserInfoDeligate.
	 */
	private boolean isUserInfoReply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("FINDITEMS FRAGMENT Oncreate ");
		// Registering here as well as in onResume lets chat broadcasts that arrive before the
		// fragment resumes still be handled; isChatRunning stays 1 until onDestroy.
		if (chatReciver == null) {
			chatReciver = new ChatMessageBroadCastReciever();
			IntentFilter filter = new IntentFilter("com.app.ulocal.ChatMessage");
			getActivity().registerReceiver(chatReciver, filter);
			ApplicationController.isChatRunning = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.find_who_you_nee_items, null);
		initUI(view);

		// This first listener runs once after the first layout: it opens chat mode when the app
		// was opened from a notification, then removes itself.
		final ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (ApplicationController.isFromnotification) {
					chatBtnClick();
				}
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// This second listener stays attached for the view's whole life and watches the visible
		// window frame to tell when the soft keyboard opens or closes.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();

				view.getWindowVisibleDisplayFrame(r);

				// For example, a root height of 1920 with a visible frame 1100 tall gives 820, so
				// the keyboard counts as open; a frame 1850 tall gives 70, which counts as closed.
				int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

				if (heightDiff > 100) { // if more than 100 pixels, its probably a
										// keyboard...
					iskeyBoardOpens = true;
				} else {
					// Only the change from open to closed acts, and only while the search bar is
					// visible and the view is shown. Closing the keyboard then submits the search
					// exactly as SearchFriendsBtnListener does.
					if (iskeyBoardOpens) {
						if (rlLayoutSearchMain.getVisibility() == View.VISIBLE && view.isShown()) {
							iskeyBoardOpens = false;
							searchText = cleredtsearchtext.getText().toString().trim();
							Logger.debug("Search Text " + searchText);
							offSetOne = 0;
							offSetTwo = 0;
							// The text goes into a GET request, so spaces become %20; for example
							// "ann lee" becomes "ann%20lee". GetFavNonFavFrndsList turns it back
							// before showing it.
							searchText = searchText.replaceAll(" ", "%20");
							resetListView();
							// Skips the request while another is in flight, although the lists
							// were already emptied by resetListView above.
							if (isFriendsApiRunning) {
								isFriendsApiRunning = false;
								AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance()
										.getFavNonFavFriendsListModel(getActivity(), offSetOne, offSetTwo, searchText);
								favNonFavFriendsListAsyncTask = new ApiCallAsyncTask(new GetFavNonFavFrndsList(), abstractApiModel,
										getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.loading),
										GET_METHOD);
								favNonFavFriendsListAsyncTask.execute();
							}
						}
					}
				}
			}
		});
		return view;
	}

	/**
	 * Intializing all userinterface components
	 * 
	 * @param view
	 *            - generated from XML
	 */
	private void initUI(View view) {
		// Every other method dereferences the views found here, so this must run before any
		// listener or callback fires.
		ibtnChat = (ImageButton) view.findViewById(R.id.ibtn_chat);
		ibtnFriends = (ImageButton) view.findViewById(R.id.ibtn_friends);

		lvUsersList = (ListView) view.findViewById(R.id.lv_friends_nonfriends_list);
		ibtnChat.setOnClickListener(new ChatBtnListener());
		ibtnFriends.setOnClickListener(new FriendsBtnListener());
		cleredtsearchtext = (EditText) view.findViewById(R.id.edittexText);
		rlLayoutSearchMain = (RelativeLayout) view.findViewById(R.id.rlt_layout_searchtext_allfrnds);
		ibtnBackToItems = (ImageButton) view.findViewById(R.id.ibtn_back_to_items);
		ibtnBackToItems.setOnClickListener(new BackBtnListener());
		endlessScrollListener = new EndlessScrollListener();

		lvUsersList.setOnScrollListener(endlessScrollListener);

		friendsList = new ArrayList<UserProfileModel>();
		btnSearchFriends = (Button) view.findViewById(R.id.btn_searchtext);
		btnSearchFriends.setOnClickListener(new SearchFriendsBtnListener());

		lvChatUsers = (ListView) view.findViewById(R.id.lv_chat_users);
		lvChatUsers.setOnItemClickListener(new ChatListItemClickListener());
		rltLayoutError = (RelativeLayout) view.findViewById(R.id.rlt_layout_error_view);
		appPreferences = AppPreferences.getAppPreferences(getActivity());
		// Read once; refreshChat and the receiver compare it with message sender ids to tell which
		// side of a conversation is the local user.
		userId = appPreferences.getString("userId", null);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.loading));
		txtHeader = (TextView) view.findViewById(R.id.tv_list_header);
		txtHeader.setText(getActivity().getResources().getString(R.string.find_who_u_need_header));
		// Replaces the static lists, so data left by an earlier instance is dropped when a new
		// view is built.
		favFriendsList = new ArrayList<UserProfileModel>();
		nonFavFriendsList = new ArrayList<UserProfileModel>();
		// Touching the background hides the keyboard; if the search bar is showing, that in turn
		// triggers the keyboard-closed search in onCreateView.
		view.setOnTouchListener(new LayoutTouchListener());

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("onCreateView message framgent");
		// Intializing chat helper if not already
		if (!ChatHelper.getInstance(getActivity()).isRegistedred()) {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				if (chatHelper != null) {
					chatHelper.initChatHelper();
				} else {
					chatHelper = ChatHelper.getInstance(getActivity());
					chatHelper.initChatHelper();
				}
			} else {
				AlertMessage.showAlert(getActivity(), "", getResources().getString(R.string.network_unavailable), true);
			}
		}
		// Refreshing chat if current window is chat screen
		if (lvChatUsers.getVisibility() == View.VISIBLE) {
			chatBtnClick();
		}

		// Register BroadCastReceiver
		if (chatReciver == null) {
			chatReciver = new ChatMessageBroadCastReciever();
			IntentFilter filter = new IntentFilter("com.app.ulocal.ChatMessage");
			getActivity().registerReceiver(chatReciver, filter);
			ApplicationController.isChatRunning = 1;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Backtick-separated disconnect message: the DIS prefix, then the user id, or an empty
		// string if none is stored, then the device id.
		String disconnectMsg = "DIS`" + AppPreferences.getAppPreferences(getActivity()).getString("userId", "") + "`"
				+ DeviceUtils.getInstance().getDeviceId(getActivity());
		Logger.debug("disconnect message--?" + disconnectMsg);
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			chatHelper = ChatHelper.getInstance(getActivity());
			if (chatHelper != null) {
				// Calling onDisconnect on the socket's own listener with the manual-disconnect
				// code runs the local disconnect handling right after the send, without waiting
				// for the server.
				chatHelper.getWebSocketClient().send(disconnectMsg);
				chatHelper.getWebSocketClient().getListener().onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");
			}
		}
	}

	/**
	 * IntialLoading complete chat conetents current analyzing messages from
	 * local DB. Sending request to refresh profile details changes
	 */
	private void refreshChat() {
		// Needs chatHelper, chatUserList and loadUserInfoIdList to be non-null, which chatBtnClick
		// ensures. It returns without changes unless chat mode is on and the socket is connected.
		String getHistoryMessage;
		if (isChatBtnClicked && chatHelper.isConnected()) {
			chatUserList.clear();
			ArrayList<ChatModel> recentChatList = ChatModel.getAllRecentChat(getActivity());
			String onlineStatusRequest;
			if (recentChatList.size() > 0) {
				onlineStatusRequest = "UOS`" + userId;
				for (ChatModel chatModel : recentChatList) {
					String toOrFrom;
					String findUserForId;
					UserModel userModel;
					ChatUser chatUser = new ChatUser();
					// Picks the other party. If the local user sent the message, the row shows the
					// recipient, marked "to"; otherwise it shows the sender, marked "from". For
					// example, userId "7" with from "7" and to "12" looks up user 12.
					if (userId.trim().equals(chatModel.getFromUserId().trim())) {
						toOrFrom = "to";
						findUserForId = chatModel.getToUserId();
						userModel = UserModel.getUserById(getActivity(), chatModel.getToUserId());
					} else {
						toOrFrom = "from";
						findUserForId = chatModel.getFromUserId();
						userModel = UserModel.getUserById(getActivity(), chatModel.getFromUserId());
					}
					if (userModel != null) {
						chatUser.setUserId(userModel.getUserId());
						chatUser.setName(userModel.getFirstName());
						chatUser.setImageUrl(userModel.getProfileThumbImageURL());
						chatUser.setRecentMessage(chatModel.getMesage());
						chatUser.setRecentMessageTime(chatModel.getTime());
						// The same path that downloadUserImages writes each thumbnail to, so the
						// row can show the file once it exists.
						chatUser.setLocalImagePath(APP_DATA_PATH + userModel.getUserId() + ".png");
						chatUser.setToOrFrom(toOrFrom);
						chatUser.setReadStatus(chatModel.isReadStatus());
						chatUser.setFromUserId(chatModel.getFromUserId());
						chatUser.setToUserId(chatModel.getToUserId());
						chatUser.setRecordId(chatModel.getRecordId());
						// set online status request
						onlineStatusRequest += "`" + chatUser.getUserId();
						chatUserList.add(chatUser);

					} else {
						// A partner with no local user is left out of this pass. They appear after
						// LoadUserInfoDeligate saves the user and calls refreshChat again.
						if (findUserForId != null) {
							loadUserInfoIdList.add(findUserForId);
						}
					}

				}
				// sending request to load unknown users, but not from the refresh that shows their
				// reply, so ids the server has no user for are not requested over and over
				if (loadUserInfoIdList.size() > 0 && !isUserInfoReply) {
					loadUserInfo();
				}

			} else {// No local chats: request history from server
				// With no recent chats stored, the history request carries the user id and the
				// current time in milliseconds. The progress dialog stays up until the receiver
				// gets an HIR or SRE reply.
				getHistoryMessage = "HIS`" + userId + "`" + System.currentTimeMillis();
				Logger.debug("History message--->" + getHistoryMessage);
				if (chatHelper.isConnected()) {
					chatHelper.getWebSocketClient().send(getHistoryMessage);
					progressDialog.show();
					Logger.debug("History messesge sent");
				}
			}
			// The view switches into chat mode even when the list is empty. The adapter is rebuilt
			// on the same chatUserList object, which the history handler later appends to.
			txtHeader.setText(getActivity().getResources().getString(R.string.chat));
			chatUserAdapter = new ChatUserAdapter(chatUserList, getActivity());
			lvChatUsers.setAdapter(chatUserAdapter);
			lvChatUsers.setVisibility(View.VISIBLE);
			ibtnBackToItems.setVisibility(View.VISIBLE);
			ibtnFriends.setVisibility(View.INVISIBLE);
			ibtnChat.setVisibility(View.INVISIBLE);
			lvUsersList.setVisibility(View.INVISIBLE);
			rltLayoutError.setVisibility(View.GONE);
			// Thumbnails are requested again for every listed user on every refresh.
			downloadUserImages(chatUserList);
		}
	}

	/**
	 * Initial loading of users. Refresh chat get details of all new user](not in
	 * local DB)
	 */
	private void loadUserInfo() {
		// Posts the queued ids as a JSON body, with the stored session key; the reply goes to
		// LoadUserInfoDeligate.
		String url = AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MULTIPLE_USER_INFO;
		Gson gson = new Gson();
		UserInfoRequestModel infoRequestModel = new UserInfoRequestModel();
		infoRequestModel.setUserIdList(loadUserInfoIdList);
		String postJsonString = gson.toJson(infoRequestModel);
		AbstractApiModel apiModel = ApiModelForRequest.getInstance().getApiModelForPostApi(url, postJsonString,
				appPreferences.getString("apiSessionKey", null));
		loadUserInfoAsyncTask = new ApiCallAsyncTask(new LoadUserInfoDeligate(), apiModel, getActivity(), null, getResources()
				.getString(R.string.loading), POST_METHOD);
		loadUserInfoAsyncTask.execute();
		// The JSON body was already serialised above, so clearing the list here leaves the sent
		// request unchanged and lets new ids collect.
		loadUserInfoIdList.clear();
	}

	/**
	 * dowload images using imageLoading Asyntask
	 * 
	 * @param chatUserList
	 *            - List of chat iser details
	 */
	public void downloadUserImages(ArrayList<ChatUser> chatUserList) {
		// Builds one load entry per chat user. A user with no image URL gets an empty local path,
		// and the others get the APP_DATA_PATH file named by their id.
		ArrayList<ImageLoadModel> imageLoadList = new ArrayList<ImageLoadModel>();
		for (ChatUser chatUser : chatUserList) {
			ImageLoadModel imageLoadModel = new ImageLoadModel();
			Logger.debug("Chat user image url " + chatUser.getImageUrl());
			imageLoadModel.setUrl(chatUser.getImageUrl());
			if (imageLoadModel.getUrl() != null) {
				imageLoadModel.setLocalImagePath(APP_DATA_PATH + chatUser.getUserId() + ".png");
			} else {
				imageLoadModel.setLocalImagePath("");
			}
			imageLoadList.add(imageLoadModel);
		}

		Logger.debug("imageLoadList.size() " + imageLoadList.size());
		for (int i = 0; i < imageLoadList.size(); i++) {
			Logger.debug("image local path " + i + " " + imageLoadList.get(i).getLocalImagePath());
			Logger.debug("image Url >>>>>>>>>>>>>>>. " + imageLoadList.get(i).getUrl());
		}

		// UserImageDeligate redraws the chat list after each image finishes.
		imageLoadingAsynTask = new ImageLoadingAsynTask(imageLoadList, new UserImageDeligate());
		imageLoadingAsynTask.execute();
	}

	// Handling chat messages
	class ChatMessageBroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("OnChat screen-0-->" + ApplicationController.onChatScreen);
			String recievedMessage = intent.getStringExtra("chat_message");
			Logger.debug(new StringBuilder("FindItems Fragment Reciever...").append(recievedMessage).toString());
			if (recievedMessage.startsWith("HIR")) {

				Logger.debug(new StringBuilder("Fragment --- history message-->").append(recievedMessage).toString());
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				// A bare "HIR" reply means no history. A centred "no recent messages" text is
				// added to the error layout, but only in chat mode while the friends list is
				// hidden.
				if (recievedMessage.equalsIgnoreCase("HIR")) {

					if ((lvUsersList.getVisibility() == View.INVISIBLE || lvUsersList.getVisibility() == View.GONE) && isChatBtnClicked) {

						txtErrorView = new TextView(getActivity());
						txtErrorView.setText(getResources().getString(R.string.no_recent_messages));
						txtErrorView.setTextSize(18);
						txtErrorView.setTextColor(Color.BLACK);

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						rltLayoutError.setVisibility(View.VISIBLE);
						rltLayoutError.addView(txtErrorView, lp);
						lvChatUsers.setVisibility(View.GONE);
					}

				} else {
					try {
						// History records are joined by "`0`". Split drops the separator, so every
						// piece after the first loses its prefix, and the loop adds "HIR`" back so
						// ChatMessage can parse each one. For example, "HIR`a`b`m1`t1`0`b`a`m2`t2"
						// yields "HIR`a`b`m1`t1" and "HIR`b`a`m2`t2".
						String[] messagePart = recievedMessage.split("`0`");
						ArrayList<ChatModel> chatHistroyList = new ArrayList<ChatModel>();
						for (int i = 0; i < messagePart.length; i++) {
							if (!messagePart[i].contains("HIR")) {
								messagePart[i] = "HIR`" + messagePart[i];
							}
						}
						for (int i = 0; i < messagePart.length; i++) {
							ChatMessage chatMessage = new ChatMessage(messagePart[i]);
							List<String> singleMessagPart = chatMessage.getMessageParts();
							ChatModel chatModel = new ChatModel();
							// Parts 1 to 4 are sender, recipient, text and time; a record with
							// fewer than five parts is dropped.
							if (singleMessagPart != null && singleMessagPart.size() > 4) {
								chatModel.setFromUserId(singleMessagPart.get(1));
								chatModel.setToUserId(singleMessagPart.get(2));
								chatModel.setMesage(singleMessagPart.get(3));
								chatModel.setTime(singleMessagPart.get(4));
								chatHistroyList.add(chatModel);
							}
						}
						// keep one message per conversation
						ArrayList<ChatModel> tempChatList = new ArrayList<ChatModel>();
						tempChatList.addAll(chatHistroyList);
						Logger.debug("Temp chat size-->" + tempChatList.size());
						chatHistroyList.clear();
						// The comparator returns 0 for two messages between the same pair of users
						// in either direction. Because a TreeSet keeps the first of two equal
						// elements, only one message per conversation survives.
						Set<ChatModel> set = new TreeSet<ChatModel>(new Comparator<ChatModel>() {
							@Override
							public int compare(ChatModel chatModel, ChatModel currentChatModel) {
								boolean sameOrder = chatModel.getToUserId().equals(currentChatModel.getToUserId())
										&& chatModel.getFromUserId().equals(currentChatModel.getFromUserId());

								boolean reversedOrder = chatModel.getToUserId().equals(currentChatModel.getFromUserId())
										&& chatModel.getFromUserId().equals(currentChatModel.getToUserId());
								// Conversations are ordered by their two ids, lower first, so the set
								// is a true ordering and keeps one entry per conversation.
								return (sameOrder || reversedOrder) ? 0 : conversationKey(chatModel).compareTo(conversationKey(currentChatModel));
							}

							// Builds an order-independent key: to "7" and from "12" gives "12`7"
							// (because "7" sorts after "12" as a string), and to "12" with from
							// "7" gives "12`7" as well.
							private String conversationKey(ChatModel chatModel) {
								String to = chatModel.getToUserId(), from = chatModel.getFromUserId();
								return to.compareTo(from) < 0 ? to + "`" + from : from + "`" + to;
							}
						});

						// Reversing first means the record nearest the end of the server reply is
						// added first, so it is the one kept for its conversation.
						Collections.reverse(tempChatList);
						set.addAll(tempChatList);

						// The set iterates in conversation-key order, so rows are appended in that
						// order rather than by time.
						chatHistroyList.addAll(set);
						if (chatHistroyList.size() > 0) {
							String onlineStatusRequest = "UOS`" + userId;
							for (ChatModel chatModel : chatHistroyList) {
								String toOrFrom;
								String findUserForId;
								UserModel userModel;
								Logger.debug("recent msg added from FindItemsFragment");
								// Each kept record is stored as the recent chat before its row is
								// built, so a later refreshChat reads it back from the database.
								ChatModel.saveRecentChat(chatModel, getActivity());
								ChatUser chatUser = new ChatUser();
								if (userId.trim().equals(chatModel.getFromUserId().trim())) {
									toOrFrom = "to";
									findUserForId = chatModel.getToUserId();
									userModel = UserModel.getUserById(getActivity(), chatModel.getToUserId());
								} else {
									toOrFrom = "from";
									findUserForId = chatModel.getFromUserId();
									userModel = UserModel.getUserById(getActivity(), chatModel.getFromUserId());
								}

								if (userModel != null) {
									chatUser.setUserId(userModel.getUserId());
									chatUser.setName(userModel.getFirstName());
									chatUser.setImageUrl(userModel.getProfileThumbImageURL());
									chatUser.setRecentMessage(chatModel.getMesage());
									chatUser.setRecentMessageTime(chatModel.getTime());
									chatUser.setLocalImagePath(APP_DATA_PATH + userModel.getUserId() + ".png");
									chatUser.setToOrFrom(toOrFrom);
									chatUser.setReadStatus(chatModel.isReadStatus());
									chatUser.setFromUserId(chatModel.getFromUserId());
									chatUser.setToUserId(chatModel.getToUserId());
									chatUser.setRecordId(chatModel.getRecordId());
									// set online status request
									onlineStatusRequest += "`" + chatUser.getUserId();
									chatUserList.add(chatUser);

								} else {
									if (findUserForId != null) {
										loadUserInfoIdList.add(findUserForId);
									}
								}

							}
							// sending request to load unknown users
							if (loadUserInfoIdList.size() > 0) {
								loadUserInfo();
							}
						}
						// chatUserAdapter already exists here, because refreshChat created it
						// before sending the history request that produced this reply.
						if (lvChatUsers != null) {
							lvChatUsers.removeAllViewsInLayout();
						}
						chatUserAdapter.notifyDataSetChanged();
						Logger.debug("Chat histroy size-->" + chatHistroyList.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (recievedMessage.startsWith("PRV")) {
				// Private message parts: 1 is the sender, 3 the recipient, 4 the text and 5 the
				// time; part 2 is not read. The message is stored unread in both the chat and
				// recent-chat tables before the list is rebuilt.
				ChatMessage chatMessage = new ChatMessage(recievedMessage);
				Logger.debug("Chat message type-->" + chatMessage.getMessageType());
				if (chatMessage.getMessageType() == ChatMessage.CHAT_MESSAGE_TYPE_PRIVATE) {
					Logger.debug("private message --->");
					List<String> messagePart = chatMessage.getMessageParts();
					ChatModel chatModel = new ChatModel();
					chatModel.setFromUserId(messagePart.get(1));
					chatModel.setToUserId(messagePart.get(3));
					chatModel.setMesage(messagePart.get(4));
					chatModel.setLocalImagePath(APP_DATA_PATH + messagePart.get(1) + ".png");
					chatModel.setTime(messagePart.get(5));
					chatModel.setReadStatus(false);
					ChatModel.saveChat(chatModel, getActivity());
					ChatModel.saveRecentChat(chatModel, getActivity());
					Logger.debug("refreshChat call from SRE " + ApplicationController.isFromnotification);
					refreshChat();
					Logger.debug(new StringBuilder("Generating notification from message screen ").append(messagePart.get(1)).toString());
					// A notification is raised only for messages from someone else, and only while
					// onChatScreen is 0.
					if (!userId.equalsIgnoreCase(messagePart.get(1)) && ApplicationController.onChatScreen == 0) {
						CommonUtils.getInstance().generateChatNotification(recievedMessage, getActivity(), messagePart.get(1));
					}
				}

			} else if (recievedMessage.startsWith("SRE")) {
				try {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.debug("refreshChat call from SRE");
			}
		}
	}

	private class UserImageDeligate implements ImageLoadingAsynTask.ImageLoadingDeligate {

		@Override
		public void onImageLoadSuccess(String imageLoacalPath) {
			Logger.debug("Image loaded--->" + imageLoacalPath);
			chatUserAdapter.notifyDataSetChanged();

		}

	}

	@SuppressLint("ParserError")
	private void chatBtnClick() {

		// Turns chat mode on and empties the local users table, so every partner in recent chats
		// is fetched again through loadUserInfo. It creates fresh lists, which refreshChat relies
		// on. If the socket is not connected, refreshChat changes nothing.
		isChatBtnClicked = true;
		UserModel.truncateUsers(getActivity());
		loadUserInfoIdList = new ArrayList<String>();
		chatHelper = ChatHelper.getInstance(getActivity());
		Logger.debug("Is Registered---->" + ChatHelper.getInstance(getActivity()).isRegistedred());
		if (!ChatHelper.getInstance(getActivity()).isRegistedred()) {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				chatHelper.initChatHelper();
			} else {
				AlertMessage.showAlert(getActivity(), "", getResources().getString(R.string.network_unavailable), true);
			}

		}
		chatUserList = new ArrayList<ChatUser>();
		Logger.debug("refreshChat call from chatBtnClick");
		refreshChat();
	}

	/**
	 * isFirstTime true attaches a new EndlessScrollListener for paging, while false detaches
	 * paging; isFromSliderActivity true skips restoring the scroll position.
	 */
	public void sortByType(boolean isFirstTime, boolean isFromSliderActivity) {

		ibtnBackToItems.setVisibility(View.VISIBLE);
		ibtnFriends.setVisibility(View.INVISIBLE);
		ibtnChat.setVisibility(View.INVISIBLE);
		lvUsersList.setVisibility(View.VISIBLE);
		// Captured before the rebuild. For example, 20 rows shown before a page arrives leaves the
		// list selected at row 20 afterwards.
		positionToScroll = friendsList.size();

		if (lvUsersList != null && lvUsersList.getChildCount() > 0) {
			lvUsersList.removeAllViewsInLayout();
		}
		// Seperate heading designing
		if (favFriendsList != null && favFriendsList.size() > 0 && !isFriendsSectionAdded) {
			isFriendsSectionAdded = true;
			UserProfileModel friendSectionNotification = new UserProfileModel();
			friendSectionNotification.setNotificationId("favFriends");
			friendSectionNotification.setSectionName("favFriends");
			favFriendsList.add(0, friendSectionNotification);
		}
		if (nonFavFriendsList != null && nonFavFriendsList.size() > 0 && !isOthersSectionAdded) {
			isOthersSectionAdded = true;
			UserProfileModel othersSectionModel = new UserProfileModel();
			othersSectionModel.setNotificationId("nonFavFriends");
			othersSectionModel.setSectionName("nonFavFriends");
			nonFavFriendsList.add(0, othersSectionModel);
		}

		// A favourite list holding nothing but its header, size 1, loses the header and its flag.
		if ((favFriendsList != null && favFriendsList.size() == 1) && isFriendsSectionAdded) {
			isFriendsSectionAdded = false;
			favFriendsList.remove(0);

		}

		friendsList = new ArrayList<UserProfileModel>();

		if (favFriendsList != null && favFriendsList.size() > 0) {
			friendsList.addAll(favFriendsList);

		}

		if (nonFavFriendsList != null && nonFavFriendsList.size() > 0) {
			friendsList.addAll(nonFavFriendsList);

		}

		if (!isFirstTime) {
			lvUsersList.setOnScrollListener(null);
		} else {
			endlessScrollListener = new EndlessScrollListener();
			lvUsersList.setOnScrollListener(endlessScrollListener);
		}
			// The old adapter's download callbacks are removed before it is replaced.
			if(friendsAdapter!=null){
			Logger.debug("Remove call cbacks");
			friendsAdapter.removeDownloadCallbacks();
			}
			friendsAdapter = new FriendsAdapter(getActivity(), friendsList, new DownloadListener());
			lvUsersList.setAdapter(friendsAdapter);
			// Starts the sequential image chain. DownloadListener advances recursivePosition and
			// reposts the same runnable after each download, until isDownloadRunning is false.
			friendsAdapter.isDownloadRunning = true;
			friendsAdapter.downloadHandler.post(friendsAdapter.downloadRunnable);
			if (!isFromSliderActivity) {
				lvUsersList.setSelection(positionToScroll);
			}
		// An empty result after merging shows the no-match alert.
		if (friendsList != null && friendsList.size() == 0) {
			AlertMessage.showAlert(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.no_match_found), true);
		}
	}

	private class BackBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Returns to the two-button state: both lists and the search bar are hidden and the
			// friends data is emptied. The chat rows stay in chatUserList.
			if (cleredtsearchtext != null) {
				InputUtils.hideKeyboard(getActivity(), cleredtsearchtext);
			}
			isChatBtnClicked = false;
			txtHeader.setText(getActivity().getResources().getString(R.string.find_who_u_need_header));
			lvUsersList.setVisibility(View.INVISIBLE);
			lvChatUsers.setVisibility(View.INVISIBLE);
			rlLayoutSearchMain.setVisibility(View.INVISIBLE);
			ibtnFriends.setVisibility(View.VISIBLE);
			ibtnChat.setVisibility(View.VISIBLE);
			ibtnBackToItems.setVisibility(View.INVISIBLE);
			rltLayoutError.setVisibility(View.GONE);
			resetListView();

		}
	}

	private class ChatBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("refreshChat call from ChatBtnListener");
			chatBtnClick();
		}
	}

	private class FriendsBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requests the first, unfiltered page; the click does nothing while another friends
			// request is in flight.
			offSetOne = 0;
			offSetTwo = 0;
			searchText = "";
			if (isFriendsApiRunning) {
				isFriendsApiRunning = false;
				AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getFavNonFavFriendsListModel(getActivity(),
						offSetOne, offSetTwo, searchText);
				favNonFavFriendsListAsyncTask = new ApiCallAsyncTask(new GetFavNonFavFrndsList(), abstractApiModel, getActivity(),
						getResources().getString(R.string.loading), getResources().getString(R.string.loading), GET_METHOD);
				favNonFavFriendsListAsyncTask.execute();
			}

		}
	}

	private class SearchFriendsBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same steps as the keyboard-closed search in onCreateView, plus hiding the keyboard
			// before sending.
			searchText = cleredtsearchtext.getText().toString().trim();
			Logger.debug("Search Text " + searchText);
			offSetOne = 0;
			offSetTwo = 0;
			searchText = searchText.replaceAll(" ", "%20");
			resetListView();
			if (isFriendsApiRunning) {
				isFriendsApiRunning = false;
				if (cleredtsearchtext != null) {
					InputUtils.hideKeyboard(getActivity(), cleredtsearchtext);
				}
				AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getFavNonFavFriendsListModel(getActivity(),
						offSetOne, offSetTwo, searchText);
				favNonFavFriendsListAsyncTask = new ApiCallAsyncTask(new GetFavNonFavFrndsList(), abstractApiModel, getActivity(),
						getResources().getString(R.string.loading), getResources().getString(R.string.loading), GET_METHOD);
				favNonFavFriendsListAsyncTask.execute();
			}

		}
	}

	private class GetFavNonFavFrndsList implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// The gate is reopened before the result is checked, so an error reply still allows
			// the next request.
			isFriendsApiRunning = true;
			Logger.debug("json result " + result);
			if (cleredtsearchtext != null) {
				InputUtils.hideKeyboard(getActivity(), cleredtsearchtext);
			}
			// Reverses the %20 encoding so the search box shows the text as typed, with the cursor
			// placed at its end.
			searchText = searchText.replaceAll("%20", " ");

			cleredtsearchtext.setText(searchText);
			cleredtsearchtext.setSelection(searchText.length());

			// A non-null error model means failure. Either session message logs the user out, the
			// network error text shows the network alert, and anything else shows a generic
			// failure; the lists stay unchanged.
			ErrorModel errorModel = Parser.parseErrorMessage(result);
			if (errorModel != null) {
				if (errorModel.getMessage().equalsIgnoreCase("Invalid session.")) {
					CommonUtils.onLogoutFinish(getActivity());
				} else if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
					CommonUtils.onLogoutFinish(getActivity());
				} else if (errorModel.getMessage().equalsIgnoreCase("Nework Error")) {
					AlertMessage.showAlert(getActivity(), "", getResources().getString(R.string.network_unavailable), true);
				} else {
					AlertMessage.showAlert(getActivity(), getResources().getString(R.string.error_message),
							getResources().getString(R.string.failed_to_get_friends_non_friends), true);
				}
			} else {

				txtHeader.setText(getActivity().getResources().getString(R.string.friends));

				Gson gson = new Gson();
				FavNonFavFriendsModel listModel = gson.fromJson(result, FavNonFavFriendsModel.class);
				// The server's offsets replace the local ones; EndlessScrollListener sends them
				// with the next page request.
				offSetOne = listModel.getOffsetOne();
				offSetTwo = listModel.getOffsetTwo();
				int i;
				if (listModel.getFavoriteUserModelList() != null && listModel.getFavoriteUserModelList().size() > 0) {

					for (i = 0; i < listModel.getFavoriteUserModelList().size(); i++) {
						// Users already present, judged by UserProfileModel equality, are skipped.
						// New ones get their thumbnail URL copied into the profile image URL field
						// before being added.
						if (!favFriendsList.contains(listModel.getFavoriteUserModelList().get(i))) {
							listModel.getFavoriteUserModelList().get(i)
									.setProfileImageURL(listModel.getFavoriteUserModelList().get(i).getProfileThumbImageURL());
							favFriendsList.add(listModel.getFavoriteUserModelList().get(i));
						}
					}
				}

				if (listModel.getNonFavoriteUserModelList() != null && listModel.getNonFavoriteUserModelList().size() > 0) {

					for (i = 0; i < listModel.getNonFavoriteUserModelList().size(); i++) {
						if (!nonFavFriendsList.contains(listModel.getNonFavoriteUserModelList().get(i))) {
							listModel.getNonFavoriteUserModelList().get(i)
									.setProfileImageURL(listModel.getNonFavoriteUserModelList().get(i).getProfileThumbImageURL());
							nonFavFriendsList.add(listModel.getNonFavoriteUserModelList().get(i));
						}
					}
				}

				if (favFriendsList != null || nonFavFriendsList != null) {
					// Shows the search bar and rebuilds the list with paging turned on.
					rlLayoutSearchMain.setVisibility(View.VISIBLE);
					sortByType(true, false);
				}

			}

		}
	}

	/**
	 * Requests the next page when the last row becomes visible. loading stays true until the item
	 * count grows past previousTotal, so one page triggers at most one request.
	 */
	private class EndlessScrollListener implements AbsListView.OnScrollListener {

		private int visibleThreshold = 0;

		private int previousTotal = 0;

		private boolean loading = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			// Nothing happens until the list is longer than the screen can show.
			if (totalItemCount > visibleItemCount) {
				if (loading) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
					}
				}
				// With a threshold of 0, this fires when the last row is visible. For example, a
				// total of 30 with 8 visible fires once the first visible index reaches 22.
				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					// load next page
					Logger.debug("call next page " + tempOffsetOne + "   " + tempOffsetTwo);
					// When a reply leaves the offsets equal to the last requested ones, no further
					// request is sent, which ends paging. The isFriendsApiRunning gate is not
					// consulted here.
					if (tempOffsetOne != offSetOne || tempOffsetTwo != offSetTwo) {
						tempOffsetOne = offSetOne;
						tempOffsetTwo = offSetTwo;
						AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getFavNonFavFriendsListModel(getActivity(),
								offSetOne, offSetTwo, searchText);
						favNonFavFriendsListAsyncTask = new ApiCallAsyncTask(new GetFavNonFavFrndsList(), abstractApiModel, getActivity(),
								getResources().getString(R.string.loading), getResources().getString(R.string.loading), GET_METHOD);
						favNonFavFriendsListAsyncTask.execute();
						loading = true;
					}

				}
			}
		}

	}

	/**
	 * Matches rows by user id against the adapter's row list and sets the image directly on a
	 * matching row that is on screen. getChildAt returns null for rows scrolled out of view, which
	 * are skipped.
	 */
	private boolean updateSingleRow(int listRowPosition, String path, String userId) {
		Logger.debug("path of downloaded image" + path + " listrow " + (listRowPosition - lvUsersList.getFirstVisiblePosition()));
		for (int i = 0; i < friendsAdapter.allUserRowsList.size(); i++) {
			UserRow userRow = friendsAdapter.allUserRowsList.get(i);
			if (userId != null && !userId.equalsIgnoreCase("") && userId.equals(userRow.getViewUser().getUserId())) {
				Logger.debug("Position of listrow " + i);
				final View listRow = lvUsersList.getChildAt(i - lvUsersList.getFirstVisiblePosition());
				if (listRow != null) {
					ImageView imgProfile = (ImageView) listRow.findViewById(R.id.iv_find_who_u_need_search_pro);
					if (imgProfile != null && path != null) {
						imgProfile.setImageURI(Uri.parse(path));
					}
				}
			}
		}
		return true;
	}

	private class DownloadListener implements DownloadCallbackForFriends {

		@Override
		public void onImageDownloadSuccess(String path, String userId) {
			// On success the path is stored on the item at recursivePosition, the visible row is
			// updated, and the runnable is reposted for the next position; a failure only advances
			// the position.
			Logger.debug("onImageDownloadSuccess" + path + " position " + friendsAdapter.recursivePosition);
			if (friendsAdapter.isDownloadRunning) {
				int positionToUpdate = friendsAdapter.recursivePosition;
				friendsAdapter.getItem(positionToUpdate).getViewUser().setLocalImagePath(path);
				updateSingleRow(positionToUpdate, path, userId);
				friendsAdapter.recursivePosition++;
				friendsAdapter.downloadHandler.post(friendsAdapter.downloadRunnable);
			}

		}

		@Override
		public void onImageDownloadFailure() {
			if (friendsAdapter.isDownloadRunning) {
				friendsAdapter.recursivePosition++;
				friendsAdapter.downloadHandler.post(friendsAdapter.downloadRunnable);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the image chain and unregisters the receiver. Resetting the ApplicationController
		// flags marks chat as no longer running for code that reads them.
		if (friendsAdapter != null) {
			friendsAdapter.removeDownloadCallbacks();
		}

		if (chatReciver != null) {
			getActivity().unregisterReceiver(chatReciver);
		}
		chatReciver = null;
		ApplicationController.onChatScreen = 0;
		ApplicationController.isChatRunning = 0;
	}

	private class LoadUserInfoDeligate implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			Logger.debug("Json result " + json);
			// The reply is a JSON array of users. Inactive users are deleted along with their
			// chats, and active ones are saved, so the refresh that follows can find them.
			Type collectionType = new TypeToken<List<UserModel>>() {
			}.getType();
			Gson gson = new Gson();
			ArrayList<UserModel> userList = gson.fromJson(json, collectionType);
			for (UserModel userModel : userList) {
				if (!userModel.isActive()) {
					UserModel.deleteUser(getActivity(), userModel);
					ChatModel.deleteChatUser(getActivity(), userModel.getUserId());
				} else {
					UserModel.saveUser(getActivity(), userModel);
				}
			}
			isUserInfoReply = true;
			refreshChat();
			isUserInfoReply = false;
			// Ids that were still unknown after the reply, and were queued again during that
			// refresh, are discarded here rather than kept for a later request.
			loadUserInfoIdList.clear();
		}

	}

	/**
	 * Empties all friends data and header flags for a new search. The ListView keeps its old
	 * adapter until sortByType sets a new one.
	 */
	private void resetListView() {
		favFriendsList.clear();
		nonFavFriendsList.clear();
		friendsList.clear();
		positionToScroll = 0;
		isFriendsSectionAdded = false;
		isOthersSectionAdded = false;
		clearAdapter();
	}

	private void clearAdapter() {
	
			if (friendsAdapter != null) {
				// Removing callbacks and resetting recursivePosition stops the dropped adapter's
				// download chain from advancing.
				friendsAdapter.removeDownloadCallbacks();
				friendsAdapter.recursivePosition = 0;
				friendsAdapter = null;
			}
		
	}

	private class LayoutTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocus = getActivity().getWindow().getCurrentFocus();
			if (currentFocus != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
			// Returning false leaves the touch unconsumed, so other handlers still receive it.
			return false;
		}

	}

	private class ChatListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The row position indexes chatUserList directly, because the adapter is built on that
			// list. The chat activity opens with that user's name and id, and the list is then
			// rebuilt by refreshChat.
			if (chatUserList != null && chatUserList.size() > 0) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("CHAT_USERNAME", chatUserList.get(position).getName());
				intent.putExtra("CHAT_USERID", chatUserList.get(position).getUserId());
				startActivity(intent);
			}
			refreshChat();
		}

	}

}
