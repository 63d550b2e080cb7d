/*
 * Defines the shared activity utilities, which AbstractActivity implements by delegating to
 * ActivityHelperImpl: hiding the keyboard, creating typefaces and tiled drawables, checking the
 * network, and three navigation variants.
 */
package com.app.ulocal.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ActivityHelper {
	public void hideKeyboard(View view);
	public Typeface createTypeFace(String assetName);
	public Drawable createRepeatableDrawable(int drawableId);
	public boolean isNetworkAvailable(Activity activity);
	void switchToActivity(Activity activityFrom, Class<? extends Activity> activityTo);
	void goToActivity(Activity activityFrom, Class<? extends Activity> activityTo);
	void switchAndClearActivity(Activity activityFrom, Class<? extends Activity> activityTo);
}
