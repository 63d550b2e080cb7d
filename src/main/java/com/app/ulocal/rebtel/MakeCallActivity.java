/*
 * Starts the shared Rebtel client service for the caller id passed in the launching Intent, shows
 * the caller's display name, and on a call-button tap places a call to the receiver id from the
 * same Intent. The placed Call is left in CurrentCall's static field and CallScreenActivity is
 * then started with only the receiver's display name as an extra.
 */
package com.app.ulocal.rebtel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.R;
import com.app.ulocal.utils.Logger;
import com.rebtel.sdk.android.Call;

public class MakeCallActivity extends Activity {

    static final String LOG_TAG = MakeCallActivity.class.getSimpleName();

    private String receiverId;
    private String displayCallerName;
    private String displayReceiverName;
    private TextView loggedInName;
    private RebtelClientService rebtelClientService;
    /**
     * Only the call button is routed; clicks from any other view id fall through and do nothing.
     */
    private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.call_button:
                    callButtonClicked();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebtel_main);

        //init buttons
        Button callButton = (Button)findViewById(R.id.call_button);
        callButton.setOnClickListener(buttonClickListener);
        loggedInName =(TextView)findViewById(R.id.logged_in_name);
        // Missing extras yield null here, and these values are passed on without checks except the
        // receiver id, which is checked at click time.
        String callerId = getIntent().getStringExtra("REBTEL_LOGGED_USER_ID");

        //get receiver id string
        receiverId = getIntent().getStringExtra("REBTEL_RECEIVERID");
        Logger.debug("Receiver Name "+receiverId);
        displayCallerName = getIntent().getStringExtra("REBTEL_LOGGED_USER_NAME");
        loggedInName.setText(displayCallerName);

        //get receiver name text
        displayReceiverName = getIntent().getStringExtra("REBTEL_RECEIVERNAME");
        rebtelClientService = RebtelClientService.getInstance();
        // Push support is switched on before start so the client is configured when the service
        // starts it.
        rebtelClientService.getRebtelClient().setSupportPushNotifications(true);
        rebtelClientService.start(this, callerId, "", false);
    }

    /**
     * Invoked when call button is clicked
     */
    private void callButtonClicked() {

        // A null or empty receiver id shows a toast and places no call.
        if(receiverId == null || receiverId.length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.call_alias), Toast.LENGTH_LONG).show();
        } else {
            Call call = rebtelClientService.getRebtelClient().call(receiverId);
            // Stored statically because the Call object itself is not put into the Intent.
            CurrentCall.currentCall = call;
            Intent callScreen = new Intent(MakeCallActivity.this, CallScreenActivity.class);
            callScreen.putExtra("REBTEL_RECEIVERNAME", displayReceiverName);
            startActivity(callScreen);
        }
    }
}
