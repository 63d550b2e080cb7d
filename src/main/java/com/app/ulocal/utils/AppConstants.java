/*
 * Holds the constants that implementing classes such as AbstractActivity inherit: HTTP method
 * codes, font file names, user-facing messages, storage and extra keys, request codes, timeouts
 * and a storage path.
 */
package com.app.ulocal.utils;

import android.os.Environment;

public interface AppConstants {

	String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Integer codes for the GET, POST, PUT and DELETE verbs, numbered 0 to 3.
	 */
	int GET_METHOD = 0;
	int POST_METHOD = 1;
	int PUT_METHOD = 2;
	int DELETE_METHOD = 3;

	String VERSION_NAME = "BETA_1.0";
	/**
	 * The extensions differ (.ttf and .otf), so each name must match its asset file exactly.
	 */
	String FONT_TYPE_TREBUCHET_MS = "Trebuchet MS.ttf";
	String FONT_TYPE_HELVETICA_NEUE_LT_PRO = "HelveticaNeueLTPro.otf";
	String FONT_TYPE_HELVETICA_NEUE = "HelveticaNeue.otf";


	String NETWORK_ERROR = "Network currently unavailable.";
	String UNEXPECTED_ERROR_MESSAGE = "Oop's something gets wrong.";
	String ALERT = "Alert";
	String SUCCESS_MESSAGE = "Success";
	String ERROR_MESSAGE = "Error";
	String SAVING_PASSWORD = "Saving new password";
	String LOADING_MESSAGE = "Loading...";
	String USER_FULL_NAME = "user_full_name";


	String NO_RECORD_FOUND = "No record found for given search criteria.";
	/**
	 * Key names for stored or passed data, unlike the display messages above.
	 */
	String USER_NAME = "username";
	String USER_ID = "userId";

	String APP_SECRET_KEY = "app_secret_key";
	String APP_ID_KEY = "app_id";
	String API_SESSION_KEY = "apiSessionKey";

	String CHAT_MESSAGE = "chat_message";
	String CHAT_USER_ID = "chatuserid";
	String PHOTO_URL = "photourl";

	//Chat notification type
	String NOTIFICATION_TYPE = "notification_type";

	//Chat connection status
	int CHAT_MANUAL_DISCONNECT_CODE = 12;

	String IS_USER_REGISTERED = "isUserRegistered";
	String DEVICE_TOKEN = "device_token";


	String LOGGED_USER_NAME = "loggedUserName";

	/**
	 * Header pair that marks a request body as JSON.
	 */
	String CONTENT_TYPE_HEADER_KEY = "Content-Type";
	String CONTENT_TYPE_HEADER_VALUE = "application/json";

	String X_API_KEY = "x-api-key";
	String IS_TERMS_CONDITION_ACCEPTED = "is_accept";

	//request codes
	int REQUEST_FRIENDS_PROFILE_FROM_LIST = 1;
	int REQUEST_FRIENDS_PROFILE_FROM_MENU = 2;
	int REQUEST_CALL_USER = 3;

	String PNG = ".png";

	//Notification Intent Data
	String NOTIFICATION_INTENT = "notification_intent";
	/**
	 * These differ from the request codes 1 to 3 above, so results for image capture or selection
	 * can be told apart from those.
	 */
	int CAPTURE_IMAGE = 111;
	int SELECT_IMAGE = 112;


	String IS_REGISTRATION_COMPLETED = "is_registration_completed";
	//Chat message
	String FROM_USER_ID = "from_user_di";
	String INVALID_SESSION_MESSAGE = "Invalid session.";
	String INVALID_SESSION_MESSAGE_DISPLAY = "Your session has expired. You must have logged in to Golf App from other phone. Please login again to continue.";


	//Add friend message
	String IS_ADD_FRIEND_MSG_SHOW = "is_add_frnd_msg_show";

	//Favourite/fav friends
	String SECTION_NON_FAVVOURITE_FRIENDS = "nonFavFriends";
	String SECTION_FAVVOURITE_FRIENDS = "favFriends";

 	String PARTY_TRACK_APP_KEY = "YOUR_PARTY_TRACK_APP_KEY";
	int PARTY_TRACK_APP_ID = 0;


	/**
	 * The leading dot hides the directory on Unix-style file systems.
	 */
	String ULOCAL_DIRECTORY = ".Ulocal";
	String VALID_AREA_MESSAGE = "Please enter your city and state.";

	//Time out
	int timeoutConnection = 5000;
	/**
	 * Socket timeout, twelve times the connection timeout above (60000 against 5000).
	 */
	int timeoutSocket = 60000;


	/**
	 * Built once when the interface is initialized: the external storage root, the app's files
	 * path and the downloads directory name, with a trailing slash so a file name can be appended
	 * directly.
	 */
	String APP_DATA_PATH = Environment.getExternalStorageDirectory()+ "/Android/data/com.app.ulocal/files/" +  Environment.DIRECTORY_DOWNLOADS + "/";
}
