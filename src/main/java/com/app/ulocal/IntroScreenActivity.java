/*
 * Shows a swipeable intro pager with three dot indicators that follow the current page. Tapping a
 * dot jumps to its page, and the cross button goes to GetStartedActivity. Swiping to page index 3
 * opens TermsConditionActivity. Each resume resets the shared onChatScreen flag and, when the
 * network is available, initialises the chat helper.
 */
package com.app.ulocal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.app.ulocal.adapter.MyFragmentPagerAdapter;
import com.app.ulocal.chats.ChatHelper;
import com.app.ulocal.utils.AlertMessage;
import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.AppPreferences;
import com.app.ulocal.utils.NetworkUtils;
import com.app.ulocal.utils.UiUtils;
import com.app.utils.application.ApplicationController;

public class IntroScreenActivity extends FragmentActivity implements View.OnClickListener, AppConstants {
    private AppPreferences appPreferences;

    private ChatHelper chatHelper;

    /**
     * The three dots map to page indexes 0, 1 and 2; exactly one shows select_dot at a time.
     */
    ImageButton ibtnCross;
    ImageView imgPagger1;
    ImageView imgPagger2;
    ImageView imgPagger3;
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.introscreen);

        appPreferences = AppPreferences.getAppPreferences(this);

        pager = (ViewPager)findViewById(R.id.pager);

        // Getting fragment manager
        FragmentManager fm = getSupportFragmentManager();

        // Instantiating FragmentPagerAdapter
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(fm);

        imgPagger1 = (ImageView)findViewById(R.id.img_pagger1);
        imgPagger2 = (ImageView)findViewById(R.id.img_pagger2);
        imgPagger3 = (ImageView)findViewById(R.id.img_pagger3);

        ibtnCross = (ImageButton)findViewById(R.id.ibtn_pagger_cross);

        imgPagger1.setOnClickListener(this);
        imgPagger2.setOnClickListener(this);
        imgPagger3.setOnClickListener(this);

        ibtnCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cross skips the rest of the intro and goes straight to the get-started form.
                UiUtils.switchToActivity(IntroScreenActivity.this,
                        GetStartedActivity.class);

            }
        });

        // Setting the pager adapter for the viewpager
        pager.setAdapter(pagerAdapter);
        // Swiping updates the dots here, and tapping a dot updates them in onClick, so both paths
        // leave the same dot selected.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position)
            {
                if (position == 0) {
                    imgPagger1.setImageResource(R.drawable.select_dot);
                    imgPagger2.setImageResource(R.drawable.deselect_dot);
                    imgPagger3.setImageResource(R.drawable.deselect_dot);
                }

                if (position == 1) {
                    imgPagger2.setImageResource(R.drawable.select_dot);
                    imgPagger1.setImageResource(R.drawable.deselect_dot);
                    imgPagger3.setImageResource(R.drawable.deselect_dot);
                }

                if (position == 2) {
                    imgPagger3.setImageResource(R.drawable.select_dot);
                    imgPagger2.setImageResource(R.drawable.deselect_dot);
                    imgPagger1.setImageResource(R.drawable.deselect_dot);
                }

                // No dot represents this index; reaching it leaves the intro for the terms screen.
                if (position == 3) {
                    UiUtils.switchToActivity(IntroScreenActivity.this,
                            TermsConditionActivity.class);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dots are set directly, then the page is changed. When the page actually changes,
        // onPageSelected sets the same dots again.
        if (v == imgPagger1) {
            imgPagger1.setImageResource(R.drawable.select_dot);
            imgPagger2.setImageResource(R.drawable.deselect_dot);
            imgPagger3.setImageResource(R.drawable.deselect_dot);
            pager.setCurrentItem(0);
        } else if (v == imgPagger2) {
            imgPagger2.setImageResource(R.drawable.select_dot);
            imgPagger1.setImageResource(R.drawable.deselect_dot);
            imgPagger3.setImageResource(R.drawable.deselect_dot);
            pager.setCurrentItem(1);
        } else if (v == imgPagger3) {
            imgPagger3.setImageResource(R.drawable.select_dot);
            imgPagger2.setImageResource(R.drawable.deselect_dot);
            imgPagger1.setImageResource(R.drawable.deselect_dot);
            pager.setCurrentItem(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared static flag is set to 0 on every resume of this screen.
        ApplicationController.onChatScreen = 0;

        // Check for network connection before start chat connection process
        if (NetworkUtils.isNetworkAvailable(this)) {
            chatHelper = ChatHelper.getInstance(IntroScreenActivity.this);
            chatHelper.initChatHelper();
        } else {
            AlertMessage.showAlert(IntroScreenActivity.this, ""
                    , getResources().getString(R.string.network_error), true);
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation for the screen change
        // that is pending.
        overridePendingTransition(0, 0);
    }
}
