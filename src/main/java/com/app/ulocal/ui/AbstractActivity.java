/*
 * Base activity that forwards each ActivityHelper method to one ActivityHelperImpl built around
 * this activity. It also keeps a static stack of activities, which finishAllStackedActivities
 * finishes in one pass and then empties. It implements AppConstants so subclasses can use those
 * constants without qualifying them.
 */
package com.app.ulocal.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.app.ulocal.utils.AppConstants;

import java.util.Stack;

public class AbstractActivity extends Activity implements ActivityHelper, AppConstants {

	/**
	 * Static, so every subclass instance shares this one stack, and it outlives any single
	 * activity.
	 */
	public static Stack<Activity> mainTabsStack = new Stack<Activity>();
	/**
	 * Created during field initialization with this activity, before any lifecycle callback runs.
	 */
	private ActivityHelper activityHelper = new ActivityHelperImpl(this);

	@Override
	public void hideKeyboard(View view) {
		activityHelper.hideKeyboard(view);
	}

	@Override
	public Typeface createTypeFace(String assetName) {
		return activityHelper.createTypeFace(assetName);
	}

	@Override
	public Drawable createRepeatableDrawable(int drawableId) {
		return activityHelper.createRepeatableDrawable(drawableId);
	}

	@Override
	public boolean isNetworkAvailable(Activity activity) {
		return activityHelper.isNetworkAvailable(activity);
	}

	@Override
	public void switchToActivity(Activity activityFrom, Class<? extends Activity> activityTo) {
		activityHelper.switchToActivity(activityFrom, activityTo);
	}

	@Override
	public void goToActivity(Activity activityFrom, Class<? extends Activity> activityTo) {
		activityHelper.goToActivity(activityFrom, activityTo);
	}

	@Override
	public void switchAndClearActivity(Activity activityFrom, Class<? extends Activity> activityTo) {
		activityHelper.switchAndClearActivity(activityFrom, activityTo);
	}

	/**
	 * Finishes each stacked activity, then clears the stack so those activities are neither
	 * finished twice nor kept referenced.
	 */
	public static void finishAllStackedActivities() {
		for (Activity activity : mainTabsStack) {
			activity.finish();
		}

		mainTabsStack.clear();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }


}
