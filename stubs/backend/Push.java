// Stand-in for a GCM push the app backend sends: the device token and the extras the app's GCMService reads.
package backend;

import java.util.Map;

public class Push {
	public final String deviceToken;
	public final Map<String, String> extras;

	Push(String deviceToken, Map<String, String> extras) {
		this.deviceToken = deviceToken;
		this.extras = extras;
	}
}
