/*
 * Keeps one shared WebSocket connection to the chat server and routes the text that arrives on it.
 * getInstance stores the context every other method relies on. initChatHelper opens the socket
 * with the stored session cookie, and onConnect then sends a REG line. Incoming messages are
 * broadcast inside the app's own package, or stored and notified when no chat screen is active.
 * After errors, and after disconnects with code 0, a ten-second timer keeps retrying until
 * onConnect cancels it.
 */
package com.app.ulocal.chats;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.app.ulocal.models.ChatModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.Logger;
import com.app.utils.application.ApplicationController;
import com.codebutler.android_websockets.WebSocketClient;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ChatHelper implements WebSocketClient.Listener, AppConstants {

	private AppPreferences mAppPrefences;
	private static final long TEN_SECONDS = 1000 * 10;
	private static ChatHelper mHelper = null;
	private static Context mContext;

	private WebSocketClient mClient;
	private boolean isRegistedred = false;
	private boolean isConnected = false;

	public boolean isRegistedred() {
		return isRegistedred;
	}

	public void setRegistedred(boolean isRegistedred) {
		this.isRegistedred = isRegistedred;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public WebSocketClient getWebSocketClient() {
		return mClient;
	}

	public void setWebSocketClient(WebSocketClient webSocketClient) {
		this.mClient = webSocketClient;
	}

	private String userId;

	/**
	 * The total duration is the current epoch time in milliseconds, so the timer keeps ticking
	 * every ten seconds until it is cancelled. Each tick reconnects only while isConnected is
	 * false.
	 */
	private CountDownTimer mTimer = new CountDownTimer(
			System.currentTimeMillis(), TEN_SECONDS) {
		public void onTick(long millisUntilFinished) {

			if (!isConnected()) {
				connectChatService();
			}

		}

		public void onFinish() {
		}
	};

	/**
	 * The context is static and is replaced on every call, even when the instance already exists,
	 * so the latest caller's context is used for preferences and broadcasts.
	 */
	public static ChatHelper getInstance(Context context) {
		mContext = context;
		if (mHelper == null) {
			mHelper = new ChatHelper();
		}
		return mHelper;
	}

	public void initChatHelper() {
		initChatHelperComponent();
		Logger.debug("Chat Connected Init Chat Helper"
				+ isConnected());
		if (!isConnected()) {
			connectChatService();
		}
	}

	private void initChatHelperComponent() {
		mAppPrefences = AppPreferences.getAppPreferences(mContext
				.getApplicationContext());
	}

	private void checkChatServiceConnected() {

		// Cancel first so a running countdown starts over instead of overlapping with a second
		// one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.start();
		}
	}

	private void connectChatService() {

		mAppPrefences = AppPreferences.getAppPreferences(mContext
				.getApplicationContext());
		List<BasicNameValuePair> extraHeaders = Arrays
				.asList(new BasicNameValuePair("Cookie", "session="
						+ mAppPrefences.getString(
								"apiSessionKey", "")));

		// Each attempt builds a new client that replaces the previous one. The singleton is the
		// listener, so callbacks return here.
		WebSocketClient client = new WebSocketClient(URI.create(AbstractApiModel.CHAT_SERVER_URL), mHelper, extraHeaders);
		setWebSocketClient(client);
		getWebSocketClient().connect();

	}


	@Override
	public void onConnect() {
		Logger.debug("Chat connected");
		// Stops the retry ticks so they cannot open a second connection while this one is up.
		mTimer.cancel();
		setConnected(true);
		registerUserToChatService();
	}

	private void registerUserToChatService() {

		mAppPrefences = AppPreferences.getAppPreferences(mContext);
		String userId = mAppPrefences.getString(
				"userId", "");
		String clientId = DeviceUtils
				.getInstance()
				.getDeviceId(mContext);
		String sessionKry = mAppPrefences.getString(
				"apiSessionKey", "");

		// The fields are joined unescaped, for example "REG`42`abc`key". ChatMessage splits them
		// on single backticks, and toString rejoins them, escaping every part after the first.
		String reg = createRegisterUserMessage(userId, clientId, sessionKry);
		ChatMessage message = new ChatMessage(reg);

		// The register message carries the session key, so only its type is logged
		Logger.debug("Chat Message--->" + ChatMessage.CHAT_MESSAGE_PREFIX_REGISTER);

		getWebSocketClient().send(message.toString());

	}


	@Override
	public void onMessage(String message) {
		Logger.debug("New chat message Receiver from helper --->"
				+ message);
		// Registration counts as confirmed only when the whole message is SRE, in any letter case.
		if (message.equalsIgnoreCase("SRE")) {

			setRegistedred(true);
			Intent intent = new Intent();
			intent.setAction("com.app.ulocal.ChatMessage");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("chat_message", message);
			mContext.sendBroadcast(intent);

		} else {

			if (message.startsWith("UOS")) {
				Intent intent = new Intent();
				intent.setAction("com.app.ulocal.ChatMessage");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("chat_message", message);
				mContext.sendBroadcast(intent);
			} else {

				if (ApplicationController.onChatScreen == 1
						|| ApplicationController.isChatRunning == 1) {
					Intent intent = new Intent();
					intent.setAction("com.app.ulocal.ChatMessage");
					intent.setPackage(mContext.getPackageName());
					intent.putExtra("chat_message", message);
					mContext.sendBroadcast(intent);
				} else {
					// No chat screen is showing: store the message and notify
					ChatMessage mChatMessage = new ChatMessage(message);
					if (mChatMessage.getMessageType() == ChatMessage.CHAT_MESSAGE_TYPE_PRIVATE) {
						// For example, "PRV`u1`c1`u2`hi`123" splits into [PRV, u1, c1, u2, hi,
						// 123], giving sender 1, recipient 3, text 4 and time 5.
						List<String> msgs = mChatMessage.getMessageParts();

						ChatModel chatModel = new ChatModel();
						chatModel.setFromUserId(msgs.get(1));
						chatModel.setToUserId(msgs.get(3));
						chatModel.setMesage(msgs.get(4));
						chatModel.setReadStatus(false);
						chatModel.setTime(msgs.get(5));

						ChatModel.saveChat(chatModel, mContext);
						ChatModel.saveRecentChat(chatModel, mContext);

						Logger
								.debug("Generating notification from chat helper--");
						userId = mAppPrefences.getString("userId", null);
						// Skips the notification when the current user sent the message;
						// mAppPrefences here is the instance loaded during connect or
						// registration.
						if (!userId.equalsIgnoreCase(msgs.get(1))) {
							CommonUtils.getInstance().generateChatNotification(
									message, mContext, msgs.get(1));
						}

					}
				}
			}
		}
	}

	private String createRegisterUserMessage(String userId, String clientId,
			String sessionKry) {

		return "REG`" + userId + "`" + clientId + "`" + sessionKry;
	}

	@Override
	public void onMessage(byte[] data) {
		Logger.debug("New Message Recieved-->" + data.toString());
	}

	@Override
	public void onDisconnect(int code, String reason) {
		Logger.debug("Chat disconnected--->" + code + ":" + reason);
		setConnected(false);
		setRegistedred(false);
		mTimer.cancel();
		// Only code 0 restarts the retry timer. Other codes leave the helper disconnected until
		// initChatHelper runs again.
		if (code == 0) {
			checkChatServiceConnected();
		}
	}

	@Override
	public void onError(Exception error) {
		// Any error clears both flags and restarts the retry timer, whatever its cause.
		setConnected(false);
		setRegistedred(false);
		checkChatServiceConnected();
	}

}
