// Stand-in for the Rebtel calling SDK's CallEndCause: why a stand-in call ended.
package com.rebtel.sdk.android;

public enum CallEndCause {
	HUNG_UP, CANCELED, DENIED, NO_ANSWER
}
