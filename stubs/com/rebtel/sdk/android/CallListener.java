// Stand-in for the Rebtel calling SDK's CallListener: progress of a call, on the main thread.
package com.rebtel.sdk.android;

import java.util.List;

public interface CallListener {

	void onCallReceivedOnRemoteEnd(Call call);

	void onCallAnswered(Call call);

	void onCallEstablished(Call call);

	void onCallEnded(Call call);

	void onShouldSendPushNotification(Call call, String payload, List<byte[]> devicePushNotificationData);
}
