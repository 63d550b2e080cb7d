/*
 * Turns raw response strings into model objects. Each method returns null when the text is not
 * valid JSON or lacks the key that marks the expected shape.
 */
package com.app.ulocal.networking;

import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class Parser {


    public static UserSession parseRegistrationResponse(String strResponse) {
        UserSession userSession = null;
        try {
            JSONObject obj = new JSONObject(strResponse);
            // The userModel key only gates parsing; every value is read from the top-level object.
            // A missing later key throws, and the catch returns the session with just the fields
            // set so far.
            if (obj.has("userModel")) {
                userSession = new UserSession();
                userSession.setSessionKey(obj.getString("apiSessionKey"));
                userSession.setUserId(obj.getString("userId"));
                userSession.setUserName(obj.getString("username"));
                userSession.setPhotoUrl(obj.getString("photoUrl"));
                userSession.setGameLimit(obj.getInt("gameLimit"));
                userSession.setGameCount(obj.getInt("gameCount"));
                userSession.setPurchased(obj.getBoolean("isPurchased"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userSession;
    }

    public static ErrorModel parseErrorMessage(String strResponse) {
        ErrorModel errorModel = null;
        try {
            JSONObject obj = new JSONObject(strResponse);
            // If type is present but message is missing, the caught exception leaves a model with
            // only its type set.
            if (obj.has("type")) {
                errorModel = new ErrorModel();
                errorModel.setType(obj.getString("type"));
                errorModel.setMessage(obj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorModel;
    }
}
