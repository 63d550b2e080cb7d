/*
 * Serializable start and end times of a call, stored as longs. Nothing checks that the end comes
 * after the start, and the static getter exposes the fixed serialVersionUID.
 */
package com.app.ulocal.models;

import java.io.Serializable;

public class UserCallTimeModel implements Serializable {

	private static final long serialVersionUID = 1L;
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

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
