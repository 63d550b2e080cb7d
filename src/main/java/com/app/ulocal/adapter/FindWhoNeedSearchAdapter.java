/*
 * Shows search results whose items are themselves row views, and loads each row's profile
 * thumbnail in order, one at a time. The adapter registers itself as the only download callback.
 * downloadRunnable, onImageDownloadSuccess and onImageDownloadFailure therefore form one loop over
 * recursivePosition: each finished or skipped row advances the cursor and re-posts the runnable on
 * downloadHandler. isDownloadRunning gates every step, and removeDownloadCallbacks turns it off
 * and empties the callback list.
 */
package com.app.ulocal.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.views.FindWhoNeedSearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindWhoNeedSearchAdapter extends ArrayAdapter<FindWhoNeedSearchView>
		implements DownloadCallback {

	public List<FindWhoNeedSearchView> findWhoNeedSearchResultList;
	public List<DownloadCallback> downloadCallbackList;
	private Activity activity;
	public boolean isDownloadRunning;
	public int recursivePosition = 0;
	public HashMap<String, String> hmInterest;

	public Handler downloadHandler = new Handler();
	public Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {

			if (isDownloadRunning
					&& recursivePosition < findWhoNeedSearchResultList.size()) {

				final String imageId = findWhoNeedSearchResultList.get(
						recursivePosition).getViewUser()
						.getProfileThumbImageURL();
				Logger.debug("Image Id " + imageId);

				

				if (imageId == null || imageId.equalsIgnoreCase("")
						|| imageId.equalsIgnoreCase("null")) {
					if (isDownloadRunning) {
						++recursivePosition;
						downloadHandler.post(downloadRunnable);
					}
				} else {
					final File image = CommonUtils.getProfileFile(activity,
							imageId);

					if (image.exists() && image.length() > 0) {

						// A cached file goes straight to the success handler, which sets the image
						// and advances the cursor, so no download task is started for that row.
						onImageDownloadSuccess(image.getAbsolutePath());

					} else {

						DownloadAsynchTask downloadLargeAsynchTask = new DownloadAsynchTask(
								activity);
						downloadLargeAsynchTask.setDownloadCallback(
								downloadCallbackList, imageId);
						downloadLargeAsynchTask.execute();
						// The cursor is not advanced here; the task's success or failure callback
						// moves it on.
						return;

					}
				}

			} else {

				removeDownloadCallbacks();

			}

		}
	};

	public FindWhoNeedSearchAdapter(Activity context, int textViewResourceId,
			List<FindWhoNeedSearchView> viewsList,
			HashMap<String, String> hmInterest) {

		super(context, textViewResourceId, viewsList);

		findWhoNeedSearchResultList = viewsList;
		downloadCallbackList = new ArrayList<DownloadCallback>();
		downloadCallbackList.add(this);
		activity = context;
		this.hmInterest = hmInterest;
	}

	public void removeDownloadCallbacks() {

		isDownloadRunning = false;
		// After this the adapter is no longer in its own callback list, so a later walk needs it
		// added again to get download results.
		downloadCallbackList.clear();
		downloadHandler.removeCallbacks(downloadRunnable);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item is a FindWhoNeedSearchView and is returned as the row view itself; convertView
		// is ignored.
		return getItem(position);
	}

	@Override
	public FindWhoNeedSearchView getItem(int position) {
		return findWhoNeedSearchResultList.get(position);
	}

	@Override
	public void onImageDownloadSuccess(final String path) {
		Logger.debug("onImageDownloadSuccess" + recursivePosition);
		// The image goes into the row at recursivePosition, which relies on the cursor still
		// pointing at the row whose download just finished.
		if(isDownloadRunning){findWhoNeedSearchResultList.get(recursivePosition).
		ivFindWhoNeedSearchProfile.setImageURI(Uri.parse(path));
		++recursivePosition;
		downloadHandler.post(downloadRunnable);
		}
	}

	@Override
	public void onImageDownloadFailure() {

		Logger.debug("onImageDownloadFailure" + recursivePosition);
		// A failed download skips the row, leaves its current image as it is and moves on to the
		// next row.
		if(isDownloadRunning){
			++recursivePosition;
			downloadHandler.post(downloadRunnable);
		}

	}
}
