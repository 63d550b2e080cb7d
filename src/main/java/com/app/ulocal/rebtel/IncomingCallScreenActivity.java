/*
 * RebtelClientService.onIncomingCall puts the call in CurrentCall.currentCall and starts this
 * screen. The screen then rings, listens for the end of the call and fetches the caller's profile
 * in the background. That reply fills the caller fields, which the answer button passes on as
 * extras, and may start an image download that reports back through the DownloadCallback methods.
 * The shared ApplicationController.isCallScreenActivityRunning flag is set on open and cleared on
 * leaving, unless the call was answered.
 */
package com.app.ulocal.rebtel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ulocal.R;
import com.app.ulocal.db.InterestDAO;
import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.models.InterestModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.utils.AppConstants;
import com.app.utils.application.ApplicationController;
import com.google.gson.Gson;
import com.rebtel.sdk.android.Call;
import com.rebtel.sdk.android.CallListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings for the call in CurrentCall.currentCall and shows the caller's profile. Answering hands
 * the call to CallScreenActivity; declining, or the caller hanging up, closes the screen.
 */
public class IncomingCallScreenActivity extends Activity implements DownloadCallback {

	private Call call;
	private AudioPlayer audioPlayer;
	private TextView txtCallerName;
	private TextView txtCallerAddress;
	private TextView txtCallerBest;
	private ImageView ivCallerImage;
	private String callerName;
	private String callerCity;
	private String callerImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ulocal_incoming_call_screen);
		call = CurrentCall.currentCall;
		// Without a stored call the screen closes before the flag is set, the listener is added or
		// the ringtone starts, so no later callback reaches close.
		if (call == null) {
			finish();
			return;
		}
		ApplicationController.isCallScreenActivityRunning = true;
		txtCallerName = (TextView) findViewById(R.id.remoteUser_ulocal);
		txtCallerAddress = (TextView) findViewById(R.id.remoteUser_address_ulocal);
		txtCallerBest = (TextView) findViewById(R.id.txt_remoteUser_best);
		ivCallerImage = (ImageView) findViewById(R.id.iv_remote_user_profile);
		findViewById(R.id.answer_button).setOnClickListener(new AnswerBtnListener());
		findViewById(R.id.decline_button).setOnClickListener(new DeclineBtnListener());

		// Registered before ringing starts, so a caller hanging up at any moment stops the
		// ringtone through close.
		call.addCallListener(new IncomingCallListener());
		audioPlayer = new AudioPlayer(this);
		audioPlayer.playRingtone();

		// Until this reply arrives the caller fields stay null, so answering early passes null
		// extras to CallScreenActivity.
		new ApiCallAsyncTask(new CallerProfileAsyncTaskResult(),
				ApiModelForRequest.getInstance().getProfileModel(this, call.getRemoteUserId()), this, null, null, AppConstants.GET_METHOD)
				.execute();
	}

	/**
	 * Back is ignored so the screen is left only through answer, decline or the end of the call,
	 * each of which stops the ringtone.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Stops ringing and closes the screen; the call screen flag stays set only when the call goes
	 * on in CallScreenActivity.
	 */
	private void close(boolean answered) {
		audioPlayer.stopRingtone();
		// Answer passes true, so the flag stays on for CallScreenActivity; decline and a remote
		// hangup pass false.
		ApplicationController.isCallScreenActivityRunning = answered;
		finish();
	}

	private class AnswerBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The call is answered before CallScreenActivity starts, so that screen takes over a
			// call already in progress.
			call.answer();
			Intent intent = new Intent(IncomingCallScreenActivity.this, CallScreenActivity.class);
			intent.putExtra("ISFROMINCOMINGSCREEN", true);
			intent.putExtra("REBTEL_RECEIVER_USER_ID", call.getRemoteUserId());
			intent.putExtra("REBTEL_RECEIVERNAME", callerName);
			intent.putExtra("REBTEL_RECEIVER_IMAGE_URL", callerImageUrl);
			intent.putExtra("REBTEL_RECEIVER_CITY", callerCity);
			startActivity(intent);
			close(true);
		}
	}

	private class DeclineBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			call.hangup();
			close(false);
		}
	}

	private class IncomingCallListener implements CallListener {

		@Override
		public void onCallEnded(Call endedCall) {
			// Only a call still ringing here ends this screen; an answered one belongs to
			// CallScreenActivity.
			if (!isFinishing()) {
				// Closing again after an answer would set the flag back to false while
				// CallScreenActivity still shows the call.
				close(false);
			}
		}

		@Override
		public void onCallReceivedOnRemoteEnd(Call ringingCall) {
		}

		@Override
		public void onCallAnswered(Call answeredCall) {
		}

		@Override
		public void onCallEstablished(Call establishedCall) {
		}

		@Override
		public void onShouldSendPushNotification(Call pushCall, String payload, List<byte[]> devicePushNotificationData) {
		}
	}

	/**
	 * Shows the caller as "First Last", "City, State" and the interest the caller is best at.
	 */
	private class CallerProfileAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			UserProfileModel caller = new Gson().fromJson(result, UserProfileModel.class);
			// An empty body, as APICall returns on failure, parses to null, and a reply without a
			// user id is ignored as well; the screen then rings with empty caller fields.
			if (caller == null || caller.getUserId() == null) {
				return;
			}
			callerName = caller.getFirstName() + " " + caller.getLastName();
			// For city Springfield and state IL this gives "Springfield, IL"; with a null or blank
			// state it is just "Springfield".
			callerCity = caller.getState() == null || caller.getState().trim().equals("") ? caller.getCity()
					: caller.getCity() + ", " + caller.getState();
			callerImageUrl = caller.getProfileThumbImageURL();
			txtCallerName.setText(callerName);
			txtCallerAddress.setText(callerCity);

			InterestDAO interestDAO = new InterestDAO(getApplicationContext());
			interestDAO.openDb();
			InterestModel interestModel = interestDAO.interestDataFromId(caller.getBestAt());
			interestDAO.closeDB();
			if (interestModel != null) {
				// Case is ignored: "FOOD" gives the food label, "Fun" gives the fun label, and any
				// other type, not only culture, gives the culture label.
				int label = interestModel.getInterestType().equalsIgnoreCase("food") ? R.string.food
						: interestModel.getInterestType().equalsIgnoreCase("fun") ? R.string.fun : R.string.culture;
				txtCallerBest.setText(getResources().getString(R.string.expert_in) + " " + getResources().getString(label));
			}

			// URLs of ten characters or fewer count as absent: no download starts and the image
			// view keeps what the layout set.
			if (callerImageUrl != null && callerImageUrl.length() > 10) {
				List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
				callbacks.add(IncomingCallScreenActivity.this);
				DownloadAsynchTask downloadAsynchTask = new DownloadAsynchTask(IncomingCallScreenActivity.this);
				downloadAsynchTask.setDownloadCallback(callbacks, callerImageUrl);
				downloadAsynchTask.execute();
			}
		}
	}

	@Override
	public void onImageDownloadSuccess(String imagePath) {
		// The path from the download is shown through a URI; a failed download leaves the view
		// unchanged.
		ivCallerImage.setImageURI(Uri.parse(imagePath));
	}

	@Override
	public void onImageDownloadFailure() {
	}
}
