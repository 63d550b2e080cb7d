/*
 * Declares the sliding-menu operations an activity exposes: giving the behind view as a View, with
 * or without layout params, or as a layout resource, reaching the SlidingMenu, and opening or
 * closing its menus.
 */
package com.app.ulocal.slidingmenu.lib.slideclasses;

import android.view.View;
import android.view.ViewGroup;

import com.app.ulocal.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) ;

    public void setBehindContentView(View view);

    public void setBehindContentView(int layoutResID);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean b);

}
