/*
 * Contract for a user list row that supplies its view, user and view type, plus its chat, call and
 * favourite buttons.
 */
package com.app.ulocal.listeners;

import android.view.View;
import android.widget.ImageButton;

import com.app.ulocal.models.UserProfileModel;

public interface UserRow {
	public View getView(View view);

	public UserProfileModel getViewUser();

	public int getViewType();

	public ImageButton getChatButton();

	public ImageButton getCallButton();

	public ImageButton getFavouriteButton();

}
