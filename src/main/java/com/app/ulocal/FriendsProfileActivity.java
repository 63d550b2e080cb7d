/*
 * Shows another user's profile, fetched from the server by user id, and lets the viewer add or
 * remove that user as a friend, report them, open a chat or place a call. The user id comes from a
 * passed model, a plain id extra or a notification intent. getFriendsProfile starts a GET_METHOD
 * request, and its result handler parses the reply into userModel and hands it to setProfileData,
 * which fills the views. The friend, report and call-setup buttons each start their own POST, and
 * each has an inner handler class that updates userModel or the views. The chat connection is set
 * up in onResume and announced as disconnected in onPause.
 */
package com.app.ulocal;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.db.InterestDAO;
import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.models.CheckCallSetupModel;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.InterestModel;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.models.UserCallTimeModel;
import com.app.ulocal.models.UserInterestModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.rebtel.CallScreenActivity;
import com.app.ulocal.rebtel.CurrentCall;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.utils.application.ApplicationController;
import com.google.gson.Gson;
import com.rebtel.sdk.android.Call;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen for one other user. userModel holds the last profile parsed from the server. The
 * friend, call and chat listeners read it and do nothing while it is null, and Back hands it to
 * the caller.
 */
public class FriendsProfileActivity extends AbstractActivity implements
		AppConstants {

	private RatingBar rbFriendRating;
	private ImageButton ibtnAddFriend, ibtnBack,ibtnSpamUser;
	private TextView txtTitle, txtAge, txtFriendsAge, txtLanguage,
			txtFriendsLanguage, txtAdvice, txtFriendsAdvice, txtRating,
			txtMore,txtFood,txtFun,txtCulture,txtFriendsFood,txtFriendsFun,txtFriendsCulture;
	private TextView txtPeopleVotedCount, txtCallAttendedCount,
			txtCallMadeCount,txtFriendsCity,txtCity;
	private ImageView imgFriendsProfilePicture;

	/**
	 * Ids of the fun, food and culture interests from the local table, filled by getAllIds.
	 * setProfileData compares the profile's bestAt and interest ids against them, so they must be
	 * set before a reply is shown.
	 */
	private String cultureId, foodId, funId;

	private Typeface helveticaNeue;
	private Typeface helveticaNeueLtPro;

	/**
	 * Starts as the model passed in the intent, if any, and is replaced by each parsed profile
	 * reply. The friend handlers flip its friend flag after a SUCCESS reply.
	 */
	private UserProfileModel userModel;

	/**
	 * Each request builds a new task and stores it in one of these fields. The reply goes to the
	 * matching inner delegate class below.
	 */
	private ApiCallAsyncTask getProfileAsyncTask;
	private ApiCallAsyncTask addToFavouriteAsyncTask;
	private ApiCallAsyncTask removeFromFavouriteAsyncTask;
	private ApiCallAsyncTask reportUserAsyncTask;
	
	private RelativeLayout rlLayoutMore;
	/**
	 * Rebuilt on each flag tap. The cancel button and the report result handler dismiss it.
	 */
	private Dialog reportUserPopup;
	
	/**
	 * Set by setProfileData when an interest entry matches a kind id. The three presence flags
	 * decide which divider lines show, and they are cleared at the start of each interest pass.
	 */
	private boolean moreAdvice=false,isFoodPresent,isFunPresent,isCulturePresent;
	
	private EditText etReportReason;

	private ImageView imgHoriLineFood,imgHoriLineFun,imgHoriLineCallMe;
	
	private ApiCallAsyncTask checkCallSetupAsyncTask;
	private TextView txtCallMe, txtCallIfo, txtFriendsCallMe, txtCallHours, txtHoursRuntime;

	private LinearLayout lnLayoutCallHours;
	/**
	 * Set true when a profile reply arrives, before setProfileData runs, so the call time list
	 * rebuilt from the raw JSON is the one that gets shown.
	 */
	private boolean isCallTimeSet = false;
	/**
	 * Call time ranges in seconds, each shown as a local "HH:mm - HH:mm" row in the call hours
	 * layout.
	 */
	private List<UserCallTimeModel> callTimeListForGetCallSettings;
	private ImageButton btnCall,btnChat;
	/**
	 * Started on a call tap. CheckCallSetupAsyncTaskResult places the call through it, so it must
	 * be set before that reply arrives.
	 */
	private RebtelClientService rebtelClientService;
	/**
	 * Id whose profile is requested. onCreate takes it from the passed model or the USER_ID extra,
	 * and onNewIntent takes it from a notification's USER_ID.
	 */
	private String friendsUserId = null;
	private boolean notificationIntent;
	private Bundle bundle;
	/**
	 * Fetched in onResume to set up the chat connection and in onPause to disconnect, each time
	 * only when a network is available.
	 */
	private ChatHelper chatHelper;
	/**
	 * Local path of the last image shown by DownloadListener.
	 */
	private String imagePath;
	private int recursivePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_profile);
		
		// Finishes when the call screen is already up. finish() does not return from onCreate, so
		// the setup below still runs.
		checkCallScreenIsRunning();
		
		// Optional model from the caller. Only its user id is used here, and the full profile from
		// the server replaces it when the reply arrives.
		userModel = (UserProfileModel) getIntent().getSerializableExtra(
				"USER_MODEL");

	
		initUI();

		// Interest ids are loaded here, before the profile request below is started.
		getAllIds();

		 

		// Without a passed model the id comes from the USER_ID extra. Either way exactly one
		// profile request is made, and a null id is passed on as it is.
		if (userModel != null) {
			friendsUserId = userModel.getUserId();
			getFriendsProfile();
		} else {
			friendsUserId = getIntent().getStringExtra("USER_ID");
			getFriendsProfile();
		}

	}
	
	
	/**
	 * Finishes the activity whenever the static call-screen flag is set. Called from onCreate,
	 * onNewIntent and onResume.
	 */
	private void checkCallScreenIsRunning() 
	{
		Logger.debug("ApplicationController.isCallScreenActivityRunning "+ApplicationController.isCallScreenActivityRunning);
		if(ApplicationController.isCallScreenActivityRunning)
		{
			finish();
		}
		
	}
	
	/**
	 * Handles an intent delivered to the running instance. Only an intent whose
	 * notification_intent extra is true reloads the profile, for that intent's USER_ID; it also
	 * zeroes the static notification counters and clears the notification-view flag. Any other
	 * intent leaves the shown profile as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		checkCallScreenIsRunning();
		
		bundle = intent.getExtras();
		Logger.debug("---------On New Intent ");
		if(bundle!= null){
			notificationIntent = bundle.getBoolean("notification_intent");

			Logger.debug("Notification Intent "+ notificationIntent + "-- "
					+ intent.getBooleanExtra("notification_intent", false));


			if (notificationIntent) {
				GCMService.notificationCounter = 0;
				GCMService.uniqueNotificationCounter = 0;
				GCMService.missCallNotificationCounter = 0;
				GCMService.isNotificationView = false;

				friendsUserId = bundle.getString("USER_ID");
				
				Logger.debug("---------On New Intent "+ friendsUserId);

				getFriendsProfile();

			} 
		
		} 
	
	}

	/**
	 * Reads all interests from the local database and keeps one id per kind, matching the type
	 * name without regard to case. "fun" sets funId, "food" sets foodId, and any other type sets
	 * cultureId. When several rows share a kind, the last one read wins.
	 */
	private void getAllIds() {
		InterestDAO interestDAO = new InterestDAO(
				getApplicationContext());
		interestDAO.openDb();
		List<InterestModel> allInterests = interestDAO.getAllInterestList();
		interestDAO.closeDB();
		Log.v("All intersts size: ", Integer.toString(allInterests.size()));

		for (InterestModel interestModel : allInterests) {

			if (interestModel.getInterestType().equalsIgnoreCase("fun")) {
				funId = interestModel.getInterestId();
			} else if (interestModel.getInterestType().equalsIgnoreCase("food")) {
				foodId = interestModel.getInterestId();
			} else {
				cultureId = interestModel.getInterestId();
			}
		}
	}

	/**
	 * Binds the views, loads the two fonts and hooks up the friend, flag, call and chat listeners.
	 * It must run before setProfileData, since that method writes to these fields. The back button
	 * is hidden.
	 */
	private void initUI() {
		helveticaNeue = createTypeFace("HelveticaNeue.otf");
		helveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");

		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtAge = (TextView) findViewById(R.id.tv_age);
		txtFriendsAge = (TextView) findViewById(R.id.tv_friends_age);

		txtLanguage = (TextView) findViewById(R.id.tv_language);
		txtFriendsLanguage = (TextView) findViewById(R.id.tv_friends_language);

		txtAdvice = (TextView) findViewById(R.id.tv_advice);
		txtFriendsAdvice = (TextView) findViewById(R.id.tv_friends_advice);

		txtRating = (TextView) findViewById(R.id.tv_rating);

		txtMore = (TextView) findViewById(R.id.tv_more);

		imgFriendsProfilePicture = (ImageView) findViewById(R.id.img_friends_profile_picture);
		imgFriendsProfilePicture.setScaleType(ImageView.ScaleType.FIT_XY);

		txtFood = (TextView) findViewById(R.id.tv_food);
		txtFun = (TextView) findViewById(R.id.tv_fun);
		txtCulture = (TextView) findViewById(R.id.tv_culture);

		txtFriendsFood = (TextView) findViewById(R.id.tv_friends_food);
		txtFriendsFun = (TextView) findViewById(R.id.tv_friends_fun);
		txtFriendsCulture = (TextView) findViewById(R.id.tv_friends_culture);

		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnBack.setVisibility(View.INVISIBLE);

		txtPeopleVotedCount = (TextView) findViewById(R.id.tv_people_voted_count);
		txtCallAttendedCount = (TextView) findViewById(R.id.tv_calls_attended_count);
		txtCallMadeCount = (TextView) findViewById(R.id.tv_calls_made_count);

		rbFriendRating = (RatingBar) findViewById(R.id.rb_friends_rating);

		// Enabled but not clickable, so the bar displays the average from setProfileData.
		rbFriendRating.setEnabled(true);
		rbFriendRating.setClickable(false);

		ibtnAddFriend = (ImageButton) findViewById(R.id.ibtn_add_friend);
		ibtnAddFriend.setOnClickListener(new FriendButtonListener());

		txtCallIfo = (TextView) findViewById(R.id.tv_call_info);
		txtCallMe = (TextView) findViewById(R.id.tv_callme);
		txtFriendsCallMe = (TextView) findViewById(R.id.tv_friends_callme);
		txtCallHours = (TextView) findViewById(R.id.tv_callhours);
		lnLayoutCallHours = (LinearLayout) findViewById(R.id.ln_layout_call_hours);

		imgHoriLineFood = (ImageView) findViewById(R.id.img_hori_line_food);
		imgHoriLineFun = (ImageView) findViewById(R.id.img_hori_line_fun);
		imgHoriLineCallMe = (ImageView) findViewById(R.id.img_hori_line_callme);
		
		
		btnCall = (ImageButton) findViewById(R.id.btn_call_from_friends);
		btnChat = (ImageButton) findViewById(R.id.btn_chat_from_friends);
		
		txtCity=(TextView)findViewById(R.id.tv_city);
		txtFriendsCity=(TextView)findViewById(R.id.tv_friends_city);
		
		rlLayoutMore=(RelativeLayout)findViewById(R.id.rl_layout_more);
		
		// The title-bar edit button is reused here as the report flag, with its own background and
		// listener.
		ibtnSpamUser=(ImageButton)findViewById(R.id.ibtn_edit);
		ibtnSpamUser.setBackgroundResource(R.drawable.flag_selector);
		ibtnSpamUser.setVisibility(View.VISIBLE);
		ibtnSpamUser.setOnClickListener(new SpamBtnListener());

		btnCall.setOnClickListener(new CallBtnListener());
		btnChat.setOnClickListener(new ChatBtnListener());

		setTypeFace();
	}
 
	/**
	 * Builds and shows a new report dialog on each call, then forces the soft keyboard up for the
	 * reason field. Submitting a blank or whitespace-only reason shows an alert. Otherwise the
	 * trimmed reason and friendsUserId go out in a POST, and its handler closes the dialog.
	 */
	private void showReportUserPopup() {

		reportUserPopup = new Dialog(this);

		reportUserPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);

		reportUserPopup.setContentView(R.layout.abuse_popup);
		reportUserPopup.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		reportUserPopup.setCanceledOnTouchOutside(true);
		reportUserPopup.show();

		// Views are looked up from the dialog's own content once it is shown.
		etReportReason = (EditText) reportUserPopup
				.findViewById(R.id.et_abuse_reason);

		Button btnCloseDialog = (Button) reportUserPopup
				.findViewById(R.id.btn_cancel_report);
		Button btnReport = (Button) reportUserPopup
				.findViewById(R.id.btn_submit_report);
		
		btnReport.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				String reportMessage=etReportReason.getText().toString().trim();
				
				if(reportMessage.length()<1){
					AlertMessage.showAlert(FriendsProfileActivity.this,
							getResources().getString(R.string.error_message),
							getResources().getString(R.string.report_reason_validation_message),
							true);
				}else{
					AbstractApiModel abstractApiModel = ApiModelForRequest
							.getInstance().spamUser(
                                    getApplicationContext(), friendsUserId, reportMessage);

					reportUserAsyncTask = new ApiCallAsyncTask(
							new ReportUserAsyncTaskResult(), abstractApiModel,
							FriendsProfileActivity.this, getResources()
									.getString(R.string.loading), getResources()
									.getString(R.string.loading), POST_METHOD);
					reportUserAsyncTask.execute();
				}
			}
		});
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard(etReportReason);
				reportUserPopup.dismiss();
			
			}
		});
		
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the cancel
		// button and the report handler do through hideKeyboard.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	/**
	 * Starts the GET for friendsUserId, and GetProfileAsyncTaskResult receives the reply. Called
	 * from onCreate and, for notification intents, from onNewIntent.
	 */
	private void getFriendsProfile() {
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance()
				.getProfileModel(getApplicationContext(), friendsUserId);

		getProfileAsyncTask = new ApiCallAsyncTask(
				new GetProfileAsyncTaskResult(), abstractApiModel,
				FriendsProfileActivity.this, getResources().getString(
						R.string.loading), getResources().getString(
						R.string.loading), GET_METHOD);
		getProfileAsyncTask.execute();
	}

	/**
	 * Labels get the regular font and the friend's values get the other one. Call-hour rows built
	 * later set their own font.
	 */
	private void setTypeFace() {
		txtAge.setTypeface(helveticaNeue);

		
		txtLanguage.setTypeface(helveticaNeue);
		
		txtCity.setTypeface(helveticaNeue);
		txtFriendsCity.setTypeface(helveticaNeueLtPro);

		
		txtAdvice.setTypeface(helveticaNeue);
		

		txtRating.setTypeface(helveticaNeue);

		txtMore.setTypeface(helveticaNeue);

		txtFriendsAge.setTypeface(helveticaNeueLtPro);
		txtFriendsLanguage.setTypeface(helveticaNeueLtPro);
		txtFriendsAdvice.setTypeface(helveticaNeueLtPro);
		txtFood.setTypeface(helveticaNeue);
		txtFun.setTypeface(helveticaNeue);
		txtCulture.setTypeface(helveticaNeue);

		txtFriendsFood.setTypeface(helveticaNeueLtPro);
		txtFriendsFun.setTypeface(helveticaNeueLtPro);
		txtFriendsCulture.setTypeface(helveticaNeueLtPro);
		
		txtCallMe.setTypeface(helveticaNeue);
		txtFriendsCallMe.setTypeface(helveticaNeueLtPro);
		txtCallHours.setTypeface(helveticaNeue);
		txtCallIfo.setTypeface(helveticaNeue);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_friends_profile, menu);
		return true;
	}

	/**
	 * Marks the chat screen as not in front by setting onChatScreen to 0, and sets up the chat
	 * connection when online. Offline, only an alert is shown.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		
		checkCallScreenIsRunning();
		
		ApplicationController.onChatScreen=0;

		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			chatHelper.initChatHelper();
		} else {
			AlertMessage.showAlert(this, "", getResources().getString(
					R.string.network_error), true);
		}

	}

	/**
	 * When online, sends a disconnect message over the chat web socket and then calls the socket
	 * listener's onDisconnect directly with the manual disconnect code. The message joins DIS, the
	 * stored user id and the device id with backticks, for example DIS`u1`d1 for user u1 on device
	 * d1. Offline, nothing is sent.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		String disconnectMsg = "DIS`"
				+ AppPreferences.getAppPreferences(this).getString("userId", "")
				+ "`" + DeviceUtils.getInstance().getDeviceId(this);
		Logger.debug("disconnect message--?" + disconnectMsg);
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			chatHelper.getWebSocketClient().send(disconnectMsg);
			chatHelper.getWebSocketClient().getListener()
					.onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");
		}

	}

	/**
	 * Fills the screen from one parsed profile. It first resets what an earlier profile may have
	 * left behind: the photo, the interest rows and the call-hour rows. It reads the kind ids from
	 * getAllIds and callTimeListForGetCallSettings, so both must be ready before it is called.
	 */
	private void setProfileData(final UserProfileModel userModel) {

		String imageId = userModel.getProfileImageURL();
		Logger.debug("ImageUrl--->" + imageId);
		// A profile loaded before into this screen may have left its photo.
		imgFriendsProfilePicture.setImageDrawable(null);

		// An empty URL, a null URL or the text "null" leaves the image cleared. The file name is
		// the part after the first '=', so "...?id=ab12" gives "ab12"; with no '=' indexOf returns
		// -1 and the whole string is kept. An existing non-empty file is shown at once; otherwise
		// the thumbnail URL is downloaded and the listener shows the result.
		if (imageId != null && !imageId.equalsIgnoreCase("")
				&& !imageId.equalsIgnoreCase("null")) {
			DownloadListener downloadListener = new DownloadListener();

			int index = imageId.indexOf("=");
			imageId = imageId.substring(index + 1);
			File imageFile = CommonUtils.getProfileFile(this, imageId);

			if (imageFile.exists() && imageFile.length() > 0) {
				downloadListener.onImageDownloadSuccess(imageFile
						.getAbsolutePath());

			} else {
				List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();

				callbacks.add(downloadListener);
				DownloadAsynchTask downloadAsynchTask = new DownloadAsynchTask(
						this);
				downloadAsynchTask.setDownloadCallback(callbacks,
						userModel.getProfileThumbImageURL());
				downloadAsynchTask.execute();
			}
		}
		// The button shows a tick for friends and the add image otherwise. This state is what
		// FriendButtonListener reads when choosing between add and remove.
		if (userModel.isIsfriend()) {
			ibtnAddFriend.setBackgroundResource(R.drawable.tick);
		} else {
			ibtnAddFriend.setBackgroundResource(R.drawable.ibtn_add_friend);
		}

		txtTitle.setText(userModel.getFirstName() + " "
				+ userModel.getLastName());

		// An age of 0 or below, or exactly 999, hides both age views. When the age is shown, the
		// city line is moved below it and to the right of the picture. When it is hidden, the city
		// keeps whatever layout params it had.
		if (userModel.getAge() > 0 && userModel.getAge() !=999) {
			txtFriendsAge.setVisibility(View.VISIBLE);
			txtAge.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, txtAge.getId());
			lp.addRule(RelativeLayout.RIGHT_OF, imgFriendsProfilePicture.getId());
			txtCity.setLayoutParams(lp);
			
			txtFriendsAge.setText(userModel.getAge() + "");
		} else 
		{
			txtFriendsAge.setVisibility(View.GONE);
			txtAge.setVisibility(View.GONE);
			
		}

		
		// Both branches display only the capitalised city. The capitalised state is built but not
		// shown here, unlike the call screen, which shows "City, State". An empty or missing city
		// shows nothing.
		if(userModel.getCity()==null || userModel.getCity().trim().length()<1)
		{
			txtFriendsCity.setText("");
		}else if(userModel.getState()!=null && userModel.getState().length()>0)
		{
			// For example, a city of "  paris " is trimmed to "paris" and shown as "Paris".
			String cityNameWithCap=new StringBuilder().append(userModel.getCity().trim().substring(0, 1).toUpperCase()).append(userModel.getCity().trim().substring(1)).toString();
			String stateNameWithCap=new StringBuilder().append(userModel.getState().trim().substring(0, 1).toUpperCase()).append(userModel.getState().trim().substring(1)).toString();
			txtFriendsCity.setText(cityNameWithCap.trim());
			}else{
			String cityNameWithCap=new StringBuilder().append(userModel.getCity().trim().substring(0, 1).toUpperCase()).append(userModel.getCity().trim().substring(1)).toString();
			txtFriendsCity.setText(cityNameWithCap.trim());
		}
		
		Logger.debug("Rating Sum " + userModel.getRatingsSum());
		Logger.debug("Rating Reviews " + userModel.getReviewers());
		// The average is the sum divided by the reviewer count, so 14 over 4 shows 3.5. A zero sum
		// or no reviewers shows 0.
		if (userModel.getRatingsSum() > 0 && userModel.getReviewers() > 0) {

			float rating = ((float) userModel.getRatingsSum() / (float) userModel
					.getReviewers());
			Logger.debug("Rating " + rating);

			rbFriendRating.setRating(rating);

		} else {
			rbFriendRating.setRating(0.0f);
		}

		// The language id is looked up in the local table, and the stored name, compared without
		// regard to case, is mapped to a localised string. A null row, or a name not in this list,
		// leaves the previous text in place.
		LanguageDao languageDao = new LanguageDao(this);
		languageDao.openDb();
		LanguageModel lModel = new LanguageModel();
		lModel = languageDao.languagedataFromId(userModel.getLanguageId());
		languageDao.closeDB();
		if (lModel != null) {
			if (lModel.getLanguageName().equalsIgnoreCase("english")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.english));

			} else if (lModel.getLanguageName().equalsIgnoreCase("spanish")) {

				txtFriendsLanguage.setText(getResources().getString(
						R.string.spanish));
			} else if (lModel.getLanguageName().equalsIgnoreCase("arabic")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_arabic));

			} else if (lModel.getLanguageName().equalsIgnoreCase("german")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_german));

			} else if (lModel.getLanguageName().equalsIgnoreCase("japanese")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_japanese));

			} else if (lModel.getLanguageName().equalsIgnoreCase("chinese")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_chinese));

			} else if (lModel.getLanguageName().equalsIgnoreCase("french")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_french));

			} else if (lModel.getLanguageName().equalsIgnoreCase("italian")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_italian));

			} else if (lModel.getLanguageName().equalsIgnoreCase("russian")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_russian));

			} else if (lModel.getLanguageName().equalsIgnoreCase("portuguese")) {
				txtFriendsLanguage.setText(getResources().getString(
						R.string.language_portuguese));

			}
		}

		// A bestAt matching the fun id or the food id shows that label, and any other non-null
		// value shows culture. A null bestAt leaves the text as it was.
		if (userModel.getBestAt() != null) {
			if (userModel.getBestAt().equalsIgnoreCase(funId)) {
				txtFriendsAdvice.setText(getResources().getString(R.string.fun));
			} else if (userModel.getBestAt().equalsIgnoreCase(foodId)) {
				txtFriendsAdvice.setText(getResources().getString(
						R.string.food));
			} else {
				txtFriendsAdvice.setText(getResources().getString(
						R.string.culture));
			}
		}

		try {
			List<UserInterestModel> interestList = userModel.getInterestIdList();

			// Each matched interest reveals its row and the "more" section. The rows and presence
			// flags of a profile loaded before are cleared first.
			isFoodPresent = isFunPresent = isCulturePresent = false;
			rlLayoutMore.setVisibility(View.GONE);
			for (int i = 0; i < rlLayoutMore.getChildCount(); i++)
				rlLayoutMore.getChildAt(i).setVisibility(View.GONE);
			if (interestList != null && interestList.size() > 0) {

				Logger.debug("Interest List size: " + interestList.size());
				// Each entry with a non-empty type fills the row of its kind and shows the type
				// text as the value. The divider checks run after every entry, so a divider
				// appears as soon as its pair has been seen: the fun divider for fun with food or
				// culture, the food divider for food with culture.
				for (int i = 0; i < interestList.size(); i++) {

					if (interestList.get(i).getInterestType() != null
							&& !interestList.get(i).getInterestType()
									.equals("")) {

						if (interestList.get(i).getInterestId().equals(foodId)) {
							txtFriendsFood.setText(interestList.get(i)
									.getInterestType());
							txtMore.setVisibility(View.VISIBLE);
							txtFood.setVisibility(View.VISIBLE);
							txtFriendsFood.setVisibility(View.VISIBLE);
							rlLayoutMore.setVisibility(View.VISIBLE);
							moreAdvice=true;
							isFoodPresent=true;
						}
						if (interestList.get(i).getInterestId().equals(funId)) {

							txtFriendsFun.setText(interestList.get(i)
									.getInterestType());
							txtMore.setVisibility(View.VISIBLE);
							rlLayoutMore.setVisibility(View.VISIBLE);
							txtFun.setVisibility(View.VISIBLE);
							txtFriendsFun.setVisibility(View.VISIBLE);
							if (!moreAdvice) {
								moreAdvice = true;
							}
							isFunPresent=true;
							}
						if (interestList.get(i).getInterestId()
								.equals(cultureId)) {

							txtFriendsCulture.setText(interestList.get(i)
									.getInterestType());
							txtMore.setVisibility(View.VISIBLE);
							rlLayoutMore.setVisibility(View.VISIBLE);
							txtCulture.setVisibility(View.VISIBLE);
							txtFriendsCulture.setVisibility(View.VISIBLE);
							if (!moreAdvice) {
								moreAdvice = true;
							}
							isCulturePresent=true;
						}
						if (isFunPresent  && isFoodPresent && isCulturePresent) {
							imgHoriLineFun.setVisibility(View.VISIBLE);
							imgHoriLineFood.setVisibility(View.VISIBLE);
						} else if (isFunPresent && isFoodPresent) {
							imgHoriLineFun.setVisibility(View.VISIBLE);
						} else if (isFunPresent && isCulturePresent) {
							imgHoriLineFun.setVisibility(View.VISIBLE);
						} else if (isFoodPresent  && isCulturePresent) {
							imgHoriLineFood.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} catch (NullPointerException ex) {
			// Reached when, for example, an entry has a null id. The three value texts are
			// cleared, and the rows already revealed stay visible.
			ex.printStackTrace();
			txtFriendsFood.setText("");
			txtFriendsFun.setText("");
			txtFriendsCulture.setText("");
		}

		

		// The stored preference is mapped to a localised label. The exact text "Let Me Specify" is
		// checked first, then the first of Morning, Afternoon, Evening, Night, Anytime or Never
		// that it contains, in that order and case-sensitively. With no match, null is set as the
		// text.
		if (userModel.getLetMeSpecify() != null) {
			String timeString = null;
			if (userModel.getLetMeSpecify().toString().trim()
					.equalsIgnoreCase("Let Me Specify")) {
				timeString = getResources().getString(R.string.specify);
			} else if (userModel.getLetMeSpecify().toString().trim()
					.contains("Morning")) {
				timeString = getResources().getString(R.string.morning_time);
			} else if (userModel.getLetMeSpecify().toString().trim()
					.contains("Afternoon")) {
				timeString = getResources().getString(R.string.aft_time);
			} else if (userModel.getLetMeSpecify().toString().trim()
					.contains("Evening")) {
				timeString = getResources().getString(R.string.eve_time);
			} else if (userModel.getLetMeSpecify().toString().trim()
					.contains("Night")) {
				timeString = getResources().getString(R.string.night_time);
			} else if (userModel.getLetMeSpecify().toString().trim()
					.contains("Anytime")) {
				timeString = getResources().getString(R.string.anytime);
			} else if (userModel.getLetMeSpecify().toString().trim()
					.contains("Never")) {
				timeString = getResources().getString(R.string.never);
			}
			txtFriendsCallMe.setText(timeString);

		}

		// The reviewer count also serves as the number of people who voted.
		txtCallMadeCount.setText(Integer.toString(userModel.getCallsMade()));
		txtCallAttendedCount.setText(Integer.toString(userModel
				.getCallsAttended()));

		txtPeopleVotedCount.setText(Integer.toString(userModel.getReviewers()));

		if(!isCallTimeSet)
		{
			if (userModel.getCallTimesList() != null
					&& userModel.getCallTimesList().size() > 0) {
				Logger.debug("Call List Size "
						+ userModel.getCallTimesList().size());
				callTimeListForGetCallSettings = new ArrayList<UserCallTimeModel>();
				callTimeListForGetCallSettings = userModel.getCallTimesList();
			}
		}
		// Call hours are listed only for a specific schedule: not "Anytime", not "Never", and with
		// at least one time range. Each range adds a new row to the hours layout, after the rows of
		// a profile loaded before are removed.
		lnLayoutCallHours.removeAllViews();
		txtCallHours.setVisibility(View.GONE);
		imgHoriLineCallMe.setVisibility(View.GONE);
		if (userModel.getLetMeSpecify() != null && !userModel.getLetMeSpecify().equalsIgnoreCase("Anytime")
				&& !userModel.getLetMeSpecify().equalsIgnoreCase("Never") 
				&& callTimeListForGetCallSettings != null
				&& callTimeListForGetCallSettings.size() > 0) {

			imgHoriLineCallMe.setVisibility(View.VISIBLE);
			
			// These margins are raw pixels, unlike the dp-converted padding given to the hours
			// layout further down.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.BELOW, imgHoriLineCallMe.getId());
			relativeParams.setMargins(15, 0, 0, 0);
			
			txtCallHours.setLayoutParams(relativeParams);

			txtCallHours.setVisibility(View.VISIBLE);
			for (int i = 0; i < callTimeListForGetCallSettings.size(); i++) {

				// Adds one row per range. At GMT, a range from 36000 to 39600 shows "10:00 -
				// 11:00".
				txtHoursRuntime = new TextView(this);
				txtHoursRuntime.setGravity(Gravity.CENTER_VERTICAL);
				txtHoursRuntime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources()
								.getDimension(R.dimen.px_20_5));
				txtHoursRuntime.setGravity(Gravity.CENTER_VERTICAL);
				txtHoursRuntime.setTypeface(helveticaNeueLtPro,Typeface.BOLD);
				txtHoursRuntime.setText(getHrMinTimeFromLongVal(callTimeListForGetCallSettings.get(i).getCallStartTime()) +" - " +getHrMinTimeFromLongVal(callTimeListForGetCallSettings.get(i).getCallEndTime()));
				lnLayoutCallHours.addView(txtHoursRuntime);
			}

            // The hours column sits below the call-me divider, to the right of the label and
            // left-aligned with the friend button.
            RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW,imgHoriLineCallMe.getId());
            layoutParams.addRule(RelativeLayout.RIGHT_OF,txtCallHours.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT,ibtnAddFriend.getId());
            lnLayoutCallHours.setPadding(CommonUtils.dpTopx(15,
                    this), CommonUtils.dpTopx(5, this),
                    CommonUtils.dpTopx(5, this), 0);
            lnLayoutCallHours.setLayoutParams(layoutParams);

			
		}
		// The profile's call-allowed flag enables or disables the call button and picks its image.
		if (userModel.isCallAllowed()) {
			btnCall.setEnabled(true);
			btnCall.setClickable(true);
			btnCall.setBackgroundResource(R.drawable.btn_call_from_friends);
		} else if(!userModel.isCallAllowed()){
			btnCall.setEnabled(false);
			btnCall.setClickable(false);
			btnCall.setBackgroundResource(R.drawable.icon_phone_disabled);
		}
}
	/**
	 * Turns a value treated as seconds after midnight GMT into a local "HH:mm". The offset comes
	 * from the device's default zone through SimpleDateFormat("Z"), for example "+0530". Its sign
	 * decides whether to add or subtract, and its hours and minutes become seconds. At +0530 the
	 * offset is 19800, so 36000 (10:00 GMT) becomes 55800 and shows "15:30".
	 */
	private String getHrMinTimeFromLongVal(long longVal) {


        Logger.debug("Long Value " + longVal);
		
		boolean isAdd;

		Calendar calendar = Calendar.getInstance(
				TimeZone.getTimeZone("GMT"), Locale.getDefault());

		Date currentLocalTime = calendar.getTime();

		DateFormat date = new SimpleDateFormat("Z");

		String localTime = date.format(currentLocalTime);
		
		if (localTime.substring(0, 1).equals("-"))
			isAdd = false;
		else
			isAdd = true;


		// The last two characters are the offset minutes; the two after the sign are the hours.
		int localTimeMin = Integer.parseInt(localTime.substring(localTime
				.length() - 2));

		int localTimeHr=0;
		if(localTime.substring(0, 1).equals("+") || localTime.substring(0, 1).equals("-")){
			localTimeHr = Integer.parseInt(localTime.substring(1, 3));
		}else{
			localTimeHr = Integer.parseInt(localTime.substring(0, 2));
		}

		
		int localTimeMinInSec = 60 * localTimeMin;

		int localTimeHrInSec = localTimeHr * 60 * 60;

		int localTimeInSec = localTimeHrInSec + localTimeMinInSec;
		// At -0800 (28800 seconds), 3600 becomes -25200. The wrap below lifts that to 61200, which
		// shows "17:00".
		long totalCurrentTimeSec = 0;
		if (isAdd)
			totalCurrentTimeSec = longVal + localTimeInSec;
		else 
			totalCurrentTimeSec = longVal - localTimeInSec;
		// wrap times before local midnight into the previous day
		if (totalCurrentTimeSec < 0)
			totalCurrentTimeSec = totalCurrentTimeSec + 24 * 60 * 60;

		// A sum past midnight has one day of hours removed. At +0530, 82800 (23:00) gives 102600,
		// which is hour 28 and shows "04:30".
		long hours1 = totalCurrentTimeSec / 3600;
		if (hours1 > 23)
			hours1 = hours1 - 24;
		String h1;
		if (hours1 < 10)
			h1 = "0" + hours1;
		else
			h1 = hours1 + "";
		// Minutes come from the remainder within the hour, and both parts are padded to two
		// digits.
		long minutes1 = (totalCurrentTimeSec % 3600) / 60;
		String m1;
		if (minutes1 < 10)
			m1 = "0" + minutes1;
		else
			m1 = minutes1 + "";

		return h1 + ":" + m1;
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the possibly updated model, including the friend flag, to the caller as
		// RESULT_OK. Back before any model is held only finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && userModel != null) {
			Logger.debug("ISFriend ---->>>- " + userModel.isIsfriend());
			Intent resultIntent = new Intent();
			resultIntent.putExtra("USER_MODEL", userModel);
			setResult(RESULT_OK, resultIntent);
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles the friend state through a POST. The reply goes to AddToFavouriteAsyncTaskResult or
	 * RemoveFromFavouriteAsyncTaskResult, whichever matches the current flag.
	 */
	private class FriendButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The current friend flag decides whether this tap adds or removes the friend. The
			// flag is flipped only after the server reports SUCCESS. Nothing is done before a
			// profile is held.
			if (userModel == null) {
				return;
			}
			if (!userModel.isIsfriend()) {
				AbstractApiModel abstractApiModel = ApiModelForRequest
						.getInstance().addToFavouriteModel(
								FriendsProfileActivity.this,
								userModel.getUserId());

				addToFavouriteAsyncTask = new ApiCallAsyncTask(
						new AddToFavouriteAsyncTaskResult(), abstractApiModel,
						FriendsProfileActivity.this, getResources().getString(
								R.string.loading), getResources().getString(
								R.string.loading), POST_METHOD);
				addToFavouriteAsyncTask.execute();
			} else {
				AbstractApiModel abstractApiModel = ApiModelForRequest
						.getInstance().removeFromFavouriteModel(
								FriendsProfileActivity.this,
								userModel.getUserId());

				removeFromFavouriteAsyncTask = new ApiCallAsyncTask(
						new RemoveFromFavouriteAsyncTaskResult(),
						abstractApiModel, FriendsProfileActivity.this,
						getResources().getString(R.string.loading),
						getResources().getString(R.string.loading), POST_METHOD);
				removeFromFavouriteAsyncTask.execute();
			}
		}

	}

	/**
	 * Asks the server whether a call to this user may be set up. The call itself is placed in
	 * CheckCallSetupAsyncTaskResult.
	 */
	private class CallBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The call client is started before the setup check, so that the result handler can
			// place the call through it. Nothing is done before a profile is held.
			if (userModel == null) {
				return;
			}
			rebtelClientService = RebtelClientService.getInstance();
			// Starts the client with the stored user id, which is read as null when none is
			// stored.
			rebtelClientService.start(
					FriendsProfileActivity.this,
					AppPreferences.getAppPreferences(FriendsProfileActivity.this)
							.getString("userId", null), "", false);
			
			AbstractApiModel abstractApiModel = ApiModelForRequest
					.getInstance().getCheckCallSetupModel(
							FriendsProfileActivity.this,
							userModel.getUserId());

			checkCallSetupAsyncTask = new ApiCallAsyncTask(
					 new CheckCallSetupAsyncTaskResult(),
					abstractApiModel, FriendsProfileActivity.this, "",
					"Loading...", POST_METHOD);

			checkCallSetupAsyncTask.execute();
		}

	}

	/**
	 * Handles the profile reply, and an empty result does nothing. When Gson yields null, the
	 * server's error message or a generic error is shown. A JSON error while rebuilding the call
	 * times is only logged, and the profile is still shown with whatever entries were added before
	 * the error.
	 */
	private class GetProfileAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				// The Gson model is parsed first. The call time list is then rebuilt from the raw
				// JSON, whose entries use the capitalised keys "CallStartTime" and "CallEndTime".
				// That rebuilt list replaces any list already held; a response without one clears it.
				userModel = gson.fromJson(result, UserProfileModel.class);
				isCallTimeSet = true;
				if (userModel != null) {
					callTimeListForGetCallSettings = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("callTimesList")) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("callTimesList"));
							callTimeListForGetCallSettings = new ArrayList<UserCallTimeModel>();
							for (int i = 0; i < jsonArray.length(); i++) {
								UserCallTimeModel callTimeModel = new UserCallTimeModel();
								
								callTimeModel.setCallStartTime(jsonArray.getJSONObject(i).getLong("CallStartTime"));
								callTimeModel.setCallEndTime(jsonArray.getJSONObject(i).getLong("CallEndTime"));
								callTimeListForGetCallSettings.add(callTimeModel);
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setProfileData(userModel);
					Logger.debug("User Id " + userModel.getUserId());
				} else {
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								errorModel.getMessage(), true);
					} else {
						AlertMessage.showAlert(FriendsProfileActivity.this,
								"Error", getResources().getString(
										R.string.unexpected_error_message),
								true);
					}
				}
			}
		}
	}

	/**
	 * A SUCCESS type marks the user as a friend and shows the tick. The toast appears only while
	 * is_add_frnd_msg_show is false. The remove handler uses the same preference key, so after the
	 * first toast of either kind neither one appears again. A session-expired message logs out;
	 * any other reply shows an alert.
	 */
	private class AddToFavouriteAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					if (errorModel.getType().equalsIgnoreCase("SUCCESS")) {

						boolean isMsgShow = AppPreferences
								.getAppPreferences(FriendsProfileActivity.this)
								.getBoolean("is_add_frnd_msg_show", false);

						if (!isMsgShow) {
							Toast.makeText(
									FriendsProfileActivity.this,
									getResources().getString(
											R.string.added_to_friends),
									Toast.LENGTH_SHORT).show();

							AppPreferences
									.getAppPreferences(
											FriendsProfileActivity.this)
									.putBoolean("is_add_frnd_msg_show", true);
						}

						ibtnAddFriend.setBackgroundResource(R.drawable.tick);
						userModel.setIsfriend(true);
					} else if (errorModel
							.getMessage()
							.equalsIgnoreCase(
									"Your session has expired. Please login again!")) {
						CommonUtils.onLogoutFinish(FriendsProfileActivity.this);
					} else {
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								getResources()
										.getString(R.string.failed_to_add_user),
								true);
					}
				} else {
					AlertMessage.showAlert(FriendsProfileActivity.this,
							"Error", getResources().getString(
									R.string.unexpected_error_message), true);
				}
			}
		}
	}

	/**
	 * Works like the add handler: SUCCESS clears the friend flag and restores the add image. On
	 * session expiry it logs out and also shows an alert.
	 */
	private class RemoveFromFavouriteAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					if (errorModel.getType().equalsIgnoreCase("SUCCESS")) {

						boolean isMsgShow = AppPreferences
								.getAppPreferences(FriendsProfileActivity.this)
								.getBoolean("is_add_frnd_msg_show", false);

						if (!isMsgShow) {
							Toast.makeText(
									FriendsProfileActivity.this,
									getResources().getString(
											R.string.removed_from_friends),
									Toast.LENGTH_SHORT).show();
							AppPreferences
									.getAppPreferences(
											FriendsProfileActivity.this)
									.putBoolean("is_add_frnd_msg_show", true);
						}

						ibtnAddFriend
								.setBackgroundResource(R.drawable.ibtn_add_friend);
						userModel.setIsfriend(false);
					} else if (errorModel
							.getMessage()
							.equalsIgnoreCase(
									"Your session has expired. Please login again!")) {
						CommonUtils.onLogoutFinish(FriendsProfileActivity.this);
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								getResources()
										.getString(R.string.sessiom_expired),
								true);
					} else {
						AlertMessage.showAlert(
								FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(
										R.string.failed_to_remove_friend), true);
					}
				} else {
					AlertMessage.showAlert(FriendsProfileActivity.this,
							"Error", getResources().getString(
									R.string.unexpected_error_message), true);
				}
			}
		}
	}

	/**
	 * Opens a new report dialog on each tap, even before a profile has loaded. The report names
	 * friendsUserId.
	 */
	private class SpamBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showReportUserPopup();
		}

	}

	/**
	 * Opens the chat with this user and passes the full name and the user id. NO_HISTORY keeps the
	 * chat off the back stack once it is left, SINGLE_TOP reuses an instance already on top, and
	 * NEW_TASK starts it in a new task.
	 */
	private class ChatBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Chat Btn Clicked");
			if (userModel == null) {
				return;
			}

			Intent intent = new Intent(FriendsProfileActivity.this,
					ChatActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(
					"CHAT_USERNAME",
					userModel.getFirstName() + " "
							+ userModel.getLastName());
			intent.putExtra("CHAT_USERID",
					userModel.getUserId());
			startActivity(intent);
		}

	}


	/**
	 * Code 1 places the call through the client started by the call tap, stores it in CurrentCall,
	 * and opens the call screen with the friend's id, name, thumbnail URL and place. Code 0 means
	 * the receiver reached their call limit, and any other code means calls are not available. A
	 * null model or code -1 is read as an error reply, and an empty result shows a setup-failure
	 * alert.
	 */
	private class CheckCallSetupAsyncTaskResult implements ApiCallAsyncTaskDelegate {


		@Override
		public void apiCallResult(String result) {

			Logger.debug("json result "+result+"");

			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				CheckCallSetupModel checkCallSetupModel = gson
						.fromJson(result, CheckCallSetupModel.class);
				
				// An error reply also parses as a model, but with no code, so it is read as an error.
				if (checkCallSetupModel != null && checkCallSetupModel.getCode() != -1) {
					if(checkCallSetupModel.getCode() == 1){
							Call call = rebtelClientService.getRebtelClient().call(
									userModel.getUserId());
							CurrentCall.currentCall = call;
					
						String friendCity = null;
						
						// Unlike the profile view, the city and state are capitalised here before
						// trimming. An empty or missing city gives an empty place.
						if(userModel.getCity()==null || userModel.getCity().trim().length()<1)
						{
							friendCity = "";
						}else if(userModel.getState()!=null && userModel.getState().length()>0)
						{
							// For example, a city of " austin" with the state "texas" gives
							// "austin, Texas", because the upper-cased first character is the
							// leading space.
							String cityNameWithCap=new StringBuilder().append(userModel.getCity().substring(0, 1).toUpperCase()).append(userModel.getCity().substring(1)).toString();
							String stateNameWithCap=new StringBuilder().append(userModel.getState().substring(0, 1).toUpperCase()).append(userModel.getState().substring(1)).toString();
							friendCity = cityNameWithCap.trim() +", "+stateNameWithCap.trim();
						}else{
							String cityNameWithCap=new StringBuilder().append(userModel.getCity().substring(0, 1).toUpperCase()).append(userModel.getCity().substring(1)).toString();
							friendCity = cityNameWithCap.trim();
						}
							Intent intentCallScreen=new Intent(FriendsProfileActivity.this, CallScreenActivity.class);
							intentCallScreen.putExtra("REBTEL_RECEIVER_USER_ID", userModel.getUserId());
							intentCallScreen.putExtra("REBTEL_RECEIVERNAME", new StringBuilder().append(userModel.getFirstName())
									.append(" ").append(userModel.getLastName()).toString());
							intentCallScreen.putExtra("REBTEL_RECEIVER_IMAGE_URL", userModel.getProfileThumbImageURL());
							intentCallScreen.putExtra("REBTEL_RECEIVER_CITY", friendCity);
							startActivity(intentCallScreen);
						
					}else if(checkCallSetupModel.getCode() == 0){
						
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.receiver_reached_his_call_limits), true);
						
					}else{
						
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(R.string.receiver_not_available_call_not_allowed), true);
					}
				} else {
					
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.alert),
								errorModel.getMessage(), true);
					} else {
						AlertMessage.showAlert(FriendsProfileActivity.this,
								getResources().getString(R.string.error_msg),
								getResources().getString(R.string.unexpected_error_msg), true);
					}
				}

			} else{
				AlertMessage.showAlert(FriendsProfileActivity.this,
							getResources().getString(R.string.error_msg),
							getResources().getString(R.string.call_setup_fail_check),
							true);
				}
		}

	}

	/**
	 * Closes the dialog and keyboard on any reply, failed ones included. Only the admin
	 * confirmation text, compared without regard to case, shows the success toast, and a
	 * session-expired message logs out. Any other message shows nothing, and a reply that parses
	 * to no error model shows the failure alert.
	 */
	private class ReportUserAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result "+result);
			hideKeyboard(etReportReason);
			reportUserPopup.dismiss();
			ErrorModel errorModel = Parser.parseErrorMessage(result);
			if (errorModel != null) {
				if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
					CommonUtils.onLogoutFinish(FriendsProfileActivity.this);
				} else if (errorModel.getMessage().equalsIgnoreCase("Abuse reported successfully to Admin.")) {
					Toast.makeText(
							FriendsProfileActivity.this.getApplicationContext(),
							getResources().getString(R.string.report_abuse_success), Toast.LENGTH_LONG).show();
				}
			} else {
				AlertMessage.showAlert(FriendsProfileActivity.this,
						"Error",
						getResources().getString(R.string.report_failed_message),
						true);
			}
		}	
	}

	/**
	 * Receives a local image path either from the file check in setProfileData or from the
	 * download task. On failure, the view's background is set to the default profile icon while
	 * its image stays cleared.
	 */
	private class DownloadListener implements DownloadCallback {

		public DownloadListener() {

		}

		@Override
		public void onImageDownloadSuccess(String response) {
			Logger.debug("onImageDownloadSuccess" + recursivePosition);
			imagePath = response;
			imgFriendsProfilePicture.setImageURI(Uri.parse(imagePath));
		}

		@Override
		public void onImageDownloadFailure() {
			imgFriendsProfilePicture
					.setBackgroundResource(R.drawable.icon_profile);
		}
	}

}
