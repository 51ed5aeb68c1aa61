/*
 * Runs a four-page introduction in a ViewPager with a TabLayout page indicator. Next advances one
 * page and Skip or Finish closes the activity; each press first logs a Firebase Analytics event. A
 * page-change listener turns Skip into Finish and hides Next on the last page.
 */
package com.ixtera.controller.multiwiiremote;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.DeviceUtils;

import app.joystick.ui.CutoutFragment;
import app.joystick.ui.SlideJoystickFragment;
import app.joystick.ui.SplashFragment;
import app.joystick.ui.SwingJoystickFragment;

public class WalkThroughActivity extends AppCompatActivity {

    private App app;
    private View decorView;
    private Button skipFinishButton,nextButton;

    /**
     * Created first in onCreate, so it is set before any button click can log an event.
     */
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);

        // Window flags are set before setContentView so the first layout is already full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        app = (App) getApplication();

        // Called before setContentView, so the inflated views use the no-action-bar theme.
        setTheme(R.style.AppThemeNoActionBar);


        setContentView(R.layout.activity_walk_through);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        DeviceUtils.keepImmersiveMode(decorView);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new WalkThroughPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Creates one tab per adapter page; because getPageTitle returns null, the tabs are
        // unlabelled dots.
        tabLayout.setupWithViewPager(viewPager);

        // skip/ next button initialise
        skipFinishButton = findViewById(R.id.btn_top_top);
        skipFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                String eventId = "Finished_btn_pressed_in_walk_through";
                String msg = "Pressed Finish button in walkthrough";
                // The event id also serves as the bundle key, with the message as its value.
                bundle.putString(eventId, msg);
                analytics.logEvent(eventId, bundle);
                Log.d("TAG", bundle.toString());
                finish();
            }
        });


        nextButton = findViewById(R.id.btn_bottom_bottom);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                String eventId = "next_btn_pressed_in_walk_through";
                String msg = "Pressed next button in walkthrough";
                bundle.putString(eventId, msg);
                analytics.logEvent(eventId, bundle);
                Log.d("TAG", bundle.toString());

                // Moves one page forward; at the last page the button is hidden, so no index past
                // 3 is requested.
                viewPager.setCurrentItem(viewPager.getCurrentItem() +1);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 3 is the last of the four pages defined by tabTitles; a change in page
                // count needs this index changed too.
                if(i == 3) {
                    skipFinishButton.setText("Finish");
                    nextButton.setVisibility(View.INVISIBLE);
                }
                else {
                    skipFinishButton.setText("Skip");
                    nextButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Adds low profile to the sticky immersive flags whenever focus returns.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * FragmentPagerAdapter keeps created page fragments in the manager, so getItem runs only when
     * a page has no existing fragment.
     */
    private class WalkThroughPagerAdapter extends FragmentPagerAdapter {

        /**
         * Used only for its length, which sets the page count to 4.
         */
        private String[] tabTitles = {"1","2","3","4"};
        WalkThroughPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return SplashFragment.newInstance();

                case 1:
                    return SwingJoystickFragment.newInstance();

                case 2:
                    return SlideJoystickFragment.newInstance();

                case 3:
                    return CutoutFragment.newInstance();
            }
            // Reached only for positions outside 0 to 3, which getCount never produces.
            return SplashFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null titles leave the tab indicators without text.
            return null;
        }
    }
}
