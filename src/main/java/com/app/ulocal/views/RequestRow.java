/*
 * A list row that shows one user's name, city and state, photo, and call and friend buttons.
 * getView either inflates a new row or reuses a recycled one through the ViewHolder kept in its
 * tag. It then rebinds every field from the user model. Tapping the row opens that user's profile
 * for a result. The button getters hand out widgets from whichever holder the last getView call
 * bound.
 */
package com.app.ulocal.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ulocal.FriendsProfileActivity;
import com.app.ulocal.R;
import com.app.ulocal.listeners.UserRow;
import com.app.ulocal.models.UserProfileModel;
import com.app.ulocal.utils.Logger;

public class RequestRow implements UserRow
{
	private final UserProfileModel user;
	private final LayoutInflater inflater;
	private Activity activity;
	/**
	 * Set only inside getView, so the three button getters below return null until getView has run
	 * once.
	 */
	ViewHolder holder;

	public RequestRow(Activity activity,LayoutInflater inflater,UserProfileModel user)
	{
		this.user = user;
		this.inflater = inflater;
		this.activity=activity;
	}

	@Override
	public View getView(View convertView) 
	{
		
		final View view;
		// A recycled row already holds its widgets in a ViewHolder tag, so inflation and the
		// findViewById lookups happen only for new rows.
		if(convertView == null)
		{
			ViewGroup viewGroup=(ViewGroup)inflater.inflate(R.layout.friends_serch_result_row,null);
			ImageView ivProfile=(ImageView)viewGroup.findViewById(R.id.iv_find_who_u_need_search_pro);
			ImageButton ibtnAddToFav=(ImageButton)(viewGroup.findViewById(R.id.ibtn_add_frnd));
			ivProfile.setScaleType(ImageView.ScaleType.FIT_XY);
			holder =new ViewHolder((TextView) (viewGroup.findViewById(R.id.tv_finder_name)), 
					(TextView) (viewGroup.findViewById(R.id.tv_finder_address)), ivProfile, 
					((ImageButton)viewGroup.findViewById(R.id.ibtn_call)),
					((ImageButton)viewGroup.findViewById(R.id.ibtn_chat_btn)),
					ibtnAddToFav);
			viewGroup.setTag(holder);
			view=viewGroup;
			
		}
		else
		{
			view=convertView;
			holder=(ViewHolder)convertView.getTag();
		}

		// Only the background icon depends on the flag; the button stays enabled in both branches.
		if(user.isCallAllowed())
		{
			holder.ibtnCall.setEnabled(true);
			holder.ibtnCall.setBackgroundResource(R.drawable.icon_phone);

		}
		else
		{
			holder.ibtnCall.setBackgroundResource(R.drawable.icon_phone_disabled);
			holder.ibtnCall.setEnabled(true);
		}
		
		// A user with no getLetMeSpecify value gets the normal phone icon and has the model's call
		// flag set to true. This also changes the shared model, not just the row.
		if(user.getLetMeSpecify()==null)
		{	holder.ibtnCall.setEnabled(true);
		holder.ibtnCall.setBackgroundResource(R.drawable.icon_phone);
		user.setCallAllowed(true);
		}
		
		
		holder.txtName.setText(user.getFirstName()+" "+user.getLastName());
		holder.txtName.setText(user.getFirstName()+" "+user.getLastName());
		if(user.getState()!=null && user.getState().length()>0
				&& user.getCity()!=null && user.getCity().length()>0)
		{
			// Only the first character is upper-cased. Example: city "austin, tx" becomes "Austin,
			// tx", the text before the comma leaves "Austin", and state "texas" gives "Austin,
			// Texas".
			String cityNameWithCap=user.getCity().trim().substring(0, 1).toUpperCase() + user.getCity().trim().substring(1);
			String stateNameWithCap=user.getState().trim().substring(0, 1).toUpperCase() + user.getState().trim().substring(1);
			if(cityNameWithCap.contains(","))
			{
				cityNameWithCap=cityNameWithCap.substring(0, cityNameWithCap.indexOf(","));
				holder.txtArea.setText(cityNameWithCap.trim()+", "+stateNameWithCap.trim());
			}
			else
			{
				holder.txtArea.setText(cityNameWithCap.trim()+", "+stateNameWithCap.trim());
			}
			Logger.debug("City "+user.getCity()+" "+cityNameWithCap);
			Logger.debug("State "+user.getState()+" "+stateNameWithCap);
		}
		else if(user.getCity()!=null && user.getCity().length()>0)
		{
			String cityNameWithCap=user.getCity().trim().substring(0, 1).toUpperCase() + user.getCity().trim().substring(1);
			
			holder.txtArea.setText(cityNameWithCap.trim());
		}
		else
		{
			// Cleared explicitly so a recycled row does not keep the previous user's place.
			holder.txtArea.setText("");
		}
		String typephotoPath=user.getLocalImagePath();
		Logger.debug("Type Path "+typephotoPath +" Position "+user.getFirstName());

		// The stored path is parsed as a URI. Without one, the blank profile drawable is used.
		if(typephotoPath!=null)
			holder.ivProfile.setImageURI(Uri.parse(typephotoPath));
		else
			holder.ivProfile.setImageResource(R.drawable.blank_profile);

		if (user.isIsfriend())
		{
			holder.ibtnAddToFavourite.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tick));
		} 
		else 
		{
			holder.ibtnAddToFavourite.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ibtn_add_friend));
		}
		
		// Passes the whole model under "USER_MODEL" and uses request code 2, so the activity's
		// onActivityResult can recognise the return.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,FriendsProfileActivity.class);
	            intent.putExtra("USER_MODEL",user);
	            activity.startActivityForResult(intent,2);
				
			}
		});

		return view;
	}

	@Override
	public int getViewType() 
	{
		// LEFT_ROW has ordinal 1, so it differs from SectionRow's type.
		return RowType.LEFT_ROW.ordinal();
	}

	@Override
	public UserProfileModel getViewUser() 
	{
		return user;
	}

	private static class ViewHolder
	{
		final TextView txtName;
		final TextView txtArea;
		final ImageView ivProfile;
		ImageButton ibtnAddToFavourite;
		ImageButton ibtnCall;
		ImageButton ibtnChat;

		private ViewHolder(TextView tvName, TextView txtArea, ImageView ivProf,ImageButton ibtnCall,ImageButton ibtnChat,ImageButton ibtnAddToFav) 
		{
			txtName = tvName;
			this.txtArea = txtArea;
			ivProfile = ivProf;
			ibtnAddToFavourite = ibtnAddToFav;
			this.ibtnCall=ibtnCall;
			this.ibtnChat=ibtnChat;
		}
	} 
	
	@Override
	public ImageButton getFavouriteButton() {
		
		return holder.ibtnAddToFavourite;
	}

	@Override
	public ImageButton getCallButton() {
		
		return holder.ibtnCall;
	}

	@Override
	public ImageButton getChatButton() {
		return holder.ibtnChat;
	}
	
	/**
	 * Rows are equal when their user ids match; any object that is not a RequestRow is unequal.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if(!(obj instanceof RequestRow))
			return false;
		RequestRow otherRow=(RequestRow)obj;
		boolean isContains=false;
		
		// Throws if this row's user id is null; the other row's id may be null and then simply
		// compares unequal.
		if(user.getUserId().equals(otherRow.getViewUser().getUserId()))
		{
			Logger.debug("findSearchUser"+user.getUserId());
			return true;
		}
		return isContains;
	}
	
}
