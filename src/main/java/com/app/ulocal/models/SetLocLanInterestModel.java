/*
 * Setter-only body; bestAt carries an interest id, the same kind of value ProfileActivity sends as
 * UserModel.bestAt.
 */
package com.app.ulocal.models;

/**
 * Body of the first-run profile request: interest id, language id, city and state.
 */
public class SetLocLanInterestModel {
	private String bestAt;
	private String languageId;
	private String city;
	private String state;

	public void setBestAt(String bestAt) {
		this.bestAt = bestAt;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}
}
