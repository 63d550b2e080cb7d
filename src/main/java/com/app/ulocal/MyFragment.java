/*
 * Shows one intro page chosen by the current_page argument. Pages 0 to 2 set a background image on
 * the layout's TextView. Page 3 replaces the whole view with the get-started layout, its back
 * button hidden and its header set. Any other value returns the plain layout unchanged.
 */
package com.app.ulocal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.ulocal.utils.Logger;

public class MyFragment extends Fragment {

	int mCurrentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here; a missing "current_page" key falls back to page 0.
		mCurrentPage = getArguments().getInt("current_page", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.myfragment_layout, container, false);
		TextView tv = (TextView) v.findViewById(R.id.tv);
		Logger.debug("logger***********************************"
				+ mCurrentPage);
		
		if (mCurrentPage == 0) {
			tv.setBackgroundResource(R.drawable.intropage1);
		} else if (mCurrentPage == 1) {

			tv.setBackgroundResource(R.drawable.intropage2);
		} else if (mCurrentPage == 2) {
			tv.setBackgroundResource(R.drawable.intropage3);
		}else if(mCurrentPage == 3){
			// Replaces v entirely, so the myfragment_layout inflated above is discarded for this
			// page; with a null parent the new root's layout params are not applied.
			v= inflater.inflate(R.layout.get_started, null);
			ImageButton ibtnBack = (ImageButton) v.findViewById(R.id.ibtn_back);
			ibtnBack.setVisibility(View.INVISIBLE);
			TextView tvHeader = (TextView) v.findViewById(R.id.tv_title);
			tvHeader.setText(getResources().getString(R.string.get_started_header));
		}
		return v;
	}
}
