/*
 * Loads a list of images in the background, calling the delegate once per image that ends up on
 * disk. An image whose local file already exists is reported at once. Otherwise it is fetched from
 * its URL into that path. Each path is sent through publishProgress, so the delegate runs on the
 * UI thread as images arrive, not at the end. Cancelling stops the loop before the next image.
 */
package com.app.ulocal.tasks;

import android.os.AsyncTask;

import com.app.ulocal.models.ImageLoadModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.utils.FileUtils;
import com.app.ulocal.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageLoadingAsynTask extends AsyncTask<Void, String, Void> {
	private ArrayList<ImageLoadModel> imageLoadList;
	private ImageLoadingDeligate imageLoadingDeligate;

	public interface ImageLoadingDeligate {
		void onImageLoadSuccess(String path);
	}

	public ImageLoadingAsynTask(ArrayList<ImageLoadModel> imageLoadList, ImageLoadingDeligate imageLoadingDeligate) {
		this.imageLoadList = imageLoadList;
		this.imageLoadingDeligate = imageLoadingDeligate;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (ImageLoadModel imLoadModel : imageLoadList) {
			if (isCancelled())
				break;
			// An existing file counts as cached and is never downloaded again.
			if (FileUtils.getInstance().checkIfExist(imLoadModel.getLocalImagePath())) {
				publishProgress(imLoadModel.getLocalImagePath());
			} else {

				if (imLoadModel.getUrl() != null) {
					try {
						boolean isSaved = saveImageFile(imLoadModel.getUrl(), imLoadModel.getLocalImagePath()); 
						if (isSaved) {
							publishProgress(imLoadModel.getLocalImagePath()); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	/**
	 * Streams the image into imagePath and returns true; on any failure the partial file is
	 * deleted and false is returned.
	 */
	public boolean saveImageFile(String imageUrl, String imagePath) {

		if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null")) {
			// The id is only logged.
			String imageId = imageUrl.substring(imageUrl.indexOf("=") + 1);
			Logger.debug("Image Id ---->>>" + imageId);
			FileUtils.getInstance().createFileIfNotExists(imagePath);
		}

		try {
			String BASE_URL = "";
			// Same prefix rule as the profile download: URLs longer than 10 characters are made
			// relative to the server base, with a "/" added when missing.
			if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && imageUrl.length() > 10) {
				if (imageUrl.startsWith("/")) {
					BASE_URL = AbstractApiModel.SERVER_BASE_API_URL;
				} else {
					BASE_URL = AbstractApiModel.SERVER_BASE_API_URL + "/";
				}
			}
			String strUrl = BASE_URL + imageUrl;
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			InputStream input = new BufferedInputStream(connection.getInputStream());
			OutputStream output = new FileOutputStream(imagePath);
			try {
				byte data[] = new byte[1024];
				int count;
				// Copies 1 KB chunks until end of stream.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
			} finally {
				output.close();
				input.close();
			}
			return true;
		} catch (Exception e) {
			// Remove the partial file so it is not later taken for a cached image
			File file = new File(imagePath);
			file.delete();
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Each publishProgress call carries a single path, so only the first value is read.
		imageLoadingDeligate.onImageLoadSuccess(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
