/*
 * Shows a two-page gallery under a tab strip, with GalleryFragment pages built with arguments 0
 * and 1. onCreate applies the saved theme, keeps the screen on, hides the system bars and, on API
 * 28 and later, moves the content clear of a display cutout. It then links the TabLayout to the
 * ViewPager and gives each tab a coloured custom view with a white title. The close button
 * finishes the activity, and the hidden-bar flags are set again whenever focus returns.
 */
package com.ixtera.controller.settings;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtera.controller.multiwiiremote.App;
import com.google.android.material.tabs.TabLayout;

import app.device.DeviceUtils;

import app.gallery.GalleryFragment;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {

    private View decorView;
    private App app;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131362279:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));

        setContentView(2131558443);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        DeviceUtils.keepImmersiveMode(decorView);
        // Same one-time cutout margin as the controller screen: the listener stays attached until
        // a cutout rectangle is reported, then sets a left margin equal to its width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View view = findViewById(2131362740);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @RequiresApi(api = Build.VERSION_CODES.P)
                @Override
                public void onGlobalLayout() {
                    DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null) {
                        if (cutout.getBoundingRects().size() > 0) {
                            Rect rect = cutout.getBoundingRects().get(0);
                            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            rl.setMargins(rect.width(), 0, 0, 0);
                            view.setLayoutParams(rl);

                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }

        findViewById(2131362279).setOnClickListener(this);

        ViewPager viewPager = findViewById(2131363744);
        // setupWithViewPager builds the tabs and their titles from the adapter, so getTabAt(0) and
        // getTabAt(1) below exist only after this call.
        viewPager.setAdapter(new LocalRemotePagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(2131363522);
        tabLayout.setupWithViewPager(viewPager);

        // Both tabs share one LayoutParams object, but each gets a new RelativeLayout with its own
        // background drawable, which takes the place of the default tab view.
        View rlLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlLayout.setLayoutParams(layoutParams);
        rlLayout.setBackgroundResource(2131230890);
        tabLayout.getTabAt(0).setCustomView(rlLayout);

        rlLayout = new RelativeLayout(this);
        rlLayout.setLayoutParams(layoutParams);
        rlLayout.setBackgroundResource(2131230902);
        tabLayout.getTabAt(1).setCustomView(rlLayout);

        rlLayout = new RelativeLayout(this);
        rlLayout.setLayoutParams(layoutParams);

        // A custom view hides TabLayout's own title, so each one shows its tab's title (TabLayout
        // writes it into android.R.id.text1), white on the tab's colour.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView title = new TextView(this);
            title.setId(android.R.id.text1);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            ((ViewGroup) tabLayout.getTabAt(i).getCustomView()).addView(title, layoutParams);
            // Setting the same custom view again makes TabLayout rebind it, and only then does it
            // find the text1 view that was just added and fill it with the title.
            tabLayout.getTabAt(i).setCustomView(tabLayout.getTabAt(i).getCustomView());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * FragmentPagerAdapter keeps the pages it creates in the FragmentManager, so getItem normally
     * runs once per position. Only positions 0 and 1 exist, matching tabTitles.
     */
    private class LocalRemotePagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = {"Local", "Remote"};

        LocalRemotePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return GalleryFragment.newInstance(0);
                case 1:
                    return GalleryFragment.newInstance(1);
                default:
                    return GalleryFragment.newInstance(1);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
