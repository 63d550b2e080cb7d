/*
 * Backs a friends list view. The constructor turns a flat list of profile models, in which
 * section-header models mark the favourite and other groups, into row objects in the same order,
 * and getView returns each row's view with click handlers for favouriting, calling and chat.
 * Favourite clicks send an add or remove request, and their result delegates move the row between
 * sections, editing allUserRowsList, the static viewsList and FindItemsFragment's lists together
 * so indices stay aligned. Call clicks start the calling service and run a call-setup check whose
 * result opens the call screen. A handler-driven runnable walks rows one position at a time and
 * hands thumbnail file paths to registered callbacks.
 */
package com.app.ulocal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.ChatActivity;
import com.app.ulocal.FindItemsFragment;
import com.app.ulocal.R;
import com.app.ulocal.listeners.DownloadCallbackForFriends;
import com.app.ulocal.listeners.UserRow;
import com.app.ulocal.models.CheckCallSetupModel;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.rebtel.CallScreenActivity;
import com.app.ulocal.rebtel.CurrentCall;
import com.app.ulocal.rebtel.RebtelClientService;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.views.RequestRow;
import com.app.ulocal.views.RowType;
import com.app.ulocal.views.SectionRow;
import com.google.gson.Gson;
import com.rebtel.sdk.android.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static, so every adapter instance and other classes see the same list; the constructor
	 * replaces it, and the favourite handlers keep it index-aligned with allUserRowsList by
	 * removing and inserting at the same positions in both.
	 */
	public static List<UserProfileModel> viewsList;
	/**
	 * Set while the constructor walks the models: true after a favFriends header and false after a
	 * nonFavFriends header, so each following user is flagged as friend or not by the section it
	 * sits in; before any header it keeps the default false.
	 */
	private boolean isSectionFirst;
	public List<UserRow> allUserRowsList;
	private RebtelClientService rebtelClientService;
	/**
	 * Overwritten on each getView call with the buttons of the row being bound; the click
	 * listeners use the captured position, not these fields.
	 */
	private ImageButton ibtnAddToFav, ibtnCall, ibtnChat;
	/**
	 * Holds the last task started of each kind; each new click replaces the reference.
	 */
	private ApiCallAsyncTask addToFavouriteAsyncTask, checkCallSetupAsyncTask,
			removeFromFavouriteAsyncTask;
	/**
	 * User of the most recent call tap; CheckCallSetupAsyncTaskResult reads it when the check
	 * returns, so it must be set before that task runs.
	 */
	private UserProfileModel findSearchUser;
	/**
	 * Gate for downloadRunnable, which only stops itself while this is false, so a caller sets it
	 * true before posting the runnable.
	 */
	public boolean isDownloadRunning;
	private List<DownloadCallbackForFriends> downloadCallbackList;
	/**
	 * Index in the constructor's list of the nonFavFriends header; stays 0 when there is no such
	 * header, and is not changed when rows later move.
	 */
	public int indexOfFirstNonFriendUser;
	/**
	 * Row index the runnable handles next; the runnable advances it by itself only past rows
	 * without a thumbnail.
	 */
	public int recursivePosition = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * downloadRunnable runs on that thread.
	 */
	public Handler downloadHandler = new Handler();
	// Loads the thumbnail of the row at recursivePosition, from the local file if present
	public Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {

			// Stops once downloads are switched off or the position is past the last row, for
			// example position 5 of a five-row list.
			if (isDownloadRunning
					&& recursivePosition < allUserRowsList.size()) {

				String imageId = allUserRowsList.get(recursivePosition)
						.getViewUser().getProfileThumbImageURL();
				// An empty string and the literal text "null" are treated like a missing URL.
				if (imageId == null || imageId.equalsIgnoreCase("")
						|| imageId.equalsIgnoreCase("null")) {
					// no image for this row, go on with the next one
					if (isDownloadRunning) {
						// Skipping a row reposts the runnable instead of looping, so each row is
						// handled in its own message and removeDownloadCallbacks can cancel
						// between rows.
						recursivePosition = recursivePosition + 1;

						downloadHandler.post(downloadRunnable);
					}

					return;
				}

				Logger.debug("imageId" + imageId);
				String downloadImageId = "";
				// The local file name is the part after the first '=', taken only when the URL
				// also contains a '.'; for "img?id=ab.jpg" it is "ab.jpg", otherwise the name
				// stays empty.
				if (imageId.contains("=") && imageId.contains(".")) {
					downloadImageId = imageId.substring(imageId.indexOf("=") + 1);
					Logger.debug("downloadImageId" + downloadImageId);
				}

				File profileImage = CommonUtils.getProfileFile(activity,
						downloadImageId);

				// A missing or zero-length file counts as not cached and is fetched; the task gets
				// the callback list, the URL and the row's user id so it can report the result
				// itself.
				if (!profileImage.exists() || profileImage.length() <= 0) {

					DownloadAsynchTask downloadLargeAsynchTask = new DownloadAsynchTask(
							activity);
					downloadLargeAsynchTask
							.setDownloadCallbackForFriends(
									downloadCallbackList,
									imageId,
									allUserRowsList.get(recursivePosition)
											.getViewUser().getUserId());
					// Both this branch and the cached branch leave recursivePosition unchanged and
					// post nothing further from here.
					downloadLargeAsynchTask.execute();
				} else {
					Logger.debug("File Exist");

					// A cached file is reported at once to every registered callback with its
					// absolute path and the row's user id.
					for (DownloadCallbackForFriends downloadCallback : downloadCallbackList) {
						downloadCallback.onImageDownloadSuccess(
								profileImage.getAbsolutePath(),
								allUserRowsList.get(recursivePosition)
										.getViewUser().getUserId());
					}

				}

			} else
				removeDownloadCallbacks();

		}
	};

	/**
	 * Clears the flag, drops all callbacks and removes any pending post of the runnable, so a run
	 * already queued sees the flag off and a later post needs the flag set again.
	 */
	public void removeDownloadCallbacks() {
		isDownloadRunning = false;
		downloadCallbackList.clear();
		downloadHandler.removeCallbacks(downloadRunnable);
	}

	/**
	 * The given callback becomes the only entry of the callback list until more are added or the
	 * list is cleared.
	 */
	public FriendsAdapter(Activity activity, List<UserProfileModel> views,
			DownloadCallbackForFriends downloadCallbackForFriends) {
		this.activity = activity;
		FriendsAdapter.viewsList = views;
		downloadCallbackList = new ArrayList<DownloadCallbackForFriends>();
		downloadCallbackList.add(downloadCallbackForFriends);
		allUserRowsList = new ArrayList<UserRow>();

		// Models with a section name become SectionRow headers and get a fixed userId; all others
		// become RequestRow entries, so allUserRowsList holds one row per model in the same order.
		for (UserProfileModel view : views) {

			String sectionName = view.getSectionName();
			Logger.debug("Adapter " + view.toString());
			if (sectionName != null) {
				if (sectionName.equalsIgnoreCase("favFriends")) {
					view.setUserId("Section_FRIENDS");
					isSectionFirst = true;
				} else if (sectionName.equalsIgnoreCase("nonFavFriends")) {
					view.setUserId("Section_OTHERS");
					isSectionFirst = false;
					indexOfFirstNonFriendUser = views.indexOf(view);
				}
				allUserRowsList.add(new SectionRow(activity, LayoutInflater
						.from(activity), view));

			} else {
				// Example: models [favFriends header, A, nonFavFriends header, B] give A
				// friend=true and B friend=false.
				view.setIsfriend(isSectionFirst);
				allUserRowsList.add(new RequestRow(activity, LayoutInflater
						.from(activity), view));
			}
		}

	}

	public static class ViewHolder {

		public TextView txtProfileName;
		public TextView txtMessage;
		ImageButton acceptButton;
		ImageButton rejectButton;
		ImageView profileImageView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Creating and recycling the row view is left to the UserRow; this method only rebinds the
		// button listeners.
		UserRow row = allUserRowsList.get(position);
		View v = row.getView(convertView);

		/*-----------------add to fav-----------*/
		// fetch add to fav button
		ibtnAddToFav = allUserRowsList.get(position).getFavouriteButton();
		ibtnCall = allUserRowsList.get(position).getCallButton();
		ibtnChat = allUserRowsList.get(position).getChatButton();
		// add/remove favourite
		if (ibtnAddToFav != null)

			ibtnAddToFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The size check skips a position that no longer exists after rows were
					// removed; a current non-friend is added to favourites, a friend is removed.
					if (position < allUserRowsList.size()
							&& !allUserRowsList.get(position).getViewUser()
									.isIsfriend()) {
						// Stored for the result delegate, which edits both lists at this index
						// when the response arrives, so it holds the most recent click.
						clickedposition = position;
						Logger.debug("clicked position "
								+ position
								+ " user name "
								+ allUserRowsList.get(position).getViewUser()
										.getFirstName());
						// add friend api
						AbstractApiModel abstractApiModel = ApiModelForRequest
								.getInstance().addToFavouriteModel(
										activity,
										allUserRowsList.get(position)
												.getViewUser().getUserId());
						addToFavouriteAsyncTask = new ApiCallAsyncTask(
								new AddToFavouriteAsyncTaskResult(),
								abstractApiModel,
								activity,
								activity.getString(R.string.loading),
								activity.getString(R.string.loading),
								AppConstants.POST_METHOD);
						addToFavouriteAsyncTask.execute();

					} else {
						if (position < allUserRowsList.size()) {
							clickedposition = position;
							Logger.debug("clicked position "
									+ position
									+ " user name "
									+ allUserRowsList.get(position)
											.getViewUser().getFirstName());
							// remove friend api
							AbstractApiModel abstractApiModel = ApiModelForRequest
									.getInstance()
									.removeFromFavouriteModel(
											activity,
											allUserRowsList.get(position)
													.getViewUser().getUserId());
							removeFromFavouriteAsyncTask = new ApiCallAsyncTask(
									new RemoveFromFavouriteAsyncTaskResult(),
									abstractApiModel,
									activity,
									activity.getString(R.string.loading),
									activity.getString(R.string.loading),
									AppConstants.POST_METHOD);
							removeFromFavouriteAsyncTask.execute();
						}

					}

				}
			});
		if (ibtnCall != null)
			ibtnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The calling service is started with the stored userId on every tap, before
					// the check, so its client exists when CheckCallSetupAsyncTaskResult places
					// the call.
					rebtelClientService = RebtelClientService.getInstance();
					rebtelClientService
							.start(activity, AppPreferences
									.getAppPreferences(activity).getString(
											"userId", null), "",
									false);

					findSearchUser = allUserRowsList.get(position)
							.getViewUser();
					Logger.debug("imageUrl ---  ++  "
							+ findSearchUser.getProfileThumbImageURL());
					// When calls are not allowed for this user, the tap only starts the service
					// and shows nothing.
					if (findSearchUser.isCallAllowed()) {
						AbstractApiModel apiModel = ApiModelForRequest
								.getInstance().getCheckCallSetupModel(activity,
										findSearchUser.getUserId());
						checkCallSetupAsyncTask = new ApiCallAsyncTask(
								new CheckCallSetupAsyncTaskResult(), apiModel,
								activity, "",
								activity.getString(R.string.loading),
								AppConstants.POST_METHOD);
						checkCallSetupAsyncTask.execute();
					}

				}
			});
		if (ibtnChat != null) {
			ibtnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A local variable here, so a chat tap leaves the call target field untouched.
					UserProfileModel findSearchUser = allUserRowsList.get(
							position).getViewUser();
					Intent intent = new Intent(activity, ChatActivity.class);
					// NEW_TASK with SINGLE_TOP reuses a ChatActivity already on top of its task
					// instead of stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("CHAT_USERNAME", findSearchUser
							.getFirstName() + " " + findSearchUser.getLastName());
					intent.putExtra("CHAT_USERID",
							findSearchUser.getUserId());
					activity.startActivity(intent);
				}
			});
		}

		return v;
	}

	@Override
	public UserRow getItem(int position) {
		return allUserRowsList.get(position);
	}

	@Override
	public int getCount() {
		return allUserRowsList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions when rows move.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per RowType constant; each row's getViewType must be below this count for
		// view recycling to work.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return allUserRowsList.get(position).getViewType();
	}

	// class AsyncTaskResult to handle the json result.
	private class AddToFavouriteAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			Logger.debug("json result " + result);
			// An empty response is ignored here, with no message.
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					if (errorModel.getType().equalsIgnoreCase(
							"SUCCESS")) {

						// update list View
						Logger.debug("Message  " + errorModel.getMessage());
						// on success result
						{

							// The preference flag is shared with the remove delegate, so only the
							// first successful add or remove ever shows a toast.
							boolean isMsgShow = AppPreferences
									.getAppPreferences(activity).getBoolean(
											"is_add_frnd_msg_show", false);

							Logger.debug("Message  " + errorModel.getMessage());

							if (!isMsgShow) {
								Toast.makeText(
										activity,
										activity.getResources()
												.getString(
														R.string.added_to_friends),
										Toast.LENGTH_SHORT).show();
								AppPreferences.getAppPreferences(activity)
										.putBoolean("is_add_frnd_msg_show",
												true);
							}

							UserProfileModel userProfileModel = allUserRowsList
									.get(clickedposition).getViewUser();
							UserRow selectedModel = allUserRowsList
									.get(clickedposition);
							allUserRowsList.get(clickedposition).getViewUser()
									.setIsfriend(true);
							userProfileModel.setIsfriend(true);
							// Row and model are removed at the same index from both lists, keeping
							// them aligned before reinsertion.
							allUserRowsList.remove(clickedposition);
							viewsList.remove(clickedposition);
							int indexOfUser = FindItemsFragment.nonFavFriendsList
									.indexOf(userProfileModel);
							// The fragment lists change only when the user is found at an index
							// above 0; otherwise they are left as they are.
							if (indexOfUser > 0) {
								FindItemsFragment.nonFavFriendsList
										.remove(indexOfUser);
								FindItemsFragment.favFriendsList
										.add(userProfileModel);
							}
							// Only the first section header decides placement, then the loop
							// breaks, which also ends the for-each right after the list changed
							// and avoids ConcurrentModificationException; with no header the row
							// is not reinserted. Example: [favHdr, A, othersHdr, B, C] with C
							// clicked becomes [favHdr, C, A, othersHdr, B].
							for (UserProfileModel userProfileModel2 : viewsList) {

								String sectionName = userProfileModel2
										.getSectionName();
								if (sectionName != null) {
									if (sectionName
											.equalsIgnoreCase("favFriends")) {

										// present
										Logger.debug("in if section name");
										allUserRowsList.add(1, selectedModel);
										viewsList.add(1,
												selectedModel.getViewUser());

									} else {
										// not present
										allUserRowsList.add(0, selectedModel);
										viewsList.add(0,
												selectedModel.getViewUser());
										Logger.debug("in else section name");
										// When the first header is not favFriends, the user goes
										// to index 0 and a new favFriends header is then inserted
										// at 0 ahead of it, leaving the user at index 1.
										UserProfileModel sectionProfileModel = new UserProfileModel();
										sectionProfileModel
												.setNotificationId("favFriends");
										sectionProfileModel
												.setSectionName("favFriends");
										allUserRowsList.add(
												0,
												new SectionRow(
														activity,
														LayoutInflater
																.from(activity),
														sectionProfileModel));
										viewsList
												.add(0, sectionProfileModel);

									}
									break;
								}
							}
							FriendsAdapter.this.notifyDataSetChanged();
						}
					} else {
						// Failures are told apart by the exact server message, ignoring case; an
						// expired session logs out instead of showing an alert.
						if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your session has expired. Please login again!")) {
							CommonUtils.onLogoutFinish(activity);
						} else if (errorModel.getMessage().toString()
								.equalsIgnoreCase("Failed to remove user from friend list.")) {
							AlertMessage.showAlert(
									activity,
									activity.getResources().getString(
											R.string.alert),
									activity.getResources().getString(
											R.string.failed_to_remove_friend),
									true);
						} else {
							AlertMessage.showAlert(
									activity,
									activity.getResources().getString(
											R.string.alert),
									activity.getResources().getString(
											R.string.failed_to_add_user), true);
						}
					}
				} else {
					// A response that does not parse as an error model gets a generic alert.
					AlertMessage.showAlert(
							activity,
							activity.getResources().getString(
									R.string.error_message),
							"Oop's something gets wrong.", true);
				}
			}
		}
	}

	private class RemoveFromFavouriteAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			Logger.debug("json result " + result);
			// Unlike the add delegate, an empty response here shows an alert, while one that does
			// not parse as an error model shows nothing.
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser.parseErrorMessage(result);
				Logger.debug("Message  "
						+ (errorModel != null ? errorModel.getMessage() : null));
				if (errorModel != null) {
					if (errorModel.getType().equalsIgnoreCase(
							"SUCCESS")) {

						// update list View
						// on success result
						{

							boolean isMsgShow = AppPreferences
									.getAppPreferences(activity).getBoolean(
											"is_add_frnd_msg_show", false);

							if (!isMsgShow) {
								Toast.makeText(
										activity,
										activity.getResources()
												.getString(
														R.string.removed_from_friends),
										Toast.LENGTH_SHORT).show();
								AppPreferences.getAppPreferences(activity)
										.putBoolean("is_add_frnd_msg_show",
												true);
							}

							UserProfileModel userProfileModel = allUserRowsList
									.get(clickedposition).getViewUser();
							UserRow selectedModel = allUserRowsList
									.get(clickedposition);

							userProfileModel.setIsfriend(false);

							allUserRowsList.remove(clickedposition);
							viewsList.remove(clickedposition);
							int indexOfUser = FindItemsFragment.favFriendsList
									.indexOf(userProfileModel);
							if (indexOfUser > 0) {
								FindItemsFragment.favFriendsList
										.remove(indexOfUser);
								FindItemsFragment.nonFavFriendsList
										.add(userProfileModel);
							}
							// Becomes true once any model before the stopping point reports being
							// a friend, meaning the favourites section still has members.
							boolean isDeleteFriendsSection = false;
							int viewListPosition = -1;
							// viewListPosition tracks the index of the current model. A
							// nonFavFriends header takes the user right below it; another header
							// that is not last is skipped before the friend check; another header
							// that is last gets a new nonFavFriends header and the user after it.
							// Each insertion breaks at once, since the list changed inside the
							// for-each.
							for (UserProfileModel userProfileModel2 : viewsList) {
								viewListPosition = viewListPosition + 1;

								String sectionName = userProfileModel2
										.getSectionName();
								if (sectionName != null) {
									if (sectionName
											.equalsIgnoreCase("nonFavFriends")) {

										// present
										Logger.debug("in if section name");
										allUserRowsList.add(viewListPosition + 1, selectedModel);
										viewsList.add(viewListPosition + 1,
												selectedModel.getViewUser());

									} else {
										if ((viewListPosition + 1) != viewsList.size()) {
											continue;
										}
										// not present
										allUserRowsList.add(viewListPosition + 1, selectedModel);
										viewsList.add(viewListPosition + 1,
												selectedModel.getViewUser());
										Logger.debug("in else section name");
										UserProfileModel sectionProfileModel = new UserProfileModel();
										sectionProfileModel
												.setNotificationId("nonFavFriends");
										sectionProfileModel
												.setSectionName("nonFavFriends");
										// Both inserts use the same index, so the header added
										// second lands above the user.
										allUserRowsList.add(
												viewListPosition + 1,
												new SectionRow(
														activity,
														LayoutInflater
																.from(activity),
														sectionProfileModel));
										viewsList.add(viewListPosition + 1,
												sectionProfileModel);

									}
									break;

								}
								if (!isDeleteFriendsSection) {
									isDeleteFriendsSection = userProfileModel2
											.isIsfriend();
								}
							}

							Logger.debug("isDeleteFriendsSection "
									+ isDeleteFriendsSection);
							// With no friend left the favourites header is dropped. Example:
							// removing C from [favHdr, C, othersHdr, B] gives [favHdr, othersHdr,
							// B]; C is inserted at 2, then index 0 goes, leaving [othersHdr, C,
							// B].
							if (!isDeleteFriendsSection) {
								if (viewsList.get(0).getSectionName() != null
										&& viewsList
												.get(0)
												.getSectionName()
												.equalsIgnoreCase(
														"favFriends")) {
									// allUserRowsList loses its first row only when viewsList
									// starts with the favFriends header, while viewsList loses
									// index 0 either way.
									allUserRowsList.remove(0);
								}
								viewsList.remove(0);

							}

							FriendsAdapter.this.notifyDataSetChanged();

						}
					} else {

						if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your session has expired. Please login again!")) {
							CommonUtils.onLogoutFinish(activity);
						} else if (errorModel.getMessage().toString()
								.equalsIgnoreCase("Failed to remove user from friend list.")) {
							AlertMessage.showAlert(
									activity,
									activity.getResources().getString(
											R.string.alert),
									activity.getResources().getString(
											R.string.failed_to_remove_friend),
									true);
						} else {
							AlertMessage.showAlert(
									activity,
									activity.getResources().getString(
											R.string.alert),
									activity.getResources().getString(
											R.string.failed_to_add_user), true);
						}
					}
				}

			} else {
				AlertMessage.showAlert(activity,
						activity.getResources().getString(R.string.error_message),
						activity.getResources().getString(R.string.unexpected_error_message),
						true);
			}
		}
	}

	private int clickedposition;

	private class CheckCallSetupAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {

			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				// Any non-empty body is first read as a call-setup result; code 1 places the call,
				// 0 and 2 show alerts, and any other code other than -1 does nothing.
				Gson gson = new Gson();
				CheckCallSetupModel checkCallSetupModel = gson.fromJson(result,
						CheckCallSetupModel.class);
				Logger.debug("ImageUrl ---- "
						+ findSearchUser.getProfileThumbImageURL());

				if (checkCallSetupModel != null && checkCallSetupModel.getCode() != -1) {
					if (checkCallSetupModel.getCode() == 1) {
						// The call goes through the client of the service started on the tap and
						// is kept in CurrentCall.currentCall for the call screen.
						Call call = rebtelClientService.getRebtelClient().call(
								findSearchUser.getUserId());
						CurrentCall.currentCall = call;
						String cityName = "";
						// With both city and state, each is trimmed and capitalised, the city is
						// cut at its first comma, and they are joined: city "austin, tx" and state
						// "texas" give "Austin, Texas". With only a city it is capitalised but not
						// cut; with only a state the text stays empty.
						if (findSearchUser.getState() != null
								&& findSearchUser.getState().length() > 0
								&& findSearchUser.getCity() != null
								&& findSearchUser.getCity().length() > 0) {
							String city = findSearchUser.getCity().trim()
									.substring(0, 1).toUpperCase()
									+ findSearchUser.getCity().trim()
											.substring(1);
							String state = findSearchUser
									.getState()
									.trim()
									.substring(0, 1)
									.toUpperCase()
									+ findSearchUser.getState().trim()
											.substring(1);
							if (city.contains(",")) {
								city = city.substring(0, city.indexOf(","));
								cityName = city.trim() + ", " + state.trim();
							} else {
								cityName = city.trim() + ", " + state.trim();
							}

							Logger.debug("City " + findSearchUser.getCity()
									+ " " + city);
							Logger.debug("State " + findSearchUser.getState()
									+ " " + state);
						} else if (findSearchUser.getCity() != null
								&& findSearchUser.getCity().length() > 0) {
							String city = findSearchUser.getCity().trim()
									.substring(0, 1).toUpperCase()
									+ findSearchUser.getCity().trim().substring(1);

							cityName = city.trim();
						}

						Intent intent = new Intent(activity,
								CallScreenActivity.class);
						intent.putExtra("REBTEL_RECEIVER_USER_ID",
								findSearchUser.getUserId());
						intent.putExtra("REBTEL_RECEIVERNAME",
								findSearchUser.getFirstName() + " "
										+ findSearchUser.getLastName());
						intent.putExtra("REBTEL_RECEIVER_IMAGE_URL",
								findSearchUser.getProfileImageURL());
						intent.putExtra("REBTEL_RECEIVER_CITY",
								cityName);
						activity.startActivity(intent);

					} else if (checkCallSetupModel.getCode() == 0) { // user limit reached
						AlertMessage
								.showAlert(activity, activity.getResources()
										.getString(R.string.alert), activity
										.getResources()
										.getString(
												R.string.receiver_reached_his_call_limits),
										true);
					} else if (checkCallSetupModel.getCode() == 2) {

						AlertMessage
								.showAlert(
										activity,
										activity.getResources().getString(
												R.string.alert),
										activity.getResources()
												.getString(
														R.string.receiver_not_available_call_not_allowed),
										true);
					}
				} else {
					// A body that does not map to CheckCallSetupModel, or carries no code, is read
					// as an error message instead.
					ErrorModel errorModel = Parser.parseErrorMessage(result);
					if (errorModel != null) {

						if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your session has expired. Please login again!")) {
							CommonUtils.onLogoutFinish(activity);
						} else {
							AlertMessage.showAlert(
									activity,
									activity.getResources().getString(
											R.string.alert),
									activity.getResources()
											.getString(
													R.string.failed_to_check_call_setup),
									true);
						}
					} else {

						AlertMessage
								.showAlert(
										activity,
										activity.getResources().getString(
												R.string.error_message),
										activity.getResources()
												.getString(
														R.string.unexpected_error_message),
										true);
					}
				}

			} else {
				// An empty body shows the call-setup failure alert.
				AlertMessage
						.showAlert(
								activity,
								activity.getResources().getString(
										R.string.error_message),
								activity.getResources().getString(
										R.string.call_setup_fail_check), true);
			}
		}
	}

}
