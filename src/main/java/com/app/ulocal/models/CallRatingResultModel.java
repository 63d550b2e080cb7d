/*
 * Read-only holder: it has no setter, so only deserializing a reply changes status.
 */
package com.app.ulocal.models;

/**
 * Reply to a rating: status 1 saved, 0 cancelled. It starts at -1, so a reply without a
 * status counts as neither.
 */
public class CallRatingResultModel {
	private int status = -1;

	public int getStatus() {
		return status;
	}
}
