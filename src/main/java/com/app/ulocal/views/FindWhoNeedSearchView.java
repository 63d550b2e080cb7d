/*
 * Builds one row of a search-results list: the constructor inflates a row layout, fills it from a
 * UserProfileModel, adds it to this RelativeLayout and then wires the click handlers. The add
 * button posts an add-friend or remove-friend request, chosen by the user's current friend flag.
 * The call button starts the call client service and asks the server whether a call can be set up.
 * The chat button opens a chat, and a tap on the row opens the profile. Three private delegate
 * classes take the JSON responses and use the shared fields to flip the friend icon and flag,
 * place a call or show alerts.
 */
package com.app.ulocal.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.ChatActivity;
import com.app.ulocal.FriendsProfileActivity;
import com.app.ulocal.R;
import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.models.CheckCallSetupModel;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.rebtel.CallScreenActivity;
import com.app.ulocal.rebtel.CurrentCall;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.google.gson.Gson;
import com.rebtel.sdk.android.Call;

import java.util.HashMap;

/**
 * This is used to display the search result for the find who I need page.
 *
 *
 */
public class FindWhoNeedSearchView extends RelativeLayout {

    /**
     * The inflated row layout; it is added as the only child of this view, and all widget lookups
     * go through it.
     */
    public View view;

    /**
     * The hosting activity, used for inflation, resources in alerts, preferences, the database and
     * every started activity.
     */
    private Activity activity;

    /**
     * The user shown in this row. The add and remove callbacks change its friend flag, so the next
     * tap on the add button sends the opposite request.
     */
    public UserProfileModel findSearchUser;


    public TextView txtuserName;

    public ImageView ivFindWhoNeedSearchProfile;

    public TextView txtUserAddress;

    public TextView txtExpert;

    public TextView txtLanguage;

    public Button addFriendButton;

    public RatingBar rbSearchUserRatingBar;

    /**
     * The constructor reads its parameter of the same name, not this field, so this field is the
     * map that getView passes on.
     */
    public HashMap<String, String> hmInterest;

    private ImageButton ibtnAdd;

    private ImageButton ibtnCall;

    private ImageButton ibtnChat;


    private LayoutInflater inflater;

    private ApiCallAsyncTask addToFavouriteAsyncTask;

    private ApiCallAsyncTask removeFromFavouriteAsyncTask;

    private ApiCallAsyncTask checkCallSetupAsyncTask;

    /**
     * Set on the first accepted call tap and cleared when the call-setup response arrives, so
     * repeated taps start only one request at a time.
     */
    private boolean isCallButtonClicked;

    /**
     * Holds the view that getView creates the first time it is called.
     */
    private FindWhoNeedSearchView ref;


    /**
     * Set in the call click handler before the call-setup request runs, and read in
     * CheckCallSetupAsyncTaskResult to place the call.
     */
    private RebtelClientService rebtelClientService;


    /**
     * Holds the formatted location built in the constructor and sent to the call screen; it stays
     * empty when the user has no city.
     */
    private String cityWithState = "";


    /**
     * The whole row is built here in one pass, and the listeners are attached only at the end,
     * once every widget field has been assigned.
     */
    public FindWhoNeedSearchView(Activity activity, UserProfileModel findSearchUser
            , HashMap<String, String> hmInterest) {
        super(activity);

        this.activity = activity;
        this.findSearchUser = findSearchUser;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The row is inflated with no parent, so it is not attached here; addView further down
        // attaches it once it is filled.
        view = inflater.inflate(R.layout.find_who_u_need_serch_result_row, null);

        txtuserName = (TextView) view.findViewById(R.id.tv_finder_name);
        ivFindWhoNeedSearchProfile = (ImageView) view.findViewById(R.id.iv_find_who_u_need_search_pro);
        // FIT_XY stretches the picture to the full image bounds without keeping its aspect ratio.
        ivFindWhoNeedSearchProfile.setScaleType(ImageView.ScaleType.FIT_XY);

        // The age is added only within the range that isUserAgePresent accepts; for example, an
        // age of 25 gives "Ann Lee (25 yrs)", while an age of 0 or 120 gives just "Ann Lee".
        if (isUserAgePresent(findSearchUser)) {

            txtuserName.setText(findSearchUser.getFirstName() + " "
                    + findSearchUser.getLastName() + " (" + findSearchUser.getAge() + " yrs)");

        } else {
            txtuserName.setText(findSearchUser.getFirstName() + " "
                    + findSearchUser.getLastName());
        }


        txtUserAddress = (TextView) view.findViewById(R.id.tv_finder_address);
        txtExpert = (TextView) view.findViewById(R.id.tv_expert);
        txtLanguage = (TextView) view.findViewById(R.id.txt_language);

        ibtnAdd = (ImageButton) view.findViewById(R.id.ibtn_add_frnd);
        ibtnCall = (ImageButton) view.findViewById(R.id.ibtn_call);
        ibtnChat = (ImageButton) view.findViewById(R.id.ibtn_chat_btn);
        rbSearchUserRatingBar = (RatingBar) view.findViewById(R.id.rb_finduser_rating);
        rbSearchUserRatingBar.setVisibility(View.VISIBLE);

        String expertDetails;

        // hmInterest maps the user's bestAt key to a category name. "Fun" and "food" are matched
        // without regard to case, and any other name falls through to the culture label.
        if (hmInterest.get(findSearchUser.getBestAt()).equalsIgnoreCase("Fun")) {
            expertDetails = getResources().getString(R.string.fun);

        } else if (hmInterest.get(findSearchUser.getBestAt()).equalsIgnoreCase("food")) {
            expertDetails = getResources().getString(R.string.food);
        } else {
            expertDetails = getResources().getString(R.string.culture);
        }

        txtExpert.setText(getResources().getString(R.string.expert_in) + " " + expertDetails);


        /**
         * For getting language name
         */
        LanguageDao languageDao = new LanguageDao(activity);
        // The database is opened only for this single lookup and closed before the result is used.
        languageDao.openDb();
        LanguageModel languageModel = languageDao.languagedataFromId(findSearchUser.getLanguageId());
        languageDao.closeDB();

        // The language line is written only when a language with a non-empty name is found;
        // otherwise the text view keeps its layout default.
        if (languageModel != null && !languageModel.getLanguageName().equalsIgnoreCase("")) {

            // The stored name is the fallback. Each of the ten names below is matched without
            // regard to case and swapped for its localized string, so an unlisted name is shown as
            // stored.
            String language= languageModel.getLanguageName();

            if (languageModel.getLanguageName().equalsIgnoreCase("english")) {
                language = getResources().getString(R.string.english);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("spanish")) {
                language = getResources().getString(R.string.spanish);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("arabic")) {
                language = getResources().getString(R.string.language_arabic);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("german")) {
                language = getResources().getString(R.string.language_german);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("japanese")) {
                language = getResources().getString(R.string.language_japanese);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("chinese")) {
                language = getResources().getString(R.string.language_chinese);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("french")) {
                language = getResources().getString(R.string.language_french);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("italian")) {
                language = getResources().getString(R.string.language_italian);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("russian")) {
                language = getResources().getString(R.string.language_russian);

            } else if (languageModel.getLanguageName().equalsIgnoreCase("portuguese")) {
                language = getResources().getString(R.string.language_portuguese);

            }

            txtLanguage.setText(getResources().getString(R.string.user_language)+" "+language);

        }




        /**
         * Set the isFriend status
         */
        if (findSearchUser.isIsfriend()) {

            // A user who is already a friend gets the same tick icon that the add callback sets
            // after a successful add.
            ibtnAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.tick));

        }

        /**
         * Average rating from the sum of ratings and the number of reviewers
         */
        if (findSearchUser.getRatingsSum() > 0 &&
                findSearchUser.getReviewers() > 0) {


            // The divisor is cast to float so that the division keeps its fraction; for example, a
            // sum of 14 from 4 reviewers gives 3.5 stars rather than 3.
            float averageRating = findSearchUser.getRatingsSum() / (float) findSearchUser.getReviewers();

            Logger.debug("Rating " + averageRating);
            rbSearchUserRatingBar.setRating(averageRating);


        } else {

            rbSearchUserRatingBar.setRating(0);

        }

        rbSearchUserRatingBar.setEnabled(true);
        rbSearchUserRatingBar.setClickable(false);


        /**
         * For displaying the user live address.
         */
        if (findSearchUser.getState() != null && findSearchUser.getState().length() > 0
                && findSearchUser.getCity() != null && findSearchUser.getCity().length() > 0) {

            String cityName = findSearchUser.getCity().trim().substring(0, 1).toUpperCase()
                    + findSearchUser.getCity().trim().substring(1);

            String stateName = findSearchUser.getState().trim().substring(0, 1).toUpperCase()
                    + findSearchUser.getState().trim().substring(1);


            if (cityName.contains(",")) {

                // Only the part of the city before the first comma is kept, so a city value that
                // already carries a region does not repeat it next to the state.
                cityName = cityName.substring(0, cityName.indexOf(","));

                txtUserAddress.setText(getResources().getString(R.string.user_lives_in)
                        + " " + cityName + ", " + stateName);

                cityWithState = cityName + ", " + stateName;

            } else {

                txtUserAddress.setText(getResources().getString(R.string.user_lives_in) + " "
                        + cityName + ", " + stateName);

                cityWithState = cityName + ", " + stateName;
            }

        } else if (findSearchUser.getCity() != null && findSearchUser.getCity().length() > 0) {

            String cityName = findSearchUser.getCity().trim().substring(0, 1).toUpperCase()
                    + findSearchUser.getCity().trim().substring(1);

            txtUserAddress.setText(getResources().getString(R.string.user_lives_in) + " "
                    + cityName);

            cityWithState = cityName;
        }


        /**
         * Call button icon depends on whether calls are allowed
         */
        if (findSearchUser.isCallAllowed()) {

            ibtnCall.setBackgroundResource(R.drawable.icon_phone);
            ibtnCall.setEnabled(true);

        } else {
            ibtnCall.setBackgroundResource(R.drawable.icon_phone_disabled);
            ibtnCall.setEnabled(true);

        }

        // Makes the row itself take taps, so that the profile listener set in initListItems fires
        // on a tap outside the buttons.
        view.setClickable(true);
        this.addView(view);
        /**
         * Init for all button and views in this view
         */


        initListItems();
    }

    /**
     * Creates a view only on the first call and caches it in ref; later calls return that same
     * view whatever arguments they are given.
     */
    public FindWhoNeedSearchView getView(Activity activity, UserProfileModel findSearchUser) {

        if (ref == null) {
            return ref = new FindWhoNeedSearchView(activity, findSearchUser, hmInterest);
        }
        return ref;
    }

    public UserProfileModel getViewUser() {
        return findSearchUser;
    }


    /**
     * Used for checking age is present or not
     * If age is 100 or more then age is not shown
     */
    private boolean isUserAgePresent(UserProfileModel findSearchUser) {

        // The range is exclusive at both ends: ages 1 to 99 count as present, and 0, negative
        // values and 100 or more do not.
        return findSearchUser.getAge() > 0 && findSearchUser.getAge() < 100;
    }


    /**
     * for handling all widget event(onclick)
     * of the view
     */
    private void initListItems() {

        ibtnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // The request type follows the friend flag in effect at tap time; each callback
                // flips that flag only on a SUCCESS response.
                if (!findSearchUser.isIsfriend()) {
                    AbstractApiModel apiModel =
                            ApiModelForRequest.getInstance().addToFavouriteModel(activity, findSearchUser.getUserId());

                    // Each tap creates a new task, since an AsyncTask-style task can run only
                    // once; the result goes to the matching delegate class.
                    addToFavouriteAsyncTask = new ApiCallAsyncTask(new AddToFavouriteAsyncTaskResult(),
                            apiModel, activity,
                            getResources().getString(R.string.loading), getResources().getString(R.string.loading), AppConstants.POST_METHOD);

                    addToFavouriteAsyncTask.execute();
                } else {

                    AbstractApiModel apiModel =
                            ApiModelForRequest.getInstance().removeFromFavouriteModel(activity, findSearchUser.getUserId());

                    removeFromFavouriteAsyncTask = new ApiCallAsyncTask(new RemoveFromFavouriteAsyncTaskResult(),
                            apiModel, activity,
                            getResources().getString(R.string.loading), getResources().getString(R.string.loading), AppConstants.POST_METHOD);

                    removeFromFavouriteAsyncTask.execute();
                }


            }//end of onclick
        });


        ibtnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Logger.debug("Call Btn Clicked"+findSearchUser.isCallAllowed());

                /**
                 * If call allowed then this is executed
                 */

                if (findSearchUser.isCallAllowed() && !isCallButtonClicked) {

                    /**
                     * For preventing more than one time click
                     */
                    isCallButtonClicked = true;


                    // The client service is started with the logged-in user's ID from preferences
                    // before the setup check, so the client is ready when code 1 comes back and
                    // the call is placed.
                    rebtelClientService = RebtelClientService.getInstance();
                    rebtelClientService.start(activity, AppPreferences
                            .getAppPreferences(activity).getString("userId", null), "", false);


                    AbstractApiModel apiModel =
                            ApiModelForRequest.getInstance().getCheckCallSetupModel(activity,
                                    findSearchUser.getUserId());

                    // Unlike the friend requests, this task gets an empty first text and the
                    // loading text second.
                    checkCallSetupAsyncTask = new ApiCallAsyncTask(new CheckCallSetupAsyncTaskResult(),
                            apiModel, activity,
                            "", getResources().getString(R.string.loading), AppConstants.POST_METHOD);

                    checkCallSetupAsyncTask.execute();

                }
            }
        });


        ibtnChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(activity, ChatActivity.class);
                // SINGLE_TOP reuses a ChatActivity that is already at the top of the task rather
                // than stacking a second one; NEW_TASK is also set on the launch.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chat screen gets the display name and the user ID as extras under the keys
                // CHAT_USERNAME and CHAT_USERID.
                i.putExtra("CHAT_USERNAME", findSearchUser.getFirstName() + " " +
                        findSearchUser.getLastName());
                i.putExtra("CHAT_USERID", findSearchUser.getUserId());
                activity.startActivity(i);
            }
        });


        /**
         * The view try to handle itself for movement to
         * other view(for providing all functionality
         * to this view).
         */
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.debug("View Clicked");

                Intent i = new Intent(activity, FriendsProfileActivity.class);
                i.putExtra("USER_MODEL", findSearchUser);
                // The profile opens for a result with request code 1, so the result is delivered
                // to the hosting activity's onActivityResult.
                activity.startActivityForResult(i, 1);


            }
        });

    }


    /**
     * Two rows are equal when their users have the same user ID, so collection lookups and
     * removals treat rows for the same user as one, even if they are distinct views.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        FindWhoNeedSearchView viewForCompare = (FindWhoNeedSearchView) o;

        if (findSearchUser.getUserId().equals(viewForCompare.getViewUser().getUserId())) {

            Logger.debug("findSearchUser" + findSearchUser.getUserId());
            isEqual = true;
        }

        return isEqual;
    }


    /**
     * Handles the add-friend response. An empty response does nothing; a parsed SUCCESS updates
     * the icon and flag; the session-expired message logs out; any other message shows a failure
     * alert; an unparsable response shows a general error.
     */
    private class AddToFavouriteAsyncTaskResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonResult) {

            Logger.debug("json result " + jsonResult);

            if (!jsonResult.equalsIgnoreCase("")) {
                ErrorModel errorModel = Parser.parseErrorMessage(jsonResult);
                if (errorModel != null) {
                    if (errorModel.getType().equalsIgnoreCase("SUCCESS")) {

                        // The add and remove callbacks share this one preference flag, so once
                        // either toast has been shown, neither toast is shown again.
                        boolean isMsgShow = AppPreferences.getAppPreferences(activity).getBoolean("is_add_frnd_msg_show", false);

                        if (!isMsgShow) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.added_to_friends), Toast.LENGTH_SHORT).show();
                            AppPreferences.getAppPreferences(activity).putBoolean("is_add_frnd_msg_show", true);
                        }

                        ibtnAdd.setBackgroundResource(R.drawable.tick);
                        // The model is updated along with the icon, so the next tap on this button
                        // sends a remove request.
                        findSearchUser.setIsfriend(true);


                    } else if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
                        CommonUtils.onLogoutFinish(activity);
                    } else {
                        AlertMessage.showAlert(activity,
                                activity.getResources().getString(R.string.alert),
                                activity.getResources().getString(R.string.failed_to_add_user), true);

                    }


                } else {

                    AlertMessage.showAlert(activity, getResources().getString(R.string.error_message),
                            getResources().getString(R.string.unexpected_error_message), true);
                }

            }
        }
    }


    /**
     * Handles the call-setup response. The pending flag is cleared first on every response, even
     * an empty or failed one, so the call button works again afterwards.
     */
    private class CheckCallSetupAsyncTaskResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String jsonResult) {

            /**
             * Reset the flag
             * to allow more than one click
             */
            isCallButtonClicked=false;

            Logger.debug("json result " + jsonResult);

            if (!jsonResult.equalsIgnoreCase("")) {

                /**
                 * The response is either a CheckCallSetupModel JSON
                 * or an error response
                 */


                Gson gson = new Gson();
                // The response is first read as a call-setup result. The error parser runs when
                // this parse yields null or no code, as for an error response.
                CheckCallSetupModel checkCallSetupModel = gson.fromJson(jsonResult, CheckCallSetupModel.class);

                // A response with code -1, or one that does not parse into a model, is handed to
                // the error parser. Codes 1, 0 and 2 each have a branch, and any other code does
                // nothing.
                if (checkCallSetupModel != null && checkCallSetupModel.getCode() != -1) {

                    if (checkCallSetupModel.getCode() == 1) {

                        // Places the call through the client started in the call click handler,
                        // addressed by the receiver's user ID.
                        Call call = rebtelClientService.getRebtelClient().call(findSearchUser.getUserId());            // Make the call

                        /**
                         * For storing current call
                         * reference
                         */
                        CurrentCall.currentCall = call;

                        // The call screen gets the receiver's name, the city text built in the
                        // constructor, the user ID and the thumbnail URL as extras.
                        Intent intent = new Intent(activity, CallScreenActivity.class);

                        intent.putExtra("REBTEL_RECEIVERNAME", findSearchUser.getFirstName()
                                        + " " + findSearchUser.getLastName());

                        intent.putExtra("REBTEL_RECEIVER_CITY", cityWithState);

                        intent.putExtra("REBTEL_RECEIVER_USER_ID", findSearchUser.getUserId());

                        intent.putExtra("REBTEL_RECEIVER_IMAGE_URL", findSearchUser.getProfileThumbImageURL());

                        activity.startActivity(intent);


                    } else if (checkCallSetupModel.getCode() == 0) {

                        AlertMessage.showAlert(activity,
                                activity.getResources().getString(R.string.alert),
                                activity.getResources().getString(R.string.receiver_reached_his_call_limits), true);

                    } else if (checkCallSetupModel.getCode() == 2) {

                        AlertMessage.showAlert(activity,
                                activity.getResources().getString(R.string.alert),
                                activity.getResources().getString(R.string.receiver_not_available_call_not_allowed), true);
                    }


                } else {

                    // The error path matches the session-expired message exactly, apart from case,
                    // to log the user out; any other error message shows the generic call-setup
                    // failure alert.
                    ErrorModel errorModel = Parser.parseErrorMessage(jsonResult);

                    if (errorModel != null) {
                        if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
                            CommonUtils.onLogoutFinish(activity);

                        } else {
                            AlertMessage.showAlert(activity,
                                    activity.getResources().getString(R.string.alert),
                                    activity.getResources().getString(R.string.failed_to_check_call_setup), true);

                        }
                    } else {

                        AlertMessage.showAlert(activity, getResources().getString(R.string.error_message),
                                getResources().getString(R.string.unexpected_error_message), true);
                    }
                }


            } else {

                // An empty response is reported as a failed call-setup check, not silently dropped
                // as the friend callbacks do.
                AlertMessage.showAlert(activity, getResources().getString(R.string.error_message),
                        activity.getResources().getString(R.string.failed_to_check_call_setup), true);

            }
        }
    }


    // AsyncTask result for removing a friend
    private class RemoveFromFavouriteAsyncTaskResult implements ApiCallAsyncTaskDelegate {

        /**
         * Mirrors the add callback: on SUCCESS it restores the add-friend icon and clears the
         * friend flag, so the next tap sends an add request again.
         */
        @Override
        public void apiCallResult(String jsonResult) {

            Logger.debug("json result " + jsonResult);

            if (!jsonResult.equalsIgnoreCase("")) {
                ErrorModel errorModel = Parser.parseErrorMessage(jsonResult);
                if (errorModel != null) {
                    if (errorModel.getType().equalsIgnoreCase("SUCCESS")) {

                        // This reads the same preference key as the add callback, so the removal
                        // toast is skipped whenever the add toast has already been shown.
                        boolean isMsgShow = AppPreferences.getAppPreferences(activity).getBoolean("is_add_frnd_msg_show", false);

                        if (!isMsgShow) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.removed_from_friends), Toast.LENGTH_SHORT).show();
                            AppPreferences.getAppPreferences(activity).putBoolean("is_add_frnd_msg_show", true);
                        }

                        ibtnAdd.setBackgroundResource(R.drawable.ibtn_add_friend);
                        findSearchUser.setIsfriend(false);


                    } else if (errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
                        CommonUtils.onLogoutFinish(activity);
                    } else {
                        AlertMessage.showAlert(activity,
                                activity.getResources().getString(R.string.alert),
                                activity.getResources().getString(R.string.failed_to_remove_friend), true);
                    }

                } else {

                    AlertMessage.showAlert(activity, getResources().getString(R.string.error_message),
                            getResources().getString(R.string.unexpected_error_message), true);

                }
            }
        }
    }


}
