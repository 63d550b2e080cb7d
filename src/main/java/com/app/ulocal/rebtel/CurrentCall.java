/*
 * Static slot holding the call that CallScreenActivity reads in onCreate.
 */
package com.app.ulocal.rebtel;

import com.rebtel.sdk.android.Call;

public class CurrentCall {
	public static Call currentCall;
}
