/*
 * Shows and edits a user's call-availability settings: a preferred time window, either one of
 * seven presets or one or more custom start/end rows, plus a daily call limit and read-only rating
 * and call counters. On create the screen is built, a GET request loads the current settings, and
 * its result callback fills the spinners, time fields and extra rows. The save button builds a
 * CallSettingsModel from the same widgets and POSTs it. Times are shown as local "HH:mm" but sent
 * and received as seconds of the day in GMT, converted by a matching pair of helpers that read the
 * device's current offset. Custom rows are views created at runtime and tracked in a Vector whose
 * child order (start, "to", end, minus) all readers rely on, and pausing sends a disconnect
 * message over the chat socket.
 */
package com.app.ulocal;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.models.CallSettingsModel;
import com.app.ulocal.models.CallTimesModel;
import com.app.ulocal.models.ErrorModel;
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
import com.app.ulocal.utils.DeviceUtils;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.wheel.WheelView;
import com.app.ulocal.wheel.adapters.NumericWheelAdapter;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSettingActivity extends AbstractActivity implements AppConstants {

	/**
	 * Log tag used by the Log.v calls in the row helpers.
	 */
	private static String TAG = "Call Setting Activity";

	private ImageButton ibtnBack, ibtnSave, ibtnPlus, ibtnMinus;
	private TextView tvHeader, tvCallMe, tvHour, spnStartTime, spnEndTime,
			tvCallPerDay, tvAvgRating, tvPeopleVotedHeader,
			tvPeopleVotedCount, tvCallsAttended, tvCallsAttendedCount,
			tvCallsMade, tvCallsMadeCount, tvRowTo, tvTo;
	/**
	 * The fixed first start/end pair from the layout XML; rows added at runtime sit in
	 * lnLayoutAllAddedHours instead. Both kinds act as tap targets that open the time wheel
	 * dialog.
	 */
	private TextView spnEndTimeFromXml, spnStartTimeFromXml;
	private RatingBar avgRatingBar;
	/**
	 * spnCallTimeIntervals positions are 0 Anytime, 1 Morning, 2 Afternoon, 3 Evening, 4 Night, 5
	 * Let me specify, 6 Never, as filled by getListOfTimeIntervals; ArrayAdapter item ids equal
	 * positions, so checks on getSelectedItemId() == 5 or 6 refer to these entries.
	 */
	private Spinner spnCallTimeIntervals, spnCallsPerDay;
	private RelativeLayout rltLayoutHour, rltLayoutCallTimeDetails;
	/**
	 * Vertical container for runtime rows; initUI gives it id 12345 so removeTimeScheduleLayout
	 * can look it up again with findViewById.
	 */
	private LinearLayout lnLayoutAllAddedHours;
	private ArrayAdapter<String> callTimesAdapter, callsPerDayAdapter;
	private List<String> listOfCallsPerDay, listOfTimeIntervals, listOfTimes;
	/**
	 * rltLayoutCallTimeDetailsParams holds the layout params of the section below the hour rows;
	 * its top margin grows by one row height plus 15 for each added row and shrinks by the same
	 * amount on removal.
	 */
	private RelativeLayout.LayoutParams rltLayoutHourSubParams,
			rltLayoutCallTimeDetailsParams;
	private LinearLayout.LayoutParams lnLayoutHourParams;
	private Typeface helveticaNeueLtPro;
	private ApiCallAsyncTask getCallSettingsTask;
	private ApiCallAsyncTask setCallSettingsTask;
	/**
	 * Holds the settings parsed from the GET response, and is replaced by a fresh model each time
	 * the user saves.
	 */
	private CallSettingsModel callSettingsModel;
	private int totalAddedViews = 0;
	private int count = 0, i = 0;
	/**
	 * Runtime rows in the order they were created, which is the order save sends them; each new
	 * row is inserted at the top of the container, so the order on screen is the reverse.
	 */
	private Vector<LinearLayout> listOfTimeScheduleToCall = new Vector<LinearLayout>();
	/**
	 * Custom windows read from the raw callTimesList JSON of the GET response; index 0 fills the
	 * XML pair, and each later entry gets its own row.
	 */
	private List<CallTimesModel> callTimeListForGetCallSettings;
	private int startTimeTextViewId = 1;
	private int endTimeTextViewId = 1;
	private int callTimeRowNo = 1;
	private ChatHelper chatHelper;

	/**
	 * Opens the time dialog for the tapped view, so the chosen time is written into that same
	 * TextView, whether it is the XML end field or the end field of a runtime row.
	 */
	private class EndTimeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialogToSelectTime(
					getResources().getString(R.string.set_end_time), v);
		}
	}

	/**
	 * Handles the GET response. An empty result does nothing; otherwise the parser's error model
	 * decides between logging out, showing an alert, or filling the screen.
	 */
	private class GetCallSettingsAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result call settings model " + result);
			if (!result.equalsIgnoreCase("")) {
				Gson gson = new Gson();

				ErrorModel errorModel = null;
				// A non-null error model means the server sent a message instead of settings; only
				// the exact session-expired text (case ignored) triggers logout.
				errorModel = Parser.parseErrorMessage(result);
				if (errorModel != null) {
					if (errorModel.getMessage().equalsIgnoreCase(
							"Your session has expired. Please login again!")) {
						CommonUtils.onLogoutFinish(CallSettingActivity.this);
					} else {
						AlertMessage
								.showAlert(
										CallSettingActivity.this,
										getResources().getString(
												R.string.alert),
										getResources()
												.getString(
														R.string.unable_to_get_call_settings),
										true);
					}
				} else {
					// Gson fills the plain fields; callTimesList is read separately below with
					// org.json.
					callSettingsModel = gson.fromJson(result,
							CallSettingsModel.class);
					if (callSettingsModel != null) {
						// The server sends a fixed English keyword, which is turned into the
						// localized label and then into a spinner position. The chain tests "Let
						// Me Specify" first, and the first keyword found wins.
						if (callSettingsModel.getLetMeSpecify() != null) {
							String letMeSpecify = null;
							if (callSettingsModel.getLetMeSpecify().contains(
									"Let Me Specify"))
								letMeSpecify = getResources().getString(
										R.string.specify);
							else if (callSettingsModel
									.getLetMeSpecify().contains("Morning"))
								letMeSpecify = getResources().getString(
										R.string.morning);
							else if (callSettingsModel.getLetMeSpecify()
									.contains("Afternoon"))
								letMeSpecify = getResources().getString(
										R.string.afternoon);
							else if (callSettingsModel.getLetMeSpecify()
									.contains("Evening"))
								letMeSpecify = getResources().getString(
										R.string.evening);
							else if (callSettingsModel.getLetMeSpecify()
									.contains("Night"))
								letMeSpecify = getResources().getString(
										R.string.night);
							else if (callSettingsModel.getLetMeSpecify()
									.contains("Anytime"))
								letMeSpecify = getResources().getString(
										R.string.anytime);
							else if (callSettingsModel.getLetMeSpecify()
									.contains("Never"))
								letMeSpecify = getResources().getString(
										R.string.never);
							spnCallTimeIntervals
									.setSelection(getSelectedFromResponseForCallInterval(letMeSpecify));
						}
						// The custom time fields and the plus button are usable only when "Let me
						// specify" (position 5) is selected; every other choice locks them.
						if (spnCallTimeIntervals.getSelectedItemId() == 5) {
							spnStartTimeFromXml.setClickable(true);
							spnStartTimeFromXml.setEnabled(true);
							spnEndTimeFromXml.setClickable(true);
							spnEndTimeFromXml.setEnabled(true);
							ibtnPlus.setClickable(true);
							ibtnPlus.setEnabled(true);
						} else {
							spnStartTimeFromXml.setClickable(false);
							spnStartTimeFromXml.setEnabled(false);
							spnEndTimeFromXml.setClickable(false);
							spnEndTimeFromXml.setEnabled(false);
							ibtnPlus.setClickable(false);
							ibtnPlus.setEnabled(false);
						}
						// Custom times are restored only for position 5; for the other presets
						// save rebuilds a fixed window, so the stored times are not shown.
						if (spnCallTimeIntervals.getSelectedItemId() == 5) {
							callTimeListForGetCallSettings = new ArrayList<CallTimesModel>();

							try {
								// Each element must carry CallStartTime and CallEndTime as
								// numbers; a missing key or malformed JSON throws JSONException,
								// which is printed and leaves in the list whatever entries were
								// read before it.
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("callTimesList")) {
									JSONArray jsonArray = new JSONArray(
											jsonObject.getString("callTimesList"));
									for (int i = 0; i < jsonArray.length(); i++) {
										CallTimesModel callTimeModel = new CallTimesModel();
										callTimeModel.setCallStartTime(jsonArray
												.getJSONObject(i)
												.getLong("CallStartTime"));
										callTimeModel.setCallEndTime(jsonArray
												.getJSONObject(i).getLong(
														"CallEndTime"));
										callTimeListForGetCallSettings
												.add(callTimeModel);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Example with offset +0530 and entries [12600–30600, 45000–52200]:
							// the first fills the XML pair with 09:00 and 14:00, and the second
							// adds a row showing 18:00 to 20:00.
							for (int i = 0; i < callTimeListForGetCallSettings
									.size(); i++) {
								if (i == 0) {
									spnStartTimeFromXml
											.setText(getHrMinTimeFromLongVal(callTimeListForGetCallSettings
													.get(0).getCallStartTime()));
									spnEndTimeFromXml
											.setText(getHrMinTimeFromLongVal(callTimeListForGetCallSettings
													.get(0).getCallEndTime()));
								} else {
									// addTimeScheduleLayout appends the new row to the end of the
									// Vector, so the last element is the row just created;
									// children 0 and 2 are its start and end fields.
									addTimeScheduleLayout();
									LinearLayout lay = listOfTimeScheduleToCall
											.get(listOfTimeScheduleToCall
													.size() - 1);
									for (int j = 0; j < lay.getChildCount(); j++) {
										if (j == 0) {
											TextView txtStart = (TextView) lay
													.getChildAt(j);
											txtStart.setText(getHrMinTimeFromLongVal(callTimeListForGetCallSettings
													.get(i)
													.getCallStartTime()));
										} else if (j == 2) {
											TextView txtEnd = (TextView) lay
													.getChildAt(j);
											txtEnd.setText(getHrMinTimeFromLongVal(callTimeListForGetCallSettings
													.get(i).getCallEndTime()));
										}
									}
								}
							}
						}
						// The server value must be exactly "1" to "10" to select that number;
						// anything else, including the "1000" that save sends for Any, selects
						// position 0.
						if (callSettingsModel.getCallsPerDay() != null)
							spnCallsPerDay
									.setSelection(getSelectedFromResponseForCallsPerDay(callSettingsModel
											.getCallsPerDay()));
						if (callSettingsModel.getAverageRating() != null) {
							// Float.parseFloat throws NumberFormatException for non-numeric text,
							// so this field must be a plain number such as "3.5".
							float rating = Float.parseFloat(callSettingsModel
									.getAverageRating());
							Logger.debug("Rating " + rating);
							avgRatingBar.setRating(rating);
							avgRatingBar.setStepSize((float) 0.5);
						}
						// Missing counters are shown as "0" rather than leaving the layout's own
						// text.
						if (callSettingsModel.getReviewers() != null)
							tvPeopleVotedCount.setText(callSettingsModel
									.getReviewers());
						else
							tvPeopleVotedCount.setText("0");
						if (callSettingsModel.getCallsAttended() != null)
							tvCallsAttendedCount.setText(callSettingsModel
									.getCallsAttended());
						else
							tvCallsAttendedCount.setText("0");
						if (callSettingsModel.getCallsMade() != null)
							tvCallsMadeCount.setText(callSettingsModel
									.getCallsMade());
						else
							tvCallsMadeCount.setText("0");
					}
				}
			}
		}
	}

	/**
	 * The clicked view is the row's minus button; removeTimeScheduleLayout finds the row through
	 * its parent.
	 */
	private class ImageButtonMinusClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			removeTimeScheduleLayout(v);
		}
	}

	private class ImageButtonPlusClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addTimeScheduleLayout();
		}
	}

	private class SaveBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			setCallSetting();
		}

	}

	/**
	 * Handles the POST response. The reply is read through the same error model, and its type
	 * picks the success or the failure alert; any other type, or a null model, shows nothing.
	 */
	private class SetCallSettingsAsyncTaskResult implements
			ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("json result call settings model " + result);

			ErrorModel errorModel = null;
			errorModel = Parser.parseErrorMessage(result);
			if (errorModel != null) {
				if (errorModel.getType().equalsIgnoreCase("SUCCESS")) {
					AlertMessage.showAlert(CallSettingActivity.this,
							getResources().getString(R.string.success),
							getResources().getString(
									R.string.call_times_updated), true);
				} else if (errorModel.getType().equalsIgnoreCase("ERROR")) {
					AlertMessage
							.showAlert(
									CallSettingActivity.this,
									getResources().getString(
											R.string.error_message),
									getResources().getString(
											R.string.failed_to_update_call_times),
									true);
				}
			}

		}
	}

	/**
	 * Reacts to the call-time spinner. Each selection first locks the custom time fields and the
	 * plus button, and then the case decides what to unlock and what to clear.
	 */
	private class SpnrItemSelectedTimeInterval implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			spnStartTimeFromXml.setClickable(false);
			spnStartTimeFromXml.setEnabled(false);
			spnEndTimeFromXml.setClickable(false);
			spnEndTimeFromXml.setEnabled(false);
			ibtnPlus.setClickable(false);
			ibtnPlus.setEnabled(false);

			switch (position) {
			case 0:
				spnCallsPerDay.setEnabled(true);
				spnCallsPerDay.setClickable(true);
				spnStartTimeFromXml.setText("");
				spnEndTimeFromXml.setText("");
				// Rows are removed from the last index down because removeTimeScheduleLayout
				// deletes each one from the Vector as it goes; child 3 is the minus button, whose
				// parent is the row.
				for (int i = listOfTimeScheduleToCall.size() - 1; i >= 0; i--) {
					removeTimeScheduleLayout(listOfTimeScheduleToCall
							.elementAt(i).getChildAt(3));
				}
				listOfTimeScheduleToCall.removeAllElements();
				break;
			case 1:
				spnCallsPerDay.setEnabled(true);
				spnCallsPerDay.setClickable(true);
				spnStartTimeFromXml.setText("");
				spnEndTimeFromXml.setText("");
				for (int i = listOfTimeScheduleToCall.size() - 1; i >= 0; i--) {
					removeTimeScheduleLayout(listOfTimeScheduleToCall
							.elementAt(i).getChildAt(3));
				}
				listOfTimeScheduleToCall.removeAllElements();
				break;
			case 2:
				spnCallsPerDay.setEnabled(true);
				spnCallsPerDay.setClickable(true);
				spnStartTimeFromXml.setText("");
				spnEndTimeFromXml.setText("");
				for (int i = listOfTimeScheduleToCall.size() - 1; i >= 0; i--) {
					removeTimeScheduleLayout(listOfTimeScheduleToCall
							.elementAt(i).getChildAt(3));
				}
				listOfTimeScheduleToCall.removeAllElements();
				break;
			case 3:
				spnCallsPerDay.setEnabled(true);
				spnCallsPerDay.setClickable(true);
				spnStartTimeFromXml.setText("");
				spnEndTimeFromXml.setText("");
				for (int i = listOfTimeScheduleToCall.size() - 1; i >= 0; i--) {
					removeTimeScheduleLayout(listOfTimeScheduleToCall
							.elementAt(i).getChildAt(3));
				}
				listOfTimeScheduleToCall.removeAllElements();
				break;
			case 4:
				spnCallsPerDay.setEnabled(true);
				spnCallsPerDay.setClickable(true);
				spnStartTimeFromXml.setText("");
				spnEndTimeFromXml.setText("");
				for (int i = listOfTimeScheduleToCall.size() - 1; i >= 0; i--) {
					removeTimeScheduleLayout(listOfTimeScheduleToCall
							.elementAt(i).getChildAt(3));
				}
				listOfTimeScheduleToCall.removeAllElements();
				break;
			// The only case that keeps the existing custom rows and their text, and it unlocks
			// them for editing.
			case 5:
				spnCallsPerDay.setEnabled(true);
				spnCallsPerDay.setClickable(true);
				spnStartTimeFromXml.setClickable(true);
				spnStartTimeFromXml.setEnabled(true);
				spnEndTimeFromXml.setClickable(true);
				spnEndTimeFromXml.setEnabled(true);
				ibtnPlus.setClickable(true);
				ibtnPlus.setEnabled(true);
				break;
			// Never also locks the calls-per-day spinner, besides clearing all times.
			case 6:
				spnCallsPerDay.setEnabled(false);
				spnCallsPerDay.setClickable(false);
				spnStartTimeFromXml.setText("");
				spnEndTimeFromXml.setText("");
				for (int i = listOfTimeScheduleToCall.size() - 1; i >= 0; i--) {
					removeTimeScheduleLayout(listOfTimeScheduleToCall
							.elementAt(i).getChildAt(3));
				}
				listOfTimeScheduleToCall.removeAllElements();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class StartTimeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialogToSelectTime(
					getResources().getString(R.string.set_start_time), v);
		}
	}

	/**
	 * Builds the widgets and starts loading the saved settings, then captures the details
	 * section's layout params. The plus listener is attached only after that capture because
	 * addTimeScheduleLayout changes those params.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_setting);
		initUI();
		getCallSetting();
		rltLayoutCallTimeDetailsParams = (android.widget.RelativeLayout.LayoutParams) rltLayoutCallTimeDetails
				.getLayoutParams();
		ibtnPlus.setOnClickListener(new ImageButtonPlusClickListener());
	}

	private void initUI() {
		// createTypeFace comes from AbstractActivity; setTypeFace applies the font to the labels.
		helveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");
		tvHeader = (TextView) findViewById(R.id.tv_title);
		tvHeader.setText(getResources().getString(R.string.call_setting_header));
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnBack.setVisibility(View.INVISIBLE);
		ibtnSave = (ImageButton) findViewById(R.id.ibtn_edit);
		ibtnSave.setVisibility(View.VISIBLE);
		ibtnSave.setOnClickListener(new SaveBtnListener());
		avgRatingBar = (RatingBar) findViewById(R.id.ratingBar_checkInRating);
		avgRatingBar.setStepSize((float) 0.5);
		tvCallMe = (TextView) findViewById(R.id.tv_call_me);
		tvHour = (TextView) findViewById(R.id.tv_hour);
		tvCallPerDay = (TextView) findViewById(R.id.tv_call_per_day);
		tvAvgRating = (TextView) findViewById(R.id.tv_avg_rating);
		tvPeopleVotedHeader = (TextView) findViewById(R.id.tv_peopele_voted_header);
		tvPeopleVotedCount = (TextView) findViewById(R.id.tv_peopele_voted_count);
		tvCallsAttended = (TextView) findViewById(R.id.tv_calls_attended);
		tvCallsAttendedCount = (TextView) findViewById(R.id.tv_call_attended_count);
		tvCallsMade = (TextView) findViewById(R.id.tv_calls_made);
		tvCallsMadeCount = (TextView) findViewById(R.id.tv_call_made_count);
		tvTo = (TextView) findViewById(R.id.tv_to);
		ibtnPlus = (ImageButton) findViewById(R.id.ibtn_call_plus);
		tvHour = (TextView) findViewById(R.id.tv_hour);
		rltLayoutHour = (RelativeLayout) findViewById(R.id.rl_layout_hour);
		rltLayoutCallTimeDetails = (RelativeLayout) findViewById(R.id.rl_layout_call_time_details);

		// Container for runtime rows, placed right of the hour label and aligned with the left
		// edge of the details section so the rows line up under the XML pair.
		lnLayoutAllAddedHours = new LinearLayout(this);
		lnLayoutAllAddedHours.setId(12345);
		lnLayoutAllAddedHours.setOrientation(LinearLayout.VERTICAL);
		rltLayoutHourSubParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		rltLayoutHourSubParams.addRule(RelativeLayout.ALIGN_LEFT,
				rltLayoutCallTimeDetails.getId());
		rltLayoutHourSubParams.addRule(RelativeLayout.RIGHT_OF,
				tvHour.getId());
		rltLayoutHourSubParams.topMargin = 15;
		lnLayoutAllAddedHours.setLayoutParams(rltLayoutHourSubParams);
		rltLayoutHour.addView(lnLayoutAllAddedHours);

		lnLayoutHourParams = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		// Holds "1:00" through "24:00"; i + 1 shifts the 0–23 loop index to start at 1.
		listOfTimes = new ArrayList<String>();
		for (int i = 0; i < 24; i++)
			listOfTimes.add((i + 1) + ":00");

		spnCallTimeIntervals = (Spinner) findViewById(R.id.spn_call_specify);
		spnStartTimeFromXml = (TextView) findViewById(R.id.spn_call_start_time);
		spnStartTimeFromXml.setOnClickListener(new StartTimeClickListener());
		spnEndTimeFromXml = (TextView) findViewById(R.id.spn_call_end_time);
		spnEndTimeFromXml.setOnClickListener(new EndTimeClickListener());
		// The list must exist before the adapter below is built from it.
		getListOfTimeIntervals();

		callTimesAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout_call_settings, listOfTimeIntervals);
		callTimesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCallTimeIntervals.setAdapter(callTimesAdapter);
		spnCallTimeIntervals
				.setOnItemSelectedListener(new SpnrItemSelectedTimeInterval());

		spnCallsPerDay = (Spinner) findViewById(R.id.spn_call_type);
		getListOfCallsPerDay();

		callsPerDayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout_call_settings, listOfCallsPerDay);
		callsPerDayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCallsPerDay.setAdapter(callsPerDayAdapter);
		setTypeFace();
	}

	/**
	 * Applies the loaded font to the static labels and counter fields; views created for runtime
	 * rows keep the default font.
	 */
	private void setTypeFace() {
		tvCallMe.setTypeface(helveticaNeueLtPro);
		tvHour.setTypeface(helveticaNeueLtPro);
		tvCallPerDay.setTypeface(helveticaNeueLtPro);
		tvAvgRating.setTypeface(helveticaNeueLtPro);
		tvPeopleVotedHeader.setTypeface(helveticaNeueLtPro);
		tvPeopleVotedCount.setTypeface(helveticaNeueLtPro);
		tvCallsAttended.setTypeface(helveticaNeueLtPro);
		tvCallsAttendedCount.setTypeface(helveticaNeueLtPro);
		tvCallsMade.setTypeface(helveticaNeueLtPro);
		tvCallsMadeCount.setTypeface(helveticaNeueLtPro);
	}

	/**
	 * Starts the GET request using GET_METHOD from AppConstants; the result arrives in
	 * GetCallSettingsAsyncTaskResult, with a loading message passed to the task.
	 */
	private void getCallSetting() {
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance()
				.getCallSettingsModel(getApplicationContext());
		getCallSettingsTask = new ApiCallAsyncTask(
				new GetCallSettingsAsyncTaskResult(), abstractApiModel, this,
				"", getResources().getString(R.string.loading), GET_METHOD);
		getCallSettingsTask.execute();
	}

	/**
	 * Builds a fresh CallSettingsModel from the current widgets and POSTs it; every time is
	 * converted from local HH:mm to GMT seconds of the day before sending.
	 */
	private void setCallSetting() {
		callSettingsModel = new CallSettingsModel();
		// Position 0 is the localized Any entry and is sent as "1000" instead of its label; the
		// other positions send their text, "1" to "10".
		if (spnCallsPerDay.getSelectedItemId() == 0)
			callSettingsModel.setCallsPerDay("1000");
		else
			callSettingsModel.setCallsPerDay("" + spnCallsPerDay.getSelectedItem());

		String letMeSpecify = null;

		// Maps the localized label back to the fixed English keyword the server uses, the reverse
		// of the mapping in the GET handler. If no label matches, letMeSpecify stays null and the
		// concatenation below sends the text "null".
		if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.specify)))
			letMeSpecify = "Let Me Specify";
		else if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.morning)))
			letMeSpecify = "Morning";
		else if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.afternoon)))
			letMeSpecify = "Afternoon";
		else if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.evening)))
			letMeSpecify = "Evening";
		else if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.night)))
			letMeSpecify = "Night";
		else if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.anytime)))
			letMeSpecify = "Anytime";
		else if (spnCallTimeIntervals.getSelectedItem().equals(
				getResources().getString(R.string.never)))
			letMeSpecify = "Never";

		callSettingsModel.setLetMeSpecify("" + letMeSpecify);

		List<CallTimesModel> callListModel = new ArrayList<CallTimesModel>();
		// ArrayAdapter ids equal positions, so index follows the order set in
		// getListOfTimeIntervals.
		int index = (int) spnCallTimeIntervals.getSelectedItemId();

		switch (index) {
		// Each preset becomes one window; with offset +0530, case 1 sends 07:00 as 5400 and 11:59
		// as 23340 seconds.
		case 0:
			CallTimesModel callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("00:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("23:59"));
			callListModel.add(callTimeIntervalModel);
			break;
		case 1:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("07:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("11:59"));
			callListModel.add(callTimeIntervalModel);
			break;
		case 2:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("12:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("17:59"));
			callListModel.add(callTimeIntervalModel);
			break;
		case 3:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("18:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("23:59"));
			callListModel.add(callTimeIntervalModel);
			break;
		case 4:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("00:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("06:59"));
			callListModel.add(callTimeIntervalModel);
			break;
		// The XML pair comes first, then each runtime row in Vector order, reading children 0 and
		// 2 as start and end. Text without a colon, such as an empty field, is converted as local
		// 00:00.
		case 5:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime(spnStartTimeFromXml
							.getText().toString()));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime(spnEndTimeFromXml
							.getText().toString()));
			callListModel.add(callTimeIntervalModel);
			for (int j = 0; j < listOfTimeScheduleToCall.size(); j++) {
				callTimeIntervalModel = new CallTimesModel();
				TextView txtStart = (TextView) listOfTimeScheduleToCall
						.elementAt(j).getChildAt(0);
				callTimeIntervalModel.setCallStartTime(
						getLongValFromHrMinTime(txtStart.getText().toString()));
				TextView txtEnd = (TextView) listOfTimeScheduleToCall
						.elementAt(j).getChildAt(2);
				callTimeIntervalModel.setCallEndTime(
						getLongValFromHrMinTime(txtEnd.getText().toString()));
				callListModel.add(callTimeIntervalModel);
			}
			break;
		// Never, and any unexpected index, send one window from 00:00 to 00:00.
		case 6:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("00:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("00:00"));
			callListModel.add(callTimeIntervalModel);
			break;
		default:
			callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("00:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("00:00"));
			callListModel.add(callTimeIntervalModel);
			break;
		}
		// Rebuilds the Never window after the switch, so for position 6 the list holds exactly one
		// entry.
		if (spnCallTimeIntervals.getSelectedItemId() == 6) {
			callListModel.clear();
			CallTimesModel callTimeIntervalModel = new CallTimesModel();
			callTimeIntervalModel
					.setCallStartTime(getLongValFromHrMinTime("00:00"));
			callTimeIntervalModel
					.setCallEndTime(getLongValFromHrMinTime("00:00"));
			callListModel.add(callTimeIntervalModel);
		}
		callSettingsModel.setCallTimesList(callListModel);
		AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance()
				.setCallSettingsModel(getApplicationContext(),
						callSettingsModel);
		setCallSettingsTask = new ApiCallAsyncTask(
				new SetCallSettingsAsyncTaskResult(), abstractApiModel, this,
				"", getResources().getString(R.string.loading), POST_METHOD);
		setCallSettingsTask.execute();
	}

	/**
	 * These positions are the indexes used by the spinner listener,
	 * getSelectedFromResponseForCallInterval and the switch in setCallSetting, so reordering the
	 * list means updating all three.
	 */
	private void getListOfTimeIntervals() {
		listOfTimeIntervals = new ArrayList<String>();
		listOfTimeIntervals.add(0, getResources().getString(R.string.anytime));
		listOfTimeIntervals.add(1, getResources().getString(R.string.morning));
		listOfTimeIntervals.add(2, getResources().getString(R.string.afternoon));
		listOfTimeIntervals.add(3, getResources().getString(R.string.evening));
		listOfTimeIntervals.add(4, getResources().getString(R.string.night));
		listOfTimeIntervals.add(5, getResources().getString(R.string.specify));
		listOfTimeIntervals.add(6, getResources().getString(R.string.never));
	}

	/**
	 * Position 0 is the localized Any, which save sends as "1000"; positions 1 to 10 hold their
	 * own number as text.
	 */
	private void getListOfCallsPerDay() {
		listOfCallsPerDay = new ArrayList<String>();
		listOfCallsPerDay.add(0, getResources().getString(R.string.any));
		listOfCallsPerDay.add(1, "1");
		listOfCallsPerDay.add(2, "2");
		listOfCallsPerDay.add(3, "3");
		listOfCallsPerDay.add(4, "4");
		listOfCallsPerDay.add(5, "5");
		listOfCallsPerDay.add(6, "6");
		listOfCallsPerDay.add(7, "7");
		listOfCallsPerDay.add(8, "8");
		listOfCallsPerDay.add(9, "9");
		listOfCallsPerDay.add(10, "10");
	}

	/**
	 * Turns the server's calls-per-day text into a spinner position: "7" gives 7, while "1000" or
	 * any other text gives 0.
	 */
	private int getSelectedFromResponseForCallsPerDay(String key) {
		return key.equals("1") ? 1 : key.equals("2") ? 2 : key.equals("3") ? 3
				: key.equals("4") ? 4 : key.equals("5") ? 5 : key.equals("6") ? 6
						: key.equals("7") ? 7 : key.equals("8") ? 8 : key
								.equals("9") ? 9 : key.equals("10") ? 10 : 0;
	}

	/**
	 * Finds the call-time position by substring match against string resources, tested in order
	 * from Anytime to Specify; no match gives 6, the Never entry. The argument is the localized
	 * label produced in the GET handler.
	 */
	private int getSelectedFromResponseForCallInterval(String key) {
		return key.contains(getResources().getString(R.string.anytime)) ? 0
				: key.contains(getResources().getString(R.string.morning_time)) ? 1
						: key.contains(getResources().getString(R.string.aft_time)) ? 2
								: key.contains(getResources().getString(
										R.string.eve_time)) ? 3
										: key.contains(getResources().getString(
												R.string.night_time)) ? 4
												: key.contains(getResources()
														.getString(
																R.string.specify)) ? 5
														: 6;
	}

	/**
	 * Creates one runtime row of start field, "to" label, end field and minus button, in that
	 * child order, which the save code, the GET handler and the spinner listener read by index.
	 * Each new row shows 00:00 to 00:00, is inserted at the top of the container, pushes the
	 * details section down and is appended to the Vector.
	 */
	private void addTimeScheduleLayout() {
		lnLayoutHourParams.bottomMargin = 15;

		// Row height follows the drop-down drawable so the "to" label and the minus button match
		// the time fields.
		int height = getResources()
				.getDrawable(R.drawable.hours_dropdown).getMinimumHeight();

		/** Generating new LinearLayout object to hold the call time details **/
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(lnLayoutHourParams);
		Logger.debug("Value of count: " + count);

		lay.setOrientation(LinearLayout.HORIZONTAL);

		tvTo.setText(getResources().getString(R.string.to));

		spnStartTime = new TextView(this);
		spnStartTime.setGravity(Gravity.CENTER_VERTICAL);

		spnEndTime = new TextView(this);
		spnEndTime.setGravity(Gravity.CENTER_VERTICAL);

		tvRowTo = new TextView(this);
		tvRowTo.setBackgroundResource(R.drawable.bg_to_grey_box);
		tvRowTo.setHeight(height);
		tvRowTo.setGravity(Gravity.CENTER);
		tvRowTo.setTextColor(getResources().getColor(R.color.text_header));
		tvRowTo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.px_19));
		tvRowTo.setText(getResources().getString(R.string.to));
		Log.v(TAG, "Value of i: " + i);
		if (i == 0) {
			Log.v(TAG, "ID 123 set");
			tvRowTo.setId(123);
		}

		ibtnMinus = new ImageButton(this);
		ibtnMinus.setImageResource(R.drawable.btn_minus);
		ibtnMinus.setMaxHeight(height);
		ibtnMinus.setBackgroundResource(android.R.color.transparent);
		// The larger top padding pushes the minus icon down within the row.
		ibtnMinus.setPadding(20, 30, 5, 5);
		ibtnMinus.setOnClickListener(new ImageButtonMinusClickListener());

		spnStartTime.setBackgroundResource(R.drawable.hours_dropdown);
		// Row fields reuse the same listeners as the XML pair, so a tap writes the dialog's result
		// into that row's own field.
		spnStartTime.setOnClickListener(new StartTimeClickListener());

		spnEndTime.setBackgroundResource(R.drawable.hours_dropdown);
		spnEndTime.setOnClickListener(new EndTimeClickListener());
		spnStartTime.setText("00:00");
		spnEndTime.setText("00:00");

		lay.addView(spnStartTime);
		lay.addView(tvRowTo);
		lay.addView(spnEndTime);
		lay.addView(ibtnMinus);

		// Index 0 puts the newest row at the top of the container.
		lnLayoutAllAddedHours.addView(lay, 0);

		// Shifts the details section down by one row height plus 15, matching the 15 px bottom
		// margin set on each row.
		rltLayoutCallTimeDetailsParams.topMargin += height + 15;
		rltLayoutCallTimeDetails.setLayoutParams(rltLayoutCallTimeDetailsParams);

		listOfTimeScheduleToCall.add(lay);
	}

	/**
	 * Undoes addTimeScheduleLayout for the row that holds the given minus button: shrinks the
	 * details margin by the same amount, removes the row from the container and drops it from the
	 * Vector.
	 */
	private void removeTimeScheduleLayout(View ibtnMinus) {
		int height = getResources()
				.getDrawable(R.drawable.hours_dropdown).getMinimumHeight();

		rltLayoutCallTimeDetailsParams = (android.widget.RelativeLayout.LayoutParams) rltLayoutCallTimeDetails
				.getLayoutParams();
		rltLayoutCallTimeDetailsParams.topMargin -= height + 15;

		// Re-reads the container by the id set in initUI.
		lnLayoutAllAddedHours = (LinearLayout) findViewById(12345);

		totalAddedViews--;
		Log.v(TAG, "Total views: " + totalAddedViews);

		LinearLayout lnLayoutToBeDeleted = (LinearLayout) ibtnMinus.getParent();
		lnLayoutAllAddedHours.removeView(lnLayoutToBeDeleted);
		rltLayoutCallTimeDetails.setLayoutParams(rltLayoutCallTimeDetailsParams);
		for (int i = 0; i < listOfTimeScheduleToCall.size(); i++) {
			// Compared by reference, so only the exact row object is removed, and the loop stops
			// at the first match.
			if (listOfTimeScheduleToCall.elementAt(i) == lnLayoutToBeDeleted) {
				listOfTimeScheduleToCall.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Shows a two-wheel dialog, 0–23 hours and 0–59 minutes, preset from the view's current
	 * "HH:mm" text; OK writes the chosen time back into that view zero-padded, so hour 7 and
	 * minute 5 give "07:05".
	 */
	private void showDialogToSelectTime(String title, View view) {
		final Dialog setTimeDialog = new Dialog(this);
		setTimeDialog.setTitle(title);
		setTimeDialog.setContentView(R.layout.dialog_set_time);
		final WheelView hours = (WheelView) setTimeDialog
				.findViewById(R.id.wheel_hour);
		hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));

		final WheelView mins = (WheelView) setTimeDialog
				.findViewById(R.id.wheel_mins);
		mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));

		final TextView txtView = (TextView) view;
		if (txtView.getText().toString().equals("")) {
			hours.setCurrentItem(0);
			mins.setCurrentItem(0);
		} else {
			// Splits at the first colon, so "18:30" sets the wheels to 18 and 30; empty text or
			// text without a colon starts both wheels at 0.
			if (txtView.getText().toString().contains(":")) {
				int intHr = Integer.parseInt(txtView.getText().toString()
						.substring(0, txtView.getText().toString().indexOf(":")));
				int intMin = Integer.parseInt(txtView.getText().toString()
						.substring(txtView.getText().toString().indexOf(":") + 1,
								txtView.getText().toString().length()));
				System.out.println(intHr + ":" + intMin);
				hours.setCurrentItem(intHr);
				mins.setCurrentItem(intMin);
			} else {
				hours.setCurrentItem(0);
				mins.setCurrentItem(0);
			}
		}

		Button btnOk = (Button) setTimeDialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strHour = "";
				if (hours.getCurrentItem() < 10)
					strHour = "0" + hours.getCurrentItem();
				else
					strHour = hours.getCurrentItem() + "";
				String s;
				if (mins.getCurrentItem() < 10)
					s = "0" + mins.getCurrentItem();
				else
					s = mins.getCurrentItem() + "";
				txtView.setText(strHour + ":" + s);
				setTimeDialog.dismiss();

			}
		});
		setTimeDialog.show();
	}

	/**
	 * Converts GMT seconds of the day from the server into local "HH:mm" by adding or subtracting
	 * the device's current offset. With offset +0530 (19800 s), 73800 becomes 93600, hour 26 wraps
	 * to 2 and minutes are 0, giving "02:00".
	 */
	private String getHrMinTimeFromLongVal(long longVal) {
		Calendar calendar = Calendar.getInstance(
				TimeZone.getTimeZone("GMT"),
				Locale.getDefault());

		Date currentLocalTime = calendar.getTime();
		// Pattern "Z" formats the default zone's current offset as a sign, two hour digits and two
		// minute digits, such as "+0530" or "-0800"; the last two characters are the minutes and
		// characters 1–2 are the hours.
		DateFormat date = new SimpleDateFormat("Z");
		String localTime = date.format(currentLocalTime);

		boolean isAdd = false;

		if (localTime.substring(0, 1).equals("-"))
			isAdd = false;
		else
			isAdd = true;

		int min = Integer.parseInt(localTime.substring(localTime.length() - 2,
				localTime.length()));

		int hour;
		if (localTime.substring(0, 1).equals("+")
				|| localTime.substring(0, 1).equals("-"))
			hour = Integer.parseInt(localTime.substring(1, 3));
		else
			hour = Integer.parseInt(localTime.substring(0, 2));

		int localTimeSec = hour * 60 * 60 + min * 60;

		long totalCurrentTimeSec = 0;
		if (isAdd) {
			totalCurrentTimeSec = longVal + localTimeSec;
		} else {
			totalCurrentTimeSec = longVal - localTimeSec;
		}

		long totalHour = totalCurrentTimeSec / 3600;
		// Wraps by one day only, so a sum between 24 and 48 hours maps back into 0–23.
		if (totalHour > 23)
			totalHour -= 24;

		long totalMins = (totalCurrentTimeSec % 3600) / 60;

		return (totalHour < 10 ? "0" + totalHour : totalHour + "")
				+ ":"
				+ (totalMins < 10 ? "0" + totalMins : totalMins + "");
	}

	/**
	 * Inverse of getHrMinTimeFromLongVal: turns local "HH:mm" into GMT seconds of the day. With
	 * offset +0530, "09:00" (32400) gives 12600, while "02:00" (7200) is not above 19800, so a day
	 * is added: 7200 − 19800 + 86400 = 73800.
	 */
	private long getLongValFromHrMinTime(String val) {
		Calendar calendar = Calendar.getInstance(
				TimeZone.getTimeZone("GMT"),
				Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		DateFormat date = new SimpleDateFormat("Z");
		String localTime = date.format(currentLocalTime);
		boolean isAdd = false;

		if (localTime.substring(0, 1).equals("-"))
			isAdd = false;
		else
			isAdd = true;

		int min = Integer.parseInt(localTime.substring(localTime.length() - 2,
				localTime.length()));
		int hour;
		if (localTime.substring(0, 1).equals("+")
				|| localTime.substring(0, 1).equals("-"))
			hour = Integer.parseInt(localTime.substring(1, 3));
		else
			hour = Integer.parseInt(localTime.substring(0, 2));
		int localTimeSec = hour * 60 * 60 + min * 60;

		int intTotal = 0;

		// Text without a colon, such as an empty field, leaves intTotal at 0, which is local
		// midnight.
		if (val.contains(":")) {
			int intHrs = Integer.parseInt(val.substring(0, val.indexOf(":")));
			int intMins = Integer.parseInt(val.substring(val.indexOf(":") + 1,
					val.length()));
			intTotal = (intHrs * 60 * 60 + intMins * 60);
		}

		int valToReturn = 0;

		// Ahead of GMT the offset is subtracted, adding a day when needed; behind GMT it is added
		// instead, so with "-0500", "09:00" gives 32400 + 18000 = 50400.
		if (isAdd) {
			if (intTotal > localTimeSec)
				valToReturn = intTotal - localTimeSec;
			else
				valToReturn = intTotal - localTimeSec + 24 * 60 * 60;
		} else
			valToReturn = intTotal + localTimeSec;

		return valToReturn;
	}

	/**
	 * On each resume the chat helper is set up when a network is available; otherwise an alert
	 * says the network is unavailable.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			chatHelper.initChatHelper();
		} else {
			AlertMessage.showAlert(CallSettingActivity.this, "",
					getResources().getString(R.string.network_unavailable),
					true);
		}
	}

	/**
	 * Before the activity pauses, sends a disconnect message of the form DIS`userId`deviceId over
	 * the chat socket and reports a manual disconnect to the socket's listener; without a network
	 * nothing is sent.
	 */
	@Override
	protected void onPause() {

		String disconnectMsg = "DIS" + "`"
				+ AppPreferences.getAppPreferences(this).getString("userId", "")
				+ "`" + DeviceUtils.getInstance().getDeviceId(this);
		Logger.debug("disconnect message--?" + disconnectMsg);

		if (NetworkUtils.isNetworkAvailable(this)) {
			chatHelper = ChatHelper.getInstance(this);
			if (chatHelper != null) {
				chatHelper.getWebSocketClient().send(disconnectMsg);
				chatHelper
						.getWebSocketClient()
						.getListener()
						.onDisconnect(CHAT_MANUAL_DISCONNECT_CODE,
								"Chat disconnected on app exit.");
			}
		}
		super.onPause();
	}
}
