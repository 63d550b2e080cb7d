/*
 * Shows a one-to-one chat between the signed-in user (userId from preferences) and a partner named
 * by the CHAT_USERID extra, fed by a websocket held in ChatHelper. Start-up runs through
 * onGettingNotification, which posts a user-info request; its reply in LoadUserInfoDeligate fixes
 * the header name and calls showChatUI, which loads stored messages and sends LCM and HIS
 * requests. Replies and live messages arrive as broadcasts on the ChatMessage action, and the
 * receiver merges them into chatList, saves them through ChatModel and refreshes the adapter that
 * shares that list. The send button writes PRV strings to the socket, onPause sends DIS, and two
 * popups post a chat rating or an abuse report through ApiCallAsyncTask.
 */
package com.app.ulocal;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.adapter.ChatAdapter;
import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.chats.ChatMessage;
import com.app.ulocal.models.CallRatingResultModel;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.RatingModel;
import com.app.ulocal.models.UserInfoRequestModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.utils.application.ApplicationController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatActivity extends AbstractActivity implements AppConstants {

	private TextView tvHeader;
	private ImageButton ibtnBack;
	private EditText etMessage;
	private Button btnSendMessage;
	private ListView lvChat;
	/**
	 * Stays null until onCreate finds the helper unregistered or getChatMessageAndDisplay runs;
	 * SendBtnClickListener checks for null before using it.
	 */
	private ChatHelper chatHelper;
	/**
	 * Signed-in user's id, compared against each row's sender to tag rows as 'to' (sent by this
	 * user) or 'from'.
	 */
	private String userId;
	/**
	 * Rows shown by chatAdapter, sorted by reverseChatList after loads and merges;
	 * getChatMessageAndDisplay replaces this list and the adapter together, so the receiver always
	 * appends to whichever list the field holds at that moment.
	 */
	private ArrayList<ChatModel> chatList;
	private ChatAdapter chatAdapter;
	/**
	 * Created at most once; the null checks in onCreate and onResume keep it from being registered
	 * twice, and onDestroy unregisters it.
	 */
	private BroadcastReceiver chatReciver;
	/**
	 * The partner's id from the CHAT_USERID extra, used as receiver of sent messages and as the
	 * filter for which history rows belong on this screen.
	 */
	private String fromUserId;
	/**
	 * Header title; starts as the CHAT_USERNAME extra and is replaced by the fetched first and
	 * last name.
	 */
	private String chatUserName;
	/**
	 * Last HIR reply handled; starting empty lets the first one through, and an identical repeat
	 * is then dropped by the receiver.
	 */
	private String previousHistroyMessge = "";
	private boolean isChatListReversed;
	private boolean notificationIntent;
	private Bundle bundle;
	private AppPreferences appPreferences;
	private ProgressDialog progressDialog;
	private Button btnRateChat;
	private Dialog rateChattingPopup;
	private ApiCallAsyncTask setRatingApiCallAsyncTask;
	/**
	 * Public and static; set true in onResume and false only in onDestroy, so it stays true while
	 * the activity is paused.
	 */
	public static boolean isOnChatScreen;
	private Dialog reportUserPopup;
	private ImageButton ibtnSpamUser;
	private EditText etReportReason;
	private ApiCallAsyncTask reportUserAsyncTask;
	/**
	 * Ids for the next user-info request; loadUserInfo serializes the list and then clears it.
	 */
	private ArrayList<String> loadUserInfoIdList;
	private ApiCallAsyncTask loadUserInfoAsyncTask;

	/**
	 * Order matters: chatList and chatAdapter exist before the receiver is registered, and
	 * onGettingNotification runs last because its async reply builds the chat from fields set
	 * above. checkCallScreenIsRunning calls finish(), which does not return early, so the rest of
	 * onCreate still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_chat);
		checkCallScreenIsRunning();
		ApplicationController.onChatScreen = 1;
		// Registers this activity on the shared stack whose size onBackPressed checks.
		mainTabsStack.add(this);

		// The helper is started only when it is not registered yet; if it already is, the
		// chatHelper field stays null here and is set later in getChatMessageAndDisplay.
		if (!ChatHelper.getInstance(this).isRegistedred()) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				chatHelper = ChatHelper.getInstance(this);
				chatHelper.initChatHelper();
			} else {
				AlertMessage.showAlert(this, "", "Network currently unavailable.", true);
			}
		}
		// userId may be null when no user is stored; fromUserId and chatUserName come only from
		// the launching intent at this point.
		appPreferences = AppPreferences.getAppPreferences(this);
		userId = appPreferences.getString("userId", null);
		fromUserId = getIntent().getStringExtra("CHAT_USERID");
		chatUserName = getIntent().getStringExtra("CHAT_USERNAME");
		initUI();
		Logger.debug("---------CHAT_USERNAME " + chatUserName);
		// A live message can reach the receiver before the user-info reply shows the chat.
		chatList = new ArrayList<ChatModel>();
		// This adapter is not attached to lvChat; it only gives the receiver something to notify
		// until getChatMessageAndDisplay swaps in the attached one.
		chatAdapter = new ChatAdapter(this, chatList, chatUserName);

		if (chatReciver == null) {
			chatReciver = new ChatMessageBroadCastReciever();
			IntentFilter filter = new IntentFilter("com.app.ulocal.ChatMessage");
			registerChatReceiver(filter);
		}

		onGettingNotification();

	}

	/**
	 * From API 33 the exported flag can be passed. RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts from this app; before that, the signature permission that only this app holds
	 * does.
	 */
	private void registerChatReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReciver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Reads the notification flag from the launching intent and, when it is set, resets the
	 * GCMService counters so the notification count starts over. It then requests info for
	 * fromUserId alone, even with a null bundle; the chat itself is loaded only once that reply
	 * arrives.
	 */
	private void onGettingNotification() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			notificationIntent = bundle.getBoolean("notification_intent");
			if (notificationIntent) {
				GCMService.notificationCounter = 0;
				GCMService.uniqueNotificationCounter = 0;
				GCMService.isNotificationView = false;
				ApplicationController.isFromnotification = true;
			}
		}

		loadUserInfoIdList = new ArrayList<String>();
		loadUserInfoIdList.add(fromUserId);
		loadUserInfo();
	}

	/**
	 * Called from LoadUserInfoDeligate after chatUserName holds its final value. The progress
	 * dialog is created but not shown here; the LCM and HIR branches of the receiver cancel it if
	 * it is showing.
	 */
	private void showChatUI() {
		tvHeader.setText(chatUserName);

		// Creating a ProgressDialog object
		progressDialog = new ProgressDialog(this);

		// Adding a message to the ProgressDialog
		progressDialog.setMessage(getResources().getString(R.string.loading));

		getChatMessageAndDisplay();
	}

	/**
	 * Rebuilds the view from local storage and asks the server for anything newer. It replaces
	 * chatList and chatAdapter, loads the stored rows for this pair, sorts and tags them, then
	 * sends LCM with the newest stored time and HIS with the current time; the replies come back
	 * through the receiver. The SRE branch of the receiver also calls this, so it runs again on a
	 * live screen.
	 */
	private void getChatMessageAndDisplay() {
		chatList = new ArrayList<ChatModel>();

		chatAdapter = new ChatAdapter(this, chatList, chatUserName);
		lvChat.setAdapter(chatAdapter);
		chatHelper = ChatHelper.getInstance(this);
		Logger.debug("Call ChatList 1");
		// Loads the stored rows between fromUserId and userId; reverseChatList then puts them in
		// ascending time so the last index holds the newest.
		chatList.addAll(ChatModel.getChatForUserId(this, fromUserId, userId));
		reverseChatList();
		Logger.debug("Chat list size 1-->" + chatList.size());
		// Direction depends only on the sender: a row sent by userId is 'to', any other is 'from';
		// getFromUserId must not return null here.
		for (int i = 0; i < chatList.size(); i++) {
			
			if (chatList.get(i).getFromUserId().equalsIgnoreCase(userId)) {
				chatList.get(i).setToOrFrom("to");
			} else {
				
				chatList.get(i).setToOrFrom("from");
			}

		}
		// if there is stored chat, request the messages after the last one (LCM)

		if (chatList.size() > 0) {
			// LCM is sent only when stored chat exists; an empty history skips it and relies on
			// HIS alone.
			if (chatHelper.isRegistedred()) {
				String lastMessageTime = "";
				// After sorting, the last row is the newest, so its time tells the server where to
				// resume. Example: stored times 100, 250 and 400 give LCM`userId`400.
				lastMessageTime = chatList.get(chatList.size() - 1).getTime();
				String recentMessage = "LCM" + "`" + userId + "`" + lastMessageTime;

				Logger.debug("Reecent message-->" + recentMessage);
				if (NetworkUtils.isNetworkAvailable(this)) {
					chatHelper.getWebSocketClient().send(recentMessage);
				} else {
					AlertMessage.showAlert(this, "", getResources().getString(R.string.network_unavailable), true);
				}

			}

		}

		// request the chat history (HIS)

		String getHistoryMessage = "HIS" + "`" + userId + "`" + System.currentTimeMillis();

		// HIS goes out only when the helper is registered, the network is up and the socket is
		// connected; otherwise no history request is made and only stored rows are shown.
		if (chatHelper.isRegistedred()) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				if(chatHelper.isConnected()){
					chatHelper.getWebSocketClient().send(getHistoryMessage);
				}
			} else {
				AlertMessage.showAlert(this, "", getResources().getString(R.string.network_unavailable), true);
			}

		}

		lvChat.setAdapter(chatAdapter);

		// Posted so the selection runs after the list view lays out the new adapter; selecting
		// getCount() scrolls to the end, where the newest row is.
		lvChat.post(new Runnable() {

			@Override
			public void run() {

				lvChat.setSelection(lvChat.getCount());

			}
		});
	}

	/**
	 * Finishes the chat while the call screen is up. finish() does not stop the caller, so
	 * onCreate, onResume and onNewIntent continue after it.
	 */
	private void checkCallScreenIsRunning() {
		if (ApplicationController.isCallScreenActivityRunning) {
			ChatActivity.this.finish();
		}
	}

	/**
	 * Posts loadUserInfoIdList as JSON with the stored apiSessionKey and hands the reply to
	 * LoadUserInfoDeligate.
	 */
	private void loadUserInfo() {
		String url = AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MULTIPLE_USER_INFO;

		Gson gson = new Gson();
		UserInfoRequestModel infoRequestModel = new UserInfoRequestModel();
		infoRequestModel.setUserIdList(loadUserInfoIdList);
		String postJsonString = gson.toJson(infoRequestModel);
		AbstractApiModel apiModel = ApiModelForRequest.getInstance().getApiModelForPostApi(url, postJsonString,
				appPreferences.getString("apiSessionKey", null));
		loadUserInfoAsyncTask = new ApiCallAsyncTask(new LoadUserInfoDeligate(), apiModel, ChatActivity.this, null,
				getResources().getString(R.string.loading), POST_METHOD);
		
		loadUserInfoAsyncTask.execute();
		// Clearing right after execute does not change the request, because the ids were already
		// serialized into postJsonString.
		loadUserInfoIdList.clear();
	}

	/**
	 * Binds the views and their listeners. The back button is hidden, so leaving goes through
	 * onBackPressed, and tapping the header title opens the partner's profile.
	 */
	private void initUI() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		tvHeader = (TextView) findViewById(R.id.tv_title);
		ibtnBack.setVisibility(View.INVISIBLE);
		etMessage = (EditText) findViewById(R.id.et_chat_message);
		btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
		btnSendMessage.setOnClickListener(new SendBtnClickListener());
		lvChat = (ListView) findViewById(R.id.lvChat);
		btnRateChat = (Button) findViewById(R.id.btn_up_arrow);
		lvChat.setOnTouchListener(new LayoutTouchListener());
		btnRateChat.setOnClickListener(new ChatRatingListener());
		tvHeader.setOnClickListener(new ProfileListener());

		// abuse report

		ibtnSpamUser = (ImageButton) findViewById(R.id.ibtn_edit);
		// The header's edit button is reused as the report flag, with its own background and
		// listener.
		ibtnSpamUser.setBackgroundResource(R.drawable.flag_selector);
		ibtnSpamUser.setVisibility(View.VISIBLE);
		ibtnSpamUser.setOnClickListener(new SpamBtnListener());

	}

	private class ChatRatingListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showRatingPopup();
		}

	}

	/**
	 * Builds a new dialog on each tap and keeps it in rateChattingPopup so
	 * PostCallRatingAsyncTaskResult can dismiss it. The rating is sent with reviewType chat and
	 * both call times set to 0.
	 */
	private void showRatingPopup() {
		rateChattingPopup = new Dialog(this);
		rateChattingPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateChattingPopup.setContentView(R.layout.chat_popup);
		rateChattingPopup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		rateChattingPopup.setCanceledOnTouchOutside(true);
		rateChattingPopup.show();
		final RatingBar rbCallRatingBar = (RatingBar) rateChattingPopup.findViewById(R.id.rb_chat_receiver_rating);
		ImageButton btnSaveRating = (ImageButton) rateChattingPopup.findViewById(R.id.ibtn_submit);
		ImageButton btnCancelRating = (ImageButton) rateChattingPopup.findViewById(R.id.ibtn_cancel);

		// on save popup
		btnSaveRating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RatingModel ratingModel = new RatingModel();
				// The sender is read from preferences again rather than from the userId field; the
				// receiver is the chat partner.
				ratingModel.setCallerUserId(
						AppPreferences.getAppPreferences(getApplicationContext()).getString("userId", null));
				ratingModel.setReceiverUserId(fromUserId);
				ratingModel.setCallStartTime(0);
				ratingModel.setCallEndTime(0);
				ratingModel.setReviewType("chat");
				// 0.0 is the RatingBar value when no star is set; a toast is shown and no request
				// is made.
				if (rbCallRatingBar.getRating() == 0.0) {
					Toast.makeText(ChatActivity.this, getResources().getString(R.string.chat_rating_alert),
							Toast.LENGTH_SHORT).show();
				} else {
					Logger.debug("Ratingbar rating: " + rbCallRatingBar.getRating());
					ratingModel.setCallRatings(rbCallRatingBar.getRating());
					AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance()
							.setRatingModel(ChatActivity.this, ratingModel);
					setRatingApiCallAsyncTask = new ApiCallAsyncTask(new PostCallRatingAsyncTaskResult(),
							abstractApiModel, ChatActivity.this,
							ChatActivity.this.getResources().getString(R.string.loading),
							ChatActivity.this.getResources().getString(R.string.loading), POST_METHOD);
					setRatingApiCallAsyncTask.execute();
				}
			}
		});

		// On Cancel Rating Popup
		btnCancelRating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rateChattingPopup.cancel();
			}
		});
	}

	/**
	 * Puts chatList in ascending time order. A list stored newest-first is reversed cheaply first,
	 * and the sort then settles any other order; Collections.sort is stable, so rows with equal
	 * times keep their order. Example: 300, 100, 200 has first 300 > last 200, so it is reversed
	 * to 200, 100, 300 and then sorted to 100, 200, 300. Every time must parse as a long or
	 * Long.parseLong throws; a null or empty list is left alone.
	 */
	private void reverseChatList() {
		if (chatList != null && chatList.size() > 0) {
			String firstRowTime = "";
			String lastRowTime = "";
			firstRowTime = chatList.get(0).getTime();
			lastRowTime = chatList.get(chatList.size() - 1).getTime();

			if (Long.parseLong(firstRowTime) > Long.parseLong(lastRowTime)) {
				Collections.reverse(chatList);
			}
			Collections.sort(chatList, new Comparator<ChatModel>() {
				@Override 
				public int compare(ChatModel lhs, ChatModel rhs) {

					long chatTime=Long.parseLong(lhs.getTime());
					long lastChatTime=Long.parseLong(rhs.getTime());
					// Compares instead of subtracting, so large or negative times cannot overflow
					// the int result.
					return  chatTime>lastChatTime?  1: chatTime<lastChatTime ? -1 : 0 ;


				}
			});
		}

	}

	/**
	 * Handles every socket message broadcast with the chat_message extra, branching on its prefix.
	 * Rows from other conversations may be stored or raise a notification, but only rows between
	 * userId and fromUserId join chatList.
	 */
	class ChatMessageBroadCastReciever extends BroadcastReceiver {

		@Override 
		public void onReceive(Context context, Intent intent) {
			Logger.debug("Reciever From Chat Activity...");
			String chatMessasge = intent.getStringExtra("chat_message");
			Logger.debug("Chat Message  " + chatMessasge);
			ChatMessage chatMessageObj = new ChatMessage(chatMessasge);
			// SRE rebuilds the whole screen through getChatMessageAndDisplay, which replaces
			// chatList and the adapter and sends LCM and HIS again.
			if (chatMessasge.startsWith("SRE")) {
				getChatMessageAndDisplay();

			} else {
				// For private messages the parts at 1, 3, 4 and 5 are taken as sender, receiver,
				// text and time; part 2 is not read.
				if (chatMessageObj.getMessageType() == ChatMessage.CHAT_MESSAGE_TYPE_PRIVATE) {
					List<String> messagePart = chatMessageObj.getMessageParts();
					ChatModel chatModel = new ChatModel();
					chatModel.setFromUserId(messagePart.get(1));
					chatModel.setToUserId(messagePart.get(3));
					chatModel.setMesage(messagePart.get(4));
					chatModel.setReadStatus(true);
					chatModel.setTime(messagePart.get(5));
					// add private chat to chat list
					if (messagePart.get(1).trim().equalsIgnoreCase(fromUserId.trim())) {
						chatModel.setToOrFrom("from");
						CommonUtils.getInstance().generateChatNotification(chatMessasge, ChatActivity.this,
								messagePart.get(1));
						chatList.add(chatModel);
					}else if(messagePart.get(1).trim().equalsIgnoreCase(userId.trim())){
						chatModel.setToOrFrom("to");
						chatList.add(chatModel);
					}
					
					else {
						Logger.debug("Generating notification  from chat ");
						CommonUtils.getInstance().generateChatNotification(chatMessasge, ChatActivity.this,
								messagePart.get(1));
					}
					ChatModel.saveChat(chatModel, ChatActivity.this);
					ChatModel.saveRecentChat(chatModel, ChatActivity.this);
					Logger.debug("Chat list size 2--->" + chatList.size());
					// The row is appended without re-sorting, so a live message is shown last
					// whatever its time.
					chatAdapter.notifyDataSetChanged();
				} else if (chatMessasge.startsWith("LCM")) {
					Logger.debug("Chat LCM message Received");
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					// A bare LCM means nothing newer than the sent time; the list is only
					// refreshed.
					if (chatMessasge.equals("LCM")) {
						Logger.debug("Chat list size 4--->" + chatList.size());
						chatAdapter.notifyDataSetChanged();
					}

					else {
						// Records are separated by `0`; any record that does not start with LCM
						// gets the prefix added so every record parses with the same part indexes.
						// Example: pieces "LCM`x" and "y" become "LCM`x" and "LCM`y".
						String[] chatMessageArray = chatMessasge.split("`0`");
						for (int i = 0; i < chatMessageArray.length; i++) {
							if (!chatMessageArray[i].startsWith("LCM")) {
								chatMessageArray[i] = "LCM" + "`" + chatMessageArray[i];
							}

						}
						ArrayList<ChatModel> chatHistroyList = new ArrayList<ChatModel>();

						for (int i = 0; i < chatMessageArray.length; i++) {

							ChatMessage chatMessage = new ChatMessage(chatMessageArray[i]);

							// receiving lcm message

							List<String> singleMessagPart = chatMessage.getMessageParts();
							ChatModel chatModel = new ChatModel();
							// Records with five or fewer parts are skipped; the rest map parts 1
							// to 4 to sender, receiver, text and time. Every parsed record is
							// saved here, whatever its conversation.
							if (singleMessagPart != null && singleMessagPart.size() > 4) {
								Logger.debug("Size 2 " + singleMessagPart.size());
								chatModel.setFromUserId(singleMessagPart.get(1));
								chatModel.setToUserId(singleMessagPart.get(2));
								chatModel.setMesage(singleMessagPart.get(3));
								chatModel.setTime(singleMessagPart.get(4));
								if (chatModel.getFromUserId().equals(userId)) {
									chatModel.setToOrFrom("to");
								} else {
									chatModel.setToOrFrom("from");
								}

								ChatModel.saveChat(chatModel, ChatActivity.this);
								chatHistroyList.add(chatModel);
							}

						}
						ArrayList<ChatModel> tempChatList = new ArrayList<ChatModel>();
						tempChatList.addAll(chatHistroyList);
						chatHistroyList.clear();
						Logger.debug("temp Chat list size " + tempChatList.size());
						// Keeps only rows between userId and fromUserId in either direction; these
						// are saved a second time.
						for (ChatModel chatModel : tempChatList) {

							if ((chatModel.getFromUserId().equals(userId) && chatModel.getToUserId().equals(fromUserId))
									|| (chatModel.getFromUserId().equals(fromUserId)
											&& chatModel.getToUserId().equals(userId))) {
								if (chatModel.getFromUserId().equals(userId)) {
									chatModel.setToOrFrom("to");
								} else {
									chatModel.setToOrFrom("from");
								}
								chatHistroyList.add(chatModel);
								ChatModel.saveChat(chatModel, ChatActivity.this);
							}

						}
						Logger.debug("Chat list size before--->" + chatList.size());
						if (chatList != null) {
							if (chatList.size() > 0 && chatHistroyList != null && chatHistroyList.size() > 0) {
								// Drops history rows that match an existing row on sender,
								// receiver, text and time, compared ignoring case, so a message
								// already shown is not listed twice.
								for (int i = 0; i < chatList.size(); i++) {

									for (int j = 0; j < chatHistroyList.size(); j++) {
										if (chatList.get(i).getFromUserId().equalsIgnoreCase(chatHistroyList.get(j).getFromUserId())
												&& chatList.get(i).getToUserId()
														.equalsIgnoreCase(chatHistroyList.get(j).getToUserId())
												&& chatList.get(i).getMesage()
														.equalsIgnoreCase(chatHistroyList.get(j).getMesage())
												&& chatList.get(i).getTime()
														.equalsIgnoreCase(chatHistroyList.get(j).getTime())) {
											chatHistroyList.remove(j);
										}
									}
								}
							}
						}

						// The merged list is re-sorted because history rows may be older than rows
						// already shown.
						chatList.addAll(chatHistroyList);
						reverseChatList();
						Logger.debug("Chat list size 3--->" + chatList.size());
						chatAdapter.notifyDataSetChanged();
					}

				} else if (chatMessasge.startsWith("HIR")) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}

					// An identical HIR reply is ignored; this return also skips the scroll at the
					// end of onReceive.
					if (chatMessasge.equalsIgnoreCase(previousHistroyMessge)) {
						return;
					}
					previousHistroyMessge = chatMessasge;

					// A bare HIR still updates previousHistroyMessge but changes nothing else.
					if (!chatMessasge.equalsIgnoreCase("HIR")) {
						String[] messagePart = chatMessasge.split("`0`");

						ArrayList<ChatModel> chatHistroyList = new ArrayList<ChatModel>();

						for (int i = 0; i < messagePart.length; i++) {

							// Records that do not contain HIR anywhere get the prefix, so parts 1
							// to 4 line up as in the LCM branch.
							if (!messagePart[i].contains("HIR")) {
								messagePart[i] = "HIR" + "`" + messagePart[i];
							}
							ChatMessage chatMessage = new ChatMessage(messagePart[i]);

							List<String> singleMessagPart = chatMessage.getMessageParts();
							ChatModel chatModel = new ChatModel();
							if (singleMessagPart != null && singleMessagPart.size() > 4) {
								Logger.debug("Size  " + singleMessagPart.size());
								chatModel.setFromUserId(singleMessagPart.get(1));
								chatModel.setToUserId(singleMessagPart.get(2));
								chatModel.setMesage(singleMessagPart.get(3));
								chatModel.setTime(singleMessagPart.get(4));
								Logger.debug("Part time-->" + chatModel.getTime());
								chatHistroyList.add(chatModel);
							}

						}
						ArrayList<ChatModel> tempChatList = new ArrayList<ChatModel>();
						tempChatList.addAll(chatHistroyList);
						chatHistroyList.clear();
						// Unlike the LCM branch, rows from other conversations are neither saved
						// nor shown; only rows for this pair are saved.
						for (ChatModel chatModel : tempChatList) {

							if ((chatModel.getFromUserId().equals(userId) && chatModel.getToUserId().equals(fromUserId))
									|| (chatModel.getFromUserId().equals(fromUserId)
											&& chatModel.getToUserId().equals(userId))) {
								if (chatModel.getFromUserId().equals(userId)) {
									chatModel.setToOrFrom("to");
								} else {
									chatModel.setToOrFrom("from");
								}
								chatHistroyList.add(chatModel);
								ChatModel.saveChat(chatModel, ChatActivity.this);
							}

						}

						if (chatList != null) {
							if (chatList.size() > 0 && chatHistroyList != null && chatHistroyList.size() > 0) {
								for (int i = 0; i < chatList.size(); i++) {

									for (int j = 0; j < chatHistroyList.size(); j++) {
										if (chatList.get(i).getFromUserId().equalsIgnoreCase(chatHistroyList.get(j).getFromUserId())
												&& chatList.get(i).getToUserId()
														.equalsIgnoreCase(chatHistroyList.get(j).getToUserId())
												&& chatList.get(i).getMesage()
														.equalsIgnoreCase(chatHistroyList.get(j).getMesage())
												&& chatList.get(i).getTime()
														.equalsIgnoreCase(chatHistroyList.get(j).getTime())) {
											chatHistroyList.remove(j);
										}
									}
								}
							}
						}
						chatList.addAll(chatHistroyList);
						reverseChatList();
						Logger.debug("Chat list size 5--->" + chatList.size());
						chatAdapter.notifyDataSetChanged();
						
					}
				}
				else if (chatMessasge.startsWith("ERR")) {
					// A server error naming an invalid session key logs the user out; other ERR
					// messages are ignored.
					if (chatMessasge.contains("Invalid session key")) {
						CommonUtils.onLogoutFinish(ChatActivity.this);
					}

				}
			}
			// Scrolls to the newest row after every branch except the duplicate HIR return.
			lvChat.post(new Runnable() {

				@Override
				public void run() {

					lvChat.setSelection(lvChat.getCount());

				}
			});

		}
	}

	/**
	 * Sends only while the helper exists, is registered and is connected. The text is not added to
	 * chatList here; it appears when the receiver gets a private message whose sender is userId.
	 */
	private class SendBtnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (chatHelper != null && chatHelper.isRegistedred() && chatHelper.isConnected()) {
				String message = etMessage.getText().toString().trim();
				if (message.equals("")) {
					Toast.makeText(ChatActivity.this, getResources().getString(R.string.chat_required_message),
							Toast.LENGTH_SHORT).show();
				} else {
					// Format: PRV, sender, this device's id, receiver and text, joined with
					// backticks.
					String pvrmessage = "PRV" + "`" + userId + "`"
							+ DeviceUtils.getInstance().getDeviceId(ChatActivity.this) + "`" + fromUserId + "`"
							+ message;
					Logger.debug("Created message--->" + pvrmessage);
					chatHelper.getWebSocketClient().send(pvrmessage);
					etMessage.setText("");

				}
			} else {
				// Without a usable socket, the user is told to retry while the helper is started
				// again; the typed text stays in the field.
				AlertMessage.showAlert(ChatActivity.this,
						ChatActivity.this.getResources().getString(R.string.alert),
						ChatActivity.this.getResources().getString(R.string.chat_server_reconnect_msg), true);
				
				if (chatHelper != null) {
					chatHelper.initChatHelper();
				} else {
					// With no helper yet, one is started only when it is unregistered and the
					// network is up.
					if (!ChatHelper.getInstance(ChatActivity.this).isRegistedred()) {
						if (NetworkUtils.isNetworkAvailable(ChatActivity.this)) {
							chatHelper = ChatHelper.getInstance(ChatActivity.this);
							chatHelper.initChatHelper();
						} 
					}
				}

			}

		}
	}

	/**
	 * Hides the soft keyboard on any touch of the list. Returning false leaves the event
	 * unconsumed, so the list still scrolls and handles clicks.
	 */
	private class LayoutTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// hiding soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			return false;
		}
	}

	/**
	 * Marks the screen active and registers the receiver unless onCreate already did. If the helper
	 * is already registered, it reloads through onGettingNotification, which re-requests user info
	 * and then the chat.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkCallScreenIsRunning();
		Logger.debug("---------On Resume Chat Activity");
		ApplicationController.onChatScreen = 1;
		isOnChatScreen = true;

		IntentFilter filter = new IntentFilter("com.app.ulocal.ChatMessage");
		if (chatReciver == null) {
			chatReciver = new ChatMessageBroadCastReciever();
			registerChatReceiver(filter);
		}
		
		if (!ChatHelper.getInstance(this).isRegistedred()) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				chatHelper = ChatHelper.getInstance(this);
				chatHelper.initChatHelper();
			} else {
				AlertMessage.showAlert(this, "", "Network currently unavailable.", true);
			}
		} else {
			onGettingNotification();
		}

	}

	/**
	 * Handles a relaunch of the running activity with a new partner. The fields are updated
	 * whenever extras exist, but user info, and with it the chat, is reloaded here only for
	 * notification intents; onResume, which follows, reloads when the helper is registered.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkCallScreenIsRunning();
		bundle = intent.getExtras();
		Logger.debug("---------On New Intent ");
		if (bundle != null) {
			userId = appPreferences.getString("userId", null);
			fromUserId = intent.getStringExtra("CHAT_USERID");
			chatUserName = intent.getStringExtra("CHAT_USERNAME");
			notificationIntent = bundle.getBoolean("notification_intent");
			Logger.debug("Notification Intent " + notificationIntent + "-- "
					+ intent.getBooleanExtra("notification_intent", false));
			Logger.debug("Notification chatUserName " + chatUserName + "-- " + fromUserId);
			if (notificationIntent) {
				GCMService.notificationCounter = 0;
				GCMService.uniqueNotificationCounter = 0;
				GCMService.isNotificationView = false;
				ApplicationController.isFromnotification = true;
				loadUserInfoIdList = new ArrayList<String>();
				loadUserInfoIdList.add(fromUserId);
				loadUserInfo();
			}
		}
	}

	/**
	 * Clears notifications when this partner matches the stored chatuserid, then ends the socket
	 * session. With the network up, it sends DIS`userId`deviceId and calls the socket listener's
	 * onDisconnect with CHAT_MANUAL_DISCONNECT_CODE; onResume restarts the helper when it finds it
	 * unregistered.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
		Logger.debug("GCMService.uniqueNotificationCounter " + GCMService.uniqueNotificationCounter);
		String previousChatUserId = AppPreferences.getAppPreferences(getApplicationContext()).getString("chatuserid",
				"");

		if (fromUserId.equalsIgnoreCase(previousChatUserId)) {
			GCMService.notificationCounter = 0;
			GCMService.uniqueNotificationCounter = 0;
			GCMService.isNotificationView = false;
			NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification the app has posted, not only those for this
			// chat.
			mNotificationManager.cancelAll();

		}

		String disconnectMsg = "DIS" + "`" + appPreferences.getString("userId", "") + "`"
				+ DeviceUtils.getInstance().getDeviceId(this);
		Logger.debug("disconnect message--?" + disconnectMsg);
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			if (chatHelper != null) {
				chatHelper.getWebSocketClient().send(disconnectMsg);
				chatHelper.getWebSocketClient().getListener().onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");
			}
		} 
	}

	/**
	 * Pairs with the registration in onCreate; the receiver is unregistered only here, so it stays
	 * registered while the activity is paused.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationController.onChatScreen = 0;
		isOnChatScreen = false;
		if (chatReciver != null) {

			unregisterReceiver(chatReciver);

		}
	}

	/**
	 * If this is the only activity on the shared stack, the stack is cleared and SliderActivity is
	 * opened; otherwise this activity is removed from the stack and finished.
	 */
	@Override
	public void onBackPressed() {
		int stackSize = mainTabsStack.size();
		Logger.debug("Stack Size " + stackSize);
		if (stackSize == 1) {
			finishAllStackedActivities();
			switchToActivity(ChatActivity.this, SliderActivity.class);
		} else {
			mainTabsStack.remove(this);
			ChatActivity.this.finish();
		}
	}

	/**
	 * 
	 * Show popup for reporting abuse by the chat user
	 */

	private void showReportUserPopup() {
		// A new dialog is built on each tap; its reason field is kept in etReportReason for the
		// submit listener and ReportUserAsyncTaskResult.
		reportUserPopup = new Dialog(this);
		reportUserPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reportUserPopup.setContentView(R.layout.abuse_popup);
		reportUserPopup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		reportUserPopup.setCanceledOnTouchOutside(true);
		reportUserPopup.show();
		etReportReason = (EditText) reportUserPopup.findViewById(R.id.et_abuse_reason);
		Button btnCloseDialog = (Button) reportUserPopup.findViewById(R.id.btn_cancel_report);
		Button btnReport = (Button) reportUserPopup.findViewById(R.id.btn_submit_report);
		btnReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String reportMessage = ChatActivity.this.etReportReason.getText().toString().trim();
				// An empty or whitespace-only reason is refused with an alert and nothing is sent.
				if (reportMessage.length() < 1) {
					AlertMessage.showAlert(ChatActivity.this,
							ChatActivity.this.getResources().getString(R.string.error_message),
							ChatActivity.this.getResources().getString(R.string.report_reason_validation_message),
							true);
				} else {
					AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().spamUser(
							ChatActivity.this.getApplicationContext(), fromUserId, reportMessage);
					reportUserAsyncTask = new ApiCallAsyncTask(new ReportUserAsyncTaskResult(), abstractApiModel,
							ChatActivity.this, ChatActivity.this.getResources().getString(R.string.loading),
							ChatActivity.this.getResources().getString(R.string.loading), POST_METHOD);
					reportUserAsyncTask.execute();
				}

			}
		});
		btnCloseDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ChatActivity.this.hideKeyboard(etReportReason);
				reportUserPopup.dismiss();
			}
		});
		// The keyboard is forced open for the reason field; a forced keyboard can stay up after
		// the dialog closes, so the close button and the result handler hide it first.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/******************************************************************
	 * 
	 * Handles the result of the abuse report request
	 * 
	 ******************************************************************/
	private class ReportUserAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		/**
		 * The popup is closed before the reply is read, whatever the outcome. Only two server
		 * messages get a response, logout on an expired session and a toast on success; any other
		 * message shows nothing, and an unparsable reply shows the failure alert.
		 */
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			hideKeyboard(etReportReason);
			reportUserPopup.dismiss();
			ErrorModel errorModel = Parser.parseErrorMessage(result);
			if (errorModel != null) {
				if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
					CommonUtils.onLogoutFinish(ChatActivity.this);
				} else if (errorModel.getMessage().equalsIgnoreCase("Abuse reported successfully to Admin.")) {
					Toast.makeText(getApplicationContext(), errorModel.getMessage().toString(), Toast.LENGTH_LONG)
							.show();

				}
			} else {
				AlertMessage.showAlert(ChatActivity.this, "Error",
						ChatActivity.this.getResources().getString(R.string.report_failed_message), true);
			}

		}

	}

	private class SpamBtnListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showReportUserPopup();
		}

	}

	/**
	 * Reads the rating reply in three tiers: an empty string shows an alert, a parsed result picks
	 * a toast by status (1 success, 0 cancelled, anything else a problem), and otherwise the error
	 * model decides between toast and alert. The popup is dismissed only when the result model
	 * parses.
	 */
	private class PostCallRatingAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);

			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				CallRatingResultModel callRatingResultModel = gson.fromJson(result, CallRatingResultModel.class);

				if (callRatingResultModel != null) {
					rateChattingPopup.dismiss();
					if (callRatingResultModel.getStatus() == 1) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.rating_successful), Toast.LENGTH_SHORT).show();
					} else if (callRatingResultModel.getStatus() == 0) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.rating_cancelled),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.problem_rating_receiver), Toast.LENGTH_SHORT).show();
					}
				} else {
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						if (errorModel.getType().equalsIgnoreCase("Success")) {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.problem_rating_receiver), Toast.LENGTH_SHORT)
									.show();
						} else {
							AlertMessage.showAlert(ChatActivity.this,
									ChatActivity.this.getResources().getString(R.string.error_message),
									ChatActivity.this.getResources().getString(R.string.problem_rating_receiver),
									true);
						}
					} else {
						AlertMessage.showAlert(ChatActivity.this,
								ChatActivity.this.getResources().getString(R.string.error_message),
								ChatActivity.this.getResources().getString(R.string.unexpected_error_message), true);
					}
				}
			} else {
				AlertMessage.showAlert(ChatActivity.this,
						ChatActivity.this.getResources().getString(R.string.error_message),
						ChatActivity.this.getResources().getString(R.string.problem_login), true);
			}
		}
	}

	/**
	 * Ends in showChatUI whether or not the lookup worked, so a failed lookup still opens the chat
	 * under the intent's name. The TypeToken keeps the element type that erasure would drop, so
	 * Gson builds UserModel objects.
	 */
	private class LoadUserInfoDeligate implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			Logger.debug("Json Result " + json);
			Type collectionType = new TypeToken<List<UserModel>>() {
			}.getType();
			Gson gson = new Gson();
			ArrayList<UserModel> userList = null;
			try {
				userList = gson.fromJson(json, collectionType);
			} catch (JsonSyntaxException e) {
				// An error object, such as the offline "Nework Error", instead of the list.
				e.printStackTrace();
			}
			if (userList == null) {
				userList = new ArrayList<UserModel>();
			}
			for (UserModel userModel : userList) {
				// Every returned user is stored, so getUserById can serve a later failed lookup.
				UserModel.saveUser(ChatActivity.this, userModel);
			}

			// Only fromUserId was requested, so the first entry is the partner. An empty or failed
			// reply falls back to the stored user.
			UserModel user = userList.isEmpty() ? null : userList.get(0);

			if (user == null) {
				user = UserModel.getUserById(getApplicationContext(), fromUserId);
			}
			
			// If the first name is empty, the name from the intent is kept and the last name is
			// still appended to it. An unknown user keeps the name from the intent.
			if (user != null && user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase("")) {
				chatUserName = user.getFirstName().trim();
			}
			if (user != null && user.getLastName() != null && !user.getLastName().equalsIgnoreCase("")) {
				chatUserName = chatUserName + " " + user.getLastName().trim();
			}
			
			Logger.debug("Chat User Name " + chatUserName);
			showChatUI();
		}

	}

	/**
	 * Opens the partner's profile; SINGLE_TOP reuses a profile screen already on top instead of
	 * stacking another.
	 */
	private class ProfileListener implements OnClickListener {

		@Override 
		public void onClick(View v) {
			Intent intent = new Intent(ChatActivity.this, FriendsProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("USER_ID", fromUserId);
			startActivity(intent);
		}
	}
}
