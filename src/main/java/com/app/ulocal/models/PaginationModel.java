/*
 * Read-only flag; it stays false when the reply omits the key.
 */
package com.app.ulocal.models;

/**
 * Paging state of a search reply; JSON key nextPageExist.
 */
public class PaginationModel {
	private boolean nextPageExist;

	public boolean isNextPageExist() {
		return nextPageExist;
	}
}
