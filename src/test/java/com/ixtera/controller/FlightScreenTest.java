/*
 * Drives the flight screen against the drone held by StandInApp, and hosts helpers that the other
 * screen tests import. startSignedIn signs in through Firebase phone auth, sets the login
 * preferences, adds a drone row and lets the splash screen hand over to the flight screen.
 * connectAndArm and takeOff then move the screen through connect, arm and take-off by tapping its
 * views and waiting for the drone or the labels to follow. idle advances only the main looper's
 * clock, while awaitOnMain polls in real time so work on other threads can finish, which every
 * wait on the drone needs.
 */
package com.ixtera.controller;

import static com.ixtera.controller.DroneLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import app.data.DatabaseManager;
import app.data.Drone;
import app.data.FlightDatabaseHelper;
import app.data.FlightTracker;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.FirebaseException;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.multiwiiremote.SplashActivity;

import drone.standin.DroneStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FlightScreenTest {

    @Test
    public void connectArmFlyAndSeeTelemetry() throws Exception {
        ActivityController<MainActivity> screen = startSignedIn();
        MainActivity flight = connectAndArm(screen.get());
        DroneStandIn drone = StandInApp.drone;
        takeOff(flight);

        // Full right on the roll and pitch stick.
        flight.rightStick.setPosition(flight.rightStick.getMovementRange() / 2f, 0);
        // Half the movement range along x is the stick's edge; the wait ends when the drone
        // receives the new value on channel 0, and the roll label follows on the screen.
        awaitOnMain(() -> drone.channel(0) == 1800);
        awaitOnMain(() -> "15".contentEquals(((TextView) flight.findViewById(R.id.rollValueText)).getText()));
        assertEquals("4.2 V", ((TextView) flight.findViewById(R.id.voltageText)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void gamepadAxesMoveTheirChannels() throws Exception {
        ActivityController<MainActivity> screen = startSignedIn();
        MainActivity flight = screen.get();
        // Each of the four axes gets a range of -1 to 1, so the values 0.8, -0.5, 0.4 and -0.6
        // sent below lie within what the device reports.
        InputDeviceBuilder pad = InputDeviceBuilder.newBuilder().setId(7).setSources(InputDevice.SOURCE_JOYSTICK);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ}) {
            pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f);
        }
        // The default mapping: yaw and throttle on the left stick (X, Y), roll and pitch on the
        // right one (Z, RZ); up is negative.
        MotionEvent move = DroneToolsSettingsTest.stick(pad.build(),
                new int[]{MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_X, MotionEvent.AXIS_Y}, 0.8f, -0.5f, 0.4f, -0.6f);

        // The same channels with the on-screen sticks swapped (the control tab's swipe control).
        for (boolean swapped : new boolean[]{false, true}) {
            // Both swap states must give the same four channels, which shows the swap moves only
            // the on-screen sticks and leaves the gamepad axes where they were.
            flight.app.settings.setSwipeControl(swapped);
            // The pause and resume run the screen's resume path after the setting changes and
            // before the event is sent.
            screen.pause().resume();
            // A true return means the screen consumed the motion event.
            assertTrue(flight.onGenericMotionEvent(move));
            // The channels are read straight after the handler returns, with no wait, so the
            // mapping must take effect synchronously.
            int[] channels = flight.controlFlags.getChannels();
            assertEquals(1740, channels[0]);
            assertEquals(1650, channels[1]);
            assertEquals(1800, channels[2]);
            assertEquals(1700, channels[3]);
        }
        screen.pause().stop().destroy();
    }

    @Test
    public void eachFlightWritesOneLogRowWithHowItEnded() throws Exception {
        ActivityController<MainActivity> screen = startSignedIn();
        MainActivity flight = connectAndArm(screen.get());
        App app = App.getInstance();
        TextView status = flight.findViewById(R.id.statusText);
        Switch arm = flight.findViewById(R.id.armSwitch);

        // Disarmed in the air: the drone falls and reports the crash for a while.
        takeOff(flight);
        // The hold carries the flight past the log's guard, so the disarm that follows is logged
        // as a real flight.
        holdInFlight();
        arm.performClick();
        awaitOnMain(() -> !StandInApp.drone.isArmed());
        awaitOnMain(() -> "CRASHED".contentEquals(status.getText()));
        // The label must clear again, so the next arm tap comes only after the crash report has
        // ended.
        awaitOnMain(() -> !"CRASHED".contentEquals(status.getText()));

        // Throttle cut in the air: a crash, after under 10 seconds a short one.
        arm.performClick();
        awaitOnMain(StandInApp.drone::isArmed);
        takeOff(flight);
        holdInFlight();
        // Half the range downward, the opposite sign of takeOff's upward push, takes the throttle
        // to the bottom while in the air.
        flight.leftStick.setPosition(0, flight.leftStick.getMovementRange() / 2f);
        awaitOnMain(() -> !StandInApp.drone.isArmed());
        // A short idle lets main-looper work posted after the disarm run before the database is
        // read.
        idle(10);

        List<String> endings = new ArrayList<>();
        // The rows come straight from SQLite ordered by srno, so the list must hold exactly the
        // two flights in the order flown.
        try (Cursor rows = new FlightDatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT crash_status FROM flight_logs ORDER BY srno", null)) {
            while (rows.moveToNext()) {
                endings.add(rows.getString(0));
            }
        }
        assertEquals(List.of("In-flight Disarm", "Crashed"), endings);
        // Each counter must see exactly one of the two flights.
        assertEquals(1, FlightTracker.getInstance().getCrashStatusCount(app));
        assertEquals(1, FlightTracker.getInstance().getNoobCount(app));
        screen.pause().stop().destroy();
    }

    /** Throttle up until the drone reports IN-FLIGHT, which starts the flight timer. */
    private static void takeOff(MainActivity flight) throws Exception {
        // A quarter of the range upward; negative y is up, as in the gamepad mapping.
        flight.leftStick.setPosition(0, -flight.leftStick.getMovementRange() / 4f);
        awaitOnMain(() -> "IN-FLIGHT".contentEquals(((TextView) flight.findViewById(R.id.statusText)).getText()));
    }

    /** Five seconds on the screen's clock, over more than the flight log's two-second guard. */
    private static void holdInFlight() throws InterruptedException {
        // Each idle moves the looper clock a second without real waiting, and the half-second
        // sleep gives other threads real time between the steps.
        for (int second = 0; second < 5; second++) {
            idle(1000);
            Thread.sleep(500);
        }
    }

    private static MainActivity connectAndArm(MainActivity flight) throws Exception {
        flight.findViewById(R.id.mainButton).performClick();
        // The main button's label turning to Disconnect marks the connection as made.
        awaitOnMain(() -> "Disconnect".contentEquals(((Button) flight.findViewById(R.id.mainButton)).getText()));
        // The switch is checked only after the screen activates it once the connection is up.
        awaitOnMain(() -> flight.findViewById(R.id.armSwitch).isActivated());
        ((Switch) flight.findViewById(R.id.armSwitch)).setChecked(true);
        awaitOnMain(StandInApp.drone::isArmed);
        return flight;
    }

    /**
     * Package-private so the other screen tests here can start from the same signed-in state.
     */
    static ActivityController<MainActivity> startSignedIn() throws Exception {
        signIn("+15550100");
        App app = App.getInstance();
        // commit writes synchronously; helpShowing 0 keeps the walkthrough off, while
        // HelpScreensTest sets it to 1 to see it.
        app.prefsEditor.putInt("loggedIn", 1).putInt("helpShowing", 0).commit();
        // One saved drone, with empty strings for the other fields, is in the database before the
        // splash runs.
        DatabaseManager.getInstance(app).insertDrone(Drone.toContentValues("Stand-in", "Drone-1", "", "", "", "", "", "", "", "", 0));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The looper clock is moved 2400 ms so the splash's posted work runs and it starts the
        // next screen.
        idle(2400);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // With the login preference set, the splash must lead to the flight screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static void signIn(String phone) {
        // Only onCodeSent acts, signing in with the verification id and FirebaseAuth.TEST_CODE;
        // the other two callbacks do nothing.
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phone)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, FirebaseAuth.TEST_CODE);
                        FirebaseAuth.getInstance().signInWithCredential(credential);
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                }).build());
        // A short idle lets the sign-in complete on the main looper before the current user is
        // checked.
        idle(10);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    /**
     * Moves the main looper's virtual clock by millis and runs everything due by then; nothing on
     * other threads waits for it.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a condition that background work makes true, running the main looper meanwhile. */
    static void awaitOnMain(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time, 15 s ahead; a condition already true on entry
        // returns at once, without idling.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 15 s");
            }
            // Running posted main-thread work on each pass lets callbacks that change the
            // condition arrive, and the 10 ms sleep leaves time to background threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
