/*
 * Collects sign-up details from a form, checks them locally, and posts them to the registration
 * API. Alternatively, it opens a Facebook session and sends the profile it reads to a separate
 * Facebook registration request. Both paths build a UserModel and run an ApiCallAsyncTask with a
 * GetRegisterAsyncTaskResult delegate. That delegate either stores the returned user in
 * AppPreferences, finishes the stacked activities and routes to the next screen, or shows an alert
 * chosen from the server's error text. The isFacebookLoginRunning and isTwitterLoginRunning flags
 * are shared by the click listeners to block back navigation and competing actions while a social
 * login is in progress.
 */
package com.app.ulocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class RegisterActivity extends AbstractActivity {

	/** Instance of ChatHelper class. */
	private ChatHelper chatHelper;

	/**
	 * Set when the Facebook button starts a login. It is cleared when any registration response
	 * arrives or when the session reports CLOSED_LOGIN_FAILED. While it is true, taps on back,
	 * register and the Twitter button do nothing.
	 */
	private boolean isFacebookLoginRunning;
	/**
	 * Static, so one value is shared by every instance and outlives this activity. It is set to
	 * true just before the Twitter login starts, and the back and Twitter buttons check it.
	 */
	public static boolean isTwitterLoginRunning;

	/**
	 * Holds the latest registration task; the email form and the Facebook profile callback each
	 * replace it with a new task before executing.
	 */
	private ApiCallAsyncTask getRegisterAsyncTask;

	/**
	 * Given to the session opens started by performFbLogin so that state changes reach
	 * SessionStatusCallback.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Facebook read permissions, filled in onCreate with only "email"; they must be present before
	 * performFbLogin or the cached-token open in onCreate uses them.
	 */
	private ArrayList<String> permissionList;

	private ScrollView svMain;
	/**
	 * The row with the social login buttons, which KeyboardListener hides while the soft keyboard
	 * is shown.
	 */
	private LinearLayout lnLayoutFbTwitterRegister;

	/** Custom keyboard view instance. */
	private KeyboardStateDetectView keyboardStateDetectView;

	private TextView tvHeader;
	private ImageButton ibtnBack, ibtnFBLogin, ibtnTwitterLogin;
	private Button btnRegister;

	private TextView tvFirstName, tvLastName, tvEmail, tvPassword,
			tvConfirmPassword;
	private EditText etFirstName, etLastName, etEmail, etPassword,
			etConfirmPassword;

	/** Model class to handle user information. */
	private UserModel userModel;

	/** Instance of AppPreferences class to handle application preferences. */
	private AppPreferences appPreferences;

	/**
	 * Loaded once in initUI; the LT Pro face is used for the header and labels, the other for the
	 * input fields.
	 */
	private Typeface helveticaNeue, helveticaNeueLtPro;

	/**
	 * Makes sure a push registration exists, builds the keyboard-aware root view, records this
	 * activity in mainTabsStack, and reopens a cached Facebook token if one exists. It then wires
	 * the views through initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check between the Manifest parameters
		GCMRegistrar.checkManifest(this);

		// Logs the stored push id only when GCM already reports a registration.
		if (GCMRegistrar.isRegistered(this)) {
			Log.d("info>>>>>>>>>>", GCMRegistrar.getRegistrationId(this));
		}

		String regId = GCMRegistrar.getRegistrationId(this);

		Logger.debug("Register Id" + regId);

		// A null or empty id means no push registration is stored, so one is requested;
		// GCMRegistrar.register works asynchronously and its result is not read here.
		if (regId == null || regId.equals("")) {

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		// The layout is inflated inside KeyboardStateDetectView so that KeyboardListener hears
		// when the soft keyboard opens or closes. This wrapper becomes the content view, so
		// findViewById in initUI searches inside it.
		keyboardStateDetectView = new KeyboardStateDetectView(this,
				R.layout.register, null);
		keyboardStateDetectView
				.setKeyboardStateListener(new KeyboardListener());

		setContentView(keyboardStateDetectView);

		// Recording this activity lets apiCallResult finish it along with the other stacked
		// activities after a successful registration.
		mainTabsStack.add(this);

		permissionList = new ArrayList<String>();
		permissionList.add("email");

		Session session = Session.getActiveSession();

		// A session is created and made active only when none exists yet. If the new session is in
		// CREATED_TOKEN_LOADED, a cached token is present and the session is opened for reading
		// with the email permission, without statusCallback.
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

		// Must run after setContentView, because every view lookup in initUI depends on the
		// content already being set.
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Zero resource ids turn off the transition animation when this activity leaves the
		// foreground.
		overridePendingTransition(0, 0);
	}

	/**
	 * This function initialize platform specific component of a layout.
	 */
	public void initUI() {

		// The preferences object kept here is written by apiCallResult, so initUI must complete
		// before any registration response is handled.
		appPreferences = AppPreferences.getAppPreferences(getApplicationContext());

		// Both fonts must be loaded before setTypeface runs at the end of this method.
		helveticaNeue = createTypeFace("HelveticaNeue.otf");

		helveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");

		// for label
		tvFirstName = (TextView) findViewById(R.id.tv_first_name);
		tvLastName = (TextView) findViewById(R.id.tv_last_name);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvPassword = (TextView) findViewById(R.id.tv_password);
		tvConfirmPassword = (TextView) findViewById(R.id.tv_confirm_password);

		etFirstName = (EditText) findViewById(R.id.et_first_name);
		etLastName = (EditText) findViewById(R.id.et_last_name);
		etEmail = (EditText) findViewById(R.id.et_email);
		etPassword = (EditText) findViewById(R.id.et_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);

		// for title
		tvHeader = (TextView) findViewById(R.id.tv_title);
		tvHeader.setText(getResources().getString(R.string.register_header));

		btnRegister = (Button) findViewById(R.id.btn_register);

		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnBack.setVisibility(View.VISIBLE);
		ibtnBack.setOnClickListener(new BackBtnListener());

		ibtnFBLogin = (ImageButton) findViewById(R.id.ibtn_login_with_fb);
		ibtnFBLogin.setOnClickListener(new FBLoginBtnClickListener());

		ibtnTwitterLogin = (ImageButton) findViewById(R.id.ibtn_login_with_twitter);
		ibtnTwitterLogin.setOnClickListener(new TwitterLoginBtnClickListener());

		btnRegister.setOnClickListener(new RegisterOnClickListener());

		lnLayoutFbTwitterRegister = (LinearLayout) findViewById(R.id.ln_fb_twitter_register);

		svMain = (ScrollView) findViewById(R.id.sv_register_scroll);
		// The scroll view and the root view share the same touch behaviour, so a touch on either
		// one hides the keyboard.
		svMain.setOnTouchListener(new LayoutTouchListener());
		keyboardStateDetectView.setOnTouchListener(new LayoutTouchListener());
		// Runs last because it uses every label and field looked up above.
		setTypeface();
	}

	/**
	 * This function set the font to the views.
	 */
	private void setTypeface() {

		tvHeader.setTypeface(helveticaNeueLtPro);
		tvFirstName.setTypeface(helveticaNeueLtPro);
		tvLastName.setTypeface(helveticaNeueLtPro);
		tvEmail.setTypeface(helveticaNeueLtPro);
		tvPassword.setTypeface(helveticaNeueLtPro);
		tvConfirmPassword.setTypeface(helveticaNeueLtPro);
		etFirstName.setTypeface(helveticaNeue);
		etLastName.setTypeface(helveticaNeue);
		etEmail.setTypeface(helveticaNeue);
		etPassword.setTypeface(helveticaNeue);
		etConfirmPassword.setTypeface(helveticaNeue);
	}

	/**
	 * Back button press click listener.
	 * 
	 */
	private class BackBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// While a Facebook or Twitter login flag is set, a back tap is ignored and the screen
			// stays open.
			if (!isFacebookLoginRunning && !isTwitterLoginRunning) {
				// Previous activity
				switchToActivity(RegisterActivity.this, LoginActivity.class);

			}
		}
	}

	/**
	 * Validates the user entered values.
	 * 
	 * @param firstName
	 *            The user's first name
	 * @param lastName
	 *            The user's last name
	 * @param email
	 *            The user's emailId
	 * @param password
	 *            The user's password
	 * @param confirmPassword
	 *            The user's confirmPassword for the account
	 * @return Returns true if all the validation parameters are correct, else
	 *         false
	 */
	private boolean validateInputs(String firstName, String lastName,
			String email, String password, String confirmPassword) {

		// Starts false and becomes true only in the innermost branch; every failing check shows
		// exactly one alert and returns false. Checks run in this order: first name present and
		// 2–35 characters; last name present and 2–35; email present and well formed; password
		// present and at most 25; confirmation present; the two passwords match; password at least
		// 6. For example, first "Al" with last "B" passes the first-name checks and stops at
		// last_name_length_message.
		boolean isValid = false;

		if (firstName != null && !firstName.equalsIgnoreCase("")) {

			if (firstName != null && firstName.length() < 2) {

				AlertMessage.showAlert(
						this,
						getResources().getString(R.string.alert),
						getResources().getString(
								R.string.first_name_length_message), true);
			} else if (firstName != null && firstName.length() > 35) {
				AlertMessage
						.showAlert(
								this,
								getResources().getString(R.string.alert),
								getResources().getString(
										R.string.first_name_max_length), true);

			} else if (lastName != null && !lastName.equalsIgnoreCase("")) {

				if (lastName != null && lastName.length() < 2) {

					AlertMessage.showAlert(
							this,
							getResources().getString(R.string.alert),
							getResources().getString(
									R.string.last_name_length_message), true);
				} else if (lastName != null && lastName.length() > 35) {

					AlertMessage
							.showAlert(this,
									getResources().getString(R.string.alert),
									getResources().getString(
											R.string.last_name_max_length),
									true);

				} else if (email != null && !email.equalsIgnoreCase("")) {

					if (!CommonLoginFunctions.emailValidation(email)) {

						AlertMessage
								.showAlert(this,
										getResources().getString(R.string.alert),
										getResources().getString(R.string.email_valid_message),
										true);
					} else if (password != null && !password.equalsIgnoreCase("")) {
						// The maximum length is checked before the confirmation, but the minimum
						// only after a match. A 4-character password with a different confirmation
						// therefore shows the mismatch alert, not the length alert.
						if (password != null && password.length() > 25) {
							
							AlertMessage
							.showAlert(
									this,
									getResources().getString(R.string.alert),
									getResources().getString(R.string.password_max_length_message),
									true);
							
						} else if (confirmPassword != null && !confirmPassword.equalsIgnoreCase("")) {
							if (!password.equals(confirmPassword)) {
								
								AlertMessage
								.showAlert(
										this,
										getResources().getString(R.string.alert),
										getResources().getString(R.string.passwd_mismatch_message),
										true);
								
							} else if (password != null && password.length() < 6) {

								AlertMessage
										.showAlert(
												this,
												getResources().getString(R.string.alert),
												getResources().getString(R.string.passwd_length_message),
												true);
							} else {
								isValid = true;
							}							

						} else {
							AlertMessage
									.showAlert(
											this,
											getResources().getString(R.string.alert),
											getResources().getString(R.string.passwd_confirm_message),
											true);
						}
						
					} else {
						AlertMessage.showAlert(this, getResources()
								.getString(R.string.alert),
								getResources().getString(R.string.passwd_message),
								true);
					}					

				} else {
					AlertMessage
							.showAlert(
									this,
									getResources().getString(R.string.alert),
									getResources()
											.getString(R.string.email_length_message),
									true);
				}
			} else {
				AlertMessage
						.showAlert(
								this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.last_name_message),
								true);
			}
		} else {
			AlertMessage.showAlert(
					this,
					getResources().getString(R.string.alert),
					getResources().getString(R.string.first_name_message),
					true);
		}

		return isValid;

	}

	/**
	 * Register button press click listener.
	 * 
	 */
	private class RegisterOnClickListener implements View.OnClickListener {

		/**
		 * These values are overwritten from the fields on every click.
		 */
		String firstName, lastName, email, password, confirmPassword;

		@Override
		public void onClick(View v) {

			// Every value is trimmed, so whitespace-only input counts as empty, and spaces around
			// a password are removed before it is checked and sent.
			firstName = etFirstName.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			email = etEmail.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			confirmPassword = etConfirmPassword.getText().toString().trim();

			// Form registration is ignored while a Facebook login is running; the Twitter flag is
			// not checked here.
			if (!isFacebookLoginRunning) {

				if (validateInputs(firstName, lastName, email, password,
						confirmPassword)) {

					// This local model shadows the userModel field, which is set only from a
					// server response.
					UserModel userModel = new UserModel();

					userModel.setEmailId(email);
					userModel.setPassword(password);
					userModel.setConfirmPassword(confirmPassword);
					userModel.setFirstName(firstName);
					userModel.setLastName(lastName);
					userModel.setTimeZone(DateUtils.getInstance().getTimeZone());

					AbstractApiModel abstractApiModel = ApiModelForRequest
							.getInstance().getRegisterModel(
									getApplicationContext(), userModel);

					// A fresh GetRegisterAsyncTaskResult receives the response body in
					// apiCallResult. The loading string is passed for both text arguments, and the
					// request is sent with POST_METHOD.
					getRegisterAsyncTask = new ApiCallAsyncTask(
							new GetRegisterAsyncTaskResult(), abstractApiModel,
							RegisterActivity.this, getResources().getString(
									R.string.loading), getResources()
									.getString(R.string.loading),
									POST_METHOD);

					getRegisterAsyncTask.execute();
				}
			}
		}
	}

	/**
	 * ApiCallAsyncTaskDelegate implementation which will be notified when the
	 * response will be received.
	 * 
	 */
	public class GetRegisterAsyncTaskResult implements
	ApiCallAsyncTaskDelegate {

		/** Accepted Terms and Condition state */
		private boolean isTermsAndConditionAccepted;

		/**
		 * Handles the responses of both the form and the Facebook registration. A non-null result
		 * is required here. An empty body shows problem_while_registration. Otherwise the body is
		 * parsed with Gson: a user model in it means success, and its absence means the body is
		 * read again as an error.
		 */
		@Override
		public void apiCallResult(String result) {			

			// Cleared first, so the buttons work again whether the request succeeded or failed.
			isFacebookLoginRunning = false;

			Logger.debug("json result received");

			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				UserRegisterResponse userAllData = gson.fromJson(result,
						UserRegisterResponse.class);

				// Replaces the activity-level userModel field with the server's user.
				userModel = userAllData.getUserModel();

				if (userModel != null) {

					UserModel.saveUser(RegisterActivity.this, userModel);

					// The session key, registered flag, user id, display name and completion value
					// are stored under fixed keys that other screens read.
					appPreferences.putString("apiSessionKey",
							userModel.getApiSessionKey());
					appPreferences.putBoolean("isUserRegistered", true);
					appPreferences.putString("userId",
							userModel.getUserId());

					// String.valueOf turns a null first name into "null"; first "Ann" and last
					// "Lee" are stored as "Ann Lee".
					appPreferences.putString(
							"loggedUserName",
							new StringBuilder(String.valueOf(userModel.getFirstName()))
							.append(" ")
							.append(userModel.getLastName()).toString());

					appPreferences
					.putString(
							"is_registration_completed",
							userModel
							.getRegistrationProcessCompleted());				

					// Read from preferences written elsewhere, defaulting to false; it only picks
					// the destination in the first routing branch below.
					isTermsAndConditionAccepted = AppPreferences
							.getAppPreferences(getApplicationContext())
							.getBoolean("is_accept", false);

					// The chat helper is set up only when a network is available, and is skipped
					// otherwise.
					if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
						chatHelper = ChatHelper
								.getInstance(RegisterActivity.this);
						chatHelper.initChatHelper();
					}

					// Finishes every stacked activity, this one included, since onCreate added it;
					// clearing the list drops the references to the finished activities.
					for (Activity activity : mainTabsStack) {
						activity.finish();
					}
					mainTabsStack.clear();

					/*
					 * New users who have not completed registration go to
					 * GetStartedActivity or IntroScreenActivity, other new
					 * users to SliderActivity, existing users to
					 * IntroScreenActivity.
					 */
					

					if (!userAllData.isRegistered()
							&& userModel
							.getRegistrationProcessCompleted()
							.equalsIgnoreCase("false")) {
						
						// Reached when the server says the account was not registered before and
						// the completion value equals "false", in any letter case; that value must
						// be non-null here.
						finish();
						
						if (isTermsAndConditionAccepted) {
							UiUtils.switchToActivity(RegisterActivity.this,
									GetStartedActivity.class);
						} else {
							UiUtils.switchToActivity(RegisterActivity.this,
									IntroScreenActivity.class);
						}
						
					} else if (!userAllData.isRegistered()) {
						
						// Not registered before, but the completion value is anything other than
						// "false".
						finish();
						
						UiUtils.switchToActivity(RegisterActivity.this,
								SliderActivity.class);
					} else {
						
						// The server marks the account as already registered.
						finish();
						
						UiUtils.switchToActivity(RegisterActivity.this,
								IntroScreenActivity.class);
					}

				} else {

					// With no user in the response, the body is parsed as an error, and its
					// message is matched case-insensitively against fixed server texts, each
					// mapped to a localized alert.
					ErrorModel errorMessageModel = Parser
							.parseErrorMessage(result);

					if (errorMessageModel != null) {

						// Only an exact text match picks a specific alert; any other wording falls
						// through to registration_fail_message.
						if (errorMessageModel.getMessage().equalsIgnoreCase(
								"Email id already exists.")) {

							AlertMessage
							.showAlert(
									RegisterActivity.this,
									getResources().getString(
											R.string.alert),
											getResources()
											.getString(
													R.string.email_already_exists),
													true);
						} else if(errorMessageModel.getMessage().equalsIgnoreCase(
								"Your account has been created with Facebook, "
										+ "so Please use login with Facebook.")){
							
							// This branch and the three that follow call CommonUtils.onClickLogout
							// and resetTwitter before showing their alert; the email-exists branch
							// above does not.
							CommonUtils.onClickLogout(RegisterActivity.this);
							CommonUtils
							.resetTwitter(RegisterActivity.this);
							
							AlertMessage
							.showAlert(
									RegisterActivity.this,
									getResources().getString(
											R.string.alert),
											getResources()
											.getString(
													R.string.email_used_with_fb),
													true);
						} 
						
						else if(errorMessageModel.getMessage().equalsIgnoreCase(
								"Your account has been created with Twitter, "
										+ "so Please use login with Twitter.")){
							
							CommonUtils.onClickLogout(RegisterActivity.this);
							CommonUtils.resetTwitter(RegisterActivity.this);
							
							AlertMessage
							.showAlert(
									RegisterActivity.this,
									getResources().getString(
											R.string.alert),
											getResources()
											.getString(
													R.string.email_used_with_twitter),
													true);
						} 
						
						else if (errorMessageModel.getMessage().equalsIgnoreCase(
								"Your account has been deactivated by Admin "
										+ "due to abusive use of the application. Please contact contact@company.example for activation.")) {
							
							// A deactivated account gets the same reset and the report_login_msg
							// alert.
							CommonUtils.onClickLogout(RegisterActivity.this);
							CommonUtils.resetTwitter(RegisterActivity.this);
							
							AlertMessage
							.showAlert(
									RegisterActivity.this,
									getResources().getString(
											R.string.alert),
											getResources()
											.getString(
													R.string.report_login_msg),
													true);
						} else if (errorMessageModel.getMessage().equalsIgnoreCase(
								"Your account has been created with Email, "
										+ "so please login using your Email address.")) {
							
							CommonUtils.onClickLogout(RegisterActivity.this);
							CommonUtils.resetTwitter(RegisterActivity.this);
							
							AlertMessage
							.showAlert(
									RegisterActivity.this,
									getResources().getString(
											R.string.alert),
											getResources()
											.getString(
													R.string.email_used_with_register),
													true);
						} 
						
						else {

							// Any other server message shows the generic registration failure.
							AlertMessage
							.showAlert(
									RegisterActivity.this,
									getResources().getString(
											R.string.alert),
											getResources()
											.getString(
													R.string.registration_fail_message),
													true);
						}

					} else {

						// The error body could not be parsed into an ErrorModel.
						AlertMessage
						.showAlert(
								RegisterActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(
										R.string.unexpected_error_message),
										true);
					}

				}
			} else {
				// An empty response body means no usable reply came back.
				AlertMessage
				.showAlert(
						RegisterActivity.this,
						getResources().getString(R.string.error_message),
						getResources().getString(
								R.string.problem_while_registration), true);
			}

		}

	}

	/**
	 * FB button press click listener.
	 * 
	 */
	private class FBLoginBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The flag is set before performFbLogin so that repeated taps cannot open a second
			// session.
			if (!isFacebookLoginRunning) {
				isFacebookLoginRunning = true;
				performFbLogin();
			}
		}
	}

	/**
	 * Twitter button press click listener.
	 * 
	 */
	private class TwitterLoginBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Ignored while either login is running; the flag is raised before GetTwitter starts
			// so that back and repeated taps are blocked.
			if (!isFacebookLoginRunning && !isTwitterLoginRunning) {
				isTwitterLoginRunning = true;
				GetTwitter getTwitter = new GetTwitter(RegisterActivity.this,
						true);
				getTwitter.loginTwitter();
			}
		}
	}

	/**
	 * Reuses the active session when it is neither opened nor closed, opening it for read with the
	 * email permission and statusCallback. Otherwise it asks the SDK to open a new active session,
	 * with login UI allowed, under the same callback. Either way the outcome arrives in
	 * SessionStatusCallback.
	 */
	private void performFbLogin() {

		Session session = Session.getActiveSession();

		if (session != null && !session.isOpened() && !session.isClosed()) {

			session.openForRead(new Session.OpenRequest(this).setCallback(
					statusCallback).setPermissions(permissionList));
		} else {

			Session.openActiveSession(this, true, statusCallback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The Facebook login UI returns here. Passing its result to the active session lets the
		// session finish opening and report to its status callback.
		super.onActivityResult(requestCode, resultCode, data);

		Session session = Session.getActiveSession();

		if (session != null) {

			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Reacts to Facebook session state changes. An opened session leads to a profile request and
	 * then a registration; a failed login resets the flag and shows an alert. Other states are
	 * only logged.
	 */
	public class SessionStatusCallback implements Session.StatusCallback {

		String message = null;

		@Override
		public void call(Session session, final SessionState state,
				Exception exception) {

			// The "me" Graph request runs asynchronously; its callback builds the UserModel and
			// starts the Facebook registration.
			if (session.isOpened()) {

				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user,
							Response response) {
						Logger.debug("1.............." + state.toString());
						try {

							// Nothing is sent when no user came back or the activity is already
							// finishing.
							if (user != null
									&& !RegisterActivity.this
									.isFinishing()) {

								JSONObject json = user
										.getInnerJSONObject();

								// getString throws JSONException when a key is missing; the catch
								// below only prints the trace, so no request is sent.
								String facebookID = json
										.getString("id");
								String firstName = json
										.getString("first_name");
								String lastName = json
										.getString("last_name");

								String email = "";

								// The email is taken from the user's JSON when present, otherwise
								// from the response's graph object; it is null if neither holds
								// it.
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
								// The profile image address is built from the Facebook id with the
								// large picture type.
								userModel
								.setProfileImageURL("http://graph.facebook.com/"
										+ facebookID
										+ "/picture?type=large");
								// No password is sent for a Facebook registration.
								userModel.setPassword(null);

								// A separate Facebook request model is used, but the same delegate
								// class handles its response.
								AbstractApiModel abstractApiModel = ApiModelForRequest
										.getInstance().getFbRegisterModel(
												getApplicationContext(),
												userModel);

								getRegisterAsyncTask = new ApiCallAsyncTask(
										new GetRegisterAsyncTaskResult(),
										abstractApiModel,
										RegisterActivity.this,
										getResources()
										.getString(
												R.string.loading),
												getResources()
												.getString(
														R.string.loading),
														POST_METHOD);

								getRegisterAsyncTask.execute();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				Logger.debug("2.............." + state.toString());
			} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {

				// A failed login clears the flag so the buttons work again, then shows the
				// registration failure alert.
				isFacebookLoginRunning = false;

				AlertMessage
				.showAlert(RegisterActivity.this,
						getResources().getString(R.string.error_message),
						getResources().getString(
								R.string.registration_fail_message), true);
			}
			Logger.debug("3.............." + state.toString());
		}

	}

	/**
	 * Back button of device press click listener.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// onBackPressed exists only from API level 5 (ECLAIR). On older devices the first back key
		// event, with repeat count 0, is routed to it by hand; super still receives the key in
		// every case.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This function show exit/cancel option to the user.
	 */
	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		// Back shows the confirmation from CommonUtils.confirmExit instead of finishing this
		// activity directly.
		CommonUtils.confirmExit(RegisterActivity.this);
	}

	/**
	 * Handles touch on the layout components.
	 */
	private class LayoutTouchListener implements View.OnTouchListener {

		/**
		 * Hides keyboard, whenever user touch or click any where on main
		 * layout.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Hides the soft keyboard for the touched view's window; returning false leaves the
			// event unconsumed, so scrolling and focus still work.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return false;
		}
	}

	/**
	 * This class handle different type of keyboard states.
	 * 
	 */
	private class KeyboardListener implements KeyboardStateDetectView.KeyboardStateListener {

		@Override
		public void onKeyboardState(int visibility) {

			Logger.debug("VISIBILITy " + visibility);

			// While the keyboard is visible, the social login row is hidden to free space, and it
			// is shown again when the keyboard closes; each change is made only when the row is
			// not already in the target state.
			if (visibility == View.VISIBLE) {

				if (lnLayoutFbTwitterRegister.getVisibility() == View.VISIBLE) {

					Logger.debug("setStackFromBottom");

					lnLayoutFbTwitterRegister.setVisibility(View.GONE);
				}
			} else {
				if (lnLayoutFbTwitterRegister.getVisibility() == View.GONE) {
					lnLayoutFbTwitterRegister.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
