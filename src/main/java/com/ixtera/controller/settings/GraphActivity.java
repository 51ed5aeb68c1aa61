/*
 * Shows accelerometer, gyroscope, magnetometer and altitude graphs as four swipeable tabs, in the
 * same themed, immersive, cutout-aware frame as the gallery. A FragmentStatePagerAdapter builds
 * each page on demand and logs an analytics event with the page name each time it does. The close
 * button finishes the activity. When the screen pauses while the flight controller is connected, a
 * new thread runs app.telemetry.readTrim.
 */
package com.ixtera.controller.settings;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtera.controller.multiwiiremote.App;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.DeviceUtils;

import sensor.graph.ui.AccelerometerGraphFragment;
import sensor.graph.ui.AltitudeGraphFragment;
import sensor.graph.ui.GyroGraphFragment;
import sensor.graph.ui.MagnetometerGraphFragment;

/**
 * Four-tab sensor graph screen. Each graph fragment created through getItem is also logged to
 * Firebase Analytics.
 */
public class GraphActivity extends AppCompatActivity {

    private View decorView;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the adapter is created because getItem reads this field.
        analytics = FirebaseAnalytics.getInstance(this);
        App app = (App) getApplication();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));
        setContentView(2131558444);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        DeviceUtils.keepImmersiveMode(decorView);
        // One-time left margin equal to the cutout width, set as FrameLayout params here; until a
        // cutout rectangle is reported, the listener stays attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View view = findViewById(2131362741);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @RequiresApi(api = Build.VERSION_CODES.P)
                @Override
                public void onGlobalLayout() {
                    DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null) {
                        if (cutout.getBoundingRects().size() > 0) {
                            Rect rect = cutout.getBoundingRects().get(0);
                            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            fl.setMargins(rect.width(), 0, 0, 0);
                            view.setLayoutParams(fl);

                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }

        ViewPager viewPager = findViewById(2131363745);
        // setupWithViewPager creates four tabs from getCount, so getTabAt(0) to getTabAt(3) below
        // are valid only after it.
        viewPager.setAdapter(new SensorPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(2131363523);
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets a new RelativeLayout with its own background; no text1 view is added,
        // unlike the gallery, so these custom views carry no title text.
        View rlLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlLayout.setLayoutParams(layoutParams);
        rlLayout.setBackgroundResource(2131230890);
        tabLayout.getTabAt(0).setCustomView(rlLayout);

        rlLayout = new RelativeLayout(this);
        rlLayout.setLayoutParams(layoutParams);
        rlLayout.setBackgroundResource(2131230896);
        tabLayout.getTabAt(1).setCustomView(rlLayout);

        rlLayout = new RelativeLayout(this);
        rlLayout.setLayoutParams(layoutParams);
        rlLayout.setBackgroundResource(2131230897);
        tabLayout.getTabAt(2).setCustomView(rlLayout);

        rlLayout = new RelativeLayout(this);
        rlLayout.setLayoutParams(layoutParams);
        rlLayout.setBackgroundResource(2131230902);
        tabLayout.getTabAt(3).setCustomView(rlLayout);

        findViewById(2131362280).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pages' raw-IMU answers leave the magnetometer in telemetry's magX and magZ, where the
        // other screens keep the drone's trims. Their sampling has stopped now: read the trims back.
        App app = (App) getApplication();
        // When the controller is not connected nothing is read. Otherwise readTrim runs on a new
        // thread, off the main thread that delivers onPause.
        if (app.flightController.connected) {
            new Thread(app.telemetry::readTrim).start();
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
     * FragmentStatePagerAdapter may destroy pages that scroll out of range and call getItem again
     * when they come back, so the analytics event is logged on each re-creation, not only on the
     * first visit.
     */
    private class SensorPagerAdapter extends FragmentStatePagerAdapter {

        private String[] tabTitles = {"Acc-meter", "Gyroscope", "Mag-meter", "Barometer"};

        SensorPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    Fragment accelerometerGraphFragment = AccelerometerGraphFragment.newInstance();
                    Bundle acc = new Bundle();
                    acc.putString("graph_section_selection", "Acceleration");
                    analytics.logEvent("Acc_meter_graph", acc);
                    return accelerometerGraphFragment;
                case 1:
                    Fragment gyroGraphFragment = GyroGraphFragment.newInstance();
                    Bundle gyro = new Bundle();
                    gyro.putString("graph_section_selection", "Gyroscope");
                    analytics.logEvent("Gyroscope_graph", gyro);
                    return gyroGraphFragment;
                case 2:
                    Fragment magnetometerGraphFragment = MagnetometerGraphFragment.newInstance();
                    Bundle magEvent = new Bundle();
                    magEvent.putString("graph_section_selection", "magEvent");
                    analytics.logEvent("magEvent_graph", magEvent);
                    return magnetometerGraphFragment;
                case 3:
                    Fragment altitudeGraphFragment = AltitudeGraphFragment.newInstance();
                    Bundle baro = new Bundle();
                    baro.putString("graph_section_selection", "Barometer");
                    analytics.logEvent("Barometer_graph", baro);
                    return altitudeGraphFragment;
                default:
                    Fragment graphFragment = AccelerometerGraphFragment.newInstance();
                    Bundle acc_def = new Bundle();
                    acc_def.putString("graph_section_selection", "Acceleration");
                    analytics.logEvent("Acc_meter_graph", acc_def);
                    return graphFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
