/*
 * Downloads one profile image in the background, writes it to a local file and reports the file's
 * absolute path, or a failure, to a list of callbacks on the UI thread. If imageId is set, the
 * image comes from the app's own API with the session key header and is copied byte for byte.
 * Otherwise the Facebook Graph picture for facebookImageId is decoded and saved again as PNG.
 * Exactly one setter should be called before execute, because the setters decide both the source
 * and which callback list onPostExecute notifies.
 */
package com.app.ulocal.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.listeners.DownloadCallbackForFriends;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadAsynchTask extends AsyncTask<Void, Void, String>{

	/**
	 * Plain callbacks, notified with the path alone; onPostExecute checks this list first when
	 * both lists are set.
	 */
	private List<DownloadCallback> downloadCallbackList;
	private List<DownloadCallbackForFriends> downloadCallbackListForFriends;
	private Context context;
	private String imageId;
	private String userId;
	private String facebookImageId;

	public DownloadAsynchTask(Context contextA){
		this.context = contextA;
	}

	/**
	 * Sets imageId and clears the friends list, so the server download runs and only these
	 * callbacks hear the result.
	 */
	public void setDownloadCallback(List<DownloadCallback> callbackList, String  imageId){
		this.imageId = imageId;
		this.downloadCallbackList = callbackList;
		this.downloadCallbackListForFriends = null;
	}
	
	/**
	 * Keeps userId so each friend callback can tell whose picture arrived.
	 */
	public void setDownloadCallbackForFriends(List<DownloadCallbackForFriends> callbackList, String  imageId, String userId){
		this.imageId = imageId;
		this.downloadCallbackListForFriends = callbackList;
		this.downloadCallbackList = null;
		this.userId = userId;
	}
	
	/**
	 * Leaves imageId and the friends list as they are, so the Facebook path runs only while
	 * imageId is still null on this instance; isForfacebook just picks this overload.
	 */
	public void setDownloadCallback(List<DownloadCallback> callbackList, String  imageId, boolean isForfacebook){
		this.facebookImageId = imageId;
		this.downloadCallbackList = callbackList;
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		// A non-null imageId selects the server download; anything else falls back to the Facebook
		// URL.
		return imageId != null ? downloadImage() : downloadImageFromUrl();
	}

	@Override
	protected void onPostExecute(String absolutePath) {
		// Both downloads give null when they fail.
		if(absolutePath != null){
			if(this.downloadCallbackList != null){
				for(DownloadCallback callback : this.downloadCallbackList){
					callback.onImageDownloadSuccess(absolutePath);
				}
			}else if(this.downloadCallbackListForFriends != null){
				for(DownloadCallbackForFriends callback : this.downloadCallbackListForFriends){
					callback.onImageDownloadSuccess(absolutePath,userId);
				}
			}
		}else{
			if(this.downloadCallbackList != null){
				for(DownloadCallback callback : this.downloadCallbackList){
					callback.onImageDownloadFailure();
				}
			}else if(this.downloadCallbackListForFriends != null){
				for(DownloadCallbackForFriends callback : this.downloadCallbackListForFriends){
					callback.onImageDownloadFailure();
				}
			}
		}
	}

	/**
	 * Returns the saved file's path, or null when the id is 10 characters or shorter, the request
	 * gave no stream, or copying failed.
	 */
	private String downloadImage() {
		String absolutePath = null;
		String downloadImageId = imageId;
		// The request goes out before the length check, so short ids still hit the network.
		InputStream inputStream = getProfileImageStream(downloadImageId);
		if(downloadImageId.length()>10){
			// For an id like "img?id=abc.jpg" the local file is named "abc.jpg", the text after
			// the first "=".
			if(imageId.contains("=") && imageId.contains("."))
				downloadImageId = imageId.substring(imageId.indexOf("=") + 1);
			Logger.debug("InputStream----> " + inputStream + " id "+downloadImageId);
			if (inputStream != null) {
				File file = CommonUtils.getProfileFile(context, downloadImageId);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte buf[] = new byte[1024];
						int len;
						// Copies 1 KB at a time until read reports end of stream.
						while ((len = inputStream.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						out.close();
						inputStream.close();
					}
					absolutePath = file.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return absolutePath;
	}

	/**
	 * Returns the PNG's path, or null when the connection gave no stream, decoding produced no
	 * bitmap, or any error was caught.
	 */
	private String downloadImageFromUrl(){
		String absolutePath = null;
		try{
			String updatedURL = "http://graph.facebook.com/"+facebookImageId+"/picture?type=normal";
			InputStream in = OpenHttpConnection(updatedURL);
			if(in != null){
				try {
					// Decoding can run out of memory on large pictures, which the OutOfMemoryError
					// catch below absorbs so the task still ends with null.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if(bitmap!= null){
						// The saved name is the Facebook id plus ".png", e.g. "12345.png".
						String fileName = facebookImageId+".png";
						File fileSaved = CommonUtils.getProfileFile(context, fileName);
						FileOutputStream fo = new FileOutputStream(fileSaved);
						try {
							// Quality 100 is ignored by PNG, which is lossless.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
							fo.flush();
						} finally {
							fo.close();
						}
						absolutePath = fileSaved.getAbsolutePath();
					}
				} finally {
					in.close();
				}
			}
		}  catch(OutOfMemoryError e){
			e.printStackTrace();
		} catch (IOException e) {
			Logger.debug("IOException while downloading image");
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return absolutePath;
	}

	/**
	 * Returns an open stream of the response body on HTTP 200, and null on any other status or I/O
	 * error; the caller must close it.
	 */
	public InputStream getProfileImageStream(String imageId){
		String BASE_URL = "";
		// Only ids longer than 10 characters get the server base URL; "images/p1.jpg" becomes base
		// + "/images/p1.jpg", while a shorter id is used as the whole URL.
		if (imageId != null && !imageId.equalsIgnoreCase("") && imageId.length()>10) {
			if (imageId.startsWith("/")) {
				BASE_URL = AbstractApiModel.SERVER_BASE_API_URL;
			}else {
				BASE_URL = AbstractApiModel.SERVER_BASE_API_URL + "/";
			}
		}
		String strUrl = BASE_URL + imageId;
		Logger.debug("strUrl" + strUrl);
		HttpResponse response;
		HttpGet httpGet;
		InputStream inputStream = null;
		try {
			httpGet = new HttpGet(strUrl);
			HttpClient httpClient = new DefaultHttpClient(getHttparamsForConnection());
			httpGet.addHeader("Content-Type", "application/json");
			// The API session key is read from preferences for every request; when it is absent,
			// getString gives null.
			httpGet.addHeader("x-api-key", AppPreferences.getAppPreferences(context).getString("apiSessionKey",null));
			response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			Logger.debug("status" + status);
			if (status == 200) { 	
				inputStream = response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	
	/**
	 * Returns the body stream on HTTP 200 and null on other codes; a non-HTTP URL or any failure
	 * while connecting becomes an IOException.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException
	{
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)){ 
			throw new IOException("Not an HTTP connection");
		}

		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			// Redirects are followed, so the stream is the final target's body.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 

			response = httpConn.getResponseCode(); 
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream(); 
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception ex)  {
			throw new IOException("Error connecting");
		}
		return in;     
	}
	
	/**
	 * Connect and read timeouts come from AppConstants and apply to each DefaultHttpClient built
	 * in getProfileImageStream.
	 */
	private HttpParams getHttparamsForConnection() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.timeoutSocket);
		return httpParameters;
	}
}
