/*
 * Settings screen that wires four rows to the profile, call-settings, change-password and logout
 * actions, and fills a two-entry language adapter. The languages come from the local language
 * table, or from a GET request when that table is empty, in which case GetLanguagesAsyncTaskResult
 * parses the JSON reply. Logout goes through a bottom-anchored confirm dialog and then a DELETE
 * request. GetLogoutAsyncTaskResult sorts the reply by type and message, and a SUCCESS reply
 * reaches onLogoutSuccess, which clears stored ids, chat data and social sessions before switching
 * to the login screen. onResume starts the chat helper when the network is up, and onPause sends a
 * disconnect message over its socket.
 */
package com.app.ulocal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.GetLanguageListModel;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.twitter.TwitterSession;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.utils.UiUtils;
import com.facebook.Session;
import com.facebook.internal.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements AppConstants {
	/**
	 * Row views looked up in initUI; each row gets its own click listener class.
	 */
	private RelativeLayout rltLayoutProfile, rltLayoutCallSetting, rltLayoutChangePassword, rltLayoutLogout;
	/**
	 * Each field holds the most recent request task and is replaced by a new task on every
	 * request.
	 */
	private ApiCallAsyncTask logoutAsyncTask, getLanguageListAsyncTask;
	/**
	 * A new dialog is built on each Logout tap, and the popup's button listener cancels whichever
	 * one was stored last.
	 */
	private Dialog logoutDialog;
	private ChatHelper chatHelper;
	private Button btnLogout, btnLogoutCancel;
	/**
	 * Parallel lists: index i of languageIdList is the id for the label at index i of
	 * spnLanguageList, and both hold at most two entries.
	 */
	private List<String> spnLanguageList, languageIdList;
	/**
	 * Built over spnLanguageList with the spinner layouts; rebuilt whenever either language source
	 * fills the lists.
	 */
	private ArrayAdapter<String> dataAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.settings, null);
		initUI(view);
		return view;
	}

	/**
	 * Button and field initialization
	 * 
	 * @param view
	 */
	private void initUI(View view) {
		rltLayoutProfile = (RelativeLayout) view.findViewById(R.id.rl_layout_profile);
		rltLayoutCallSetting = (RelativeLayout) view.findViewById(R.id.rl_layout_call_setting);
		rltLayoutChangePassword = (RelativeLayout) view.findViewById(R.id.rl_layout_change_password);
		rltLayoutLogout = (RelativeLayout) view.findViewById(R.id.rl_layout_logout);

		// Click Listener
		rltLayoutProfile.setOnClickListener(new ProfileListener());
		rltLayoutCallSetting.setOnClickListener(new CallSettingListener());
		rltLayoutLogout.setOnClickListener(new LogoutListener());
		rltLayoutChangePassword.setOnClickListener(new ChangePasswordListener());
		// Runs after all rows have listeners, so every view creation triggers a database read and
		// possibly a network request.
		getLanguageList();
	}

	/**
	 * Language List
	 */

	private void getLanguageList() {
		// The DAO is opened before the read and closed on both branches, and on the empty branch
		// it is closed before the request starts.
		LanguageDao languageDao = new LanguageDao(getActivity());
		languageDao.openDb();
		List<LanguageModel> languageList = languageDao.getAllLanguageList();
		// Reads at most the first two stored languages.
		if (languageList.size() > 0) {
			spnLanguageList = new ArrayList<String>();
			languageIdList = new ArrayList<String>();
			// Example: with three stored languages only indexes 0 and 1 are copied; with one
			// stored language only index 0 is copied.
			for (int i = 0; i < 2 && i < languageList.size(); i++) {
				languageIdList.add(i, languageList.get(i).getLanguageId());
				spnLanguageList.add(i, languageList.get(i).getLanguageName());
			}
			// Stored names are used unchanged here, while the server path maps english and spanish
			// to localized strings.
			dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, spnLanguageList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The list is known to be non-empty on this branch, so reading index 0 is in range.
			Logger.debug("Language " + languageList.get(0).getLanguageName() + " size" + languageList.size());
			languageDao.closeDB();
		} else {
			languageDao.closeDB();
			// Empty table: the list is fetched from the server with null where the logout request
			// passes its loading strings.
			AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getLanguageListModel(getActivity());
			getLanguageListAsyncTask = new ApiCallAsyncTask(new GetLanguagesAsyncTaskResult(), abstractApiModel, getActivity(), null, null, GET_METHOD);
			getLanguageListAsyncTask.execute();
		}
	}

	/**
	 * API Call Result Parsing class
	 * 
	 */
	private class GetLanguagesAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		/**
		 * Receives the raw response body; an empty string is treated as a failed request and shows
		 * the login-problem alert.
		 */
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {

				Gson gson = new Gson();
				// A reply without a language list is read again as an error model to choose which
				// alert to show.
				GetLanguageListModel listModel = gson.fromJson(result, GetLanguageListModel.class);
				List<LanguageModel> languageList = listModel.getLanguageModelList();
				if (languageList != null) {
					spnLanguageList = new ArrayList<String>();
					languageIdList = new ArrayList<String>();
					for (int i = 0; i < 2 && i < languageList.size(); i++) {
						// Server names are mapped to localized strings case-insensitively; names
						// other than english or spanish are shown as the server gives them.
						if (languageList.get(i).getLanguageName().equalsIgnoreCase("english")) {
							spnLanguageList.add(i, getResources().getString(R.string.english));
						} else if (languageList.get(i).getLanguageName().equalsIgnoreCase("spanish")) {
							spnLanguageList.add(i, getResources().getString(R.string.spanish));
						} else {
							spnLanguageList.add(i, languageList.get(i).getLanguageName());
						}
						// The id goes in at the same index as its label.
						languageIdList.add(i, languageList.get(i).getLanguageId());
					}
					dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, spnLanguageList);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Logger.debug("Language " + languageList.get(0).getLanguageName() + " size" + languageList.size());
				} else {
					// A parsable error model gives the specific language-list failure text;
					// anything else gives the generic unexpected-error text.
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						AlertMessage.showAlert(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.failed_to_get_language_list), true);
					} else {
						AlertMessage.showAlert(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.unexpected_error_message), true);
					}
				}
			} else {
				AlertMessage.showAlert(getActivity(), getResources().getString(R.string.error_message), getResources().getString(R.string.problem_login), true);
			}
		}
	}

	/**
	 * Click listener of Profile
	 * 
	 */
	private class ProfileListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			UiUtils.goToActivity(getActivity(), ProfileActivity.class);

		}

	}

	/**
	 * Click Listener of Call Setting
	 * 
	 */
	private class CallSettingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			UiUtils.goToActivity(getActivity(), CallSettingActivity.class);

		}

	}

	/**
	 * Click Listener of Change Password
	 * 
	 */
	private class ChangePasswordListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Click Listener of Logout
	 * 
	 */
	private class LogoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Building the dialog on each tap means the two buttons found below belong to this
			// instance.
			logoutDialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
			logoutDialog.setContentView(R.layout.custom_logout_popup);
			// Width fills the screen and height wraps the popup content.
			logoutDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			logoutDialog.show();
			// Attributes are changed after show(): gravity pins the popup to the bottom edge, and
			// clearing FLAG_DIM_BEHIND leaves the screen behind it undimmed.
			Window window = logoutDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();

			wlp.gravity = Gravity.BOTTOM;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			btnLogout = (Button) logoutDialog.findViewById(R.id.ibtn_logout);
			btnLogoutCancel = (Button) logoutDialog.findViewById(R.id.btn_logout_cancel);
			// One listener serves both buttons and branches on the clicked view's id.
			View.OnClickListener logoutPopupClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ibtn_logout:
						// The dialog is closed before the DELETE request starts; this request
						// passes the loading string twice, where the language request passes null.
						logoutDialog.cancel();
						AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getLogoutModel(getActivity());
						logoutAsyncTask = new ApiCallAsyncTask(new GetLogoutAsyncTaskResult(), abstractApiModel, getActivity(), getResources().getString(R.string.loading), getResources()
								.getString(R.string.loading), DELETE_METHOD);
						logoutAsyncTask.execute();
						break;
					case R.id.btn_logout_cancel:
						logoutDialog.cancel();
						break;
					default:
						break;
					}
				}
			};

			btnLogout.setOnClickListener(logoutPopupClickListener);
			btnLogoutCancel.setOnClickListener(logoutPopupClickListener);
		}

	}

	/**
	 * Parsing and Callback for Logout
	 * 
	 */
	private class GetLogoutAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			// An empty body does nothing here: no alert and no local logout.
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					// Type SUCCESS is checked first; otherwise the message text, compared ignoring
					// case, decides the branch. The three account and session messages all end the
					// local session through CommonUtils.onLogoutFinish, and only the
					// invalid-session case also shows an alert. Example: type ERROR with message
					// "invalid session." takes the third branch.
					if (errorModel.getType().equalsIgnoreCase("SUCCESS")) {
						onLogoutSuccess(errorModel);
					} else if (errorModel.getMessage().equalsIgnoreCase("Invalid account.")) {
						CommonUtils.onLogoutFinish(getActivity());
					} else if (errorModel.getMessage().equalsIgnoreCase("Invalid session.")) {
						CommonUtils.onLogoutFinish(getActivity());
						AlertMessage.showAlert(getActivity(), getResources().getString(R.string.error_message), getResources().getString(R.string.sessiom_expired), true);
					} else if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
						CommonUtils.onLogoutFinish(getActivity());
					} else {
						// Any other message leaves the user logged in and shows the logout-failed
						// alert.
						AlertMessage.showAlert(getActivity(), getResources().getString(R.string.error_message), getResources().getString(R.string.log_out_fail), true);
					}
				} else {
					// A body that does not parse as an error model gets the generic
					// unexpected-error alert.
					AlertMessage.showAlert(getActivity(), getResources().getString(R.string.error_message), getResources().getString(R.string.unexpected_error_message), true);
				}
			}
		}
	}

	/**
	 * On Logout success
	 * 
	 * @param errorMessage
	 * 
	 */
	private void onLogoutSuccess(ErrorModel errorMessage) {
		// Local state is cleared in this order: session key and user id, chat history and recent
		// chats, the Twitter flags and token, then the Facebook sessions. The screen switch and
		// toast come last.
		AppPreferences.getAppPreferences(getActivity()).putString("apiSessionKey", null);
		AppPreferences.getAppPreferences(getActivity()).putString("userId", null);
		ChatModel.truncateChatHistory(getActivity());
		ChatModel.truncateRecentChat(getActivity());
		RegisterActivity.isTwitterLoginRunning = false;
		LoginActivity.isTwitterRunningFromLogin = false;

		TwitterSession tSession = new TwitterSession(getActivity());
		tSession.resetAccessToken();

		// Any exception while closing the Facebook sessions is caught, so the switch to the login
		// screen still runs.
		try {
			Session session = Session.getActiveSession();
			if (session != null && !session.isClosed()) {
				Logger.debug("Log out from facebook");
				session.closeAndClearTokenInformation();
				Utility.clearFacebookCookies(getActivity());
			}
			// A second session is reopened from the cache so that its token and the Facebook
			// cookies are cleared as well.
			Session sessionTemp = Session.openActiveSessionFromCache(getActivity());
			if (sessionTemp != null) {
				Logger.debug("Log out from facebook");
				sessionTemp.closeAndClearTokenInformation();
				Utility.clearFacebookCookies(getActivity());
			}
		} catch (Exception e) {

		}

		UiUtils.switchToActivity(getActivity(), LoginActivity.class);
		Toast.makeText(getActivity(), getResources().getString(R.string.log_out_success), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The chat helper is set up on every resume, but only while the network is available;
		// otherwise an untitled network-error alert is shown.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			chatHelper = ChatHelper.getInstance(getActivity());
			chatHelper.initChatHelper();
		} else {
			AlertMessage.showAlert(getActivity(), "", getResources().getString(R.string.network_error), true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The fields are joined with backticks: DIS, the stored user id (empty if none), then the
		// device id. Example: user 42 on device abc gives DIS`42`abc.
		String disconnectMsg = "DIS`" + AppPreferences.getAppPreferences(getActivity()).getString("userId", "") + "`"
				+ DeviceUtils.getInstance().getDeviceId(getActivity());
		Logger.debug("disconnect message--?" + disconnectMsg);

		// With no network, nothing is sent and the listener is not told of the disconnect.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			chatHelper = ChatHelper.getInstance(getActivity());
			chatHelper.getWebSocketClient().send(disconnectMsg);
			chatHelper.getWebSocketClient().getListener().onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");
		}
	}

}
