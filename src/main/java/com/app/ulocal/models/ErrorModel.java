/*
 * Plain holder; ProfileActivity compares type with "SUCCESS" and message with the session-expired
 * text, both ignoring case.
 */
package com.app.ulocal.models;

/**
 * A reply of the form {type, message}.
 */
public class ErrorModel {
	private String type;
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
