/*
 * The SlidingMenu is created in onCreate, so subclasses must call super.onCreate before any
 * setContentView or setBehindContentView. A secondary menu is set through getSlidingMenu, and the
 * remaining methods pass straight to the SlidingMenu.
 */
package com.app.ulocal.slidingmenu.lib.slideclasses;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.app.ulocal.slidingmenu.lib.SlidingMenu;

/**
 * FragmentActivity whose content view is a SlidingMenu: setContentView fills the content above,
 * setBehindContentView the menu behind it. With the sliding action bar enabled (before
 * setContentView) the whole window slides instead.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBarEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		// Here the window content is set as usual; then the decor's first child, the whole window
		// below the decor, is moved into the SlidingMenu, which takes its place in the decor.
		if (slidingActionBarEnabled) {
			super.setContentView(view, params);
			// The parent check wraps the window only once; once the SlidingMenu has a parent,
			// later calls keep it and changing the flag no longer affects it.
			if (slidingMenu.getParent() == null) {
				ViewGroup decor = (ViewGroup) getWindow().getDecorView();
				View window = decor.getChildAt(0);
				decor.removeView(window);
				slidingMenu.setContent(window);
				decor.addView(slidingMenu);
			}
		} else {
			// addView takes the view's own params, though SlidingMenu measures its children to
			// fixed sizes regardless.
			view.setLayoutParams(params);
			slidingMenu.setContent(view);
			if (slidingMenu.getParent() == null)
				super.setContentView(slidingMenu);
		}
	}

	@Override
	public void setBehindContentView(View view, LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		// Setting a new behind view removes the previous menu from the SlidingMenu.
		slidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		slidingMenu.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		slidingActionBarEnabled = b;
	}
}
