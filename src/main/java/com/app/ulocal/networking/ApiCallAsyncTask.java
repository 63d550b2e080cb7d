/*
 * Runs one API request off the main thread. onPreExecute may show a blocking progress dialog.
 * doInBackground checks connectivity and dispatches the request model to the APICall method
 * matching httpMethod. onPostExecute then passes the response string to the delegate before
 * closing the dialog. The constants compared against httpMethod come from AppConstants.
 */
package com.app.ulocal.networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.NetworkUtils;

public class ApiCallAsyncTask extends AsyncTask<Void, Void, String> implements AppConstants{

    /**
     * Compared with GET_METHOD, POST_METHOD, PUT_METHOD and DELETE_METHOD; any other value sends
     * no request.
     */
    private int httpMethod;
    private Context context;
    /**
     * Starts null, so when httpMethod matches no branch doInBackground returns null rather than a
     * response.
     */
    private String jsonPostResponse;
    private String progrssBarTitle;
    private String progrssBarMsg;
    private ApiCallAsyncTaskDelegate delegate;
    private AbstractApiModel requestModel;
    private ProgressDialog progressDialog;

    public ApiCallAsyncTask(ApiCallAsyncTaskDelegate delegate, AbstractApiModel requestModel, Context context, String progrssBarTitle, String progrssBarMsg, int httpMethod) {
        this.delegate = delegate;
        this.requestModel = requestModel;
        this.context = context;
        this.progrssBarTitle = progrssBarTitle;
        this.progrssBarMsg = progrssBarMsg;
        this.httpMethod = httpMethod;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog shows only when both message and title are non-null and the activity is not
        // finishing; the title only decides whether it is shown. When the title is non-null,
        // context must be an Activity or the cast throws.
        if (progrssBarMsg!=null) {
            progressDialog = new ProgressDialog(context);
            if (progrssBarTitle!=null && !((Activity)context).isFinishing()) {
                progressDialog.setMessage(progrssBarMsg);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    @Override
    protected String doInBackground(Void... args) {
        APICall call = new APICall();
        // With no connection it skips the request and returns an error JSON built by CommonUtils,
        // so the delegate still gets a string.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return CommonUtils.getInstance().getErrorJson("Nework Error");
        }else{
            try {
                // httpMethod: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
                if(httpMethod==GET_METHOD){
                    jsonPostResponse = call.jsonFromUrlGetRequest(requestModel);
                }else if(httpMethod==POST_METHOD){
                    jsonPostResponse = call.jsonFromUrlPostRequest(requestModel);
                }else if(httpMethod==PUT_METHOD){
                    jsonPostResponse = call.jsonFromUrlPutRequest(requestModel);
                }else if(httpMethod==DELETE_METHOD){
                    jsonPostResponse = call.jsonFromUrlDeleteRequest(requestModel);
                }
                return jsonPostResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after a request threw; the delegate then gets an empty string.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Delegate errors are caught so the dialog below is still dismissed.
        try {
            delegate.apiCallResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        // Dismisses whether or not the dialog is showing, because AsyncTask does not call
        // onPostExecute for a cancelled task.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onCancelled();
    }
}
