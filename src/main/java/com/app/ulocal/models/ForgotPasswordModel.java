/*
 * Plain holder of the single address sent as the request body.
 */
package com.app.ulocal.models;

/**
 * The e-mail address of a forgot-password request.
 */
public class ForgotPasswordModel {
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
