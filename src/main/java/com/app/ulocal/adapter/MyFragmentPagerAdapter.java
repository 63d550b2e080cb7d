/*
 * Serves a fixed number of pager pages, building a new MyFragment for each position the pager asks
 * for.
 */
package com.app.ulocal.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.ulocal.MyFragment;

/**
 * Four intro pages; each MyFragment gets its position as the "current_page" argument.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Positions run from 0 to 3.
	 */
	private static final int PAGE_COUNT = 4;

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only for a position that has no fragment yet, so each
		// page gets its argument bundle once.
		MyFragment myFragment = new MyFragment();
		Bundle data = new Bundle();
		data.putInt("current_page", position);
		myFragment.setArguments(data);
		return myFragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
