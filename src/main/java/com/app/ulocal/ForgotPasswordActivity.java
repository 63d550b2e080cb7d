/*
 * Lets a user request their password by email. The submit button trims and checks the typed
 * address, then sends a POST request built from a ForgotPasswordModel through ApiCallAsyncTask.
 * GetForgotPasswordAsyncTaskResult reads the reply and picks an alert from the server's message
 * text, or logs the user out for an invalid account or session. onCreate calls initUI once to wire
 * the views, typefaces and listener. validateEmail shows its own alert whenever it rejects input.
 */
package com.app.ulocal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.ForgotPasswordModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonLoginFunctions;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.InputUtils;
import com.app.ulocal.utils.Logger;

public class ForgotPasswordActivity extends AbstractActivity implements AppConstants {

	private Typeface helveticaNeue;
	private Typeface helveticaNeueLtPro;
	private TextView tvHeader;
	private TextView tvForgotPassTxt;
	private EditText etEmail;
	private ImageButton ibtnSubmit;

	private ImageButton ibtnBack;
	private AppPreferences appPreferences;

	// Async
	private ApiCallAsyncTask getForgotPasswordAsyncTask;
	private ChatHelper chatHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		initUI();
	}

	public void initUI() {
		appPreferences = AppPreferences.getAppPreferences(this);

		// Both typefaces are loaded before setTypeFace runs at the end of initUI, which needs them
		// and the views found below.
		helveticaNeue = createTypeFace("HelveticaNeue.otf");
		helveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");

		tvHeader = (TextView) findViewById(R.id.tv_title);
		tvForgotPassTxt = (TextView) findViewById(R.id.tv_forgot_password);
		etEmail = (EditText) findViewById(R.id.et_forgot_email);

		ibtnSubmit = (ImageButton) findViewById(R.id.ibtn_submit);

		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);

		// The shared header's back button is hidden on this screen.
		ibtnBack.setVisibility(View.INVISIBLE);

		tvHeader.setText(getResources().getString(R.string.forgot_password_header));

		ibtnSubmit.setOnClickListener(new ForgotPasswordOnClickListener());

		setTypeFace();

	}

	private void setTypeFace() {
		tvHeader.setTypeface(helveticaNeueLtPro);
		tvForgotPassTxt.setTypeface(helveticaNeue);
		etEmail.setTypeface(helveticaNeue);
	}

	private class ForgotPasswordOnClickListener implements View.OnClickListener {

		/**
		 * Holds the address from the latest click; each click overwrites it before it is used.
		 */
		String email;

		@Override
		public void onClick(View view) {
			email = etEmail.getText().toString().trim();

			// The keyboard is hidden on every tap, even when validation then fails.
			InputUtils.hideKeyboard(getApplicationContext(), etEmail);
			// Nothing is sent unless validateEmail accepts the address. On rejection it has
			// already shown its alert.
			if (validateEmail(email)) {
				ForgotPasswordModel forgotPasswordModel = new ForgotPasswordModel();
				forgotPasswordModel.setEmail(email);
				AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getForgotPasswordModel(
						getApplicationContext(), forgotPasswordModel);
				getForgotPasswordAsyncTask = new ApiCallAsyncTask(new GetForgotPasswordAsyncTaskResult(), abstractApiModel,
						ForgotPasswordActivity.this, getResources().getString(R.string.loading),
						getResources().getString(R.string.loading), POST_METHOD);
				getForgotPasswordAsyncTask.execute();
			}

		}
	}

	/**
	 * Branches on the message text alone and ignores the type. The text is compared
	 * case-insensitively with fixed server strings.
	 */
	private class GetForgotPasswordAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {

					// Invalid account and invalid session both end the session through
					// CommonUtils.onLogoutFinish.
					if (errorModel.getMessage().equalsIgnoreCase("Invalid account.")) {
						CommonUtils.onLogoutFinish(ForgotPasswordActivity.this);
					} else if (errorModel.getMessage().equalsIgnoreCase("Invalid email id.")) {
						// Two server messages, this one and the account-does-not-exist text below,
						// lead to the same no-account alert.
						AlertMessage.showAlert(ForgotPasswordActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.no_account_for_this_email), true);
					} else if (errorModel.getMessage().equalsIgnoreCase("Invalid session.")) {
						CommonUtils.onLogoutFinish(ForgotPasswordActivity.this);
					} else if (errorModel.getMessage().equalsIgnoreCase(
							"Account password successfully sent to your email ID. Please check your email.")) {
						AlertMessage.showAlert(ForgotPasswordActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.forgot_pass_success_result), true);
					} else if (errorModel.getMessage().equalsIgnoreCase(
							"The account does not exist for this email id.")) {
						AlertMessage.showAlert(ForgotPasswordActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.no_account_for_this_email), true);
					} else {
						// Any unmatched message falls back to the failed-to-get-password alert.
						AlertMessage.showAlert(ForgotPasswordActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.failed_to_get_password), true);
					}
				} else {
					// A reply that cannot be parsed into an ErrorModel gets the unexpected-error
					// alert.
					AlertMessage.showAlert(ForgotPasswordActivity.this,
								getResources().getString(R.string.error_message),
								getResources().getString(R.string.unexpected_error_message), true);
				}
			}
			else {
				// An empty reply string shows the problem_login alert, so the user always gets
				// feedback.
				AlertMessage.showAlert(ForgotPasswordActivity.this,
						getResources().getString(R.string.error_message),
						getResources().getString(R.string.problem_login), true);
			}
		}
	}

	/**
	 * Returns true only for a non-empty address that CommonLoginFunctions.emailValidation accepts.
	 * A null or blank value gets the length alert and an address the validator rejects gets the
	 * valid-email alert; both return false.
	 */
	private boolean validateEmail(String email) {
		if (email != null && !email.equalsIgnoreCase("")) {
			if (!CommonLoginFunctions.emailValidation(email)) {
				AlertMessage.showAlert(this, getResources().getString(R.string.alert),
						getResources().getString(R.string.email_valid_message), true);
				return false;
			}
			return true;
		} else {
			AlertMessage.showAlert(this, getResources().getString(R.string.alert),
					getResources().getString(R.string.email_length_message), true);
			return false;
		}
	}

}
