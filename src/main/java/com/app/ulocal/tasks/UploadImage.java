/*
 * Uploads one image file as a multipart POST to the server's image-upload endpoint and hands the
 * response body to a listener. execute takes the file name and then the file path. When started
 * from the foreground, a progress dialog is shown until the result arrives. An empty body, from a
 * non-200 status or any exception, shows an error alert instead of calling the listener.
 * setOnUploadListener must be called before execute, or the success call throws inside
 * onPostExecute's catch and is only logged.
 */
package com.app.ulocal.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.app.ulocal.R;
import com.app.ulocal.listeners.OnImageUploadListener;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadImage extends AsyncTask<String, Void, String>{
	ProgressDialog progressDialog;
	Activity activity;
	private OnImageUploadListener imageUploadListener;
	private boolean isRunningFromBackGround;
	/**
	 * Set in doInBackground and read in onPostExecute, so the listener gets the path that was
	 * uploaded.
	 */
	String strFilePath;
	public UploadImage(Activity activity, boolean isRunningFromBackGround){
		super();
		this.activity = activity;
		this.isRunningFromBackGround = isRunningFromBackGround;
	}
	
	public void setOnUploadListener(OnImageUploadListener listener){
		this.imageUploadListener = listener;
	}
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
		if(!isRunningFromBackGround){
			progressDialog = ProgressDialog.show(activity,"", activity.getResources().getString(R.string.uploading));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// The file name is only logged; the multipart part takes its name from the File itself.
		String strFileName = params[0];
		strFilePath = params[1];
		String mimeType = CommonUtils.getMimeType(strFilePath);
		return uploadImage(strFileName, strFilePath, mimeType);
	}

	@Override
	protected void onPostExecute(String strResponse) {
		super.onPostExecute(strResponse);
		Logger.debug("Upload image response "+strResponse + " strfile path "+strFilePath);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A non-empty body counts as success whatever it contains.
		if (!strResponse.equalsIgnoreCase("")) {
			try{
				imageUploadListener.onImageUploadSuccess(strResponse, strFilePath);
				Logger.debug("Upload image response" + strResponse);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AlertMessage.showAlert(
					activity,
					"Error",
					activity.getResources().getString(R.string.problem_uploading_image),true);
		}
	}

	/**
	 * Returns the body of a 200 response and an empty string on any other status or error.
	 */
	public String uploadImage(String strFileName, String strFilePath,String mimeType){
		String responseBody = "";
		try{
			String strUploadUrl =  AbstractApiModel.SERVER_BASE_API_URL + "/image-upload.do";
			Logger.debug("strUploadUrl" + strUploadUrl);
			Logger.debug("strFileName" +strFileName + " strFilePath " + strFilePath);
			File file = new File(strFilePath);
			// The form field the server reads is "file".
			FilePart filePart = new FilePart("file", file);
			filePart.setContentType(mimeType);
			filePart.setCharSet(null);
			PostMethod filePost = new PostMethod(strUploadUrl);
			Part[] parts = { filePart };
			filePost.setRequestEntity(new MultipartRequestEntity(parts,filePost.getParams()));
			HttpClient client = new HttpClient();
			// Only the connect timeout is set, at 30000 ms (30 s).
			client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			int status = client.executeMethod(filePost);
			Logger.debug("status---" + status);
			if(status == 200){
				responseBody = filePost.getResponseBodyAsString();
				Logger.debug("responseBody" + responseBody);
			}
			// Reached only when executeMethod returns; an exception skips the release.
			filePost.releaseConnection();
		}catch(Exception e){
			e.printStackTrace();
		}
		return responseBody;
	}
}
