/*
 * Plain id and name pair; ProfileActivity matches languageName against its lowercase name list,
 * ignoring case, and uses languageId as the spinner value.
 */
package com.app.ulocal.models;

/**
 * A language and its server id; also a Language table row.
 */
public class LanguageModel {
	private String languageId;
	private String languageName;

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}
}
