/*
 * Runs the screen for one in-progress call, taking the call from CurrentCall and the callee's
 * name, id, image and city from intent extras. It silences the ringer, follows the call through
 * RebtelCallListener, refreshes an elapsed-time label every 500 ms and covers the screen while the
 * proximity sensor reads near. The hang-up button and the SDK's end event both lead into endCall,
 * which restores the saved ringer mode and then either shows the rating popup or closes. The
 * isCallEstablished and isCallEnded flags decide what happens at the end. onResume creates the
 * timer fields that onPause cancels, so onPause relies on onResume having run first.
 */
package com.app.ulocal.rebtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.R;
import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.models.CallRatingResultModel;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.RatingModel;
import com.app.ulocal.models.RebtelOfflinePushNotification;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.app.utils.application.ApplicationController;
import com.google.gson.Gson;
import com.rebtel.sdk.android.Call;
import com.rebtel.sdk.android.CallEndCause;
import com.rebtel.sdk.android.CallListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallScreenActivity extends Activity {

    static final String LOG_TAG = CallScreenActivity.class.getSimpleName();

    private TextView callState;
    private Button btnEndCall;

    private Call call;

    private TextView txtCallStatus;
    /**
     * Wall-clock start in milliseconds, set at the end of onCreate, so the shown duration counts
     * from when the screen opened, not from when the call connected.
     */
    private long callStart = 0;
    private AudioPlayer audioPlayer;
    /**
     * Replaced with a new task and Timer on every onResume and cancelled in onPause;
     * showRatingPopup also cancels the task to freeze the label.
     */
    private MyTask durationTask;
    private RelativeLayout rlLayoutCallDummy;
    private Timer timer;
    private Dialog ratingPopup;
    private String receiverId;
    private ApiCallAsyncTask setRatingApiCallAsyncTask;
    /**
     * Set to true only in onCallEstablished; it decides whether endCall shows the rating popup and
     * whether onCallEnded posts a missed-call request.
     */
    private boolean isCallEstablished;
    /**
     * Guard that lets endCall's work run only once, even though both the button and onCallEnded
     * call it.
     */
    private boolean isCallEnded;
    private AudioManager aManager;
    /**
     * Ringer mode saved before onCreate silences the phone; only endCall puts it back.
     */
    private int ringerMode;
    private TextView txtCallerName;
    private String receiverName;
    private boolean isFromIncomingScreen;
    private ApiCallAsyncTask offlineCallPushNotificationAsyncTask;
    private ApiCallAsyncTask misscallPushNotificationAsyncTask;
    private ImageView ivcallerImage;
    private int recursivePosition;
    /**
     * Set only by DownloadListener; the local variable of the same name in onCreate hides this
     * field.
     */
    private String imagePath = "";
    private ImageButton btnSpeakerOnOff;
    private SensorManager mySensorManager;
    private Sensor myProximitySensor;

    public CallScreenActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rebtel_callscreen);
        initUI();
        // The call comes from the shared static slot, not from the intent. Without a call the
        // screen marks itself not running and closes, leaving the ringer as it is.
        call = CurrentCall.currentCall;
        if (call != null) {
            ApplicationController.isCallScreenActivityRunning = true;
            call.addCallListener(new RebtelCallListener());
        } else {
            ApplicationController.isCallScreenActivityRunning = false;
            finish();
            return;
        }
        aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The current mode is saved before switching to silent so that endCall can restore it.
        ringerMode = aManager.getRingerMode();
        aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        receiverName = getIntent().getStringExtra("REBTEL_RECEIVERNAME");
        txtCallerName.setText(receiverName);

        receiverId = getIntent().getStringExtra("REBTEL_RECEIVER_USER_ID");

        String imagePath = getIntent().getStringExtra("REBTEL_RECEIVER_IMAGE_URL");
        Logger.debug("ImageUrl--->" + imagePath);
        // A path is accepted only if it is not null, not empty, not the text "null" and longer
        // than 10 characters; otherwise the layout's default image stays.
        if (imagePath != null && !imagePath.equalsIgnoreCase("") && !imagePath.equalsIgnoreCase("null") && imagePath.length() > 10) {
            DownloadCallback downloadCallback = new DownloadListener();

            // Long URLs carry the file name after the '=' of the query string
            if (imagePath.length() > 45 && imagePath.contains("=")) {
                imagePath = imagePath.substring(imagePath.indexOf("=") + 1);
            }

            // A cached, non-empty file is shown at once through the same callback a download would
            // use. Otherwise the download is given the full extra, not the trimmed name.
            File profileImageFile = CommonUtils.getProfileFile(this, imagePath);
            if (profileImageFile.exists() && profileImageFile.length() > 0) {
                downloadCallback.onImageDownloadSuccess(profileImageFile.getAbsolutePath());
            } else {
                List<DownloadCallback> listCallbacks = new ArrayList<>();
                listCallbacks.add(downloadCallback);
                DownloadAsynchTask downloadAsynchTask = new DownloadAsynchTask(CallScreenActivity.this);
                downloadAsynchTask.setDownloadCallback(listCallbacks, getIntent().getStringExtra("REBTEL_RECEIVER_IMAGE_URL"));
                downloadAsynchTask.execute();
            }
        }

        callState = (TextView) findViewById(R.id.callState);
        String callStateVal = getIntent().getStringExtra("REBTEL_RECEIVER_CITY");

        isFromIncomingScreen = getIntent().getBooleanExtra("ISFROMINCOMINGSCREEN", false);

        // Only the first letter is upper-cased, so "paris" becomes "Paris"; a null or blank city
        // is shown unchanged.
        if (callStateVal != null && !callStateVal.trim().equalsIgnoreCase("")) {
            callStateVal = callStateVal.substring(0, 1).toUpperCase()
                    + callStateVal.substring(1);
        }

        // The status text shows answering for calls opened from the incoming screen and calling
        // otherwise, until the call listener replaces it.
        if (isFromIncomingScreen) {
            txtCallStatus.setText(getResources().getString(R.string.answering));
        } else {
            txtCallStatus.setText(getResources().getString(R.string.calling));
        }
        callState.setText(callStateVal);
        callStart = System.currentTimeMillis();

        audioPlayer = new AudioPlayer(this);
    }

    private void initUI() {

        // Looks up the views and wires the buttons, starts audio in call mode with the speaker
        // off, and registers the proximity listener.
        btnSpeakerOnOff = (ImageButton) findViewById(R.id.ibtnSpeakerphone);
        btnSpeakerOnOff.setOnClickListener(new SpeakerBtnClickListener());

        txtCallStatus = (TextView) findViewById(R.id.remoteUser_callscreen);
        btnEndCall = (Button) findViewById(R.id.hangup_button);
        btnEndCall.setOnClickListener(endButtonClickListener);
        rlLayoutCallDummy = (RelativeLayout) findViewById(R.id.rl_layout_top_dummy);
        txtCallerName = (TextView) findViewById(R.id.remoteUser);
        ivcallerImage = (ImageView) findViewById(R.id.iv_call_user_profile);
        ivcallerImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // While the speaker is off the button shows speakerphone_on; SpeakerBtnClickListener keeps
        // this same pairing of icon and state.
        btnSpeakerOnOff.setImageResource(R.drawable.speakerphone_on);

        AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audiomanager.setMode(AudioManager.MODE_IN_CALL);
        audiomanager.setSpeakerphoneOn(false);

        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        myProximitySensor = mySensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Some devices have no proximity sensor; then nothing is registered and the screen cover
        // never appears.
        if (myProximitySensor != null) {
            mySensorManager.registerListener(proximitySensorEventListener,
                    myProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    /**
     * Treats a reading of exactly 0 as near and any other value as far.
     */
    SensorEventListener proximitySensorEventListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            Logger.debug("Wake Lock " + event.values[0]);
            // Phone held to the ear: cover the screen and block the buttons
            if (event.values[0] == 0) {
                hideStatusBar();
                rlLayoutCallDummy.setVisibility(View.VISIBLE);
                rlLayoutCallDummy.setFocusable(true);
            } else {
                showStatusBar();
                rlLayoutCallDummy.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Goes full screen and disables both buttons, so a cheek touch while the cover is shown cannot
     * hang up or switch the speaker.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        btnEndCall.setEnabled(false);
        btnSpeakerOnOff.setEnabled(false);

        btnEndCall.setClickable(false);
        btnSpeakerOnOff.setClickable(false);
    }

    /**
     * Undoes hideStatusBar by clearing the full-screen flag and enabling both buttons again.
     */
    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        btnEndCall.setEnabled(true);
        btnSpeakerOnOff.setEnabled(true);

        btnEndCall.setClickable(true);
        btnSpeakerOnOff.setClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled TimerTask cannot be scheduled again, so onResume builds a new Timer and task
        // every time; the old Timer's thread ends here.
        durationTask.cancel();
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.timer = new Timer();
        this.durationTask = new MyTask();
        // The first tick runs at once and then every 500 ms, so the label is refreshed twice a
        // second.
        this.timer.schedule(durationTask, 0L, 500);
        if (call == null) {
            ApplicationController.isCallScreenActivityRunning = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // endCall may already have unregistered this listener; unregistering again here also
        // covers screens that close without endCall.
        mySensorManager.unregisterListener(proximitySensorEventListener, myProximitySensor);
    }

    /**
     * Back does nothing, so the screen can only be left by hanging up, by the call ending or
     * through the rating popup.
     */
    @Override
    public void onBackPressed() {
    }

    private View.OnClickListener endButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The ringing tone is stopped first, because a hang-up before the call connects would
            // otherwise leave it playing.
            audioPlayer.stopProgressTone();
            endCall();
        }
    };

    /**
     * Stops sensor updates, hangs up and restores the saved ringer mode. The rating popup appears
     * only for an established outgoing call; every other case closes the screen. It runs once: a
     * hang-up here is reported back through onCallEnded.
     */
    private void endCall() {
        if (isCallEnded) {
            return;
        }
        isCallEnded = true;
        mySensorManager.unregisterListener(proximitySensorEventListener,
                myProximitySensor);
        call.hangup();

        Logger.debug("IS CALL ESTABLISHED " + isCallEstablished);

        // The running flag is cleared and the ringer restored before choosing the exit, so both
        // exits leave the same state.
        ApplicationController.isCallScreenActivityRunning = false;
        if (aManager != null) {
            aManager.setRingerMode(ringerMode);
        }

        // Only an outgoing call that connected asks for a rating; incoming calls and calls that
        // never connected close the screen directly.
        if (isCallEstablished && !isFromIncomingScreen) {
            showRatingPopup(CallScreenActivity.this);
        } else {
            finish();
        }
    }

    private void showRatingPopup(final Activity context) {
        // Stops label updates so the duration freezes at the end of the call; the Timer thread
        // itself runs until onPause.
        if (durationTask != null) {
            durationTask.cancel();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ratingPopup = new Dialog(context);
        ratingPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingPopup.setContentView(R.layout.call_popup);
        ratingPopup.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Touching outside does not close the popup, so it closes only through its submit or
        // cancel button.
        ratingPopup.setCanceledOnTouchOutside(false);
        ratingPopup.show();

        final RatingBar rbCallRatingBar = (RatingBar) ratingPopup.findViewById(R.id.rb_call_receiver_rating);
        ImageButton btnSaveRating = (ImageButton) ratingPopup.findViewById(R.id.ibtn_call_popup_submit);
        ImageButton btnCancelRating = (ImageButton) ratingPopup.findViewById(R.id.ibtn_call_popup_cancel);

        btnSaveRating.setOnClickListener(new View.OnClickListener() {

            public void onClick(View btnSubmit) {
                // A rating of 0 is refused with a toast and the popup stays open.
                if (rbCallRatingBar.getRating() == 0) {
                    Toast.makeText(CallScreenActivity.this, getResources()
                            .getString(R.string.set_rating), Toast.LENGTH_SHORT).show();
                } else {

                    RatingModel ratingModel = new RatingModel();
                    ratingModel.setCallRatings(rbCallRatingBar.getRating());
                    ratingModel.setCallerUserId(AppPreferences.getAppPreferences(
                            getApplicationContext()).getString(
                            "userId", null));
                    ratingModel.setReceiverUserId(receiverId);
                    // Start and end times are always sent as 0; the server gets no call duration
                    // from this screen.
                    ratingModel.setCallStartTime(0);
                    ratingModel.setCallEndTime(0);
                    ratingModel.setCallRatings(rbCallRatingBar.getRating());
                    ratingModel.setReviewType("call");

                    AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().setRatingModel(CallScreenActivity.this, ratingModel);

                    // The reply goes to PostCallRatingAsyncTaskResult, which closes the screen
                    // only when the status is 1.
                    setRatingApiCallAsyncTask = new ApiCallAsyncTask(new PostCallRatingAsyncTaskResult(),
                            abstractApiModel, CallScreenActivity.this, getResources().getString(R.string.loading),
                            getResources().getString(R.string.loading), AppConstants.POST_METHOD);

                    setRatingApiCallAsyncTask.execute();
                }
            }
        });

        btnCancelRating.setOnClickListener(new View.OnClickListener() {

            public void onClick(View btnCancel) {
                // Cancel still posts a rating of 0, then closes the popup and the screen without
                // waiting for the reply.
                RatingModel ratingModel = new RatingModel();
                ratingModel.setCallerUserId(AppPreferences.getAppPreferences(
                        getApplicationContext()).getString(
                        "userId", null));
                ratingModel.setReceiverUserId(receiverId);
                ratingModel.setCallStartTime(0);
                ratingModel.setCallEndTime(0);
                ratingModel.setCallRatings(0);
                ratingModel.setReviewType("call");

                AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().setRatingModel(CallScreenActivity.this, ratingModel);

                setRatingApiCallAsyncTask = new ApiCallAsyncTask(new PostCallRatingAsyncTaskResult(),
                        abstractApiModel, CallScreenActivity.this, null,
                        getResources().getString(R.string.loading), AppConstants.POST_METHOD);

                setRatingApiCallAsyncTask.execute();
                ratingPopup.cancel();
                finish();
            }
        });
    }

    /**
     * Shows the time since callStart; MyTask calls it on the UI thread.
     */
    private void updateCallDuration() {
        TextView callDuration = (TextView) findViewById(R.id.call_duration);
        long timespan = System.currentTimeMillis() - callStart;
        callDuration.setText(formatTimespan(timespan));
    }

    /**
     * Whole seconds are split into minutes and seconds: 125,400 ms gives 125 s, shown as "02:05".
     * Minutes are not limited to 59, so 3,725,000 ms shows "62:05".
     */
    private CharSequence formatTimespan(long timespan) {
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * TimerTask runs on the Timer's own thread, so the view update is posted to the UI thread.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }

    /**
     * Receives the SDK call events for this screen; every path that ends the call goes on to
     * endCall.
     */
    private class RebtelCallListener implements CallListener {


        @Override
        public void onCallEstablished(Call call) {
            audioPlayer.stopProgressTone();

            // The only place this flag becomes true; endCall and onCallEnded read it.
            isCallEstablished = true;
            txtCallStatus.setText(getResources().getString(R.string.answering));

            Logger.debug("Call Established-->");
        }

        @Override
        public void onCallReceivedOnRemoteEnd(Call call) {
            //Ringing
            txtCallStatus.setText(getResources().getString(R.string.ringing));
            // The tone plays until the call connects, is answered or ends, or the hang-up button
            // is pressed.
            audioPlayer.playProgressTone();
        }

        @Override
        public void onCallAnswered(Call call) {
            Logger.debug("Call Listener onCallAnswered");
            audioPlayer.stopProgressTone();
            txtCallStatus.setText(getResources().getString(R.string.answering));

            Log.d(LOG_TAG, "Call answered");
            Toast.makeText(CallScreenActivity.this, getResources().getString(R.string.call_answered), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCallEnded(Call call) {
            Logger.debug("On Call Ended");
            audioPlayer.stopProgressTone();
            // The SDK end cause is logged and also shown to the user as a toast.
            CallEndCause cause = call.getDetails().getEndCause();
            Log.d(LOG_TAG, "Call ended, cause: " + cause.toString());

            Toast.makeText(CallScreenActivity.this, cause.toString(), Toast.LENGTH_SHORT).show();

            // An outgoing call that never connected posts a missed-call request with the receiver
            // id and the current time; incoming calls post nothing.
            if (!isCallEstablished) {
                if (!isFromIncomingScreen) {
                    Logger.debug("Receiver Id For Misscall " + receiverId + " " + System.currentTimeMillis());
                    AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().rebtelMissCall(getApplicationContext(), receiverId, System.currentTimeMillis());
                    misscallPushNotificationAsyncTask = new ApiCallAsyncTask(new pushNotificationAsyncTaskResult(),
                            abstractApiModel, CallScreenActivity.this, null, null, AppConstants.POST_METHOD);
                    misscallPushNotificationAsyncTask.execute();
                }
            }
            // If the hang-up button already ran endCall, this call returns at once.
            endCall();
        }

        @Override
        public void onShouldSendPushNotification(Call call, String payload, List<byte[]> devicePushNotificationData) {
            // A name longer than 23 characters keeps its first 20 followed by "...", so a
            // 30-character name becomes 23 characters long.
            if (receiverName != null && receiverName.length() > 23) {
                receiverName = receiverName.substring(0, 20) + "...";
            }

            // The payload and the caller's name are joined with "===", as the callee's
            // notification splits them.
            String payLoadWithName = payload + "===" + AppPreferences.getAppPreferences(getApplicationContext()).getString("loggedUserName", "");

            RebtelOfflinePushNotification rebtelPushNotificationModel = new RebtelOfflinePushNotification();
            // The message and sender id come from preferences; a missing value becomes the empty
            // string.
            rebtelPushNotificationModel.setMessage("Call from " + AppPreferences.getAppPreferences(getApplicationContext())
                    .getString("loggedUserName", ""));
            rebtelPushNotificationModel.setFromUserId(AppPreferences.getAppPreferences(getApplicationContext())
                    .getString("userId", ""));
            rebtelPushNotificationModel.setToUserId(receiverId);
            rebtelPushNotificationModel.setPayload(payLoadWithName);
            rebtelPushNotificationModel.setSoundFileName("marimba.mp3");

            AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().rebtelOfflineCall(getApplicationContext(), rebtelPushNotificationModel);
            // The reply goes to pushNotificationAsyncTaskResult, which only logs it.
            offlineCallPushNotificationAsyncTask = new ApiCallAsyncTask(new pushNotificationAsyncTaskResult(), abstractApiModel, CallScreenActivity.this, null, null, AppConstants.POST_METHOD);
            offlineCallPushNotificationAsyncTask.execute();

        }
    }

    /**
     * Handles the replies to the missed-call and offline-call requests by logging them.
     */
    private class pushNotificationAsyncTaskResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("json result " + result);

            result.equalsIgnoreCase("");
        }
    }

    /**
     * Handles the rating reply. Status 1 shows success and closes, status 0 shows a cancelled
     * toast, any other status shows a failure toast, and the last two leave the screen open. An
     * empty reply or one that cannot be parsed leads to an alert.
     */
    private class PostCallRatingAsyncTaskResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            Logger.debug("json result " + result);

            if (!result.equalsIgnoreCase("")) {
                CallRatingResultModel callRatingResultModel;
                Gson gson = new Gson();
                callRatingResultModel = gson.fromJson(result, CallRatingResultModel.class);

                if (callRatingResultModel != null) {
                    if (callRatingResultModel.getStatus() == 1) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.rating_successful), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (callRatingResultModel.getStatus() == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.rating_cancelled), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.problem_rating_receiver), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When the reply does not map to a rating result, it is parsed as an error; a
                    // type of "error" gets a toast and no error model gets a general alert.
                    ErrorModel errorModel = Parser.parseErrorMessage(result);
                    if (errorModel != null) {
                        if (errorModel.getType().equalsIgnoreCase("error")) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_rate_receiver), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertMessage.showAlert(CallScreenActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.unexpected_error_message), true);
                    }
                }
            } else {
                AlertMessage.showAlert(CallScreenActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.problem_login), true);
            }
        }
    }

    /**
     * Reads the speaker state from AudioManager on each click instead of keeping a flag, then
     * switches it and the icon the other way, setting call mode again first.
     */
    private class SpeakerBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audiomanager.setMode(AudioManager.MODE_IN_CALL);
            if (audiomanager.isSpeakerphoneOn() == true) {
                btnSpeakerOnOff.setImageResource(R.drawable.speakerphone_on);
                audiomanager.setSpeakerphoneOn(false);
            } else {
                btnSpeakerOnOff.setImageResource(R.drawable.speaker_off);
                audiomanager.setSpeakerphoneOn(true);

            }
        }

    }

    /**
     * Used both for a cached image file and for a finished download.
     */
    private class DownloadListener implements DownloadCallback {

        public DownloadListener() {
        }


        @Override
        public void onImageDownloadSuccess(String imagePathTemp) {
            Logger.debug("onImageDownloadSuccess" + recursivePosition);

            // The path is stored in the field and shown as a file URI.
            imagePath = imagePathTemp;
            ivcallerImage.setImageURI(Uri.parse(imagePath));

        }

        @Override
        public void onImageDownloadFailure() {
            // On failure the default profile icon is set as the background, and the image itself
            // stays empty.
            ivcallerImage.setBackgroundResource(R.drawable.icon_profile);
        }
    }

}
