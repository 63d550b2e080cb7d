/*
 * Runs the main search screen, where the user types a city, picks an interest and browses a paged
 * list of matching profiles, with FindItemsFragment as the main sliding menu and SettingsFragment
 * as the secondary one. Interests come from the local table, or from the server when the table is
 * empty, and spinner position i maps to interestIdList position i. The Enter button fetches page
 * 1, and EndlessScrollListener fetches later pages. GetSearchResultAsyncTask appends each page to
 * totalWhoUNeedSearchViews and setData shows it, while the back button clears it all. Each resume
 * checks for a mandatory update, checks the session and updates the time zone, and pause and
 * destroy send a chat disconnect message. Notification extras reach afterNotification from
 * onCreate, after the first layout, and from onNewIntent.
 */
package com.app.ulocal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.adapter.CitySuggestionAdapter;
import com.app.ulocal.adapter.FindWhoNeedSearchAdapter;
import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.db.InterestDAO;
import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.GetInterestsModelList;
import com.app.ulocal.models.GetLanguageListModel;
import com.app.ulocal.models.GetSearchUserProfileListModel;
import com.app.ulocal.models.InterestModel;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.models.PaginationModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.models.VersionModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.slidingmenu.lib.SlidingMenu;
import com.app.ulocal.slidingmenu.lib.slideclasses.SlidingFragmentActivity;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.InputUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.utils.UiUtils;
import com.app.ulocal.views.FindWhoNeedSearchView;
import com.app.utils.application.ApplicationController;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class used for show slider back end with secondary menu.
 * 
 */
public class SliderActivity extends SlidingFragmentActivity implements AppConstants {

	// Used for setting button
	private ImageButton ibtnList, ibtnSetting;
	// Heading of the layout
	private TextView tvHeader;
	// Enter buttons
	private Button btnEnterSearch, btnBackToSearch;
	/**
	 * Kept as a field so BackbtnListener can reset its previousTotal and loading counters before a
	 * new search.
	 */
	private EndlessScrollListener endlessScrollListener;
	// List adapter for find/who need search list
	private FindWhoNeedSearchAdapter adapter;
	// Array list of swipe view for find who need search
	private List<FindWhoNeedSearchView> totalWhoUNeedSearchViews;
	private Typeface helveticaNeueLtPro, helveticaNeue;
	private TextView tvLocation, tvCategory,tvSpinnerTarget;
	/**
	 * Container of the search form; setData hides it when results show, and BackbtnListener shows
	 * it again.
	 */
	private RelativeLayout rlLayoutFindWhoNeedMain;
	// This map contain the interest id and is used for to pass in findwho U Need
	// search object.
	private HashMap<String, String> hmInterest;
	// Instance for list of find who need search
	private ListView lvFindSarchResultView;
	/**
	 * Read from preferences each time startRebtelClient runs; a null or empty id means the call
	 * client is not started.
	 */
	public String userId;
	private AppPreferences appPreferences;
	// List of the location.
	private AutoCompleteTextView etLocation;
	/**
	 * Extra layout that gets a LayoutTouchListener, so a touch on it also hides the keyboard.
	 */
	private View ltLayoutMain;
	
	private SlidingMenu slidingMenu;
	/**
	 * The same instance is placed in the main menu and later told to re-sort its lists in
	 * onActivityResult, so it must not be replaced after onCreate.
	 */
	private FindItemsFragment findItemsFragment;
	// Task for get interest list AsyncTask
	private ApiCallAsyncTask getInterestListAsyncTask;
	// User profile model for find who need search
	private UserProfileModel userModel;
	// Task for get profile AsyncTask
	private ApiCallAsyncTask getProfileAsyncTask;
	// Task for get find who need search result
	private ApiCallAsyncTask getSearchResultAsyncTask;
	// Task for check version available AsyncTask
	private ApiCallAsyncTask checkNewVersionAvailableasyncTask;
	// Instance for the paging model for find who need search.
	private PaginationModel paginationModel;

	// Will contain array of spinner
	private Spinner spnCategory;
	/**
	 * Spinner labels; kept in step with interestIdList so a spinner position can be turned into an
	 * interest id.
	 */
	private List<String> spnInterestList;
	/**
	 * Interest ids in the same order as spnInterestList; EnterBtnListener reads the id at
	 * interestSelectedPosition.
	 */
	private List<String> interestIdList;
	/**
	 * Starts at 0, which matches the spinner's setSelection(0) after each rebuild and after the
	 * back button.
	 */
	private int interestSelectedPosition = 0;
	// Adapter for the array list
	private ArrayAdapter<String> dataAdapter;
	// User area for find who need search
	private String userArea;
	// User interest for find who need search
	private String interestId;
	// Page number for find who need search for paging
	private int pageNumber;
	/**
	 * City suggestions built from the countries_array resource and fed to citySuggestionAdapter.
	 */
	public ArrayList<String> cityNames;
	private CitySuggestionAdapter citySuggestionAdapter;
	/**
	 * Last value of the notification_intent extra seen by afterNotification.
	 */
	private boolean notificationIntent;
	// Task for get language list AsyncTask
	private ApiCallAsyncTask getLanguageListAsyncTask;
	/**
	 * Stays null until startRebtelClient runs; onDestroy stops it only when it exists and reports
	 * itself started.
	 */
	private RebtelClientService rebtelClientService;
	private ChatHelper chatHelper;
	/**
	 * Extras of the intent handled last, from either onCreate or onNewIntent.
	 */
	private Bundle bundle;
	/**
	 * Time zone update request sent on each resume; its reply goes to GetProfileAsyncTaskResult.
	 */
	private ApiCallAsyncTask updateTimeZoneAsyncTask;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, since initUI looks up every view with
		// findViewById.
		setContentView(R.layout.find_who_u_need_main);
		// Check call is setup then finish this screen
		checkCallScreenIsRunning();
		Logger.debug("Notification Tap OnCreate");
		// Adds this activity to AbstractActivity.mainTabsStack.
		AbstractActivity.mainTabsStack.add(this);

		// initUI has to run before getInterestList, because getInterestList binds spnCategory,
		// which initUI looks up.
		initUI();
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Starts the call client only with a network; onResume tries again, and
			// startRebtelClient skips the start when the client already runs.
			startRebtelClient();
		}

		findItemsFragment = new FindItemsFragment();

		// Must exist before getInterestList, which fills it with id-to-type pairs used by the
		// search result views.
		hmInterest = new HashMap<String, String>();

		getInterestList();

		// Both menu listeners close the city suggestion dropdown, so the popup does not stay over
		// the screen while a menu slides open or shut.
		slidingMenu = getSlidingMenu();
		slidingMenu.setFadeDegree(0.2f);
		slidingMenu.setMode(2);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			public void onClosed() {
				Logger.debug("On Close Listener");
				etLocation.dismissDropDown();
			}
		});
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				Logger.debug("On Open Listener");
				etLocation.dismissDropDown();
			}
		});

		// The main menu's content is this frame, filled with findItemsFragment under the tag
		// FIND_ITEM_FRAGMENT.
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, findItemsFragment, "FIND_ITEM_FRAGMENT").commit();

		// The secondary menu gets its own frame with a new SettingsFragment under the tag
		// SETTING_FRAGMENT.
		slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, new SettingsFragment(), "SETTING_FRAGMENT").commit();
		ViewTreeObserver vto = slidingMenu.getViewTreeObserver();
		// Delays the notification handling until the first layout pass, so showMenu acts on a menu
		// that has been laid out.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				bundle = getIntent().getExtras();
				afterNotification(bundle);
				// Removes itself after the first pass, so the launch extras are handled once and
				// not on every later layout.
				slidingMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.debug("Notification Tap On New Intent");
		// Check call is setup then finish this screen
		checkCallScreenIsRunning();
		// Reads the extras from the new intent passed in, because getIntent still returns the
		// intent that first started the activity.
		bundle = intent.getExtras();
		afterNotification(bundle);
	}

	/**
	 * Extras with notification_intent true open the left menu and reset the notification counters.
	 * Any other extras must carry notification_type: ABUSE shows the report alert, and anything
	 * else relays the payload extra to the client.
	 */
	private void afterNotification(Bundle bundle) {
		if (bundle != null) {
			notificationIntent = bundle.getBoolean("notification_intent");
			Logger.debug("Notification true in OnNewIntent" + notificationIntent + " isFromNotification " + ApplicationController.isFromnotification + " " + GCMService.notificationCounter);
			if (notificationIntent) {
				// A notification tap resets the GCMService counters and the viewed flag, then
				// opens the main menu.
				GCMService.notificationCounter = 0;
				GCMService.uniqueNotificationCounter = 0;
				GCMService.isNotificationView = false;
				showMenu();
				ApplicationController.isFromnotification = true;
			} else {
				// OPENED BECAUSE OF ABUSE REPORT...
				if (bundle.getString("notification_type").equalsIgnoreCase("ABUSE")) {
					// An ABUSE type shows the report alert and does not open a menu.
					AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.report_notification_message), true);
				} else {
					// Other types pass the raw payload string to the call client; nothing is
					// relayed when the payload is missing.
					String payLoad=bundle.getString("payload");
					if(payLoad!=null){
						RebtelClientService.getInstance().getRebtelClient().relayRemotePushNotificationPayload(payLoad);
					}
				}
				
			}
		}
	}

	private void initUI() {

		// Registers with GCM only when no registration id is stored and GCMRegistrar does not
		// report this device as registered; otherwise the stored id is just logged.
		GCMRegistrar.checkManifest(this);

		if (GCMRegistrar.isRegistered(this)) {
			Log.d("info>>>>>>>>>>", GCMRegistrar.getRegistrationId(this));
		}
		final String regId = GCMRegistrar.getRegistrationId(this);
		Logger.debug("Register Id" + regId);
		// Check if regid already presents
		if (regId == null || regId.equals("")) {
			if (!GCMRegistrar.isRegistered(this.getApplicationContext())) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		}
		// Shared preferences instance, used later for userId in the disconnect messages and the
		// profile check.
		appPreferences = AppPreferences.getAppPreferences(getApplicationContext());

		totalWhoUNeedSearchViews = new ArrayList<FindWhoNeedSearchView>();

		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvCategory = (TextView) findViewById(R.id.tv_category);
		ibtnList = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnList.setBackgroundResource(R.drawable.btn_list_selector);
		ibtnSetting = (ImageButton) findViewById(R.id.ibtn_edit);
		ibtnSetting.setBackgroundResource(R.drawable.btn_settings_selector);
		ibtnSetting.setVisibility(View.VISIBLE);
		tvHeader = (TextView) findViewById(R.id.tv_title);
		tvHeader.setText(getResources().getString(R.string.find_who_u_need_header));
		btnEnterSearch = (Button) findViewById(R.id.btn_enter);
		etLocation = (AutoCompleteTextView) findViewById(R.id.et_location);
		spnCategory = (Spinner) findViewById(R.id.et_category);
		tvSpinnerTarget=(TextView)findViewById(R.id.spinnerTarget);
		rlLayoutFindWhoNeedMain = (RelativeLayout) findViewById(R.id.rl_layout_main_view);
		lvFindSarchResultView = (ListView) findViewById(R.id.lv_find_search_result);
		btnBackToSearch = (Button) findViewById(R.id.ibtn_back_to_search);

		ibtnSetting.setOnClickListener(new SettingBtnListener());
		ibtnList.setOnClickListener(new ListBtnSelector());
		btnEnterSearch.setOnClickListener(new EnterBtnListener());
		btnBackToSearch.setOnClickListener(new BackbtnListener());
		// One listener instance is kept, so later searches reuse its counters after
		// BackbtnListener resets them.
		endlessScrollListener = new EndlessScrollListener();
		lvFindSarchResultView.setOnScrollListener(endlessScrollListener);
		// The form, the list and the main layout all hide the keyboard on touch; each listener
		// returns false, so scrolling and clicks still work.
		rlLayoutFindWhoNeedMain.setOnTouchListener(new LayoutTouchListener());
		lvFindSarchResultView.setOnTouchListener(new LayoutTouchListener());
		ltLayoutMain = findViewById(R.id.layout_list);
		ltLayoutMain.setOnTouchListener(new LayoutTouchListener());

		// The language table is read once at startup; only an empty table triggers
		// getLanguageList, which fills it from the server.
		LanguageDao languageDao = new LanguageDao(this);
		languageDao.openDb();
		List<LanguageModel> languageList = languageDao.getAllLanguageList();
		languageDao.closeDB();

		// Table is empty
		if (languageList.size() < 1) {
			getLanguageList();
		}

		setTypeface();
		// Get all countries names from the string.
		String[] cityList = getResources().getStringArray(R.array.countries_array);

		cityNames = new ArrayList<String>();

		for (int i = 0; i < cityList.length; i++) {
			cityNames.add(cityList[i]);
		}

		citySuggestionAdapter = new CitySuggestionAdapter(this, R.layout.dropdown_list_item, cityNames);
		// With a threshold of 1, suggestions show after the first typed character.
		etLocation.setThreshold(1);
		etLocation.setAdapter(citySuggestionAdapter);
		etLocation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the dropdown on any touch and returns false, so the field still takes
				// focus and places the cursor.
				etLocation.showDropDown();
				return false;
			}
		});
		// Closes any dropdown the setup may have opened, so the screen starts without the
		// suggestion list showing.
		etLocation.dismissDropDown();
	}

	/**
	 * This method is used for set the font type on the views.
	 * 
	 */
	private void setTypeface() {
		// Labels use the LT Pro face and the location field uses the plain face; both are loaded
		// by file name through UiUtils.createTypeFace.
		helveticaNeueLtPro = UiUtils.createTypeFace(this, "HelveticaNeueLTPro.otf");
		helveticaNeue = UiUtils.createTypeFace(this, "HelveticaNeue.otf");

		tvLocation.setTypeface(helveticaNeueLtPro);
		tvCategory.setTypeface(helveticaNeueLtPro);

		etLocation.setTypeface(helveticaNeue);
	}

	/**
	 * This method is used for get language list.
	 * 
	 */
	private void getLanguageList() {
		// The reply is handled by GetLanguagesAsyncTaskResult, which stores each language in the
		// local table.
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getLanguageListModel(getApplicationContext());
		getLanguageListAsyncTask = new ApiCallAsyncTask(new GetLanguagesAsyncTaskResult(), abstractApiModel, this, null, null, GET_METHOD);
		getLanguageListAsyncTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so the call client is started again after the user logs in or
		// after the connection drops.
		if (NetworkUtils.isNetworkAvailable(this)) {
			startRebtelClient();
		}
		// Check call is setup then finish this screen
		checkCallScreenIsRunning();
		// Sends three server requests on each resume: the mandatory version check, the session
		// check through the profile request, and the time zone update.
		checkNewVersionAvailable();
		checkInvalidSession();
		updateUserTimeZone();
		// Resets the onChatScreen flag to 0 when this screen comes to the front.
		ApplicationController.onChatScreen = 0;

		Logger.debug("Notification Tap onResume");
		// Refreshes the visible result rows, which may have changed while another screen was on
		// top.
		if (lvFindSarchResultView.getVisibility() == View.VISIBLE) {
			adapter.notifyDataSetChanged();
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			// Sets up the chat connection again on each resume, when a network is available.
			chatHelper = ChatHelper.getInstance(this);
			chatHelper.initChatHelper();
		}

		etLocation.dismissDropDown();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the transition animation when this screen
		// leaves.
		overridePendingTransition(0, 0);
		
		// send notification to server that user is disconnected.
		String disconnectMsg = "DIS`" + appPreferences.getString("userId", "") + "`" + DeviceUtils.getInstance().getDeviceId(this);
		Logger.debug("disconnect message--?" + disconnectMsg);
		// The disconnect message has the form DIS`userId`deviceId, for example DIS`42`abc for user
		// 42 on device abc; it is sent on the socket, and then the socket listener gets
		// onDisconnect with CHAT_MANUAL_DISCONNECT_CODE.
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);			
			if(chatHelper != null){
				chatHelper.getWebSocketClient().send(disconnectMsg);
				chatHelper.getWebSocketClient().getListener().onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");
			}
		}		
	}
    
	
	private void startRebtelClient() {
		userId = AppPreferences.getAppPreferences(getApplicationContext()).getString("userId", null);
		// Fetches the shared instance only when no started client is held; start runs only for a
		// non-empty user id.
		if (rebtelClientService == null || !rebtelClientService.isStarted()) {
			rebtelClientService = RebtelClientService.getInstance();
			if ((userId != null) && (!userId.equalsIgnoreCase(""))) {
				rebtelClientService.start(SliderActivity.this, userId, "", false);
			}
		}
		
	}
	
	/**
	 * This method is used for get interests list.
	 * 
	 */
	private void getInterestList() {

		// The DAO is opened here and closed in each branch below, before any server request is
		// started.
		InterestDAO interestDao = new InterestDAO(getApplicationContext());
		interestDao.openDb();
		List<InterestModel> interestList = interestDao.getAllInterestList();

		// Interest table is no empty
		if (interestList.size() > 0) {
			spnInterestList = new ArrayList<String>();
			interestIdList = new ArrayList<String>();
			// Spinner position i must map to interestIdList position i, because EnterBtnListener
			// reads the id by the selected position. A type other than food, fun or culture is
			// shown as the server names it.
			for (int i = 0; i < interestList.size(); i++) {
				// hmInterest maps id to the raw server type, not to the translated label shown in
				// the spinner.
				hmInterest.put(interestList.get(i).getInterestId(), interestList.get(i).getInterestType());
				interestIdList.add(i, interestList.get(i).getInterestId());
				if (interestList.get(i).getInterestType().equalsIgnoreCase("food")) {
					spnInterestList.add(i, getResources().getString(R.string.food));
				} else if (interestList.get(i).getInterestType().equalsIgnoreCase("fun")) {
					spnInterestList.add(i, getResources().getString(R.string.fun));
				} else if (interestList.get(i).getInterestType().equalsIgnoreCase("culture")) {
					spnInterestList.add(i, getResources().getString(R.string.culture));
				} else {
					spnInterestList.add(i, interestList.get(i).getInterestType());
				}

			}
			// The spinner is bound only when the table has rows; otherwise it stays empty until
			// GetInterestsAsyncTaskResult binds it.
			dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, spnInterestList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnCategory.setAdapter(dataAdapter);
			spnCategory.setOnItemSelectedListener(new IntersetSelectedListener());
			// Selecting position 0 fires IntersetSelectedListener, which keeps
			// interestSelectedPosition at 0.
			spnCategory.setSelection(0);

			Logger.debug("Interset " + interestList.get(0).getInterestType() + " size" + interestList.size());

			interestDao.closeDB();
		}

		// Interest table is empty
		else {
			interestDao.closeDB();
			// An empty table fetches interests from the server; until the reply arrives,
			// interestIdList stays null and EnterBtnListener shows the try_again toast.
			AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getInterestsListModel(getApplicationContext());
			getInterestListAsyncTask = new ApiCallAsyncTask(new GetInterestsAsyncTaskResult(), abstractApiModel, this, null, null, GET_METHOD);
			getInterestListAsyncTask.execute();

		}

	}
        
	/**
	 * Rejects a null or empty area with the city_state_message alert; any other text, even one of
	 * only %20 sequences, passes.
	 */
	private boolean validateArea(String area) {
		boolean valid = true;
		if (area == null || area.equalsIgnoreCase("")) {
			AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.city_state_message), true);
			valid = false;
		}
		return valid;
	}

	/*
	 * called to refresh find who u want to search list view with updated data.
	 */
	private void setData() {
		// Swaps the search form for the result list and shows the back button.
		rlLayoutFindWhoNeedMain.setVisibility(View.INVISIBLE);
		lvFindSarchResultView.setVisibility(View.VISIBLE);
		btnBackToSearch.setVisibility(View.VISIBLE);
		/* if list view adapter is null */
		if (adapter == null) {
			/* initialize adapter with updated view list. */
			adapter = new FindWhoNeedSearchAdapter(SliderActivity.this, R.id.tv_finder_name, totalWhoUNeedSearchViews, hmInterest);
			lvFindSarchResultView.setAdapter(adapter);
			// The first call creates the adapter over the shared view list and starts its download
			// loop by posting downloadRunnable.
			adapter.isDownloadRunning = true;
			adapter.downloadHandler.post(adapter.downloadRunnable);
		} else {
			adapter.notifyDataSetChanged();
			// Later pages only notify the adapter; the loop is posted again only when
			// isDownloadRunning is false, so two loops never run at once from here.
			if (!adapter.isDownloadRunning) {
				adapter.isDownloadRunning = true;
				adapter.downloadHandler.post(adapter.downloadRunnable);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("On Destroy Slider");
		// Same disconnect message as onPause, but sent only when the socket client is also
		// non-null.
		String disconnectMsg = "DIS`" + appPreferences.getString("userId", "") + "`" + DeviceUtils.getInstance().getDeviceId(this);

		Logger.debug("disconnect message--???" + disconnectMsg);
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			if (chatHelper != null && chatHelper.getWebSocketClient() != null) {
				chatHelper.getWebSocketClient().send(disconnectMsg);
				chatHelper.getWebSocketClient().getListener().onDisconnect(CHAT_MANUAL_DISCONNECT_CODE, "Chat disconnected on app exit.");
			}
		}
		// Removes the adapter's pending download callbacks, so the loop does not run after the
		// activity is gone.
		if (this.adapter != null)
			this.adapter.removeDownloadCallbacks();

        // Stops the call client when it was started; an exception from stop is printed and not
        // thrown again.
        try {    		
    		/* Rebtel client destroy. */    		
    		if(rebtelClientService != null && rebtelClientService.isStarted()){
    			rebtelClientService.stop();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below ECLAIR the back key does not reach onBackPressed, so it is called here for the
		// first press; repeated presses from a held key are ignored.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back never closes this screen directly; CommonUtils.confirmExit decides what happens.
		CommonUtils.confirmExit(SliderActivity.this);
	}
     
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returns an edited profile under USER_MODEL; its row is rebuilt and put
		// back at the same place in the result list.
		if (requestCode == 1) {
			Logger.debug("Update List");
			if (data != null) {
				userModel = (UserProfileModel) data.getExtras().get("USER_MODEL");
				Logger.debug("userModel id onActivityResult" + userModel.getUserId());
				FindWhoNeedSearchView findWhoUNeedSearchView = new FindWhoNeedSearchView(SliderActivity.this, userModel, hmInterest);

				// indexOf relies on FindWhoNeedSearchView.equals to find the old row; when nothing
				// matches, index is -1 and the list is left as it is.
				int index = totalWhoUNeedSearchViews.indexOf(findWhoUNeedSearchView);
				Logger.debug("index " + index);
				if (index >= 0 && index < totalWhoUNeedSearchViews.size()) {
					totalWhoUNeedSearchViews.remove(index);
					totalWhoUNeedSearchViews.add(index, findWhoUNeedSearchView);

					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 2) {
			// Request code 2 moves the returned user between the favourite and non-favourite
			// static lists of FindItemsFragment.
			Logger.debug("Update List in find item fragment");
			if (data != null) {
				userModel = (UserProfileModel) data.getExtras().get("USER_MODEL");
				int indexOfUser;
				// When isIsfriend is true, the user moves from nonFavFriendsList to
				// favFriendsList, and when false, the other way; the move happens only when the
				// user is found in the source list.
				if (userModel.isIsfriend()) {
					indexOfUser = FindItemsFragment.nonFavFriendsList.indexOf(userModel);
					if (indexOfUser >= 0) {
						FindItemsFragment.nonFavFriendsList.remove(indexOfUser);
						FindItemsFragment.favFriendsList.add(userModel);
					}
					// The fragment re-sorts in both branches, even when no user was moved.
					findItemsFragment.sortByType(true, true);
				} else {
					indexOfUser = FindItemsFragment.favFriendsList.indexOf(userModel);
					if (indexOfUser >= 0) {
						FindItemsFragment.favFriendsList.remove(indexOfUser);
						FindItemsFragment.nonFavFriendsList.add(userModel);
					}
					findItemsFragment.sortByType(true, true);
				}
			}
		} else if (requestCode == 3) {
			// Request code 3 only re-sorts the menu lists; the intent data is not read.
			Logger.debug("IS CALL ESTABLISHED Call to user ");
			findItemsFragment.sortByType(true, true);
		}
	}

	/**
	 * New Screen Setup for call .. then close this screen
	 */
	private void checkCallScreenIsRunning() {
		Logger.debug("ApplicationController.isCallScreenActivityRunning " + ApplicationController.isCallScreenActivityRunning);
		// Finishes this screen while a call screen reports itself running; it is called from
		// onCreate, onNewIntent and onResume.
		if (ApplicationController.isCallScreenActivityRunning)
			finish();
	}

	/*
	 * Checks if user is logged out from the server
	 */
	private void checkInvalidSession() {
		// A reply whose error message says the session has expired logs the user out through
		// GetProfileAsyncTaskResult.
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getProfileModel(getApplicationContext(), appPreferences.getString("userId", null));
		getProfileAsyncTask = new ApiCallAsyncTask(new GetProfileAsyncTaskResult(), abstractApiModel, this, null, null, GET_METHOD);
		getProfileAsyncTask.execute();
	}

	/**
	 * This method is used for update the user time zone on the server.
	 * 
	 */
	private void updateUserTimeZone() {
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().updateUserTimeZone(getApplicationContext());
		// The reply goes to GetProfileAsyncTaskResult, so a session-expired error here also logs
		// the user out.
		updateTimeZoneAsyncTask = new ApiCallAsyncTask(new GetProfileAsyncTaskResult(), abstractApiModel, this, null, null, PUT_METHOD);
		updateTimeZoneAsyncTask.execute();
	}
	
	/**
	 * This method is used for check new version available or not.
	 * 
	 */
	private void checkNewVersionAvailable() {
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getCheckAppVersionUpdate(getApplicationContext());
		// GetMandatoryAppVersionAsyncTaskResult shows the update dialog only for a
		// MANDATORY_RELEASE result code.
		checkNewVersionAvailableasyncTask = new ApiCallAsyncTask(new GetMandatoryAppVersionAsyncTaskResult(), abstractApiModel, this, null, null, 0);
		checkNewVersionAvailableasyncTask.execute();
	}

	/**
	 * This method is used for show dialog for the new version available.
	 * 
	 * @param versionModel
	 */
	private void showVersionDialog(final VersionModel versionModel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.alert));
		builder.setMessage(getResources().getString(R.string.update_version_message));
		// The dialog cannot be dismissed, so OK is the only way out of it.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {

					AppPreferences appPreference = AppPreferences.getAppPreferences(SliderActivity.this);
					// OK clears all preferences and finishes the stacked activities before it
					// opens the store link, so the user must log in again after updating.
					appPreference.clearAllPreferences();
					UiUtils.clearnRemoveAllActivityStack();
					AbstractActivity.finishAllStackedActivities();

					// The link is opened with ACTION_VIEW; when no app can handle it, the
					// exception is caught and printed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionModel.getAppLink())));

				} catch (ActivityNotFoundException anf) {
					anf.printStackTrace();
				}
			}
		});
		builder.show();
		builder.create();
	}

	/*
	 * Called when Enter button is pressed, it makes the webservice call to fetch the search data.
	 */
	private class EnterBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Searching needs the interest ids to be loaded; while they are missing, a try_again
			// toast is shown instead.
			if(interestIdList!=null && interestIdList.size()>0){
				InputUtils.hideKeyboard(getApplicationContext(), etLocation);
				// Each new search starts at page 1; EndlessScrollListener raises pageNumber for
				// the pages after it.
				pageNumber = 1;
				userArea = etLocation.getText().toString().trim();
				interestId = interestIdList.get(interestSelectedPosition);
				// Spaces become %20, so "New York" is sent as "New%20York"; the same userArea is
				// reused for the later pages.
				userArea = userArea.replaceAll(" ", "%20");
				if (validateArea(userArea)) {
					AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getFindWhoNeedSearchModel(getApplicationContext(), userArea, interestId, pageNumber);
					// These requests pass loading texts to ApiCallAsyncTask, unlike the background
					// calls in onResume, which pass null.
					getSearchResultAsyncTask = new ApiCallAsyncTask(new GetSearchResultAsyncTask(), abstractApiModel, SliderActivity.this, SliderActivity.this.getResources().getString(R.string.loading),
							SliderActivity.this.getResources().getString(R.string.loading), GET_METHOD);
					getSearchResultAsyncTask.execute();
				}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again),Toast.LENGTH_SHORT).show();
			}
				
		}
	}

	
	/*
	 * Called when Back to search button is pressed, it clears the result list and shows the search form again.
	 */
	private class BackbtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The download callbacks are removed before the adapter is dropped, so the next
			// setData builds a fresh adapter and starts one loop.
			if (adapter != null)
				adapter.removeDownloadCallbacks();
			adapter = null;
			btnBackToSearch.setVisibility(View.INVISIBLE);
			rlLayoutFindWhoNeedMain.setVisibility(View.VISIBLE);
			lvFindSarchResultView.setVisibility(View.GONE);
			if (totalWhoUNeedSearchViews != null && totalWhoUNeedSearchViews.size() > 0)
				totalWhoUNeedSearchViews.clear();
			// The next search starts counting its rows afresh.
			endlessScrollListener.previousTotal = 0;
			endlessScrollListener.loading = true;
			etLocation.setText("");
			etLocation.dismissDropDown();
			spnCategory.setSelection(0);
		}
	}

	private class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * With a threshold of 0, the next page is requested once the last row comes into view.
		 */
		private int visibleThreshold = 0;/* visibleThreshold is the number of items that are below the last fetched list item that are already loaded. */
		private int previousTotal = 0;/* previousTotal is used to detect when loading has finished by storing the itemCount when an item is inserted, and only setting the load-state to false when the loading callback has finished. */
		private boolean loading = true;/* true while waiting for the next page to load. This will prevent multiple callbacks from being executed after onScroll */

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Trace: after page 1 adds 10 rows, totalItemCount 10 > previousTotal 0, so loading
			// turns false and previousTotal becomes 10.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			// With 10 rows and 6 visible, the check 10 - 6 <= 0 + firstVisibleItem first holds at
			// firstVisibleItem 4, which is the bottom of the list.
			if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
				Logger.debug("call next page");
				// fetch next page from server when bottom of list is reached
				pageNumber++;
				// The request is sent only when the last page's paginationModel reports a next
				// page.
				if (paginationModel != null && paginationModel.isNextPageExist()) {
					AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getFindWhoNeedSearchModel(getApplicationContext(), userArea, interestId, pageNumber);
					getSearchResultAsyncTask = new ApiCallAsyncTask(new GetSearchResultAsyncTask(), abstractApiModel, SliderActivity.this, SliderActivity.this.getResources().getString(R.string.loading),
							SliderActivity.this.getResources().getString(R.string.loading), GET_METHOD);
					getSearchResultAsyncTask.execute();
				}

				// Loading is set again, so no more requests fire until a new page raises
				// totalItemCount above previousTotal (20 > 10 after page 2).
				loading = true;
			}

		}

	}

	/**
	 * This class used for the click on the list button.
	 */
	private class ListBtnSelector implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the keyboard and calls UserModel.truncateUsers before opening the main menu.
			InputUtils.hideKeyboard(getApplicationContext(), etLocation);
			UserModel.truncateUsers(SliderActivity.this);
			showMenu();
		}

	}

	/**
	 * This class used for the click on the setting button.
	 */
	private class SettingBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the keyboard before the settings menu slides in.
			InputUtils.hideKeyboard(getApplicationContext(), etLocation);
			showSecondaryMenu();
		}

	}

	/**
	 * async task to fetch interests list from server.
	 * 
	 */
	private class GetInterestsAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);

			// An empty reply shows the problem_login alert; a reply without an interest list is
			// parsed as an error.
			if (!result.equalsIgnoreCase("")) {

				Gson gson = new Gson();
				GetInterestsModelList listModel = gson.fromJson(result, GetInterestsModelList.class);
				List<InterestModel> interestList = listModel.getInterestModelList();
				spnInterestList = new ArrayList<String>();
				interestIdList = new ArrayList<String>();
				if (interestList != null) {
					InterestDAO interestDao = new InterestDAO(getApplicationContext());
					interestDao.openDb();
					for (int i = 0; i < interestList.size(); i++) {
						// Each interest is written to the table while the labels and ids are
						// built.
						interestDao.insertInterest(interestList.get(i));
						hmInterest.put(interestList.get(i).getInterestId(), interestList.get(i).getInterestType());
						if (interestList.get(i).getInterestType().equalsIgnoreCase("food")) {
							spnInterestList.add(i, getResources().getString(R.string.food));
						} else if (interestList.get(i).getInterestType().equalsIgnoreCase("fun")) {
							spnInterestList.add(i, getResources().getString(R.string.fun));
						} else if (interestList.get(i).getInterestType().equalsIgnoreCase("culture")) {
							spnInterestList.add(i, getResources().getString(R.string.culture));
						} else {
							spnInterestList.add(i, interestList.get(i).getInterestType());
						}
						interestIdList.add(i, interestList.get(i).getInterestId());
					}
					interestDao.closeDB();

					// The lists are rebuilt from the table after the inserts, so the spinner
					// follows the order of the stored rows and not the order of the reply.
					interestDao.openDb();
					interestList = interestDao.getAllInterestList();
					// Interest table is no empty
					if (interestList.size() > 0) {
						spnInterestList = new ArrayList<String>();
						interestIdList = new ArrayList<String>();
						for (int i = 0; i < interestList.size(); i++) {
							interestIdList.add(i, interestList.get(i).getInterestId());
							if (interestList.get(i).getInterestType().equalsIgnoreCase("food")) {
								spnInterestList.add(i, getResources().getString(R.string.food));
							} else if (interestList.get(i).getInterestType().equalsIgnoreCase("fun")) {

								spnInterestList.add(i, getResources().getString(R.string.fun));
							} else if (interestList.get(i).getInterestType().equalsIgnoreCase("culture")) {
								spnInterestList.add(i, getResources().getString(R.string.culture));
							} else {
								spnInterestList.add(i, interestList.get(i).getInterestType());
							}

						}
						dataAdapter = new ArrayAdapter<String>(SliderActivity.this, R.layout.spinner_layout, spnInterestList);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnCategory.setAdapter(dataAdapter);
						spnCategory.setOnItemSelectedListener(new IntersetSelectedListener());
						spnCategory.setSelection(0);

						Logger.debug("Interset " + interestList.get(0).getInterestType() + " size" + interestList.size());
					}
					interestDao.closeDB();

				} else {
					// A parsed error shows failed_to_get_interest_list; a reply that is not a
					// known error shows the unexpected error alert.
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.failed_to_get_interest_list), true);
					} else {
						AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.unexpected_error_message), true);
					}

				}
			} else {
				AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.problem_login), true);

			}
		}
	}

	/**
	 * async task to fetch language list from server.
	 * 
	 */
	private class GetLanguagesAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);

			// Only stores the languages; nothing on this screen is refreshed afterwards.
			if (!result.equalsIgnoreCase("")) {

				Gson gson = new Gson();
				GetLanguageListModel listModel = gson.fromJson(result, GetLanguageListModel.class);
				List<LanguageModel> languageList = listModel.getLanguageModelList();
				// A null language list means the reply was not a list, so it is parsed as an error
				// message.
				if (languageList != null) {
					LanguageDao languageDao = new LanguageDao(getApplicationContext());
					languageDao.openDb();

					for (int i = 0; i < languageList.size(); i++) {
						languageDao.insertLanguage(languageList.get(i));
					}

					languageDao.closeDB();
				} else {
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.failed_to_get_language_list), true);
					} else {
						AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.unexpected_error_message), true);
					}

				}
			} else {
				AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.problem_login), true);

			}
		}
	}

	/**
	 * async task to get search result for find who u need.
	 * 
	 */
	private class GetSearchResultAsyncTask implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);

			// Hides the keyboard on any non-empty reply, before the reply is parsed.
			if (!result.equalsIgnoreCase("")) {
				InputUtils.hideKeyboard(getApplicationContext(), etLocation);

				Gson gson = new Gson();
				GetSearchUserProfileListModel listModel = gson.fromJson(result, GetSearchUserProfileListModel.class);
				List<UserProfileModel> searchedUserList = listModel.getSearchUserList();
				if (searchedUserList != null) {
					// Kept for EndlessScrollListener, which checks isNextPageExist before asking
					// for another page.
					paginationModel = listModel.getPaginationModel();
					Logger.debug("list size " + searchedUserList.size());
					// Pages are appended to the same list the adapter holds, so page 2 adds rows
					// below page 1.
					for (UserProfileModel searchedUser : searchedUserList) {

						FindWhoNeedSearchView findWhoUNeedSearchView = new FindWhoNeedSearchView(SliderActivity.this, searchedUser, hmInterest);

						totalWhoUNeedSearchViews.add(findWhoUNeedSearchView);
					}
					// An empty page does not call setData; only the no_record_found toast is
					// shown.
					if (searchedUserList.size() > 0) {
						setData();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_record_found), Toast.LENGTH_SHORT).show();
					}
				} else {
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {
						// This exact server message logs the user out; any other error is shown as
						// no_record_found.
						if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
							CommonUtils.onLogoutFinish(SliderActivity.this);
						} else {
							AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.alert), getResources().getString(R.string.no_record_found), true);
						}
					} else {
						AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.unexpected_error_message), true);
					}

				}
			} else {
				// An empty reply, such as a failed request, shows the
				// problem_getting_search_results alert.
				AlertMessage.showAlert(SliderActivity.this, getResources().getString(R.string.error_message), getResources().getString(R.string.problem_getting_search_results), true);

			}
		}
	}


	/*
	 * This method is used for category spinner item selected listener
	 */
	public class IntersetSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Set selected interest position in interest spinner
			interestSelectedPosition = pos;
			// Selects the same position again, which leaves the spinner where the user put it.
			spnCategory.setSelection(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	}

	/**
	 * This method used for layout touch listener which is used for hide the
	 * input method(virtually) keyboard from the screen.
	 * 
	 */
	private class LayoutTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the location field's window token, which is the field the keyboard is opened
			// for on this screen.
			imm.hideSoftInputFromWindow(etLocation.getWindowToken(), 0);
			// Returns false, so the touched view still handles the event.
			return false;
		}

	}
	

	/**
	 * async task to get app version response.
	 * 
	 */
	private class GetMandatoryAppVersionAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);

			// An empty reply is ignored, and so is any result code other than MANDATORY_RELEASE.
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				VersionModel versionModel = gson.fromJson(result, VersionModel.class);
				if (versionModel != null) {
					// isFinishing guards against showing a dialog on an activity that is closing,
					// such as one closed by checkCallScreenIsRunning.
					if (versionModel != null && !isFinishing() && versionModel.getResultCode().equals("MANDATORY_RELEASE"))
						showVersionDialog(versionModel);
				}
			}
		}
	}
	

	/**
	 * This AsyncTask to get profile.
	 * 
	 */
	private class GetProfileAsyncTaskResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);

			// An empty reply is ignored, so a failed session check does not log the user out.
			if (!result.equalsIgnoreCase("")) {

				Gson gson = new Gson();
				UserModel userModel = gson.fromJson(result, UserModel.class);
				// A profile with a user id counts as a valid session and is only logged.
				if (userModel != null && userModel.getUserId() != null) {
					Logger.debug("User Id " + userModel.getUserId());
				} else {
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					// Only the exact session-expired message logs the user out; other errors are
					// ignored here.
					if (errorModel != null) {
						if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!"))
							CommonUtils.onLogoutFinish(SliderActivity.this);
					}
				}
			}
		}
	}

}
