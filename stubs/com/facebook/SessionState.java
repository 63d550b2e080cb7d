// Stand-in for the Facebook Android SDK 3.x SessionState: the states a stand-in Session goes through.
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENING and OPENED_TOKEN_UPDATED states.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
