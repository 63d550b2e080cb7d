/*
 * Reports the registration outcome: an ErrorModel on failure, or a UserSession on success.
 */
package com.app.ulocal.listeners;

import com.app.ulocal.models.ErrorModel;
import com.app.ulocal.models.UserSession;

public interface OnRegisterListener {

	void onRegisterFailure(ErrorModel errorData);

	void onRegisterSuccess(UserSession userDataModel);

}
