/*
 * Walks from a signed-in flight screen to the settings hub and into a tool screen, then compares
 * what the tool shows and writes with DroneStandIn. openHub connects the flight screen and builds
 * the hub from the intent the menu button queued. open presses a hub button and builds the screen
 * it starts, and firstPage waits for that screen's pager to create its first fragment. The three
 * controllers are kept in fields so that close can destroy the tool, the hub and the flight screen
 * in reverse order of opening.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.settings.GraphActivity;
import com.ixtera.controller.settings.TunePIDActivity;
import com.lorraTec.BottomNavActivity;

import drone.standin.DroneStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The PID and sensor graph screens, opened from the settings hub's Calibrate tab while the app
 * is connected to the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class DroneToolsPidGraphTest {
    private ActivityController<MainActivity> flight;
    private ActivityController<BottomNavActivity> hub;
    /**
     * Holds the tool screen opened last; open overwrites it, so a test that opens a second tool
     * must destroy the first one itself.
     */
    private ActivityController<? extends AppCompatActivity> tool;

    @After
    public void close() {
        // Null when a test fails before it opens a tool.
        if (tool != null) {
            tool.pause().stop().destroy();
        }
        hub.pause().stop().destroy();
        flight.pause().stop().destroy();
    }

    @Test
    public void pidsWrittenFromTheEditorAreReadBack() throws Exception {
        DroneStandIn drone = StandInApp.drone;
        openHub();
        // The stand-in starts every PID item at P 40, I 30, D 23; the roll editor shows them
        // scaled.
        View roll = firstPage(open(R.id.btnTunePid, TunePIDActivity.class));
        awaitOnMain(() -> "4.0".equals(text(roll, R.id.firstInput)));
        assertEquals("0.030", text(roll, R.id.secondInput));
        assertEquals("23", text(roll, R.id.thirdInput));

        // Counting writes before the clicks makes the wait below look for a new write, not an
        // earlier one.
        int saved = drone.eepromWrites();
        // One press each raises P and D by one raw step, 40 to 41 and 23 to 24, as the stored item
        // shows.
        roll.findViewById(R.id.firstIncrement).performClick();
        roll.findViewById(R.id.thirdIncrement).performClick();
        tool.get().findViewById(R.id.btn__act_tune_pluto_pid__set_pid).performClick();
        awaitOnMain(() -> drone.eepromWrites() > saved);
        assertArrayEquals(new int[]{41, 30, 24}, drone.pidItem(0));
        // Without the user tab, item 10 keeps the drone's value.
        assertArrayEquals(new int[]{40, 30, 23}, drone.pidItem(10));

        // The first editor is destroyed here because open below overwrites the tool field.
        tool.pause().stop().destroy();
        View reopened = firstPage(open(R.id.btnTunePid, TunePIDActivity.class));
        // Reopened, the editor reads the stored item again, so 41 shows as "4.1".
        awaitOnMain(() -> "4.1".equals(text(reopened, R.id.firstInput)));
        assertEquals("24", text(reopened, R.id.thirdInput));
    }

    @Test
    public void accelerometerGraphShowsTheDronesValues() throws Exception {
        openHub();
        View accelerometer = firstPage(open(R.id.btn_graph, GraphActivity.class));
        // Lying level, the stand-in reports 512 thousandths of g on Z and none on X and Y.
        awaitOnMain(() -> "0.512".equals(text(accelerometer, R.id.graph_value_z)));
        assertEquals("0.000", text(accelerometer, R.id.graph_value_x));
        assertEquals("1.0g", text(accelerometer, R.id.graph_point_range_positive));
    }

    /** From the flight screen, connected to the stand-in, to the hub on its Calibrate tab. */
    private void openHub() throws Exception {
        flight = FlightScreenTest.startSignedIn();
        MainActivity screen = flight.get();
        screen.findViewById(R.id.mainButton).performClick();
        // The menu is pressed only once the link is up, so the hub's tools open on a live
        // connection.
        awaitOnMain(() -> screen.app.flightController.connected);
        screen.findViewById(R.id.menuButton).performClick();
        hub = Robolectric.buildActivity(BottomNavActivity.class, nextStarted(screen)).setup();
    }

    private <T extends AppCompatActivity> T open(int button, Class<T> screen) {
        hub.get().findViewById(button).performClick();
        Intent next = nextStarted(hub.get());
        // The queued start must name the expected screen before it is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, next).setup();
        // Stored before returning, so close tears the screen down even if a later assertion fails.
        tool = opened;
        return opened.get();
    }

    private static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Starts that carry no component are skipped until one that names an activity comes up.
        while (next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** The view of the pager's first page, once the pager has made it. */
    private static View firstPage(AppCompatActivity screen) throws InterruptedException {
        // The pager adds its fragments after setup, so the wait ends once one exists; get(0) is
        // taken as the first page.
        awaitOnMain(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        return screen.getSupportFragmentManager().getFragments().get(0).requireView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
