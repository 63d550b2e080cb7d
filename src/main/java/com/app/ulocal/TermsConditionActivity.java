/*
 * Shows a terms screen and records the user's acceptance. onCreate inflates the layout and wires
 * the header, web view and accept button. onResume loads a bundled Spanish or English HTML page
 * chosen from the device's default language. Tapping accept stores a true "is_accept" preference
 * and opens GetStartedActivity. The header's back button is hidden, so the system back key is the
 * only other way out.
 */
package com.app.ulocal;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.ulocal.ui.AbstractActivity;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.Logger;
import com.app.ulocal.utils.UiUtils;

import java.util.Locale;

public class TermsConditionActivity extends AbstractActivity implements AppConstants {

	private WebView wvTerms;
	private Button btnAccept;
	private TextView tvHeader;
	private ImageButton ibtnBack;
	private Typeface helveticaNeue, helveticaNeueLtPro;
	private TextView txtTermsCondition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_condition);
		initUI();
	}

	private void initUI() {
		helveticaNeue = createTypeFace("HelveticaNeue.otf");
		helveticaNeueLtPro = createTypeFace("HelveticaNeueLTPro.otf");

		/* Initialize Header Components */
		tvHeader = (TextView) findViewById(R.id.tv_title);
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		// INVISIBLE rather than GONE keeps the button's layout space, so the header title stays
		// where it would be with the button shown.
		ibtnBack.setVisibility(View.INVISIBLE);
		tvHeader.setText(getResources().getString(R.string.terms_condition_header));
		
		
		wvTerms = (WebView) findViewById(R.id.wv_matchplay_info);
		Logger.debug("Language"+ Locale.getDefault().getDisplayLanguage());
		
		Logger.debug("Language"+ Locale.getDefault().getLanguage());		
		
		btnAccept = (Button) findViewById(R.id.btn_accept);
		btnAccept.setOnClickListener(new AcceptBtnListener());
		tvHeader.setTypeface(helveticaNeueLtPro);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume picks up a locale change made while the activity was paused.
		// Only a language code of "es" gets the Spanish page; any other, such as "fr", gets the
		// English one.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			wvTerms.loadUrl("file:///android_asset/termConditionSpanish.html");
		else
			wvTerms.loadUrl("file:///android_asset/termConditionEnglish.html");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class AcceptBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stores acceptance under the key "is_accept" before switching screens; this activity
			// itself never reads the flag back.
			AppPreferences.getAppPreferences(TermsConditionActivity.this)
					.putBoolean("is_accept", true);
			UiUtils.switchToActivity(TermsConditionActivity.this,
					GetStartedActivity.class);
		}

	}

}
