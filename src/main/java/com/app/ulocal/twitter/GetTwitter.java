package com.app.ulocal.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.app.ulocal.GetStartedActivity;
import com.app.ulocal.IntroScreenActivity;
import com.app.ulocal.LoginActivity;
import com.app.ulocal.R;
import com.app.ulocal.RegisterActivity;
import com.app.ulocal.SliderActivity;
import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.models.UserRegisterResponse;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonLoginFunctions;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DateUtils;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.utils.UiUtils;
import com.google.gson.Gson;
import com.twitter.signin.TwitterSignIn;

/**
 * Twitter login/registration for LoginActivity (fromRegister false) and RegisterActivity: signs in
 * to Twitter, asks name and e-mail, registers through the server and then stores and routes as
 * the calling screen does with its own replies. The screen's Twitter flag is cleared whatever the
 * outcome.
 */
public class GetTwitter {

	private final Activity activity;
	private final boolean fromRegister;

	public GetTwitter(Activity activity, boolean fromRegister) {
		this.activity = activity;
		this.fromRegister = fromRegister;
	}

	public void loginTwitter() {
		TwitterSignIn.authorize(activity, new TwitterSignIn.Callback() {

			@Override
			public void onSuccess(String twitterId, String screenName, String accessToken, String accessTokenSecret) {
				new TwitterSession(activity).storeAccessToken(accessToken, accessTokenSecret);
				showEmailPopup(twitterId);
			}

			@Override
			public void onFailure(String reason) {
				clearTwitterFlags();
				showAlert(R.string.error_message, R.string.twitter_error_authorization_fail);
			}
		});
	}

	private void clearTwitterFlags() {
		LoginActivity.isTwitterRunningFromLogin = false;
		RegisterActivity.isTwitterLoginRunning = false;
	}

	private void showAlert(int title, int message) {
		AlertMessage.showAlert(activity, activity.getResources().getString(title),
				activity.getResources().getString(message), true);
	}

	private void showEmailPopup(final String twitterId) {
		final Dialog emailPopup = new Dialog(activity);
		emailPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		emailPopup.setContentView(R.layout.twitter_email_popup);
		emailPopup.setCancelable(false);
		final EditText etFirstName = (EditText) emailPopup.findViewById(R.id.et_twitter_first_name);
		final EditText etLastName = (EditText) emailPopup.findViewById(R.id.et_twitter_last_name);
		final EditText etEmail = (EditText) emailPopup.findViewById(R.id.et_twitter_email);

		((Button) emailPopup.findViewById(R.id.btn_submit_twitter_email)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = etEmail.getText().toString().trim();
				if (etFirstName.getText().toString().trim().length() == 0) {
					showAlert(R.string.alert, R.string.first_name_message);
				} else if (etLastName.getText().toString().trim().length() == 0) {
					showAlert(R.string.alert, R.string.last_name_message);
				} else if (email.length() == 0) {
					showAlert(R.string.alert, R.string.email_length_message);
				} else if (!CommonLoginFunctions.emailValidation(email)) {
					showAlert(R.string.alert, R.string.email_valid_message);
				} else {
					emailPopup.dismiss();
					UserModel userModel = new UserModel();
					userModel.setFirstName(etFirstName.getText().toString().trim());
					userModel.setLastName(etLastName.getText().toString().trim());
					userModel.setEmailId(email);
					userModel.setTwitterId(twitterId);
					userModel.setTimeZone(DateUtils.getInstance().getTimeZone());
					new ApiCallAsyncTask(new TwitterRegisterAsyncTaskResult(),
							ApiModelForRequest.getInstance().getTwitterRegisterModel(activity, userModel), activity, "",
							activity.getResources().getString(R.string.loading), 1).execute();
				}
			}
		});

		((Button) emailPopup.findViewById(R.id.btn_cancel_twitter_email_popup))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						emailPopup.dismiss();
						clearTwitterFlags();
					}
				});
		emailPopup.show();
	}

	/**
	 * The reply of LoginActivity.GetLoginAsyncTaskResult or RegisterActivity's
	 * GetRegisterAsyncTaskResult, as fromRegister says.
	 */
	private class TwitterRegisterAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			clearTwitterFlags();
			if (result.equalsIgnoreCase("")) {
				if (fromRegister) {
					showAlert(R.string.error_message, R.string.problem_while_registration);
				}
				return;
			}
			UserRegisterResponse userAllData = new Gson().fromJson(result, UserRegisterResponse.class);
			UserModel userModel = userAllData.getUserModel();
			if (userModel != null) {
				signIn(userModel, userAllData.isRegistered());
			} else {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					showError(errorModel.getMessage());
				} else {
					showAlert(fromRegister ? R.string.alert : R.string.error_message, R.string.unexpected_error_message);
				}
			}
		}
	}

	private void signIn(UserModel userModel, boolean isRegistered) {
		UserModel.saveUser(activity, userModel);
		AppPreferences appPreferences = AppPreferences.getAppPreferences(activity);
		appPreferences.putString("apiSessionKey", userModel.getApiSessionKey());
		appPreferences.putString("userId", userModel.getUserId());
		appPreferences.putString("loggedUserName", userModel.getFirstName() + " " + userModel.getLastName());
		appPreferences.putBoolean("isUserRegistered", true);
		appPreferences.putString("is_registration_completed", userModel.getRegistrationProcessCompleted());
		if (NetworkUtils.isNetworkAvailable(activity)) {
			ChatHelper.getInstance(activity).initChatHelper();
		}

		boolean unfinished = !isRegistered && userModel.getRegistrationProcessCompleted().equalsIgnoreCase("false");
		Class<?> next;
		if (unfinished && appPreferences.getBoolean("is_accept", false)) {
			next = GetStartedActivity.class;
		} else if (unfinished || isRegistered) {
			next = IntroScreenActivity.class;
		} else {
			next = SliderActivity.class;
		}
		// Registration closes every stacked screen; login clears down to Intro or Slider, and
		// leaves for an unfinished registration.
		if (fromRegister) {
			AbstractActivity.finishAllStackedActivities();
			UiUtils.switchToActivity(activity, next);
		} else if (unfinished) {
			UiUtils.switchToActivity(activity, next);
		} else {
			UiUtils.switchAndClearActivity(activity, next);
		}
	}

	/**
	 * Account conflicts other than a login into a Facebook account also sign out of Facebook and
	 * Twitter.
	 */
	private void showError(String message) {
		int text;
		boolean signOut = true;
		if (message.equalsIgnoreCase("Your account has been created with Facebook, so Please use login with Facebook.")) {
			text = fromRegister ? R.string.email_used_with_fb : R.string.account_already_created_with_facebook;
			signOut = fromRegister;
		} else if (message.equalsIgnoreCase("Your account has been created with Twitter, so Please use login with Twitter.")) {
			text = fromRegister ? R.string.email_used_with_twitter : R.string.account_already_created_with_twitter;
		} else if (message.equalsIgnoreCase("Your account has been deactivated by Admin due to abusive use of the application. Please contact "
				+ (fromRegister ? "contact@company.example" : "support@app-support.example") + " for activation.")) {
			text = R.string.report_login_msg;
		} else if (message.equalsIgnoreCase("Your account has been created with Email, so please login using your Email address.")) {
			text = R.string.email_used_with_register;
		} else {
			signOut = false;
			if (fromRegister) {
				text = message.equalsIgnoreCase("Email id already exists.") ? R.string.email_already_exists
						: R.string.registration_fail_message;
			} else {
				text = message.equalsIgnoreCase("Nework Error") ? R.string.error_network : R.string.login_fail;
			}
		}
		if (signOut) {
			CommonUtils.onClickLogout(activity);
			CommonUtils.resetTwitter(activity);
		}
		showAlert(R.string.alert, text);
	}
}
