/*
 * Splash screen that waits one second, reads the stored registration and login flags, and then
 * asks the server for the app version status while an icon spins.
 * GetMandatoryAppVersionAsyncTaskResult shows a non-cancelable update dialog when the result code
 * is MANDATORY_RELEASE; otherwise moveToForward picks the next screen from the flags the timer
 * read. Accepting the dialog clears all preferences and the activity stack, then opens the app
 * link from the version reply. At start the screen also logs the signing key hash, starts
 * PartyTrack tracking and makes sure the app data directory exists.
 */
package com.app.ulocal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.app.ulocal.models.VersionModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.DateUtils;
import com.app.ulocal.utils.FileUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.UiUtils;
import com.google.gson.Gson;

import it.partytrack.sdk.Track;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AbstractActivity implements AppConstants {

	/**
	 * Written by the timer task before the version request and read later by moveToForward.
	 */
	private boolean isRegistered, isTermsAndConditionAccepted;
	private String userId, userRegistrationCompleted;
	private ApiCallAsyncTask checkNewVersionAvailableasyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.splashscreen);
		printKeyHash();
		// PartyTrack app id and app key
		Track.start(this, 0, "YOUR_PARTYTRACK_APP_KEY");
		FileUtils.getInstance().createDirIfNotExists(AppConstants.APP_DATA_PATH);
		// Runs on the timer's background thread; preferences are read here before the version
		// request so moveToForward sees them. The timer is cancelled once its one task has run.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				isRegistered = AppPreferences.getAppPreferences(getApplicationContext()).getBoolean("isUserRegistered", false);
				userId = AppPreferences.getAppPreferences(getApplicationContext()).getString("userId", null);
				userRegistrationCompleted = AppPreferences.getAppPreferences(getApplicationContext()).getString("is_registration_completed", null);
				isTermsAndConditionAccepted = AppPreferences.getAppPreferences(getApplicationContext()).getBoolean("is_accept", false);

				Logger.debug("isRegistered " + isRegistered);
				Logger.debug("userId " + userId);
				Logger.debug("userRegistrationCompleted " + userRegistrationCompleted);
				Logger.debug("isTermsAndConditionAccepted " + isTermsAndConditionAccepted);
				DateUtils.getInstance().getTimeZone();
				// check new version
				checkNewVersionAvailable();
				timer.cancel();
			}

		};
		// One-second delay before the checks run, while the spinning icon plays.
		timer.schedule(task, 1000);

		ImageView image = (ImageView) findViewById(R.id.refreshicon);
		float ROTATE_FROM = 0.0f;
		// Ten full turns over 15 seconds, repeated forever, about the image centre (0.5, 0.5 of
		// its own size): 3600 degrees per 15000 ms is 240 degrees per second, and the linear
		// interpolator keeps that speed even.
		float ROTATE_TO = 10.0f * 360.0f;
		RotateAnimation rotateAnimation = new RotateAnimation(ROTATE_FROM, ROTATE_TO, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration((long) 15000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		image.startAnimation(rotateAnimation);
	}

	/**
	 * This function will print the key hash into logcat console.
	 * 
	 */
	public void printKeyHash() {
		try {
			// Each signing certificate is hashed with SHA-1 and logged as Base64; a missing
			// package or algorithm only prints a stack trace.
			PackageInfo info = getPackageManager().getPackageInfo("com.app.ulocal", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.debug("MY KEY HASH:============>" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero enter and exit animations, so leaving the splash shows no transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Check for mandatory App Version Update
	 */
	private void checkNewVersionAvailable() {
		// The request is built and started on the UI thread, not on the timer thread that calls
		// this method.
		SplashScreenActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getCheckAppVersionUpdate(getApplicationContext());
				// No loading strings are passed to this task.
				checkNewVersionAvailableasyncTask = new ApiCallAsyncTask(new GetMandatoryAppVersionAsyncTaskResult(), abstractApiModel, SplashScreenActivity.this, null, null, 0);
				checkNewVersionAvailableasyncTask.execute();

			}
		});
	}

	private class GetMandatoryAppVersionAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			// An empty reply or a null parsed model goes straight to the next screen, so a failed
			// version check does not block startup.
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();

				VersionModel versionModel = gson.fromJson(result, VersionModel.class);
				if (versionModel != null) {
					// If the activity is already finishing, neither the dialog nor navigation
					// happens.
					if (versionModel != null && !isFinishing()) {
						// Only the exact, case-sensitive code MANDATORY_RELEASE shows the dialog;
						// any other code moves on.
						if (versionModel.getResultCode().equals("MANDATORY_RELEASE")) {
							showVersionDialog(versionModel);
						} else {
							moveToForward();
						}
					}
				} else {
					moveToForward();

				}
			} else {
				moveToForward();
			}
		}

		/**
		 * Branches are tested in order. Example: registered, user id set, flag "false" and terms
		 * accepted gives GetStartedActivity. If the user is registered with a user id and the flag
		 * is neither true nor false, the code falls through to RegisterActivity.
		 */
		private void moveToForward() {
			// If registered sucessfully and registration completed, move to home screen
			if (isRegistered && userId != null && userRegistrationCompleted.equalsIgnoreCase("true")) {
				UiUtils.switchToActivity(SplashScreenActivity.this, SliderActivity.class);
			}
			// else if registered sucessfully and registration incomplete, move to intro or getStarted screen
			else if (isRegistered && userId != null && userRegistrationCompleted.equalsIgnoreCase("false")) {
				if (!isTermsAndConditionAccepted) {
					UiUtils.switchToActivity(SplashScreenActivity.this, IntroScreenActivity.class);
				} else {
					UiUtils.switchToActivity(SplashScreenActivity.this, GetStartedActivity.class);
				}
			}
			// else if registered but no user logged in, move to login screen
			else if (isRegistered && userId == null) {
				UiUtils.switchToActivity(SplashScreenActivity.this, LoginActivity.class);
			} else {

				// else move to register screen
				UiUtils.switchToActivity(SplashScreenActivity.this, RegisterActivity.class);
			}
		}
	}

	/**
	 * Shows the version update available dialog
	 * 
	 * @param versionModelObj
	 *            Newer version info
	 */
	private void showVersionDialog(VersionModel versionModelObj) {
		final VersionModel versionModel = versionModelObj;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.alert));
		builder.setMessage(getResources().getString(R.string.update_version_message));
		// Not cancelable, so OK is the only way out of the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {
					// Clear preferences and open the app link
					AppPreferences appPreference = AppPreferences.getAppPreferences(SplashScreenActivity.this);
					appPreference.clearAllPreferences();
					// The stack is cleared before the link opens; if no activity can handle the
					// link, the exception is only printed.
					UiUtils.clearnRemoveAllActivityStack();
					finishAllStackedActivities();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionModel.getAppLink())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		builder.show();
		builder.create();

	}
}
