// Stand-in for the Rebtel calling SDK's CallDetails: the end cause of a call (null while it runs).
package com.rebtel.sdk.android;

public class CallDetails {

	CallEndCause endCause;

	public CallEndCause getEndCause() {
		return endCause;
	}
}
