/*
 * A header row that names a section of the user list, using the section name stored in a user
 * model. It inflates or reuses a row through its ViewHolder tag. It returns no buttons, so callers
 * must check for null.
 */
package com.app.ulocal.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.ulocal.R;
import com.app.ulocal.listeners.UserRow;
import com.app.ulocal.models.UserProfileModel;

public class SectionRow implements UserRow
{
	private final UserProfileModel user;
	private final LayoutInflater inflater;
	private Activity activity;

	public SectionRow(Activity activity,LayoutInflater inflater,UserProfileModel user)
	{
		this.user = user;
		this.inflater = inflater;
		this.activity=activity;
	}

	@Override
	public View getView(View convertView) 
	{
		final View view;
		ViewHolder holder;
		if(convertView == null){
			ViewGroup viewGroup=(ViewGroup)inflater.inflate(R.layout.section_list_item,null);
			holder=new ViewHolder((TextView) (viewGroup.findViewById(R.id.txt_Section)));
			viewGroup.setTag(holder);
			view=viewGroup;
		}else{
			view=convertView;
			holder=(ViewHolder)convertView.getTag();
		}

		String sectionName=user.getSectionName();
		// The match ignores case. Any other name leaves the text unchanged, so a recycled header
		// keeps its previous label.
		if(sectionName.equalsIgnoreCase("favFriends")){
			holder.txt_Section.setText(activity.getResources().getString(R.string.friends));
		}
		else if(sectionName.equalsIgnoreCase("nonFavFriends"))
		{
			holder.txt_Section.setText(activity.getResources().getString(R.string.others));
		}

		return view;
	}

	@Override
	public int getViewType() 
	{
		// RIGHT_ROW has ordinal 0, which tells headers apart from RequestRow's type 1.
		return RowType.RIGHT_ROW.ordinal();
	}

	@Override
	public UserProfileModel getViewUser() 
	{
		return user;
	}

	private static class ViewHolder
	{
		final TextView txt_Section;
		private ViewHolder(TextView tvName) 
		{
			txt_Section = tvName;
		}
	} 

	/**
	 * Headers carry no buttons, so all three getters return null.
	 */
	@Override
	public ImageButton getFavouriteButton() 
	{
		return null;
	}

	@Override
	public ImageButton getCallButton() 
	{
		return null;
	}

	@Override
	public ImageButton getChatButton() 
	{
		return null;
	}
}
