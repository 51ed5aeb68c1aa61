/*
 * Gives the flight screen a background update loop tied to its time in front. onCreate keeps the
 * App and the analytics instance for subclasses; onResume resets the controls for non-developers,
 * refreshes the AUX controls, then calls onStartFlow, whose subclass starts the loop through
 * beginFlow. The loop calls performUpdate, sleeps UPDATE_PERIOD_MS and repeats while the updating
 * flag holds. onPause clears the flag and interrupts the thread, so updates never run while the
 * screen is paused.
 */
package com.ixtera.controller.multiwiiremote;

import android.os.Bundle;
import android.view.View;

import app.device.DeviceUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the flight screen: while the screen is in front, performUpdate runs on a background
 * thread every UPDATE_PERIOD_MS, which sends the sticks to the drone and brings its telemetry to
 * the screen.
 */
public abstract class UpdatingActivity extends DrawerActivity implements View.OnClickListener {
    /**
     * The pause after each update, so updates run at most 20 times a second, fewer when an update
     * takes time.
     */
    private static final long UPDATE_PERIOD_MS = 50;

    public App app;
    public FirebaseAnalytics analytics;
    public ScoreSaveTask scoreTask;

    private Thread updater;
    /**
     * Volatile so the loop thread sees the false that onPause writes on the main thread.
     */
    private volatile boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Sets up what the screens share once the content view is set; immersive keeps the system
     * bars hidden.
     */
    protected void initLayout(boolean immersive) {
        if (immersive) {
            DeviceUtils.keepImmersiveMode(getWindow().getDecorView());
        }
    }

    /** One update: runs off the UI thread. */
    public abstract void performUpdate();

    /** Called each time the screen comes to the front, to start the updates. */
    abstract void onStartFlow();

    /** Starts the updates, if they aren't running. */
    protected void beginFlow() {
        // Keeps a second call, such as a repeated onStartFlow, from starting a second loop.
        if (updating) {
            return;
        }
        updating = true;
        updater = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked once per round, so an update already running finishes before the loop
                // ends.
                while (updating) {
                    performUpdate();
                    try {
                        Thread.sleep(UPDATE_PERIOD_MS);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread at once, without another
                        // update.
                        return;
                    }
                }
            }
        }, "flight-updates");
        updater.start();
    }

    /** Puts the screen's controls back to their defaults. */
    protected void onResetUi() {
    }

    /** Shows the AUX controls as the user's settings want them. */
    protected void refreshAuxState() {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The developer-only controls are reset for a pilot who isn't a developer, then the AUX
     * controls follow the settings and the updates start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Developers keep the state of their controls across pauses.
        if (!app.user.isDeveloper()) {
            onResetUi();
        }
        refreshAuxState();
        onStartFlow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before the interrupt, so a thread between sleeps also stops at its
        // next check.
        updating = false;
        if (updater != null) {
            updater.interrupt();
            updater = null;
        }
    }
}
