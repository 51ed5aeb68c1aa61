/*
 * Hosts the main screen: an immersive full-screen window with a bottom navigation bar that swaps
 * fragments in the content frame. Choosing the calibrate, control, data view or settings item
 * replaces the frame with a new fragment of that kind, while the help item opens HelpActivity
 * instead. Calibration is the tab shown on a fresh start.
 */
package com.lorraTec;

import app.ui.CalibrationFragment;
import app.ui.ControlSettingsFragment;
import app.ui.DataTabsFragment;
import app.ui.SettingsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.HelpActivity;
import com.ixtera.controller.multiwiiremote.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavActivity extends androidx.appcompat.app.AppCompatActivity {
    private View decorView;

    BottomNavigationView bottomNavigationView;
    FrameLayout contentFrame;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_nav);

        // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        decorView = getWindow().getDecorView();
        // Hides the navigation and status bars; with IMMERSIVE_STICKY a swipe from the edge shows
        // them only for a moment, and they hide again by themselves.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        contentFrame = findViewById(R.id.contentFrame);

        // On a fresh create the screen starts from a new CalibrationFragment; after recreation
        // the fragment manager restores the previously shown tab.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, new CalibrationFragment()).commit();
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // fragment stays null for the help item and any unmatched id, which makes the
                // listener return false so the bar does not mark that item as selected.
                Fragment fragment = null;
                if (item.getItemId() == R.id.navigation_calibrate) {
                    fragment = new CalibrationFragment();
                }
                else if (item.getItemId() == R.id.navigation_control) {
                    fragment = new ControlSettingsFragment();
                }
                else if (item.getItemId() == R.id.navigation_dataView) {
                    fragment = new DataTabsFragment();
                }
                else if (item.getItemId() == R.id.navigation_help) {
                    Intent i = new Intent(BottomNavActivity.this, HelpActivity.class);
                    startActivity(i);
                }
                else if (item.getItemId() == R.id.navigation_settings) {
                    fragment = new SettingsFragment();
                }

                if (fragment != null) {
                    // Each selection builds a fresh fragment, so the previous tab's fragment and
                    // its state are dropped, not reused.
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
