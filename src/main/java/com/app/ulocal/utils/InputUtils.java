/*
 * Asks the system input method manager to close the soft keyboard. The view supplies only the
 * window token, so any attached view of that window gives the same result.
 */
package com.app.ulocal.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtils {

	/**
	 * Hides the soft keyboard shown for the window that holds the view.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
