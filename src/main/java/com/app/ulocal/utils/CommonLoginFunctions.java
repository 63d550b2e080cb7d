/*
 * Checks e-mail text against the platform's address pattern; null counts as invalid instead of
 * throwing.
 */
package com.app.ulocal.utils;

import android.util.Patterns;

public class CommonLoginFunctions {

	/**
	 * True when the text has the form of an e-mail address, e.g. "ann@example.com".
	 */
	public static boolean emailValidation(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
