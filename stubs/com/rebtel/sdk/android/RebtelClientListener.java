// Stand-in for the Rebtel calling SDK's client listener: told of incoming calls, on the main thread.
package com.rebtel.sdk.android;

public interface RebtelClientListener {

	void onIncomingCall(RebtelClient client, Call call);
}
