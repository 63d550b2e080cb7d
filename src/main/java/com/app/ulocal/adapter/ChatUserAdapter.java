/*
 * Lists chat contacts with their name, a shortened preview of the last message and a profile
 * picture read from a local file path. Rows are recycled. A freshly inflated view stores its
 * ViewHolder as its tag, and a recycled view gets its holder back from that tag. Every shown field
 * is then rewritten for the new position, so no data from the previous row stays visible.
 */
package com.app.ulocal.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ulocal.R;
import com.app.ulocal.models.ChatUser;
import com.app.ulocal.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class ChatUserAdapter extends BaseAdapter {

	private ViewHolder holder;
	private ArrayList<ChatUser> chatUserList;
	private LayoutInflater inflater;

	public ChatUserAdapter(ArrayList<ChatUser> chatUserList, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.chatUserList = chatUserList;
	}

	@Override
	public int getCount() {
		return chatUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is created on every call but is only kept on the inflate path; a recycled
		// view replaces it with the holder from its tag.
		holder = new ViewHolder();

		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.find_who_u_need_chat_listitem, null);
			holder.txtUsername = (TextView) convertView
					.findViewById(R.id.tv_chat_friend_name);
			holder.txtRecentMessage = (TextView) convertView
					.findViewById(R.id.tv_chat_friend_recent_msg);
			holder.imgUserImage = (ImageView) convertView
					.findViewById(R.id.img_friends_profile_pic);
			holder.imgUserImage.setScaleType(ImageView.ScaleType.FIT_XY);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		String recentMessgae = chatUserList.get(position).getRecentMessage();

		// Previews longer than 15 characters are cut to their first 15 plus "...". A 20-character
		// message therefore shows 15 characters and the ellipsis, while one of 15 or fewer is
		// shown whole.
		if (recentMessgae.length() > 15) {
			holder.txtRecentMessage
					.setText(recentMessgae.subSequence(0, 15) + "...");
		} else {
			holder.txtRecentMessage.setText(recentMessgae);

		}
		holder.txtUsername.setText(chatUserList.get(position).getName());
		Logger.debug("NAME" + chatUserList.get(position).getName());

		Logger.debug("I path"
				+ chatUserList.get(position).getLocalImagePath());
		// new File(String) throws NullPointerException on a null path, so every ChatUser needs a
		// non-null local image path.
		File imgFile = new File(chatUserList.get(position).getLocalImagePath());

		// The blank profile drawable is used both when the file is missing and when it exists with
		// zero length.
		if (imgFile.exists()) {

			if (imgFile.length() > 0) {
				holder.imgUserImage.setImageURI(Uri.parse(imgFile.getPath()));
			} else {
				holder.imgUserImage.setImageResource(R.drawable.blank_profile);
			}

		} else {
			holder.imgUserImage.setImageResource(R.drawable.blank_profile);
		}
		Logger.debug("read message status--->"
				+ chatUserList.get(position).isReadStatus());

		return convertView;
	}

	class ViewHolder {
		TextView txtUsername, txtRecentMessage;
		ImageView imgUserImage;
	}

}
