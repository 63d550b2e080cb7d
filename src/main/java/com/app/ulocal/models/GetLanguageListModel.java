/*
 * Read-only holder with no setter; the list is set only when the reply is deserialized.
 */
package com.app.ulocal.models;

import java.util.List;

/**
 * Reply of the language list; the list is null when the reply has none.
 */
public class GetLanguageListModel {
	private List<LanguageModel> languageModelList;

	public List<LanguageModel> getLanguageModelList() {
		return languageModelList;
	}
}
