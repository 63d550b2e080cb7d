/*
 * Serves list rows from allUserRowsList, where each UserRow builds its own view and reports its
 * own view type. The adapter also walks those rows one at a time to fetch profile thumbnails.
 * downloadRunnable, posted on downloadHandler, drives the walk: recursivePosition is the shared
 * cursor and isDownloadRunning is the on switch. Rows with no image id are skipped by re-posting
 * at the next index. A cached file is reported to every callback, while a missing file starts a
 * DownloadAsynchTask that gets the same callback list.
 */
package com.app.ulocal.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.listeners.UserRow;
import com.app.ulocal.models.ChatUser;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.views.RowType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatUserImageDownloadAdapter extends BaseAdapter {

	public List<ChatUser> viewsList;
	public List<UserRow> allUserRowsList;
	private List<DownloadCallback> downloadCallbackList;
	private Activity activity;
	public boolean isDownloadRunning;
	public int recursivePosition = 0;

	public Handler downloadHandler = new Handler();
	public Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {
			Logger.debug("recursive position" + recursivePosition);
			// Both the flag and the bounds check must pass. Once recursivePosition reaches the row
			// count, the else branch turns the walk off.
			if (isDownloadRunning
					&& recursivePosition < allUserRowsList.size()) {

				final String imageId = allUserRowsList.get(recursivePosition)
						.getViewUser().getProfileThumbImageURL();
				Logger.debug("recursive position" + recursivePosition
						+ " imageId " + imageId);

				// An empty string and the literal text "null" are treated the same as a missing
				// id.
				if (imageId == null || imageId.equalsIgnoreCase("")
						|| imageId.equalsIgnoreCase("null")) {

					if (isDownloadRunning) {
						++recursivePosition;
						downloadHandler.post(downloadRunnable);
					}

				} else {
					Logger.debug("imageId" + imageId);
					final File image = CommonUtils.getProfileFile(activity,
							imageId);

					if (image.exists() && image.length() > 0) {

						// On a cache hit each registered callback gets the absolute path. This
						// branch neither advances recursivePosition nor re-posts, so the walk
						// reaches the next row only if a callback does that.
						for (DownloadCallback callback : downloadCallbackList)
							callback.onImageDownloadSuccess(image
									.getAbsolutePath());

					} else {

						DownloadAsynchTask downloadLargeAsynchTask = new DownloadAsynchTask(
								activity);
						downloadLargeAsynchTask.setDownloadCallback(
								downloadCallbackList, imageId);
						downloadLargeAsynchTask.execute();
						// Returning here leaves the cursor on the current row; moving on is left
						// to whatever the callbacks do when the task reports back.
						return;

					}
				}

			} else {

				removeDownloadCallbacks();

			}

		}
	};

	public static class ViewHolder {
		public TextView txtProfileName;
		public TextView txtMessage;
		ImageButton acceptButton;
		ImageButton rejectButton;
		ImageView profileImageView;
	}

	public ChatUserImageDownloadAdapter(Activity context,
			List<ChatUser> viewsList, DownloadCallback downloadCallback) {

		this.activity = context;
		this.viewsList = viewsList;
		downloadCallbackList = new ArrayList<DownloadCallback>();
		downloadCallbackList.add(downloadCallback);
		allUserRowsList = new ArrayList<UserRow>();
	}

	/**
	 * Clearing the flag makes any run that still executes fall into the else branch, and
	 * removeCallbacks drops queued posts of downloadRunnable.
	 */
	public void removeDownloadCallbacks() {

		isDownloadRunning = false;
		downloadHandler.removeCallbacks(downloadRunnable);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		return allUserRowsList.get(position).getView(convertView);
	}

	@Override
	public UserRow getItem(final int position) {
		return allUserRowsList.get(position);
	}

	@Override
	public int getCount() {
		return allUserRowsList.size();
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There is one view type per RowType constant, so each row's getViewType must return a
		// value from 0 up to that count minus one.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(final int position) {
		return allUserRowsList.get(position).getViewType();
	}
}
