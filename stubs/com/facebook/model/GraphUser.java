// Stand-in for the Facebook Android SDK 3.x GraphUser: the "me" user (id, first_name, last_name, email).
package com.facebook.model;

import org.json.JSONObject;

/**
 * Lacks the SDK's getters.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}
}
