/*
 * Robolectric tests of the settings hub, reached from the flight screen's menu button. openHub
 * signs in through FlightScreenTest and, when asked, taps mainButton until the app's flight
 * controller reports connected to StandInApp's drone. It then builds BottomNavActivity from the
 * intent the menu button sent. Each test picks a bottom-navigation item with select and checks one
 * effect: values on StandInApp.drone (motors, calibration counts, trims), the stored user
 * settings, or the activity a tab starts. Both activity controllers are fields so that close can
 * tear them down after every test, hub first.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.data.UserSettings;
import app.drone.PilotProfileFragment;
import app.ui.DataTabsFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.settings.FirmwareFlasher;
import com.lorraTec.BottomNavActivity;

import drone.standin.DroneStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsHubTest {
    /**
     * Set by openHub, which every test calls first; close tears it down after each test.
     */
    private ActivityController<MainActivity> flight;
    /**
     * Null until openHub builds the hub. A test that destroys the hub itself sets it back to null,
     * so close doesn't destroy it a second time.
     */
    private ActivityController<BottomNavActivity> hub;

    /** From the flight screen's menu button, connected to the stand-in or not. */
    private BottomNavActivity openHub(boolean connect) throws Exception {
        flight = FlightScreenTest.startSignedIn();
        MainActivity screen = flight.get();
        if (connect) {
            screen.findViewById(R.id.mainButton).performClick();
            awaitOnMain(() -> screen.app.flightController.connected);
        }
        screen.findViewById(R.id.menuButton).performClick();
        // Intents with no component are skipped until the explicit one from the menu button
        // appears. If none is queued, getNextStartedActivity returns null, and the loop ends in a
        // NullPointerException instead of spinning.
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(BottomNavActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the hub through create, start and resume with the very intent the menu
        // sent, so any extras it carries reach the activity.
        hub = Robolectric.buildActivity(BottomNavActivity.class, next).setup();
        return hub.get();
    }

    /**
     * Switches the bottom navigation as a tap would, then calls FlightScreenTest.idle(10) before
     * the caller looks up the new tab's views.
     */
    private static void select(BottomNavActivity hub, int item) {
        ((BottomNavigationView) hub.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        FlightScreenTest.idle(10);
    }

    @After
    public void close() {
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        flight.pause().stop().destroy();
    }

    @Test
    public void calibrateTabTestsMotorsCalibratesAndTrims() throws Exception {
        BottomNavActivity tabs = openHub(true);
        // StandInApp keeps the drone in a static field; it is the drone this app connected to in
        // openHub(true).
        DroneStandIn drone = StandInApp.drone;

        ((CompoundButton) tabs.findViewById(R.id.toggleM5)).setChecked(true);
        // M5 is the motor on channel 3.
        awaitOnMain(() -> drone.motors()[3] == 1200);
        // Another screen over the hub stops the motors; back on the tab, the test runs again.
        hub.pause();
        // Channel 3 falls back to 1000, the drone's idle motor value, only once the app has sent
        // the motor test as stopped.
        awaitOnMain(() -> drone.motors()[3] == 1000);
        hub.resume();
        ((CompoundButton) tabs.findViewById(R.id.toggleM5)).setChecked(true);
        awaitOnMain(() -> drone.motors()[3] == 1200);
        tabs.findViewById(R.id.btn_accelerometer_calibration).performClick();
        tabs.findViewById(R.id.btn_magnetometer_calibration).performClick();
        // Each press counts once on the drone, so a count of exactly 1 for both also shows that
        // neither button sent its command twice.
        awaitOnMain(() -> drone.calibrations()[0] == 1 && drone.calibrations()[1] == 1);

        // A roll trim step, kept when the hub closes and sent when the flight screen is back.
        tabs.findViewById(R.id.btn_roll_increase).performClick();
        hub.pause().stop().destroy();
        hub = null;
        // pause().resume() plays the flight screen coming back to the front; trims()[0] is the
        // roll trim.
        flight.pause().resume();
        awaitOnMain(() -> drone.trims()[0] != 0);
    }

    @Test
    public void controlTabSettingsAreStoredForTheNextStart() throws Exception {
        BottomNavActivity tabs = openHub(false);
        select(tabs, R.id.navigation_control);
        App app = App.getInstance();

        SeekBar sensitivity = tabs.findViewById(R.id.control_settings_sensitivity_slider);
        // Calls the listener registered on the SeekBar directly, with 150 as the new progress and
        // fromUser true, as a drag would.
        shadowOf(sensitivity).getOnSeekBarChangeListener().onProgressChanged(sensitivity, 150, true);
        tabs.findViewById(R.id.control_settings_mode2).performClick();
        FlightScreenTest.idle(10);

        // Reads the record back from storage by the signed-in user's id. The flight mode is
        // compared with the app's live setting, not a fixed number, so the test holds whatever
        // value mode2 stands for.
        UserSettings stored = UserSettings.findByUserId(app, app.settings.getUserId());
        assertEquals(150, stored.getFlightSensitivity());
        assertEquals(app.settings.getFlightMode(), stored.getFlightMode());
    }

    @Test
    public void dataTabHoldsProfileDronesAndFlightLog() throws Exception {
        BottomNavActivity tabs = openHub(false);
        select(tabs, R.id.navigation_dataView);

        TabLayout dataTabs = tabs.findViewById(R.id.dataTabs);
        // The data view has three tabs, and the content shown first is the pilot profile fragment,
        // found as a child of the DataTabsFragment in contentFrame.
        assertEquals(3, dataTabs.getTabCount());
        DataTabsFragment data = (DataTabsFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(data.getChildFragmentManager().findFragmentById(R.id.dataTabContent) instanceof PilotProfileFragment);
    }

    @Test
    public void settingsTabOpensTheFirmwareFlasher() throws Exception {
        BottomNavActivity tabs = openHub(false);
        select(tabs, R.id.navigation_settings);

        tabs.findViewById(R.id.settings_firmware).performClick();
        // The first intent the settings tab started must name FirmwareFlasher; the flasher
        // activity itself is never built.
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(FirmwareFlasher.class.getName(), next.getComponent().getClassName());
    }
}
