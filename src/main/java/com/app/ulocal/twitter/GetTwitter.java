/*
 * loginTwitter authorizes first; on success the access token is stored and a popup asks for name
 * and e-mail. A valid submit posts a UserModel, and the reply goes through
 * TwitterRegisterAsyncTaskResult. The activity must be a RegisterActivity when fromRegister is
 * true and a LoginActivity otherwise, because the reply handler casts it to reach that screen's
 * inner handler class. The flags it clears are static fields of both screens.
 */
package com.app.ulocal.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.app.ulocal.LoginActivity;
import com.app.ulocal.R;
import com.app.ulocal.RegisterActivity;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.CommonLoginFunctions;
import com.app.ulocal.utils.DateUtils;
import com.twitter.signin.TwitterSignIn;

/**
 * Twitter login/registration for LoginActivity (fromRegister false) and RegisterActivity: signs in
 * to Twitter, asks name and e-mail, registers through the server and hands the reply to the calling
 * screen's own reply handler. The screen's Twitter flag is cleared whatever the outcome.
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
				// Stored before the popup opens, so the tokens are kept even when the user then
				// cancels.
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
		// Not cancelable, so back cannot close it: it leaves only through Cancel, which clears the
		// flags, or a valid Submit, whose reply clears them.
		emailPopup.setCancelable(false);
		final EditText etFirstName = (EditText) emailPopup.findViewById(R.id.et_twitter_first_name);
		final EditText etLastName = (EditText) emailPopup.findViewById(R.id.et_twitter_last_name);
		final EditText etEmail = (EditText) emailPopup.findViewById(R.id.et_twitter_email);

		emailPopup.findViewById(R.id.btn_submit_twitter_email).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = etEmail.getText().toString().trim();
				// Checks run in order, and the first failure shows one alert and keeps the popup
				// open; a first name of only spaces trims to empty and fails here.
				if (etFirstName.getText().toString().trim().length() == 0) {
					showAlert(R.string.alert, R.string.first_name_message);
				} else if (etLastName.getText().toString().trim().length() == 0) {
					showAlert(R.string.alert, R.string.last_name_message);
				} else if (email.length() == 0) {
					showAlert(R.string.alert, R.string.email_length_message);
				} else if (!CommonLoginFunctions.emailValidation(email)) {
					showAlert(R.string.alert, R.string.email_valid_message);
				} else {
					// Dismissed before the request, so a second tap on Submit cannot post twice.
					emailPopup.dismiss();
					UserModel userModel = new UserModel();
					userModel.setFirstName(etFirstName.getText().toString().trim());
					userModel.setLastName(etLastName.getText().toString().trim());
					userModel.setEmailId(email);
					userModel.setTwitterId(twitterId);
					userModel.setTimeZone(DateUtils.getInstance().getTimeZone());
					new ApiCallAsyncTask(new TwitterRegisterAsyncTaskResult(),
							ApiModelForRequest.getInstance().getTwitterRegisterModel(activity, userModel), activity, "",
							activity.getResources().getString(R.string.loading), AppConstants.POST_METHOD).execute();
				}
			}
		});

		emailPopup.findViewById(R.id.btn_cancel_twitter_email_popup)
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
	 * Clears the Twitter flags, then hands the reply to the calling screen's own login or
	 * registration reply handler, which stores the session and routes as for its other replies.
	 */
	private class TwitterRegisterAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// Cleared first, so the screen's handler already sees the Twitter flow as finished.
			clearTwitterFlags();
			ApiCallAsyncTaskDelegate screenResult;
			if (fromRegister) {
				// An inner class needs its outer instance, hence the cast of activity to the
				// screen named by fromRegister.
				screenResult = ((RegisterActivity) activity).new GetRegisterAsyncTaskResult();
			} else {
				screenResult = ((LoginActivity) activity).new GetLoginAsyncTaskResult();
			}
			screenResult.apiCallResult(result);
		}
	}
}
