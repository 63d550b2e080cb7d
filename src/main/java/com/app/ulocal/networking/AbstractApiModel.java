/*
 * Carries one HTTP request's data (a target URL, an optional JSON body and a header list) and also
 * holds the server base addresses and the endpoint paths the app calls. ApiCallAsyncTask takes an
 * instance and hands it to the APICall method that matches its HTTP method.
 */
package com.app.ulocal.networking;

import java.util.List;

public class AbstractApiModel {

    /**
     * Full address the request goes to; null until setRequestUrl is called.
     */
    private String requestUrl;

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String rquestUrl) {
        this.requestUrl = rquestUrl;
    }

    /**
     * JSON request body text; stays null unless it is set.
     */
    private String postJsonString;

    public String getPostJsonString() {
        return postJsonString;
    }

    public void setPostJsonString(String postJsonString) {
        this.postJsonString = postJsonString;
    }

    /**
     * setHeader stores the caller's list reference itself, so later changes to that list show up
     * here.
     */
    private List<HeaderData> header;

    public List<HeaderData> getHeader() {
        return header;
    }

    public void setHeader(List<HeaderData> header) {
        this.header = header;
    }


    public void createJson(){

    }



    /**
     * Static and non-final, so one assignment changes the base address for every user of the
     * class.
     */
    public static String SERVER_BASE_API_URL = "https://webapp.example/service";

    public static String CHAT_SERVER_URL = "ws://webapp.example:9092/websocket";



    /**
     * Endpoint paths start with a slash and are instance fields, so each model carries its own
     * copy; REGISTER_URL and FB_LOGIN_URL hold the same path.
     */
    public String REGISTER_URL = "/api/account/register.json";
    public String FB_LOGIN_URL = "/api/account/register.json";
    public String LOGIN_URL = "/api/account/login.json";
    public String FORGOT_PASSWORD_URL = "/api/account/forgot-password.json";

    /**
     * Ends with an open query parameter, so a location value must be appended before use.
     */
    public String FIND_WHO_YOU_NEED_SEARCH_URL = "/api/user/search.json?location=";


    public String GET_LANGUAGE_LIST_URL = "/api/language/get-language-list.json";
    public String GET_INTEREST_LIST_URL = "/api/interest/get-interest-list.json";
    public String SET_LOC_LANG_INTRST_URL = "/api/user/update-user-start-information.json";
    /**
     * Ends with a slash, leaving the profile segment to be appended.
     */
    public String GET_PROFILE_URL = "/api/user/profile/";

    public String UPDATE_PROFILE_URL = "/api/user/update-profile.json";

    public String CHANGE_PASSWORD_URL = "/api/account/change-password.json";
    public String LOGOUT_URL = "/api/account/logout.json";

    public String ADD_TO_FAVOURITE_URL = "/api/user/favorites.json";
    public String REMOVE_FROM_FAVOURITE_URL = "/api/user/remove-favorites.json";
    public String FAV_NONFAV_FRIENDS_LIST_URL = "/api/user/get-favorites-and-non-favorites-user-list.json?";

    public String GET_USERNAME_URL = "/api/user/";

    public String GET_CALL_SETTINGS_URL = "/api/user/get-call-settings.json";

    public String SET_CALL_SETTINGS_URL = "/api/user/update-call-time-settings.json";

    public String SET_RATING_MODEL = "/api/user/rate-your-receiver.json";
    /**
     * Unlike its neighbours this path is static, so it can be read without an instance.
     */
    public static String MULTIPLE_USER_INFO = "/api/user/get-user-info.json";

    /**
     * Ends with receiverUserId=, so the receiver id must be appended to the path.
     */
    public String CHECK_CALL_SETUP_URL ="/api/user/check-for-call-setup.json?receiverUserId=";

    public String REBTEL_OFFLINE_CALL_URL = "/api/chat/rebtel-call-notification.json";

    public String CHECK_MANDATORY_VERSION_URL ="/api/version/Android/";

    public String UPDATE_USER_TIMEZONE ="/api/user/update-timezone.json";

    public String REBTEL_MISS_CALL_URL = "/api/chat/missed-call-notification.json";

    public String SPAM_USER ="/api/chat/send-spam-message-notification.json";
}
