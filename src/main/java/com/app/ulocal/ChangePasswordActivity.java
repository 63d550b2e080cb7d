/*
 * Lets a signed-in user change their password. When Save is tapped, the three fields are read and
 * checked on the device. A POST request built by ApiModelForRequest then runs in an
 * ApiCallAsyncTask, and ChangePasswordAsyncTaskResult handles the reply: it clears the fields,
 * shows an alert or logs the user out. The activity also ties the chat connection to its
 * lifecycle: ChatHelper is initialised on resume and a disconnect message is sent on pause, both
 * only while a network is available. Touching the background layout or pressing Cancel hides the
 * soft keyboard.
 */
package com.app.ulocal;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.ErrorModel;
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

public class ChangePasswordActivity extends AbstractActivity implements AppConstants {

	private TextView tvHeader;
	private ImageButton ibtnBack;
	private RelativeLayout rltLayoutforgortPasswordMain;
	private EditText etNewPassword;
	private EditText etOldPassword;
	private EditText etConfirmPassword;
	private Button btnSavePassword;
	private Button btnCancelChangePassword;
	private AppPreferences appPreferences;
	private ApiCallAsyncTask changePasswdAsynctask;
	private ChatHelper chatHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		appPreferences = AppPreferences.getAppPreferences(this);
		rltLayoutforgortPasswordMain = (RelativeLayout) findViewById(R.id.forgor_pwd_layout);
		// Each field is bound by view id. SaveBtnListener reads the old, new and confirm values
		// from these fields, so the view each one is bound to decides which box is sent as which
		// password.
		etNewPassword = (EditText) findViewById(R.id.et_confirmpassword);

		etOldPassword = (EditText) findViewById(R.id.et_newpassword);
		etConfirmPassword = (EditText) findViewById(R.id.et_reconfirmpassword);
		btnSavePassword = (Button) findViewById(R.id.btn_submit_password);
		btnCancelChangePassword = (Button) findViewById(R.id.btn_cancel_change_password);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		tvHeader = (TextView) findViewById(R.id.tv_title);
		tvHeader.setText(getResources().getString(R.string.change_password));
		// The shared header's back button is hidden, so Cancel is this screen's own way out.
		ibtnBack.setVisibility(View.INVISIBLE);
		etNewPassword.setFocusable(true);

		rltLayoutforgortPasswordMain.setOnTouchListener(new LayoutTouchListener());
		btnSavePassword.setOnClickListener(new SaveBtnListener());
		btnCancelChangePassword.setOnClickListener(new CancleBtnListener());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard as the screen appears. With SHOW_FORCED it stays up until hidden
		// explicitly, which the touch and button listeners do.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Chat is initialised only when connectivity is available. Otherwise an alert is shown and
		// chatHelper keeps whatever value it already had.
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			chatHelper.initChatHelper();
		} else {

			AlertMessage.showAlert(this, "", getResources().getString(R.string.network_error), true);
		}
	}

	@Override
	protected void onPause() {
		// Builds the disconnect text from DIS, the stored user id and the device id, joined by
		// backticks. For example, user 42 on device abc gives DIS`42`abc, and with no stored user
		// id the middle part is empty.
		String disconnectMsg = "DIS`" + appPreferences.getString("userId", "") + "`" + DeviceUtils.getInstance().getDeviceId(this);
		Logger.debug("disconnect message--?" + disconnectMsg);
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			// Sends the disconnect text over the socket first, then calls the listener's
			// onDisconnect directly with the manual-disconnect code, so local disconnect handling
			// runs at once.
			chatHelper.getWebSocketClient().send(disconnectMsg);
			chatHelper.getWebSocketClient().getListener().onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");

		}
		super.onPause();
	}

	/**
	 * Handles the change-password reply. An empty reply string is ignored with no alert. Otherwise
	 * it is parsed into an ErrorModel, and both its type and message are compared
	 * case-insensitively.
	 */
	private class ChangePasswordAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					// On success all three fields are cleared before the alert, so the typed
					// passwords do not stay on screen.
					if (errorModel.getType().equalsIgnoreCase("Success")) {
						etNewPassword.setText("");
						etOldPassword.setText("");
						etConfirmPassword.setText("");
						AlertMessage.showAlert(ChangePasswordActivity.this,
								getResources().getString(R.string.success),
								getResources().getString(R.string.changed_password), true);
					} else if (errorModel.getType().equalsIgnoreCase("error")) {
						// Under type error, an invalid account ends the session through
						// CommonUtils.onLogoutFinish. The other messages map to alerts, and an
						// unknown message shows the generic failure. A type other than Success or
						// error shows nothing.
						if (errorModel.getMessage().equalsIgnoreCase("Invalid account.")) {
							CommonUtils.onLogoutFinish(ChangePasswordActivity.this);
						} else if (errorModel.getMessage().equalsIgnoreCase("Invalid old password.")) {
							AlertMessage.showAlert(ChangePasswordActivity.this,
									getResources().getString(R.string.error_message),
									getResources().getString(R.string.invalid_old_password),	true);
						} else if (errorModel.getMessage().equalsIgnoreCase("Failed to change password.")) {
							AlertMessage.showAlert(ChangePasswordActivity.this,
									getResources().getString(R.string.error_message),
									getResources().getString(R.string.failed_to_change_password),true);
						} else {
							AlertMessage.showAlert(ChangePasswordActivity.this,
									getResources().getString(R.string.error_message),
									getResources().getString(R.string.failed_to_change_password),true);
						}
					}
				} else {
					// A reply that cannot be parsed into an ErrorModel gets the unexpected-error
					// alert.
					AlertMessage.showAlert(ChangePasswordActivity.this, getResources().getString(R.string.error_message),
									getResources().getString(R.string.unexpected_error_message),true);
				}
			}
		}
	}

	private class LayoutTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			// Returning false leaves the touch unconsumed, so the layout still handles it after
			// the keyboard is hidden.
			return false;
		}
	}

	private class SaveBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Each value is trimmed, so surrounding spaces neither count toward the six-character
			// minimum nor reach the server.
			String oldPassword = etOldPassword.getText().toString().trim();
			String newPassword = etNewPassword.getText().toString().trim();
			String confirmPassword = etConfirmPassword.getText().toString().trim();

			// Passwords are case-sensitive, so the confirmation must match exactly
			if (newPassword.equals(confirmPassword) && newPassword.length() > 5) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				// The model gets the new password then the old one. On this path only the new
				// password's length and its match with the confirmation are checked, not the old
				// password's length.
				AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().changePasswordModel(getApplicationContext(),
						newPassword, oldPassword);
				changePasswdAsynctask = new ApiCallAsyncTask(new ChangePasswordAsyncTaskResult(), abstractApiModel,
						ChangePasswordActivity.this, getResources().getString(R.string.loading),
						getResources().getString(R.string.loading), POST_METHOD);
				changePasswdAsynctask.execute();
			} else if (!newPassword.equals(confirmPassword) && oldPassword.length() > 5 && newPassword.length() > 5) {
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.passwd_mismatch_message), Toast.LENGTH_SHORT).show();
			} else if (newPassword.length() >= 6 && confirmPassword.length() >= 6) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwd_invalid_message), Toast.LENGTH_SHORT).show();
			} else {
				// Every other case gets the length toast, for example a new password under six
				// characters such as abc.
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.passwd_length_message), Toast.LENGTH_SHORT).show();
			}

		}

	}

	private class CancleBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard was forced open in onCreate, so it is hidden here before the activity
			// finishes.
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			etNewPassword.setText("");
			etOldPassword.setText("");
			finish();
		}
	}

}
