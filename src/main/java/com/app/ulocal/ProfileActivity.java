/*
 * Fetches the user's profile with a GET request keyed on the userId saved in AppPreferences, fills
 * the form when the reply arrives, and sends edits back as a POST through updateProfile. The
 * language and interest spinners are filled from the local tables before the request starts. This
 * means the id lists and the food, fun and culture ids already exist when showProfile maps the
 * reply's ids onto spinner positions and checkboxes. A photo goes from the camera or gallery,
 * through an optional crop app, to a JPEG in the cache directory, then an upload, and finally a
 * second updateProfile that carries only the new URLs. Server replies come back through the inner
 * delegate classes, and the upload and thumbnail download come back through the callback
 * interfaces this activity implements.
 */
package com.app.ulocal;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ulocal.croppackage.CropOption;
import com.app.ulocal.db.InterestDAO;
import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.listeners.DownloadCallback;
import com.app.ulocal.listeners.OnImageUploadListener;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.InterestModel;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.models.ProfileImageUrlModel;
import com.app.ulocal.models.UserInterestModel;
import com.app.ulocal.models.UserModel;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.tasks.DownloadAsynchTask;
import com.app.ulocal.tasks.UploadImage;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's own profile: age, location, language, the interest the user is best at and
 * what in food, fun and culture; saved with updateProfile. The photo is taken or picked (a gallery
 * image may be cropped first), uploaded, and its URLs saved the same way at once.
 */
public class ProfileActivity extends AbstractActivity implements DownloadCallback, OnImageUploadListener {

	/**
	 * Lowercase language names, compared case-insensitively in fillSpinners; a match at index i
	 * picks LANGUAGE_LABELS[i], so both arrays must keep the same order and length.
	 */
	private static final String[] LANGUAGE_NAMES = { "english", "spanish", "arabic", "german", "japanese",
			"chinese", "french", "italian", "russian", "portuguese" };
	/**
	 * Localized labels parallel to LANGUAGE_NAMES: "arabic" at index 2 shows
	 * R.string.language_arabic.
	 */
	private static final int[] LANGUAGE_LABELS = { R.string.english, R.string.spanish, R.string.language_arabic,
			R.string.language_german, R.string.language_japanese, R.string.language_chinese,
			R.string.language_french, R.string.language_italian, R.string.language_russian,
			R.string.language_portuguese };

	private ImageView ivProfileLogo;
	private TextView tvProfileName;
	private EditText etAge;
	private EditText etUserLocation;
	private Spinner spnLanguage;
	private Spinner spnAdvice;
	private CheckBox cbFood;
	private CheckBox cbFun;
	private CheckBox cbCulture;
	private EditText etFoodEspecially;
	private EditText etFunEspecially;
	private EditText etCultureEspecially;
	/**
	 * Language ids in spinner order: position i of spnLanguage stands for languageIdList.get(i).
	 * Only fillSpinners appends to it.
	 */
	private List<String> languageIdList = new ArrayList<String>();
	/**
	 * Interest ids in spnAdvice order, built the same way as languageIdList.
	 */
	private List<String> interestIdList = new ArrayList<String>();
	/**
	 * Id of the interest whose type is "food"; while it is null, showInterest and addInterest skip
	 * the food checkbox.
	 */
	private String foodId;
	/**
	 * Id of the interest whose type is "fun"; while it is null, the fun checkbox is skipped.
	 */
	private String funId;
	/**
	 * Id of the last interest that is neither food nor fun; each such row overwrites it, and each
	 * also adds a culture label to the spinner.
	 */
	private String cultureId;

	/**
	 * Binds the views and fills the spinners before the profile request goes out; INVISIBLE hides
	 * the back button but keeps its space in the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.profile_header));
		findViewById(R.id.ibtn_back).setVisibility(View.INVISIBLE);
		ivProfileLogo = (ImageView) findViewById(R.id.iv_profile_logo);
		tvProfileName = (TextView) findViewById(R.id.tv_profile_name);
		etAge = (EditText) findViewById(R.id.et_age);
		etUserLocation = (EditText) findViewById(R.id.et_user_location);
		spnLanguage = (Spinner) findViewById(R.id.spn_language);
		spnAdvice = (Spinner) findViewById(R.id.spn_advice);
		cbFood = (CheckBox) findViewById(R.id.cb_food);
		cbFun = (CheckBox) findViewById(R.id.cb_fun);
		cbCulture = (CheckBox) findViewById(R.id.cb_culture);
		etFoodEspecially = (EditText) findViewById(R.id.et_food_especially);
		etFunEspecially = (EditText) findViewById(R.id.et_fun_especially);
		etCultureEspecially = (EditText) findViewById(R.id.et_culture_especially);
		// Must run before the GET below, because showProfile selects spinner items by looking up
		// ids in languageIdList and interestIdList.
		fillSpinners();
		ivProfileLogo.setOnClickListener(new PhotoClickListener());
		findViewById(R.id.ibtn_save).setOnClickListener(new SaveBtnListener());

		// The request uses the userId saved in preferences; when none is saved, null is passed.
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getProfileModel(this,
				AppPreferences.getAppPreferences(this).getString("userId", null));
		// Runs asynchronously with a loading message; GetProfileAsyncTaskResult receives the reply
		// as a string.
		new ApiCallAsyncTask(new GetProfileAsyncTaskResult(), abstractApiModel, this, "",
				getResources().getString(R.string.loading), GET_METHOD).execute();
	}

	/**
	 * Languages and interests come from the tables; a spinner position is an index into the id
	 * lists.
	 */
	private void fillSpinners() {
		// Each language adds its id and its label at the same moment, which keeps the two lists
		// parallel.
		List<String> languageLabels = new ArrayList<String>();
		LanguageDao languageDao = new LanguageDao(getApplicationContext());
		languageDao.openDb();
		for (LanguageModel languageModel : languageDao.getAllLanguageList()) {
			languageIdList.add(languageModel.getLanguageId());
			// Example: a stored "Spanish" lowercases to index 1 and shows the R.string.spanish
			// text; a name missing from the array gives -1 and is shown exactly as stored.
			int index = Arrays.asList(LANGUAGE_NAMES).indexOf(languageModel.getLanguageName().toLowerCase(Locale.US));
			languageLabels.add(index < 0 ? languageModel.getLanguageName() : getResources().getString(LANGUAGE_LABELS[index]));
		}
		languageDao.closeDB();

		List<String> interestLabels = new ArrayList<String>();
		InterestDAO interestDAO = new InterestDAO(getApplicationContext());
		interestDAO.openDb();
		// Types are compared ignoring case, and every type other than food or fun counts as
		// culture.
		for (InterestModel interestModel : interestDAO.getAllInterestList()) {
			interestIdList.add(interestModel.getInterestId());
			if (interestModel.getInterestType().equalsIgnoreCase("food")) {
				foodId = interestModel.getInterestId();
				interestLabels.add(getResources().getString(R.string.food));
			} else if (interestModel.getInterestType().equalsIgnoreCase("fun")) {
				funId = interestModel.getInterestId();
				interestLabels.add(getResources().getString(R.string.fun));
			} else {
				cultureId = interestModel.getInterestId();
				interestLabels.add(getResources().getString(R.string.culture));
			}
		}
		interestDAO.closeDB();

		// The label lists are in the same order as the id lists, so a selected position indexes
		// both.
		spnLanguage.setAdapter(spinnerAdapter(languageLabels));
		spnAdvice.setAdapter(spinnerAdapter(interestLabels));
	}

	/**
	 * The closed spinner uses R.layout.spinner_layout and the open list uses the platform's
	 * standard drop-down item.
	 */
	private ArrayAdapter<String> spinnerAdapter(List<String> labels) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void showProfile(UserProfileModel profile) {
		tvProfileName.setText(profile.getFirstName() + " " + profile.getLastName());
		// An age of 0 or less, or exactly 999, leaves the field empty.
		if (profile.getAge() > 0 && profile.getAge() != 999) {
			etAge.setText(String.valueOf(profile.getAge()));
		}
		// Rebuilds the "City, State" text that SaveBtnListener later splits at the first comma; a
		// blank state shows only the city, so city "Lyon" with state " " shows "Lyon".
		if (profile.getCity() != null) {
			etUserLocation.setText(profile.getState() == null || profile.getState().trim().equals("")
					? profile.getCity() : profile.getCity() + ", " + profile.getState());
		}
		// Selects the item at the id's index; an unknown or null id leaves the spinner on its
		// default item.
		if (languageIdList.contains(profile.getLanguageId())) {
			spnLanguage.setSelection(languageIdList.indexOf(profile.getLanguageId()));
		}
		// Same lookup for the interest the user is best at, against interestIdList.
		if (interestIdList.contains(profile.getBestAt())) {
			spnAdvice.setSelection(interestIdList.indexOf(profile.getBestAt()));
		}
		// Every saved interest is tried against all three ids, and showInterest acts only on the
		// checkbox whose id matches.
		if (profile.getInterestIdList() != null) {
			for (UserInterestModel interest : profile.getInterestIdList()) {
				showInterest(interest, foodId, cbFood, etFoodEspecially);
				showInterest(interest, funId, cbFun, etFunEspecially);
				showInterest(interest, cultureId, cbCulture, etCultureEspecially);
			}
		}
		String imageUrl = profile.getProfileThumbImageURL();
		// Only URLs longer than 10 characters are fetched; the downloaded file reaches
		// onImageDownloadSuccess through the callback list.
		if (imageUrl != null && imageUrl.length() > 10) {
			List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
			callbacks.add(this);
			DownloadAsynchTask downloadAsynchTask = new DownloadAsynchTask(this);
			downloadAsynchTask.setDownloadCallback(callbacks, imageUrl);
			downloadAsynchTask.execute();
		}
	}

	/**
	 * A match ticks the box and puts interestType in the field, because addInterest stores the
	 * field's text there; this method never unticks a box.
	 */
	private void showInterest(UserInterestModel interest, String interestId, CheckBox checkBox, EditText etEspecially) {
		if (interestId != null && interestId.equals(interest.getInterestId())) {
			checkBox.setChecked(true);
			etEspecially.setText(interest.getInterestType());
		}
	}

	/**
	 * Adds an entry only when the id is known and the box is ticked; the trimmed field text
	 * becomes interestType, so an empty field sends "".
	 */
	private void addInterest(List<UserInterestModel> interests, String interestId, CheckBox checkBox, EditText etEspecially) {
		if (interestId != null && checkBox.isChecked()) {
			UserInterestModel interest = new UserInterestModel();
			interest.setInterestId(interestId);
			interest.setInterestType(etEspecially.getText().toString().trim());
			interests.add(interest);
		}
	}

	/**
	 * Shared by the save button and the photo upload; UpdateProfileAsyncTaskResult reports the
	 * outcome of either.
	 */
	private void updateProfile(UserModel userModel) {
		new ApiCallAsyncTask(new UpdateProfileAsyncTaskResult(),
				ApiModelForRequest.getInstance().updateProfile(this, userModel), this, "",
				getResources().getString(R.string.loading), POST_METHOD).execute();
	}

	/**
	 * Takes string resource ids and resolves them before showing the alert.
	 */
	private void showAlert(int title, int message) {
		AlertMessage.showAlert(this, getResources().getString(title), getResources().getString(message), true);
	}

	/**
	 * Both replies log out when the session has expired.
	 */
	private boolean isSessionExpired(ErrorModel errorModel) {
		// Matches this exact text, ignoring case; on a match it logs out through
		// CommonUtils.onLogoutFinish and returns true, so the caller shows no alert of its own.
		if (errorModel != null && errorModel.getMessage().equalsIgnoreCase("Your session has expired. Please login again!")) {
			CommonUtils.onLogoutFinish(this);
			return true;
		}
		return false;
	}

	/**
	 * Success means the reply parses to a profile that has a user id; any other reply is parsed
	 * again as an error reply.
	 */
	private class GetProfileAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// Gson gives null for an empty reply, which is why profile is checked before its id.
			UserProfileModel profile = new Gson().fromJson(result, UserProfileModel.class);
			if (profile != null && profile.getUserId() != null) {
				showProfile(profile);
			} else if (!isSessionExpired(Parser.parseErrorMessage(result))) {
				showAlert(R.string.error_message, R.string.unexpected_error_message);
			}
		}
	}

	private class UpdateProfileAsyncTaskResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			ErrorModel errorModel = Parser.parseErrorMessage(result);
			// Success means an error-style reply whose type equals "SUCCESS", ignoring case.
			if (errorModel != null && errorModel.getType().equalsIgnoreCase("SUCCESS")) {
				showAlert(R.string.success, R.string.profile_updated);
			} else if (!isSessionExpired(errorModel)) {
				showAlert(R.string.error_message, R.string.problem_updating_user_profile);
			}
		}
	}

	/**
	 * Checks the form, builds a UserModel holding only the profile fields, and posts it.
	 */
	private class SaveBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String ageText = etAge.getText().toString().trim();
			String location = etUserLocation.getText().toString().trim();
			// An empty age field gives null rather than 0, so it passes the zero check below.
			Integer age = ageText.length() == 0 ? null : Integer.valueOf(ageText);
			// Only zero is refused here; any other number is sent as typed.
			if (age != null && age == 0) {
				showAlert(R.string.alert, R.string.age_not_zero);
			} else if (location.length() == 0) {
				showAlert(R.string.alert, R.string.enter_city_state);
			} else {
				// "City, State" splits at the first comma; without one the state is empty.
				int comma = location.indexOf(',');
				UserModel userModel = new UserModel();
				userModel.setAge(age);
				// For "Lyon, Rhone" the city is "Lyon" and the state " Rhone" with its leading
				// space, since only the whole text was trimmed.
				userModel.setCity(comma < 0 ? location : location.substring(0, comma));
				userModel.setState(comma < 0 ? "" : location.substring(comma + 1));
				// Position -1 means nothing is selected, for example when the table is empty; then
				// no language id is set.
				if (spnLanguage.getSelectedItemPosition() >= 0) {
					userModel.setLanguageId(languageIdList.get(spnLanguage.getSelectedItemPosition()));
				}
				if (spnAdvice.getSelectedItemPosition() >= 0) {
					userModel.setBestAt(interestIdList.get(spnAdvice.getSelectedItemPosition()));
				}
				// The interests are rebuilt from the three checkboxes on every save, and unticked
				// ones are left out.
				List<UserInterestModel> interests = new ArrayList<UserInterestModel>();
				addInterest(interests, foodId, cbFood, etFoodEspecially);
				addInterest(interests, funId, cbFun, etFunEspecially);
				addInterest(interests, cultureId, cbCulture, etCultureEspecially);
				userModel.setInterestIdList(interests);
				updateProfile(userModel);
			}
		}
	}

	private class PhotoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String[] choices = { getResources().getString(R.string.capture_image),
					getResources().getString(R.string.choose_from_gallery) };
			new AlertDialog.Builder(ProfileActivity.this).setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is 0 for the first choice, the camera, and 1 for the gallery.
					if (which == 0) {
						// Without an output URI the camera returns a small bitmap in the "data"
						// extra, which onActivityResult reads.
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_IMAGE);
					} else {
						// The chosen image's content URI comes back through getData under
						// SELECT_IMAGE.
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
					}
				}
			}).show();
		}
	}

	/**
	 * The camera and the crop apps both hand back a small bitmap in "data", so a crop also
	 * answers to CAPTURE_IMAGE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results with no intent are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == CAPTURE_IMAGE) {
			uploadPhoto((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == SELECT_IMAGE) {
			// A picked image goes through offerCrop before any upload.
			offerCrop(data.getData());
		}
	}

	/**
	 * Lists the apps that crop the picked image; without any the image is uploaded as it is.
	 */
	private void offerCrop(Uri imageUri) {
		// The crop action has no platform constant; the query below finds only apps that declare
		// it.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(imageUri, "image/*");
		// Asks for a square 1:1 crop scaled to 200 by 200 pixels and returned inline as "data",
		// the form onActivityResult expects.
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 200);
		cropIntent.putExtra("outputY", 200);
		cropIntent.putExtra("return-data", true);
		// Lets the crop app read the picked content URI.
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		List<ResolveInfo> cropApps = getPackageManager().queryIntentActivities(cropIntent, 0);
		if (cropApps.isEmpty()) {
			try {
				// Uploads the full-size decoded image; if the stream cannot be opened the error is
				// logged and nothing is uploaded.
				uploadPhoto(BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		final List<CropOption> cropOptions = new ArrayList<CropOption>();
		for (ResolveInfo cropApp : cropApps) {
			CropOption cropOption = new CropOption();
			cropOption.title = cropApp.loadLabel(getPackageManager());
			cropOption.icon = cropApp.loadIcon(getPackageManager());
			// Each option copies the shared crop intent and pins it to one app by package and
			// activity name, so choosing it starts exactly that app.
			cropOption.appIntent = new Intent(cropIntent);
			cropOption.appIntent.setComponent(new ComponentName(cropApp.activityInfo.packageName, cropApp.activityInfo.name));
			cropOptions.add(cropOption);
		}
		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this, R.layout.crop_selector, cropOptions) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list passes one in, otherwise inflates
				// crop_selector.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.crop_selector, parent, false);
				((ImageView) row.findViewById(R.id.iv_icon)).setImageDrawable(getItem(position).icon);
				((TextView) row.findViewById(R.id.tv_name)).setText(getItem(position).title);
				return row;
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.choose_crop_app)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result comes back under CAPTURE_IMAGE, so the cropped bitmap takes
						// the camera's upload path.
						startActivityForResult(cropOptions.get(which).appIntent, CAPTURE_IMAGE);
					}
				}).show();
	}

	private void uploadPhoto(Bitmap photo) {
		// A single fixed cache file, overwritten by every upload.
		File photoFile = new File(getCacheDir(), "profile_photo.jpg");
		try {
			FileOutputStream out = new FileOutputStream(photoFile);
			// Written as JPEG at quality 90; on a write error the method returns and no upload
			// starts.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		UploadImage uploadImage = new UploadImage(this, false);
		uploadImage.setOnUploadListener(this);
		// Passes the file's name and its absolute path to the upload task.
		uploadImage.execute(photoFile.getName(), photoFile.getAbsolutePath());
	}

	/**
	 * UploadImage hands over the server's reply body and the uploaded file's path.
	 */
	@Override
	public void onImageUploadSuccess(String responseBody, String filePath) {
		// The reply holds the new full-size and thumbnail URLs; the preview shows the local file,
		// so nothing is downloaded.
		ProfileImageUrlModel profileImageUrlModel = new Gson().fromJson(responseBody, ProfileImageUrlModel.class);
		ivProfileLogo.setImageBitmap(BitmapFactory.decodeFile(filePath));
		// A fresh model with only the two URLs set, so no form field is sent with it.
		UserModel userModel = new UserModel();
		userModel.setProfileImageURL(profileImageUrlModel.getProfileImageURL());
		userModel.setProfileThumbImageURL(profileImageUrlModel.getProfileThumbImageURL());
		updateProfile(userModel);
	}

	@Override
	public void onImageDownloadSuccess(String imagePath) {
		// Shows the downloaded thumbnail from its local path.
		ivProfileLogo.setImageURI(Uri.parse(imagePath));
	}

	/**
	 * A failed download leaves the current image in place.
	 */
	@Override
	public void onImageDownloadFailure() {
	}
}
