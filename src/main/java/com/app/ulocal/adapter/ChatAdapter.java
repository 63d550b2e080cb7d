/*
 * Feeds a chat list view from a list of ChatModel entries. An entry whose direction is "to"
 * becomes a right-side bubble; any other becomes a left-side bubble that also shows the user name
 * given to the constructor. Both kinds show the message text and a relative time string from
 * DateUtils. A new row view is inflated on every call, and convertView is never reused.
 */
package com.app.ulocal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.ulocal.R;
import com.app.ulocal.models.ChatModel;
import com.app.ulocal.utils.DateUtils;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

	private ViewHolder holder;
	private ArrayList<ChatModel> chatList;
	private LayoutInflater inflator;
	private String userName;
	private Context context;

	public ChatAdapter(Context context, ArrayList<ChatModel> chatList,
			String userName) {

		this.chatList = chatList;
		this.inflator = LayoutInflater.from(context);
		this.userName = userName;
		this.context = context;

	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder field is replaced on each call and never attached to the view as a tag, so it
		// only bundles the current row's text views.
		holder = new ViewHolder();
		View view;
		// Only the exact string "to" picks the right layout; "TO", "from" or any other value picks
		// the left one, and a null direction throws here.
		if (chatList.get(position).getToOrFrom().equals("to")) {
			view = inflator.inflate(R.layout.friend_right_chat_view, null);
			holder.txtChatMessage = (TextView) view
					.findViewById(R.id.friend_chatTextright_TextView);
			holder.txtChatTime = (TextView) view
					.findViewById(R.id.txt_friend_chattime);

		} else {
			view = inflator.inflate(R.layout.friend_left_chat_view, null);
			holder.txtChatMessage = (TextView) view
					.findViewById(R.id.txt_friend_chat_message);
			holder.txtChatTime = (TextView) view
					.findViewById(R.id.txt_left_chat_time);
			holder.txtChatUserName = (TextView) view
					.findViewById(R.id.txt_chat_username);
			holder.txtChatUserName.setText(userName);

		}

		holder.txtChatMessage.setText(chatList.get(position).getMesage());
		// getTime() is parsed with Long.valueOf, so it must hold a decimal number; a non-numeric
		// string throws NumberFormatException.
		String timeInString = DateUtils.getInstance().getTimeDiffrenceInString(
				context, Long.valueOf(chatList.get(position).getTime()));
		holder.txtChatTime.setText(timeInString);
		return view;
	}

	class ViewHolder {
		TextView txtChatMessage, txtChatTime, txtChatUserName;
	}

}
