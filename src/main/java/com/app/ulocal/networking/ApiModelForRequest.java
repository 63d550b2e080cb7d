package com.app.ulocal.networking;

import android.content.Context;
import android.net.Uri;

import com.app.ulocal.models.ApnsDeviceModel;
import com.app.ulocal.models.CallSettingsModel;
import com.app.ulocal.models.ForgotPasswordModel;
import com.app.ulocal.models.RatingModel;
import com.app.ulocal.models.RebtelOfflinePushNotification;
import com.app.ulocal.models.SetLocLanInterestModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.DateUtils;
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.Logger;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds AbstractApiModel request descriptions, each holding a full URL, a header list and, for
 * posting calls, a JSON body. Register, login, forgot-password and version-check requests send
 * only Content-Type. All others also send x-api-key, read from AppPreferences.
 */
public class ApiModelForRequest {
    private static ApiModelForRequest instance = null;

    /**
     * The constructor is protected rather than private, so subclasses can be created. getInstance,
     * however, always returns this base class.
     */
    protected ApiModelForRequest() {
    }

    /**
     * Gets the single instance of ApiModelForRequest.
     *
     * @return single instance of ApiModelForRequest
     */
    public static ApiModelForRequest getInstance() {
        // The instance is created on the first call and reused afterwards. The class keeps no
        // other state, so every builder returns a new AbstractApiModel and nothing is shared
        // between requests.
        if (instance == null) {
            instance = new ApiModelForRequest();
        }
        return instance;
    }

    /**
     * Gets the Facebook register model.
     *
     * @param context   the context
     * @param userModel the user model
     * @return the register model
     */
    public AbstractApiModel getFbRegisterModel(Context context, UserModel userModel) {
        try {
            // This writes the device model into the caller's UserModel, so the object passed in
            // still holds it after the call returns. If building it fails, the exception is only
            // printed and the body is serialized without it.
            userModel.setApnsDeviceModel(getApnsDeviceModel(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        // Gson serializes every non-transient field of UserModel and leaves out fields that are
        // null. Adding a field to the model therefore changes this request body.
        String postJsonString = gson.toJson(userModel);

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        // Content-Type is the first header in every list built here. Where an x-api-key header is
        // present, it always follows this one.
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        AbstractApiModel abstractApiModel = new AbstractApiModel();
        // Facebook registration uses the same REGISTER_URL endpoint as email and Twitter
        // registration. Only the body differs: this one is the whole serialized UserModel.
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.REGISTER_URL);

        abstractApiModel.setHeader(header);

        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the twitter register model.
     *
     * @param context   the context
     * @param userModel the user model
     * @return the twitter register model
     */
    public AbstractApiModel getTwitterRegisterModel(Context context, UserModel userModel) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null. A missing name, email,
            // Twitter id or time zone therefore leaves that field out of the body rather than
            // sending a null value.
            jsonObject.put("firstName", userModel.getFirstName());
            jsonObject.put("lastName", userModel.getLastName());
            jsonObject.put("emailId", userModel.getEmailId());
            jsonObject.put("twitterId", userModel.getTwitterId());
            jsonObject.put("timeZone", userModel.getTimeZone());
            // The device block is nested as a JSON object under apnsDeviceModel, not as a string.
            // It holds deviceToken, deviceUid and deviceType.
            jsonObject.put("apnsDeviceModel", getDeviceObject(context));


        } catch (JSONException e) {
            // If a put fails, the exception is only printed and the request is still built from
            // the fields added before it.
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // Twitter registration posts to REGISTER_URL as well. Its body carries twitterId where the
        // email register body carries password.
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.REGISTER_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the device object.
     *
     * @param context the context
     * @return the device object
     * @throws JSONException the json exception
     */
    public static JSONObject getDeviceObject(Context context) throws JSONException {
        // Builds the device block as a JSONObject for bodies assembled by hand. getApnsDeviceModel
        // builds the same three values as a model for Gson.
        JSONObject deviceJsonObject = new JSONObject();
        String deviceToken = GCMRegistrar.getRegistrationId(context);
        Logger.debug("deviceToken>>>>>>>>>>>>" + deviceToken);

        // GCMRegistrar returns an empty string for a device that is not registered. In that case
        // the fixed token below is sent, so deviceToken is never empty in the body.
        // getApnsDeviceModel applies the same rule, and the two should stay in step.
        deviceToken = deviceToken.equalsIgnoreCase("") ? "123456" : deviceToken;
        deviceJsonObject.put("deviceToken", deviceToken);
        deviceJsonObject.put("deviceUid", DeviceUtils.getInstance().getDeviceId(context));
        // deviceType is always the literal Android.
        deviceJsonObject.put("deviceType", "Android");
        return deviceJsonObject;
    }

    /**
     * Gets the apns device model.
     *
     * @param context the context
     * @return the apns device model
     * @throws JSONException the json exception
     */
    public ApnsDeviceModel getApnsDeviceModel(Context context) throws JSONException {
        // Returns a model rather than JSON, so it can be attached to a UserModel before Gson
        // serializes it.
        ApnsDeviceModel apnsDeviceModel = new ApnsDeviceModel();
        String deviceToken = GCMRegistrar.getRegistrationId(context);
        Logger.debug("deviceToken>>>>>>>>>>>>" + deviceToken);

        // This is the same substitution as in getDeviceObject. An empty registration id becomes
        // the fixed token, so the Facebook body carries the same device values as the JSON built
        // for the other register and login calls.
        deviceToken = deviceToken.equalsIgnoreCase("") ? "123456" : deviceToken;
        apnsDeviceModel.setDeviceToken(deviceToken);
        apnsDeviceModel.setDeviceUid(DeviceUtils.getInstance().getDeviceId(context));
        apnsDeviceModel.setDeviceType("Android");
        return apnsDeviceModel;
    }

    /**
     * Gets the user login model.
     *
     * @param context   the context
     * @param userModel the user model
     * @return the user login model
     */
    public AbstractApiModel getUserLoginModel(Context context,UserModel userModel) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        // Each login body carries the current device token, device id and device type alongside
        // the credentials and time zone.
        try {
            jsonObject.put("emailId", userModel.getEmailId());
            jsonObject.put("apnsDeviceModel", getDeviceObject(context));
            jsonObject.put("password", userModel.getPassword());
            jsonObject.put("timeZone",userModel.getTimeZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.LOGIN_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the forgot password model.
     *
     * @param context             the context
     * @param forgotPasswordModel the forgot password model
     * @return the forgot password model
     */
    public AbstractApiModel getForgotPasswordModel(Context context ,ForgotPasswordModel forgotPasswordModel) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            // The model's getEmail value is sent under the key emailId, the same key the login and
            // register bodies use.
            jsonObject.put("emailId", forgotPasswordModel.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.FORGOT_PASSWORD_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the register model.
     *
     * @param context   the context
     * @param userModel the user model
     * @return the register model
     */
    public AbstractApiModel getRegisterModel(Context context,UserModel userModel) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName", userModel.getFirstName());
            jsonObject.put("lastName", userModel.getLastName());
            jsonObject.put("emailId", userModel.getEmailId());
            // The email register body sends password where getTwitterRegisterModel sends
            // twitterId. The other fields and the endpoint are the same.
            jsonObject.put("password", userModel.getPassword());
            jsonObject.put("timeZone", userModel.getTimeZone());
            jsonObject.put("apnsDeviceModel", getDeviceObject(context));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.REGISTER_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the find who need search model.
     *
     * @param context        the context
     * @param location       the location
     * @param interestId     the interest id
     * @param pageNumber     the page number
     * @return the find who need search model
     */
    public AbstractApiModel getFindWhoNeedSearchModel(Context context, String location, String interestId, int pageNumber) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        // The fallback passed here is null, so a missing session key is not replaced by any
        // default value. Every builder that reads apiSessionKey uses this same lookup and key
        // name.
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The location is appended directly after the search constant, so that constant must end
        // where the location value starts. For example, location "Paris", interestId "3" and page
        // 2 give the constant followed by Paris&interestId=3&pageNo=2. The location is encoded but
        // for '%', which keeps the caller's %20 for spaces, so "Brighton & Hove" stays one value.
        // String concatenation turns a null location or interestId into the text null.
        String url = abstractApiModel.FIND_WHO_YOU_NEED_SEARCH_URL + Uri.encode(location, "%") + "&interestId=" + interestId + "&pageNo=" + pageNumber;
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }

    /**
     * Gets the language list model.
     *
     * @param context the context
     * @return the language list model
     */
    public AbstractApiModel getLanguageListModel(Context context) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The language list is a read request with no body. It is authenticated only by the
        // x-api-key header.
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.GET_LANGUAGE_LIST_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }

    /**
     * Gets the interests list model.
     *
     * @param context the context
     * @return the interests list model
     */
    public AbstractApiModel getInterestsListModel(Context context) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The interest list is a read request with no body, sent with the same two headers as the
        // language list.
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.GET_INTEREST_LIST_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }

    /**
     * Sets the loc lang intrst model.
     *
     * @param context              the context
     * @param locLangInterestModel the location, language and interest model
     * @return the loc lang intrst model
     */
    public AbstractApiModel setLocLangIntrstModel(Context context, SetLocLanInterestModel locLangInterestModel) {
        // Gson leaves out null fields, so only the parts of the location, language and interest
        // model that are set are posted.
        Gson gson = new Gson();
        String postJsnStr = gson.toJson(locLangInterestModel);
        Logger.debug("Post Jsn String " + postJsnStr);

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.SET_LOC_LANG_INTRST_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string data to the model class
        abstractApiModel.setPostJsonString(postJsnStr);

        return abstractApiModel;
    }

    /**
     * Gets the profile model.
     *
     * @param context the context
     * @param userId  the user id
     * @return the profile model
     */
    public AbstractApiModel getProfileModel(Context context, String userId) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The user id becomes a path segment followed by .json. For userId "42", the URL ends in
        // the profile constant followed by 42.json.
        String url = AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.GET_PROFILE_URL + userId + ".json";
        abstractApiModel.setRequestUrl(url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }

    /**
     * Update profile.
     *
     * @param context   the context
     * @param userModel the user model
     * @return the abstract api model
     */
    public AbstractApiModel updateProfile(Context context,UserModel userModel) {
        Gson gson = new Gson();
        // updateProfile serializes the entire UserModel. Any field set on it is posted, including
        // an apnsDeviceModel attached earlier by getFbRegisterModel.
        String postJsnStr = gson.toJson(userModel);
        Logger.debug("Post Jsn String " + postJsnStr);

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.UPDATE_PROFILE_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string data to the model class
        abstractApiModel.setPostJsonString(postJsnStr);

        return abstractApiModel;
    }

    /**
     * Change password model.
     *
     * @param context       the context
     * @param newPassword   the new password
     * @param currPassword the old password
     * @return the abstract api model
     */
    public AbstractApiModel changePasswordModel(Context context, String newPassword, String currPassword) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("newPassword", newPassword);
            // currPassword is sent under the key oldPassword. Both parameters are Strings, so
            // swapping them at a call site still compiles and would send the passwords the wrong
            // way round.
            jsonObject.put("oldPassword", currPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.CHANGE_PASSWORD_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the logout model.
     *
     * @param context the context
     * @return the logout model
     */
    public AbstractApiModel getLogoutModel(Context context) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // Logout sends no body. The x-api-key header is the only value that ties the request to a
        // user.
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.LOGOUT_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }


    /**
     * Add to favourite.
     *
     * @param context the context
     * @param userId  the user id
     * @return the abstract api model
     */
    public AbstractApiModel addToFavouriteModel(Context context, String userId) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            // Adding and removing a favourite send the same body, a single userId entry. The two
            // requests differ only in their endpoint constant.
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.ADD_TO_FAVOURITE_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Removes the from favourite model.
     *
     * @param context the context
     * @param userId  the user id
     * @return the abstract api model
     */
    public AbstractApiModel removeFromFavouriteModel(Context context, String userId) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            // This body is identical to the one in addToFavouriteModel; only
            // REMOVE_FROM_FAVOURITE_URL differs.
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.REMOVE_FROM_FAVOURITE_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the fav non fav friends list model.
     *
     * @param context    the context
     * @param offSetOne  the off set one
     * @param offSetTwo  the off set two
     * @param searchText the search text
     * @return the fav non fav friends list model
     */
    public AbstractApiModel getFavNonFavFriendsListModel(Context context, int offSetOne, int offSetTwo, String searchText) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // Offsets 0 and 20 with search text "ann" append offsetOne=0&offsetTwo=20&searchtext=ann
        // after the list constant. That constant must therefore end where the first parameter name
        // starts. The search text is encoded but for '%', which keeps the caller's %20 (paging
        // passes plain spaces, which become %20 here). A null searchText is sent as the text null.
        String url = AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.FAV_NONFAV_FRIENDS_LIST_URL + "offsetOne=" + offSetOne + "&offsetTwo=" + offSetTwo + "&searchtext=" + Uri.encode(searchText, "%");
        abstractApiModel.setRequestUrl(url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;

    }

    /**
     * Gets the user name model.
     *
     * @param context the context
     * @param userId  the user id
     * @return the user name model
     */
    public AbstractApiModel getUserNameModel(Context context, String userId) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The URL has the same shape as the profile URL, with the id between the constant and
        // .json. So userId "7" ends the URL with 7.json.
        String url = AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.GET_USERNAME_URL + userId + ".json";
        abstractApiModel.setRequestUrl(url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }

    /**
     * Gets the call settings model.
     *
     * @param context the context
     * @return the call settings model
     */
    public AbstractApiModel getCallSettingsModel(Context context) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The settings are fetched with no body. setCallSettingsModel posts changes to a separate
        // endpoint, SET_CALL_SETTINGS_URL.
        String url = AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.GET_CALL_SETTINGS_URL;
        abstractApiModel.setRequestUrl(url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        return abstractApiModel;
    }

    /**
     * Sets the call settings model.
     *
     * @param context       the context
     * @param callSettingsModelObject the call settings model object
     * @return the call settings model
     */
    public AbstractApiModel setCallSettingsModel(Context context, CallSettingsModel callSettingsModelObject) {
        Gson gson = new Gson();
        // The edited settings are posted back as the whole serialized CallSettingsModel, with null
        // fields left out.
        String postJsnStr = gson.toJson(callSettingsModelObject);
        Logger.debug("Post Jsn String " + postJsnStr);

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.SET_CALL_SETTINGS_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string data to the model class
        abstractApiModel.setPostJsonString(postJsnStr);

        return abstractApiModel;
    }

    /**
     * Gets the api model for post api.
     *
     * @param requestUrl  the request url
     * @param postString  the post string
     * @param apiSession  the api session
     * @return the api model for post api
     */
    public AbstractApiModel getApiModelForPostApi(String requestUrl, String postString, String apiSession) {
        AbstractApiModel apiModel = new AbstractApiModel();
        // requestUrl is used as the whole request URL. Unlike every other builder here, it is not
        // prefixed with SERVER_BASE_API_URL, so callers must pass a complete URL.
        apiModel.setRequestUrl(requestUrl);

        ArrayList<HeaderData> arHeader = new ArrayList<HeaderData>();   //    HeaderData - the model class for header content

        HeaderData header = new HeaderData();   //    Add JSON Content Type into header
        header.setHeaderKey("Content-Type");
        header.setHeaderValue("application/json");
        arHeader.add(header);

        HeaderData header1 = new HeaderData();      //    Add Api Session Key into header
        header1.setHeaderKey("x-api-key");
        // The session key comes from the caller instead of AppPreferences, which is why this
        // builder takes no Context.
        header1.setHeaderValue(apiSession);

        arHeader.add(header1);
        Logger.debug("Session key set");

        apiModel.setHeader(arHeader);   //    Set header data to the model class

        apiModel.setPostJsonString(postString);   //    Set post json string data to the model class

        return apiModel;
    }

    /**
     * Sets the rating model.
     *
     * @param context             the context
     * @param setRatingModelObject the rating model
     * @return the rating model
     */
    public AbstractApiModel setRatingModel(Context context, RatingModel setRatingModelObject) {
        Gson gson = new Gson();
        // The rating body is the whole serialized RatingModel, with null fields left out by Gson.
        String postJsnStr = gson.toJson(setRatingModelObject);
        Logger.debug("Post Jsn String " + postJsnStr);

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.SET_RATING_MODEL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string data to the model class
        abstractApiModel.setPostJsonString(postJsnStr);

        return abstractApiModel;
    }

    /**
     * Gets the check call setup model.
     *
     * @param context        the context
     * @param receiverUserId the receiver user id
     * @return the check call setup model
     */
    public AbstractApiModel getCheckCallSetupModel(Context context, String receiverUserId) {
        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The receiver id is appended straight after the constant, with no separator added here.
        // The post string is then set to empty rather than left unset.
        String url = abstractApiModel.CHECK_CALL_SETUP_URL + receiverUserId;
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string data to the model class
        abstractApiModel.setPostJsonString("");
        return abstractApiModel;
    }

    /**
     * Rebtel offline call.
     *
     * @param context                the context
     * @param rebtelOfflineCallModel the rebtel offline call model
     * @return the abstract api model
     */
    public AbstractApiModel rebtelOfflineCall(Context context, RebtelOfflinePushNotification rebtelOfflineCallModel) {
        Gson gson = new Gson();
        // The offline call body is the whole RebtelOfflinePushNotification object as serialized by
        // Gson.
        String postJsnStr = gson.toJson(rebtelOfflineCallModel);
        Logger.debug("Post Jsn String " + postJsnStr);

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.REBTEL_OFFLINE_CALL_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string data to the model class
        abstractApiModel.setPostJsonString(postJsnStr);

        return abstractApiModel;
    }

    /**
     * Rebtel miss call.
     *
     * @param context    the context
     * @param receiverId the receiver user id
     * @param sentAt     the time the call was sent
     * @return the abstract api model
     */
    public AbstractApiModel rebtelMissCall(Context context, String receiverId, long sentAt) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("toUserId", receiverId);
            // sentAt is put as a JSON number, not a string. Its unit is whatever the caller
            // passes.
            jsonObject.put("sentAt", sentAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.REBTEL_MISS_CALL_URL);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Gets the check app version update.
     *
     * @param context the context
     * @return the check app version update
     */
    public AbstractApiModel getCheckAppVersionUpdate(Context context) {
        // The version name read here is used below as a path segment of the request URL.
        String verName = CommonUtils.getAppVersion(context);

        Logger.debug("App Version " + verName);


        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        // Only Content-Type is sent here, with no x-api-key. This check can therefore be built
        // before any session key has been stored.
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);


        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        // The version name from CommonUtils forms the path segment before .json. For example,
        // version 1.2 gives the constant followed by 1.2.json.
        String str = abstractApiModel.CHECK_MANDATORY_VERSION_URL + verName + ".json";
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + str);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString("");

        return abstractApiModel;
    }

    /**
     * Update user time zone.
     *
     * @param context the context
     * @return the abstract api model
     */
    public AbstractApiModel updateUserTimeZone(Context context) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            // The time zone is the value DateUtils returns when the request is built, not one
            // taken from a stored user model.
            jsonObject.put("timeZone", DateUtils.getInstance().getTimeZone());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        String url = abstractApiModel.UPDATE_USER_TIMEZONE;
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + url);

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

    /**
     * Spam user.
     *
     * @param context  the context
     * @param toUserId the to user id
     * @param message  the message
     * @return the abstract api model
     */
    public AbstractApiModel spamUser(Context context, String toUserId, String message) {
        //  Create post json string
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", message);
            jsonObject.put("toUserId", toUserId);
            // The fallback here is an empty string rather than null, so a fromUserId entry is
            // always written. The sender id is read from preferences, not passed in.
            jsonObject.put("fromUserId", AppPreferences.getAppPreferences(context).getString("userId","") );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJsonString = jsonObject.toString();

        //  Create headers array list
        List<HeaderData> header = new ArrayList<HeaderData>();  //    HeaderData - the model class for header content

        //  Add Content Type into header
        HeaderData headerData = new HeaderData();
        headerData.setHeaderKey("Content-Type");
        headerData.setHeaderValue("application/json");
        header.add(headerData);

        // Add api session Key into header
        HeaderData headerData1 = new HeaderData();
        headerData1.setHeaderKey("x-api-key");
        headerData1.setHeaderValue(AppPreferences.getAppPreferences(context).getString("apiSessionKey", null));
        header.add(headerData1);

        AbstractApiModel abstractApiModel = new AbstractApiModel();   //    AbstractApiModel - the dynamic api model class for store data which will use for creating request url, headers and post json string
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + abstractApiModel.SPAM_USER);

        // The request URL is logged before the headers and body are attached.
        Logger.debug("Str Url " + abstractApiModel.getRequestUrl());

        //  Set header data to the model class
        abstractApiModel.setHeader(header);

        //  Set post json string to the model class
        abstractApiModel.setPostJsonString(postJsonString);

        return abstractApiModel;
    }

}
