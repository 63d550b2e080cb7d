package com.app.ulocal.models;

/**
 * One call window of the call settings, in seconds after midnight GMT. The field names are the
 * JSON keys CallStartTime and CallEndTime.
 */
public class CallTimesModel {
	private long CallStartTime;
	private long CallEndTime;

	public long getCallStartTime() {
		return CallStartTime;
	}

	public void setCallStartTime(long callStartTime) {
		CallStartTime = callStartTime;
	}

	public long getCallEndTime() {
		return CallEndTime;
	}

	public void setCallEndTime(long callEndTime) {
		CallEndTime = callEndTime;
	}
}
