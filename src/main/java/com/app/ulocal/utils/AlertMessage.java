/*
 * Builds a titled message dialog with the platform AlertDialog builder, and its OK button only
 * dismisses it. The cancelable flag decides whether the back key can close the dialog. A context
 * that is not an activity skips the finishing check and always shows the dialog.
 */
package com.app.ulocal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in a dialog with a single OK button.
 */
public class AlertMessage {

	/**
	 * Nothing is shown over a finishing activity, whose window can no longer take a dialog.
	 */
	public static void showAlert(Context context, String title, String message, boolean cancelable) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
