/*
 * Read-only holder: it has no setter, so only deserializing a reply changes code.
 */
package com.app.ulocal.models;

/**
 * Reply to the call set-up check: code 1 call, 0 receiver at the call limit, 2 not available. It
 * starts at -1, so a reply without a code matches none of them.
 */
public class CheckCallSetupModel {
	private int code = -1;

	public int getCode() {
		return code;
	}
}
