// Stand-in for the Facebook Android SDK 3.x Response: carries the graph object a request answered.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	/**
	 * Unlike the SDK's Response, carries no error and has no getError.
	 */
	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
