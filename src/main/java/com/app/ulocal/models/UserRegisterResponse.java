/*
 * There are no setters: Gson fills both fields by reflection, and a reply without the isRegistered
 * key leaves it false.
 */
package com.app.ulocal.models;

/**
 * Reply of register and login: the user, and isRegistered (JSON key isRegistered), which sends
 * the user to the intro screens. A null userModel means the reply is an error.
 */
public class UserRegisterResponse {
	private UserModel userModel;
	private boolean isRegistered;

	public UserModel getUserModel() {
		return userModel;
	}

	public boolean isRegistered() {
		return isRegistered;
	}
}
