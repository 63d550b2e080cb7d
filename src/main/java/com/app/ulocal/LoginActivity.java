/*
 * Runs the login screen. onCreate builds the layout inside a keyboard-detecting view, registers
 * with GCM when no registration id is stored, and prepares a Facebook session that asks for the
 * email permission. Email/password and Facebook logins both send their API response to
 * GetLoginAsyncTaskResult, which stores the user in preferences and opens the next screen or shows
 * an alert. Twitter login is handed to GetTwitter. The shared isFacebookLoginRunning flag makes
 * the click handlers ignore taps while a Facebook login is in progress; it is cleared when a login
 * response arrives or when the session reports CLOSED_LOGIN_FAILED.
 */
package com.app.ulocal;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.models.UserRegisterResponse;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.twitter.GetTwitter;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonLoginFunctions;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DateUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.utils.UiUtils;
import com.app.ulocal.views.KeyboardStateDetectView;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Login screen of the application. The user logs in with e-mail and password,
 * Facebook or Twitter; on success the user details are stored and the user is
 * redirected to the next screen
 * 
 * 
 */
public class LoginActivity extends AbstractActivity {
	private TextView txtEmail;
	private TextView txtPasword;
	private EditText etEmail;
	private EditText etPassword;
	private Button btnSubmit;
	private TextView txtForgotPassword;
	private ImageButton ibtnBack;
	private TextView txtHeader;
	private Typeface tfHelveticaNeue;
	private Typeface tfHelveticaNeueLtPro;
	private Typeface tfTrebuchetMs;
	private AppPreferences appPreferences;
	private ImageButton ibtnFBLogin;
	private ImageButton ibtnTwitterLogin;
	private Button btnRegister;
	/**
	 * Set true just before performFbLogin and cleared at the start of
	 * GetLoginAsyncTaskResult.apiCallResult or on CLOSED_LOGIN_FAILED; the login, register,
	 * forgot-password, Facebook and Twitter handlers all check it before acting.
	 */
	private boolean isFacebookLoginRunning;
	private ApiCallAsyncTask getLoginAsyncTask;
	private ApiCallAsyncTask getRegisterAsyncTask;
	/**
	 * One callback instance is shared by every session open in performFbLogin, so each Facebook
	 * state change goes through SessionStatusCallback.call.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Filled with "email" in onCreate before any session is opened for read, because both open
	 * paths pass this list.
	 */
	private ArrayList<String> permissionList;
	private LinearLayout lnLayoutBottom;
	/**
	 * Static, so the guard holds across every LoginActivity instance; the Twitter click handler
	 * sets it true before starting a login.
	 */
	public static boolean isTwitterRunningFromLogin = false;
	/**
	 * Assigned only after a successful login response while the network is available.
	 */
	private ChatHelper chatHelper;

	/**
	 * Initialize UI elements such as buttons,textviews etc. and get variable
	 * values and register with GCM
	 * 
	 * @return nothing
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is wrapped in KeyboardStateDetectView so that KeyboardListener learns when
		// the soft keyboard opens or closes.
		KeyboardStateDetectView keyboardStateDetectView = new KeyboardStateDetectView(
				this, R.layout.login, null);
		keyboardStateDetectView
				.setKeyboardStateListener(new KeyboardListener());
		setContentView(keyboardStateDetectView);
		// Pushes this activity onto the inherited mainTabsStack.
		mainTabsStack.add(this);
		// GCMRegistrar.checkManifest throws if the manifest lacks the entries GCM needs, so a
		// misconfigured build fails here before any registration is tried.
		GCMRegistrar.checkManifest(this);

		if (GCMRegistrar.isRegistered(this)) {
			Log.d("GCM Reg Id ", GCMRegistrar.getRegistrationId(this));
		}
		// GCM returns an empty string when no id is stored, so registration is requested only on
		// that null or empty case; an existing id is reused.
		final String regId = GCMRegistrar.getRegistrationId(this);
		Logger.debug("Register Id" + regId);
		if (regId == null || regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		// Built before the session code below, because opening a cached session for read already
		// needs the permission list.
		permissionList = new ArrayList<String>();
		permissionList.add("email");
		// An existing active session is left alone. Otherwise a new one becomes the active
		// session, and if it loaded a cached token (CREATED_TOKEN_LOADED) it is reopened for read
		// at once, so a returning user's Facebook session is restored without the login dialog.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setPermissions(permissionList));
			}
		}
		// Views are looked up only after setContentView above has attached the layout; otherwise
		// findViewById would find nothing.
		initUI();

	}// end onCreate

	/**
	 * overridePendingTransition E.g: overridePendingTransition(fade-in
	 * animation, fade-out animation)
	 * 
	 * @return nothing
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// override animation when switch for activity
		overridePendingTransition(0, 0);
	}

	/**
	 * Get button references, edittext references, add typeface to activities,
	 * set click listeners etc
	 * 
	 * @return nothing
	 */
	public void initUI() {
		// apppreference references
		appPreferences = AppPreferences.getAppPreferences(getApplicationContext());
		// get references for fonts
		tfHelveticaNeue = createTypeFace("HelveticaNeue.otf");
		// Fonts are loaded by asset file name through the inherited createTypeFace.
		tfHelveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");
		tfTrebuchetMs = createTypeFace("Trebuchet MS.ttf");
		// get references of the textview
		txtEmail = (TextView) findViewById(R.id.tv_login_email);
		txtPasword = (TextView) findViewById(R.id.tv_login_password);
		// get references of the edittext
		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		// get references of the button
		btnSubmit = (Button) findViewById(R.id.btn_login);
		// get reference of the FogotPassword textviw
		txtForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		txtHeader = (TextView) findViewById(R.id.tv_title);
		ibtnFBLogin = (ImageButton) findViewById(R.id.ibtn_login_with_fb);
		ibtnTwitterLogin = (ImageButton) findViewById(R.id.ibtn_login_with_twitter);
		btnRegister = (Button) findViewById(R.id.btn_register);
		txtHeader.setText(getResources().getString(R.string.login_header));
		// Set visibility to invisible
		ibtnBack.setVisibility(View.INVISIBLE);
		// setOnClickListener to the loginbutton
		btnSubmit.setOnClickListener(new LoginButtonOnClickListener());
		txtForgotPassword
				.setOnClickListener(new ForgotPasswordOnClickListener());
		ibtnFBLogin.setOnClickListener(new FBLoginBtnClickListener());
		ibtnTwitterLogin
				.setOnClickListener(new TwitterLoginBtnClickListener());
		btnRegister.setOnClickListener(new RegisterOnClickListener());
		lnLayoutBottom = (LinearLayout) findViewById(R.id.ln_layout_bottom);
		// Must come after the findViewById calls above because setTypeface dereferences those view
		// fields.
		setTypeface();
	}

	/**
	 * Add the typface to the widgets
	 * 
	 * @return nothing
	 */
	private void setTypeface() {
		txtHeader.setTypeface(tfHelveticaNeueLtPro);
		txtEmail.setTypeface(tfHelveticaNeueLtPro);
		txtPasword.setTypeface(tfHelveticaNeueLtPro);
		etEmail.setTypeface(tfHelveticaNeue);
		etPassword.setTypeface(tfHelveticaNeue);
		txtForgotPassword.setTypeface(tfTrebuchetMs);
	}

	/**
	 * validateCredentials method is used to validate the email and password
	 * 
	 * @param userName
	 *            is e-mail text entererd by the user
	 * @param password
	 *            is the password entered by the user
	 * @return flag true if email and password credentials are correct else
	 *         display the alert
	 */
	private boolean validateCredentials(String userName, String password) {
		boolean flag = false;
		if (userName != null && !userName.equalsIgnoreCase("")) {
			if (CommonLoginFunctions.emailValidation(userName)) {
				if (password != null && !password.equalsIgnoreCase("")) {
					flag = true;
				} else {
					AlertMessage.showAlert(LoginActivity.this, getResources()
							.getString(R.string.alert), getResources()
							.getString(R.string.passwd_length_message), true);
				}
			} else {
				AlertMessage.showAlert(LoginActivity.this, getResources()
						.getString(R.string.alert), getResources().getString(
						R.string.email_valid_message), true);

			}
		} else {
			AlertMessage.showAlert(LoginActivity.this, getResources()
					.getString(R.string.alert), getResources().getString(
					R.string.email_length_message), true);

		}
		return flag;
	}

	/**
	 * The Class LoginButtonOnClickListener Perform action for submit button
	 * when login button is clicked
	 * 
	 * @return nothing
	 */
	private class LoginButtonOnClickListener implements View.OnClickListener {
		/**
		 * These hold the values of the most recent tap and are overwritten on each click.
		 */
		String userName;
		String password;

		@Override
		public void onClick(View v) {
			// Taps are ignored while a Facebook login is running, so the two logins cannot race
			// into the same result handler.
			if (!isFacebookLoginRunning) {
				userName = etEmail.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				if (validateCredentials(userName, password)) {

					// The device time zone goes with the credentials in the login request.
					UserModel userModel = new UserModel();
					userModel.setEmailId(userName);
					userModel.setPassword(password);
					userModel.setTimeZone(DateUtils.getInstance().getTimeZone());
					AbstractApiModel model = ApiModelForRequest.getInstance()
							.getUserLoginModel(getApplicationContext(),
									userModel);
					// Uses the same GetLoginAsyncTaskResult handler as the Facebook path, so both
					// logins share one routing and storage step; the request is sent as POST.
					getLoginAsyncTask = new ApiCallAsyncTask(
							new GetLoginAsyncTaskResult(), model,
							LoginActivity.this, getResources().getString(
									R.string.loading), getResources()
									.getString(R.string.loading),
							POST_METHOD);
					getLoginAsyncTask.execute();
				}
			}
		}
	}

	/**
	 * The Class ForgotPasswordOnClickListener Perform action to forgot password
	 * link when clicked
	 * 
	 * @return nothing
	 */
	private class ForgotPasswordOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!isFacebookLoginRunning)
				goToActivity(LoginActivity.this, ForgotPasswordActivity.class);
		}
	}

	/**
	 * This class will handle the response of login api call,notify to the user
	 * on the basis of parse data and switch to next screen after registration
	 */
	public class GetLoginAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		private boolean isTermsAndConditionAccepted;

		@Override
		public void apiCallResult(String result) {
			// Cleared before the result is inspected, so the buttons respond again whatever the
			// outcome, including an empty result.
			isFacebookLoginRunning = false;
			Logger.debug("json result " + result);
			// An empty result ends the handler with no alert and no navigation.
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				UserRegisterResponse userAllData = gson.fromJson(result,
						UserRegisterResponse.class);
				// A non-null user model marks success. When it is null, the same JSON is parsed
				// again as an error message.
				UserModel userModel = userAllData.getUserModel();
				if (userModel != null) {

					// The session key, user id, display name and registration flags are stored
					// before navigation, so the next screen can read them from preferences.
					appPreferences.putString("apiSessionKey",
							userModel.getApiSessionKey());
					appPreferences.putString("userId",
							userModel.getUserId());

					appPreferences.putString("loggedUserName", userModel.getFirstName()
							+ " " + userModel.getLastName());
					appPreferences.putBoolean("isUserRegistered",
							true);
					appPreferences.putString(
							"is_registration_completed",
							userModel.getRegistrationProcessCompleted());
					// "is_accept" defaults to false, so a user with no stored answer is treated as
					// not having accepted the terms.
					isTermsAndConditionAccepted = AppPreferences
							.getAppPreferences(getApplicationContext())
							.getBoolean("is_accept", false);
					// Routing: a registered user goes to IntroScreenActivity and the back stack is
					// cleared. An unregistered user whose registration flag equals "false"
					// (case-insensitive) goes to GetStartedActivity if terms are accepted, else to
					// IntroScreenActivity, without clearing. Anything else goes to SliderActivity
					// and clears the stack. For example, isRegistered false with a flag of "true"
					// goes to SliderActivity.
					if (userAllData.isRegistered()) {
						switchAndClearActivity(LoginActivity.this,
								IntroScreenActivity.class);
					} else if (!userAllData.isRegistered()
							&& userModel
									.getRegistrationProcessCompleted()
									.equalsIgnoreCase("false")) {
						if (isTermsAndConditionAccepted) {
							UiUtils.switchToActivity(LoginActivity.this,
									GetStartedActivity.class);
						}else{
							UiUtils.switchToActivity(LoginActivity.this,
									IntroScreenActivity.class);
						}
					} else {
						switchAndClearActivity(LoginActivity.this,
								SliderActivity.class);

					}
					// The chat helper is started only when the network is up; offline logins still
					// store the user and navigate.
					if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
						chatHelper = ChatHelper.getInstance(LoginActivity.this);
						chatHelper.initChatHelper();
					}
					// Runs after the navigation call above; the user model is persisted on every
					// successful response.
					UserModel.saveUser(LoginActivity.this, userModel);

				} else {
					// Server messages are matched case-insensitively against exact text. The
					// Twitter, deactivated-account and email-account cases also log out and reset
					// Twitter state before their alert, while the Facebook case only alerts.
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your account has been created with Facebook, so Please use login with Facebook.")) {
							AlertMessage
									.showAlert(
											LoginActivity.this,
											getResources().getString(
													R.string.alert),
											getResources()
													.getString(
															R.string.account_already_created_with_facebook),
											true);
						} else if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your account has been created with Twitter, so Please use login with Twitter.")) {
							CommonUtils.onClickLogout(LoginActivity.this);
							CommonUtils.resetTwitter(LoginActivity.this);
							AlertMessage
									.showAlert(
											LoginActivity.this,
											getResources().getString(
													R.string.alert),
											getResources()
													.getString(
															R.string.account_already_created_with_twitter),
											true);
						} else if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your account has been deactivated by Admin due to abusive use of the application. Please contact support@app-support.example for activation.")) {
							CommonUtils.onClickLogout(LoginActivity.this);
							CommonUtils.resetTwitter(LoginActivity.this);
							AlertMessage.showAlert(LoginActivity.this,
									getResources().getString(R.string.alert),
									getResources().getString(
											R.string.report_login_msg), true);

						} else if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your account has been created with Email, so please login using your Email address.")) {
							CommonUtils.onClickLogout(LoginActivity.this);
							CommonUtils.resetTwitter(LoginActivity.this);
							AlertMessage
									.showAlert(
											LoginActivity.this,
											getResources().getString(
													R.string.alert),
											getResources()
													.getString(
															R.string.email_used_with_register),
											true);

						} else if (errorModel.getMessage().equalsIgnoreCase(
								"Nework Error")) {
							AlertMessage.showAlert(LoginActivity.this,
									getResources().getString(R.string.alert),
									getResources()
											.getString(R.string.error_network),
									true);
						} else {
							// Any message not matched above gets the generic login_fail alert.
							AlertMessage.showAlert(LoginActivity.this,
									getResources().getString(R.string.alert),
									getResources().getString(
											R.string.login_fail), true);
						}
					} else {
						// A null error model means the response could not be parsed as either
						// outcome, so an unexpected-error alert is shown.
						AlertMessage.showAlert(LoginActivity.this,
								getResources().getString(
										R.string.error_message),
								getResources().getString(
										R.string.unexpected_error_message),
								true);
					}

				}
			}

		}
	}

	/**
	 * Hides the bottom layout while the keyboard is shown and shows it again
	 * when the keyboard is hidden
	 * 
	 */

	private class KeyboardListener implements KeyboardStateDetectView.KeyboardStateListener {

		@Override
		public void onKeyboardState(int visibility) {
			// A visible keyboard hides the bottom layout and any other value shows it again. The
			// visibility checks skip changes that are already in place.
			if (visibility == View.VISIBLE) {
				if (lnLayoutBottom.getVisibility() == View.VISIBLE) {
					Logger.debug("setStackFromBottom");
					// keyboard is as open
					lnLayoutBottom.setVisibility(View.GONE);
				}
			} else if (lnLayoutBottom.getVisibility() == View.GONE) {
				lnLayoutBottom.setVisibility(View.VISIBLE);

			}
		}
	}

	/**
	 * Checks the network before the running flag. Offline taps show a toast and leave the flag
	 * unchanged; online taps set the flag before starting, so repeated taps do nothing.
	 */
	private class FBLoginBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isNetworkAvailable(LoginActivity.this)) {
				if (!isFacebookLoginRunning) {
					isFacebookLoginRunning = true;
					performFbLogin();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Called on each Facebook session state change. Only the opened and CLOSED_LOGIN_FAILED states
	 * lead to actions here; every other state is only logged.
	 */
	public class SessionStatusCallback implements Session.StatusCallback {
		String message = null;

		@Override
		public void call(final Session session, final SessionState state,
				Exception exception) {
			// Once the session is open, the /me Graph request runs asynchronously and its callback
			// builds and sends the Facebook register request.
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								Logger.debug("1.............."
										+ state.toString());
								try {
									// Does nothing if no user came back or the activity is
									// finishing, so no request is started for a closing screen.
									if (user != null && !isFinishing()) {
										JSONObject json = user
												.getInnerJSONObject();
										// JSONObject.getString throws JSONException when a key is
										// absent; the catch below handles it by printing the stack
										// trace.
										String facebookID = json
												.getString("id");
										String firstName = json
												.getString("first_name");
										String lastName = json
												.getString("last_name");
										String email;
										// Email is read from the user JSON when present, otherwise
										// from the response's graph object property.
										if (json.has("email")) {
											email = json.getString("email");
										} else {
											email = (String) response
													.getGraphObject()
													.getProperty("email");
										}
										Logger.debug("Facebook Data "
												+ user.getInnerJSONObject());
										Logger.debug("Facebook Graph objecy  "
												+ response.getGraphObject()
												+ " Email "
												+ response.getGraphObject()
														.getProperty("email"));

										UserModel userModel = new UserModel();
										userModel.setFirstName(firstName);
										userModel.setLastName(lastName);
										userModel.setEmailId(email);
										userModel.setFacebookId(facebookID);
										// The profile picture URL is built from the Facebook id;
										// "type=large" requests the large image size.
										userModel
												.setProfileImageURL("http://graph.facebook.com/"
														+ facebookID
														+ "/picture?type=large");
										// No password is sent because this request is the Facebook
										// register call, built by getFbRegisterModel instead of
										// the email login model.
										userModel.setPassword(null);
										userModel.setTimeZone(DateUtils
												.getInstance().getTimeZone());
										AbstractApiModel model = ApiModelForRequest
												.getInstance()
												.getFbRegisterModel(
														getApplicationContext(),
														userModel);
										// Shares GetLoginAsyncTaskResult with email login, which
										// also clears isFacebookLoginRunning when the response
										// arrives.
										getRegisterAsyncTask = new ApiCallAsyncTask(
												new GetLoginAsyncTaskResult(),
												model,
												LoginActivity.this,
												getResources()
														.getString(
																R.string.loading),
												getResources()
														.getString(
																R.string.loading),
												POST_METHOD);
										getRegisterAsyncTask.execute();

									}

								}
								catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

				Logger.debug("2.............." + state.toString());

			} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
				// A failed Facebook login clears the flag here so that the buttons work again.
				isFacebookLoginRunning = false;
				AlertMessage
						.showAlert(
								LoginActivity.this,
								getResources().getString(
										R.string.error_message),
								getResources()
										.getString(
												R.string.login_fail_try_again),
								true);

			}

			Logger.debug("3.............." + state.toString());
		}
	}

	/**
	 * Opens registration unless a Facebook login is in progress.
	 */
	private class RegisterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!isFacebookLoginRunning)
				switchToActivity(LoginActivity.this, RegisterActivity.class);

		}
	}

	/**
	 * With no session, or one already opened or closed, openActiveSession creates a fresh session
	 * and may show the login UI. A session that is merely created, such as the one from onCreate
	 * without a cached token, is opened for read with the shared callback and the email permission
	 * instead.
	 */
	private void performFbLogin() {
		Session session = Session.getActiveSession();
		if (session == null || (session.isOpened() || session.isClosed())) {
			Session.openActiveSession(this, true, statusCallback);
		} else if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback)
					.setPermissions(permissionList));
		}
	}

	/**
	 * Method onActivityResult forwards the result to the active Facebook
	 * session
	 * 
	 * @param num
	 *            requestCode, resultCode, data
	 * @return nothing
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook login returns through this callback; forwarding the result to the active
		// session lets it finish opening and fire statusCallback.
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();

		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);

		}

	}

	/**
	 * Guarded by both flags, so a Twitter login cannot start during a Facebook login or while
	 * another Twitter login from this screen is marked running.
	 */
	private class TwitterLoginBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!isFacebookLoginRunning && !isTwitterRunningFromLogin) {
				isTwitterRunningFromLogin = true;
				GetTwitter getTwitter = new GetTwitter(LoginActivity.this,false);
				getTwitter.loginTwitter();
			}
		}
	}

	/**
	 * On API levels below ECLAIR the framework does not call onBackPressed, so a first back press
	 * (repeat count 0) is routed to it here by hand; the event still goes on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {

			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Log.d("CDA", "onKeyDown Called");
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; CommonUtils.confirmExit handles the exit.
		Log.d("CDA", "onBackPressed Called");
		CommonUtils.confirmExit(LoginActivity.this);
	}
}
