/*
 * Collects where the user lives, a language and an interest, then posts them to the server to
 * finish registration. onCreate builds the views and starts two asynchronous GET requests. Their
 * callbacks store the received items in local tables and fill the two spinners. Each callback
 * builds a label list and an id list in parallel, so a spinner position indexes the matching id.
 * The spinner listeners record the chosen positions, and the Enter button reads them. On a
 * "Success" reply, a preference marks registration complete and SliderActivity opens; a
 * session-expired message logs the user out instead.
 */
package com.app.ulocal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ulocal.adapter.CitySuggestionAdapter;
import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.db.InterestDAO;
import com.app.ulocal.db.LanguageDao;
import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.GetInterestsModelList;
import com.app.ulocal.models.GetLanguageListModel;
import com.app.ulocal.models.InterestModel;
import com.app.ulocal.models.LanguageModel;
import com.app.ulocal.models.SetLocLanInterestModel;
import com.app.ulocal.networking.AbstractApiModel;
import com.app.ulocal.networking.ApiCallAsyncTask;
import com.app.ulocal.networking.ApiCallAsyncTaskDelegate;
import com.app.ulocal.networking.ApiModelForRequest;
import com.app.ulocal.networking.Parser;
import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.CommonUtils;
import com.app.ulocal.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GetStartedActivity extends AbstractActivity implements
		AppConstants {

	private ImageButton ibtnBack;
	private TextView txtHeader;
	private TextView txtEnterArea;
	private TextView txtYouKnowBest;
	private TextView txtLanguage;

	private AutoCompleteTextView etArea;
	private Spinner spnInterest;
	private Spinner spnLanguage;
	/**
	 * Labels shown by the spinners; the entry at the same index in languageIdList or
	 * interestIdList holds the id sent to the server.
	 */
	private List<String> spnLanguageList;
	private List<String> spnInterestList;

	private Button btnEnter;

	private ArrayAdapter<String> dataAdapter;

	private Typeface tfHelveticaNeueLtPro;

	private ChatHelper chatHelper;

	private AppPreferences appPreferences;

	private ArrayList<String> cityNames;

	private ApiCallAsyncTask getLanguageListAsyncTask;

	private ApiCallAsyncTask setLocLangIntrstAsyncTask;

	private ApiCallAsyncTask getInterestListAsyncTask;

	private CitySuggestionAdapter citySuggestionAdapter;

	/**
	 * Index into languageIdList, read at submit time; it stays 0 until the language spinner
	 * reports a selection.
	 */
	private int languageSelectedPosition = 0;

	private int interestSelectedPosition = 0;

	/**
	 * Both stay null until their GET response arrives, and the Enter button refuses to submit
	 * while either is null or empty.
	 */
	private List<String> interestIdList;
	private List<String> languageIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_started);
		// Views must exist before the requests start, because the callbacks fill spinnerLanguage
		// and spnInterest.
		initUI();
		// Both requests run asynchronously, so either callback may finish first; the submit guard
		// covers the time before both have filled their id lists.
		getLanguageList();
		getInterestList();
	}

	private void initUI() {
		appPreferences = AppPreferences.getAppPreferences(this);

		tfHelveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");

		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnBack.setVisibility(View.INVISIBLE);

		txtHeader = (TextView) findViewById(R.id.tv_title);
		txtHeader.setText(getResources().getString(R.string.get_started_header));
		txtEnterArea = (TextView) findViewById(R.id.tv_area);
		txtYouKnowBest = (TextView) findViewById(R.id.tv_you_know_best);
		txtLanguage = (TextView) findViewById(R.id.tv_language);

		spnLanguage = (Spinner) findViewById(R.id.et_language);
		spnInterest = (Spinner) findViewById(R.id.et_you_know_best);

		btnEnter = (Button) findViewById(R.id.btn_enter_get_started);
		btnEnter.setOnClickListener(new GetStartedListener());

		etArea = (AutoCompleteTextView) findViewById(R.id.et_area);

		setTypeface();

		/* City suggestions from the app's string resources */
		String[] cityList = getResources().getStringArray(
				R.array.countries_array);
		// The resource array is copied into a list, which is what CitySuggestionAdapter is given.
		cityNames = new ArrayList<String>();
		for (int i = 0; i < cityList.length; i++) {
			cityNames.add(cityList[i]);
		}

		citySuggestionAdapter = new CitySuggestionAdapter(this,
				R.layout.dropdown_list_item, cityNames);

		// A threshold below one acts as one in AutoCompleteTextView, so filtering begins at the
		// first typed character.
		etArea.setThreshold(0);
		etArea.setAdapter(citySuggestionAdapter);
		
		etArea.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field shows the suggestion list even before typing; returning false
				// lets the normal touch handling still focus the field and place the cursor.
				etArea.showDropDown();
				return false;
			}
		});
		
		// Keeps the list closed when the screen first appears.
		etArea.dismissDropDown();

	}

	private void setTypeface() {
		txtHeader.setTypeface(tfHelveticaNeueLtPro);
		txtEnterArea.setTypeface(tfHelveticaNeueLtPro);
		txtYouKnowBest.setTypeface(tfHelveticaNeueLtPro);
		txtLanguage.setTypeface(tfHelveticaNeueLtPro);
	}

	private void getLanguageList() {
		AbstractApiModel getLanguageModel = ApiModelForRequest.getInstance()
				.getLanguageListModel(getApplicationContext());

		// The two nulls sit where the submit request passes loading text, so this request gets no
		// loading message.
		getLanguageListAsyncTask = new ApiCallAsyncTask(
				new GetLanguagesAsyncTaskResult(), getLanguageModel, this,
				null, null, GET_METHOD);
		getLanguageListAsyncTask.execute();
	}

	private void getInterestList() {
		AbstractApiModel getInterestModel = ApiModelForRequest.getInstance()
				.getInterestsListModel(getApplicationContext());

		getInterestListAsyncTask = new ApiCallAsyncTask(
				new GetInterestsAsyncTaskResult(), getInterestModel, this,
				null, null, GET_METHOD);
		getInterestListAsyncTask.execute();
	}

	private class GetStartedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String city;
			String state;
			String userArea = etArea.getText().toString().trim();
			// If either list request failed or returned nothing, submission is blocked and the
			// user is asked to try again.
			if (interestIdList == null || languageIdList == null
					|| interestIdList.size() <= 0 || languageIdList.size() <= 0) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again),
						Toast.LENGTH_SHORT).show();
			} else if (validateArea(userArea)) {
				// The text is split at the first comma only. For example, "Springfield,Ohio" gives
				// city "Springfield" and state "Ohio", and "a,b,c" gives city "a" and state "b,c".
				// Text after the comma is not trimmed, so "Springfield, Ohio" gives state " Ohio".
				if (userArea.contains(",")) {
					city = userArea.substring(0, userArea.indexOf(","));
					state = userArea.substring(userArea.indexOf(",") + 1,
							userArea.length());
				} else {
					city = userArea;
					state = "";
				}
				Logger.debug("City " + city + " state " + state);

				SetLocLanInterestModel setLocLanIntrModel = new SetLocLanInterestModel();
				// The stored positions index the parallel id lists, so the id matches the label
				// the user sees.
				setLocLanIntrModel.setBestAt(interestIdList.get(interestSelectedPosition));
				setLocLanIntrModel.setLanguageId(languageIdList.get(languageSelectedPosition));
				setLocLanIntrModel.setCity(city);
				setLocLanIntrModel.setState(state);

				// Requesting web service api
				AbstractApiModel setLocLangIntrstModel = ApiModelForRequest
						.getInstance().setLocLangIntrstModel(
								getApplicationContext(), setLocLanIntrModel);
				// Unlike the list requests, this request passes loading text so the user sees
				// progress while the choices are saved.
				setLocLangIntrstAsyncTask = new ApiCallAsyncTask(
						new PostLocLangIntrstAsyncTaskResult(),
						setLocLangIntrstModel, GetStartedActivity.this,
						getResources().getString(R.string.loading),
						getResources().getString(R.string.loading),
						POST_METHOD);
				setLocLangIntrstAsyncTask.execute();
			}

		}
	}

	/**
	 * The caller has already trimmed the text, so input made only of spaces also fails here and
	 * shows the enter-city alert.
	 */
	private boolean validateArea(String area) {
		boolean isValidate = true;
		if (area == null || area.equalsIgnoreCase("")) {
			isValidate = false;

			AlertMessage
					.showAlert(
							GetStartedActivity.this,
							getResources().getString(R.string.alert),
							getResources().getString(R.string.enter_city_state),
							true);
		}
		return isValidate;
	}

	/**
	 * Turns the interests response into spinner entries and stores each interest locally through
	 * InterestDAO.
	 */
	private class GetInterestsAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			// An empty response is ignored silently. In that case the spinner stays empty,
			// interestIdList stays null, and Enter shows the try-again toast.
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				GetInterestsModelList getInterestListResponse = gson.fromJson(
						result, GetInterestsModelList.class);
				List<InterestModel> interestList = getInterestListResponse
						.getInterestModelList();
				// The lists are reset before the null check, so a response without a list leaves
				// them empty rather than null.
				spnInterestList = new ArrayList<String>();
				interestIdList = new ArrayList<String>();
				if (interestList != null) {
					InterestDAO interestDao = new InterestDAO(
							GetStartedActivity.this.getApplicationContext());
					// Every received interest is inserted before the table is read back below.
					interestDao.openDb();

					for (int i = 0; i < interestList.size(); i++) {
						interestDao.insertInterest(interestList.get(i));

						// The types food, fun and culture get their own label, any other type is
						// shown as the server names it. The id is added at index i for every item.
						if (interestList.get(i).getInterestType()
								.equalsIgnoreCase("food")) {
							spnInterestList.add(i, getResources().getString(
									R.string.food));
						} else if (interestList.get(i).getInterestType()
								.equalsIgnoreCase("fun")) {
							spnInterestList.add(i, getResources().getString(
									R.string.fun));
						} else if (interestList.get(i).getInterestType()
								.equalsIgnoreCase("culture")) {
							spnInterestList.add(i, getResources().getString(
									R.string.culture));
						} else {
							spnInterestList.add(i, interestList.get(i)
									.getInterestType());
						}

						interestIdList.add(i, interestList.get(i).getInterestId());
					}
					interestDao.closeDB();

					// The spinner is rebuilt from whatever getAllInterestList returns rather than
					// from the response. If that read gives no rows, the lists built from the
					// response remain, but no adapter is set.
					interestDao.openDb();
					interestList = interestDao.getAllInterestList();
					if (interestList.size() > 0) {
						spnInterestList = new ArrayList<String>();
						interestIdList = new ArrayList<String>();
						for (int i = 0; i < interestList.size(); i++) {
							if (interestList.get(i).getInterestType()
									.equalsIgnoreCase("food")) {
								spnInterestList.add(i, getResources()
										.getString(R.string.food));
							} else if (interestList.get(i).getInterestType()
									.equalsIgnoreCase("fun")) {
								spnInterestList.add(i, getResources()
										.getString(R.string.fun));
							} else if (interestList.get(i).getInterestType()
									.equalsIgnoreCase("culture")) {
								spnInterestList.add(i, getResources()
										.getString(R.string.culture));
							} else {
								spnInterestList.add(i, interestList.get(i)
										.getInterestType());
							}

							interestIdList.add(i, interestList.get(i)
									.getInterestId());
						}

						dataAdapter = new ArrayAdapter<String>(
								GetStartedActivity.this,
								R.layout.spinner_layout, spnInterestList);
						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spnInterest.setAdapter(dataAdapter);
						spnInterest
								.setOnItemSelectedListener(new IntersetSelectedListener());

						// The first interest is preselected, matching the default
						// interestSelectedPosition of 0.
						spnInterest.setSelection(0);

						Logger.debug("Interset "
								+ interestList.get(0).getInterestType()
								+ " size" + interestList.size());
					}
					interestDao.closeDB();
					if (interestList.size() > 0) {
						Logger.debug("Interset "
								+ interestList.get(0).getInterestType() + " size"
								+ interestList.size());
					}

				} else {
					// A reply without an interest list is parsed as an error. A parsed error gets
					// a specific alert; anything else gets the generic unexpected-error alert.
					ErrorModel errorModel = Parser
							.parseErrorMessage(result);

					if (errorModel != null) {
							AlertMessage.showAlert(
									GetStartedActivity.this,
									getResources().getString(R.string.alert),
									getResources().getString(
											R.string.failed_to_get_interest_list),
									true);
					} else {
						AlertMessage
								.showAlert(
										GetStartedActivity.this,
										getResources().getString(
												R.string.error_message),
										getResources()
												.getString(
														R.string.unexpected_error_message),
										true);
					}
				}
			}
		}
	}
	

	/**
	 * Turns the languages response into spinner entries, stores each language through LanguageDao,
	 * and preselects English.
	 */
	private class GetLanguagesAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();
				GetLanguageListModel getLanguageListResponse = gson.fromJson(
						result, GetLanguageListModel.class);
				List<LanguageModel> languageList = getLanguageListResponse
						.getLanguageModelList();

				if (languageList != null) {
					LanguageDao languageDao = new LanguageDao(
							GetStartedActivity.this.getApplicationContext());
					languageDao.openDb();
					// Stays 0 when no item is named English, so the first language becomes the
					// default.
					int englishLanguagePosition = 0;
					spnLanguageList = new ArrayList<String>();
					languageIdList = new ArrayList<String>();
					// Each language is stored locally, and its id and label go in at the same
					// index, so a spinner position maps to an id. A name without a string of its
					// own is shown as the server gives it.
					for (int i = 0; i < languageList.size(); i++) {
						languageDao.insertLanguage(languageList.get(i));
						// The id is added before the label for the same index, keeping both lists
						// the same length on every pass.
						languageIdList.add(i, languageList.get(i)
								.getLanguageId());
						if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("english")) {
							englishLanguagePosition = i;
							spnLanguageList.add(i,
									getResources().getString(R.string.english));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("spanish")) {
							spnLanguageList.add(i,
									getResources().getString(R.string.spanish));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("arabic")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_arabic));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("german")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_german));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("japanese")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_japanese));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("chinese")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_chinese));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("french")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_french));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("italian")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_italian));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("russian")) {
							spnLanguageList.add(i, getResources().getString(
									R.string.language_russian));
						} else if (languageList.get(i).getLanguageName()
								.equalsIgnoreCase("portuguese")) {
							spnLanguageList
									.add(i, getResources().getString(
											R.string.language_portuguese));
						} else {
							spnLanguageList.add(i, languageList.get(i)
									.getLanguageName());
						}

					}
					languageDao.closeDB();

					dataAdapter = new ArrayAdapter<String>(
							GetStartedActivity.this, R.layout.spinner_layout,
							spnLanguageList);
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spnLanguage.setAdapter(dataAdapter);
					spnLanguage
							.setOnItemSelectedListener(new LanguageSelectedListener());

					// For example, if the server lists Spanish, English and French, the labels are
					// added at indexes 0–2 and English at index 1 is preselected.
					spnLanguage.setSelection(englishLanguagePosition);

					// An empty list from the server still installs an empty adapter, so only the
					// log line needs this guard.
					if (!languageList.isEmpty()) {
						Logger.debug("Language "
								+ languageList.get(0).getLanguageName() + " size"
								+ languageList.size());
					}
				} else {
					ErrorModel errorModel = Parser
							.parseErrorMessage(result);

					if (errorModel != null) {
						AlertMessage.showAlert(
								GetStartedActivity.this,
								getResources().getString(R.string.alert),
								getResources().getString(
										R.string.failed_to_get_language_list),
								true);

					} else {
						AlertMessage
								.showAlert(
										GetStartedActivity.this,
										getResources().getString(
												R.string.error_message),
										getResources()
												.getString(
														R.string.unexpected_error_message),
										true);
					}
				}
			}
		}
	}

	/**
	 * Keeps languageSelectedPosition in step with the language spinner.
	 */
	public class LanguageSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			Logger.debug("Selected Option------>" + spnLanguageList.get(pos));

			// Read later by the Enter listener to pick the id at this index.
			languageSelectedPosition = pos;

			spnLanguage.setSelection(pos);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Keeps interestSelectedPosition in step with the interest spinner.
	 */
	public class IntersetSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			Logger.debug("Selected Option------>" + spnInterestList.get(pos));

			interestSelectedPosition = pos;

			spnInterest.setSelection(pos);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Handles the reply to saving the city, state, language and interest.
	 */
	private class PostLocLangIntrstAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result " + result);
			if (!result.equalsIgnoreCase("")) {
				ErrorModel errorModel = Parser
						.parseErrorMessage(result);

				if (errorModel != null) {
					// The reply type is compared without regard to case; only "Success" completes
					// registration.
					if (errorModel.getType().equalsIgnoreCase("Success")) {
						AppPreferences appPrefs = AppPreferences
								.getAppPreferences(GetStartedActivity.this);
						// The flag is stored as the string "true", not as a boolean.
						appPrefs.putString(
								"is_registration_completed", "true");
						switchToActivity(GetStartedActivity.this,
								SliderActivity.class);
					} else {
						// A session-expired reply is recognised only by this exact message text,
						// ignoring case, and leads to logout. Any other failure shows the
						// saving-problem alert.
						if (errorModel
								.getMessage()
								.equalsIgnoreCase(
										"Your session has expired. Please login again!")) {
							CommonUtils
									.onLogoutFinish(GetStartedActivity.this);
						} else {
							AlertMessage
									.showAlert(
											GetStartedActivity.this,
											getResources().getString(
													R.string.alert),
											getResources()
													.getString(
															R.string.problem_saving_location_and_interest),
											true);
						}
					}

				} else {
					// A reply that cannot be parsed into an ErrorModel gets the generic
					// unexpected-error alert.
					AlertMessage
							.showAlert(
									GetStartedActivity.this,
									getResources().getString(
											R.string.error_message),
									getResources().getString(
											R.string.unexpected_error_message),
									true);
				}
			}
		}
	}

}
