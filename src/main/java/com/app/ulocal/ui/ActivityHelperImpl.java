/*
 * Passes each ActivityHelper call to a static helper in InputUtils, UiUtils or NetworkUtils. Calls
 * without an activity argument use the bound activity, while the network and navigation calls use
 * the activity they are given. Tiled backgrounds are built here directly from a drawable resource.
 */
package com.app.ulocal.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.app.ulocal.utils.InputUtils;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.utils.UiUtils;

/**
 * ActivityHelper bound to one activity. It is built before the activity's onCreate, so the
 * constructor only keeps the reference; window and resources are reached when a method runs.
 */
public class ActivityHelperImpl implements ActivityHelper {

	private final Activity activity;

	public ActivityHelperImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void hideKeyboard(View view) {
		InputUtils.hideKeyboard(activity, view);
	}

	@Override
	public Typeface createTypeFace(String assetName) {
		return UiUtils.createTypeFace(activity, assetName);
	}

	/**
	 * The drawable's bitmap repeats in both directions to fill the bounds it is drawn in.
	 */
	@Override
	public Drawable createRepeatableDrawable(int drawableId) {
		// Decodes the resource into a bitmap and wraps it with the activity's resources, so the
		// drawable's target density matches the display.
		BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),
				BitmapFactory.decodeResource(activity.getResources(), drawableId));
		// Without REPEAT on both axes, the bitmap would be stretched over the bounds instead of
		// tiled.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return drawable;
	}

	@Override
	public boolean isNetworkAvailable(Activity activity) {
		// Checks the activity passed in, not the bound one; either one reaches the same system
		// connectivity service.
		return NetworkUtils.isNetworkAvailable(activity);
	}

	@Override
	public void switchToActivity(Activity activityFrom, Class<? extends Activity> activityTo) {
		UiUtils.switchToActivity(activityFrom, activityTo);
	}

	@Override
	public void goToActivity(Activity activityFrom, Class<? extends Activity> activityTo) {
		UiUtils.goToActivity(activityFrom, activityTo);
	}

	@Override
	public void switchAndClearActivity(Activity activityFrom, Class<? extends Activity> activityTo) {
		UiUtils.switchAndClearActivity(activityFrom, activityTo);
	}
}
