/*
 * Help screen that runs full-screen and immersive, applies the user's theme, and shows one of
 * three help fragments chosen by a three-state tab switch. Each tab change replaces the fragment
 * in the tab container and logs an analytics event naming the chosen tab. On Android P and later,
 * a one-time layout listener shifts the content right by the width of the first display cutout.
 * The immersive flags are set in onCreate and applied again whenever the window regains focus.
 */
package com.ixtera.controller.multiwiiremote;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.davidmiguel.multistateswitch.MultiStateSwitch;
import com.ixtera.controller.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.DeviceUtils;

import ui.screens.CoursesFragment;
import ui.screens.SupportFragment;
import ui.screens.TutorialFragment;

import java.util.Arrays;

public class HelpActivity extends FragmentActivity {

    private View decorView;
    private MultiStateSwitch tabSwitch;
    private FirebaseAnalytics analytics;
    /**
     * replace removes whatever fragment is in tabContainer, so only one help tab is shown at a
     * time.
     */
    private void showFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tabContainer,fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The theme is applied before setContentView so the inflated views pick it up; it reads
        // settings, which App sets in its onCreate.
        setTheme(DeviceUtils.getThemeResId(((App) getApplication()).settings.getThemeId()));
        setContentView(R.layout.activity_help);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logs a screen-open event with no parameters each time this activity is created.
        analytics.logEvent("Help_Setting", null);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // DeviceUtils helps keep the immersive state, which the system can clear on user
        // interaction.
        DeviceUtils.keepImmersiveMode(decorView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View contentContainer = findViewById(R.id.helpLayout);
            // Shift the content past the display cutout once it is known
            contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Insets are read inside the layout callback because the root window
                            // insets are available only once the view is attached and laid out.
                            DisplayCutout cutout = decorView
                                    .getRootWindowInsets()
                                    .getDisplayCutout();
                            // The listener is removed only after a cutout is found, so on a screen
                            // with no cutout it runs on every layout pass and changes nothing.
                            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                                Rect bounds = cutout.getBoundingRects().get(0);
                                RelativeLayout.LayoutParams params =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
                                // Only the left margin is set, to the first cutout rectangle's
                                // width; a cutout 80 px wide gives an 80 px left inset.
                                params.setMargins(bounds.width(), 0, 0, 0);
                                contentContainer.setLayoutParams(params);
                                contentContainer
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }

        findViewById(R.id.helpExitIcon).setOnClickListener(v -> HelpActivity.this.finish());

        tabSwitch = findViewById(R.id.tabswitch);

        // Tab positions follow this list order, which the switch in the state listener relies on:
        // 0 Tutorials, 1 FAQ, 2 Contact Us.
        tabSwitch.addStatesFromStrings(Arrays.asList("Tutorials", "FAQ","Contact Us"));
        // The first tab's fragment is shown directly at start-up, since adding states does not by
        // itself show any fragment.
        showFragment(CoursesFragment.newInstance());

        tabSwitch.addStateListener((position, value) -> {

            Fragment fragment = null;

            Bundle params = new Bundle();

            // Each case both picks the fragment and records the tab name for analytics; an
            // unexpected position falls back to the Tutorials fragment and logs Unknown.
            switch (position) {
                case 0:
                    fragment = CoursesFragment.newInstance();
                    params.putString("state","Tutorials");
                    break;
                case 1:
                    fragment = TutorialFragment.newInstance();
                    params.putString("state","FAQ");
                    break;
                case 2:
                    fragment = SupportFragment.newInstance();
                    params.putString("state","Contact Us");
                    break;
                default:
                    fragment = CoursesFragment.newInstance();
                    params.putString("state","Unknown");
                    break;
            }
            analytics.logEvent("multi_state_switch_action", params);

            if (fragment != null) {
                showFragment(fragment);
            }
        });




    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returning, for example after a dialog or app switch, reapplies the bars-hidden
            // state with IMMERSIVE and LOW_PROFILE rather than the sticky flag used in onCreate.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
}
