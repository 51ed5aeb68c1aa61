package com.ixtera.controller;

import static com.ixtera.controller.DroneLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import app.data.DatabaseManager;
import app.data.Drone;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FlightScreenTest {

    @Test
    public void connectArmFlyAndSeeTelemetry() throws Exception {
        ActivityController<MainActivity> screen = startSignedIn();
        MainActivity flight = connectAndArm(screen.get());
        DroneStandIn drone = StandInApp.drone;

        // Full right on the roll and pitch stick.
        flight.rightStick.setPosition(flight.rightStick.getMovementRange() / 2f, 0);
        awaitOnMain(() -> drone.channel(0) == 1800);
        awaitOnMain(() -> "15".contentEquals(((TextView) flight.findViewById(R.id.rollValueText)).getText()));
        assertEquals("4.2 V", ((TextView) flight.findViewById(R.id.voltageText)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void aFlightEndedByDisarmingIsLogged() throws Exception {
        ActivityController<MainActivity> screen = startSignedIn();
        MainActivity flight = connectAndArm(screen.get());
        App app = App.getInstance();
        // The drone reports IN-FLIGHT, which starts the flight timer.
        awaitOnMain(() -> "IN-FLIGHT".contentEquals(((TextView) flight.findViewById(R.id.statusText)).getText()));
        idle(3000);

        ((Switch) flight.findViewById(R.id.armSwitch)).setChecked(false);
        awaitOnMain(() -> !StandInApp.drone.isArmed());
        assertEquals(1, FlightTracker.getInstance().getLogCount(app));
        screen.pause().stop().destroy();
    }

    private static MainActivity connectAndArm(MainActivity flight) throws Exception {
        flight.findViewById(R.id.mainButton).performClick();
        awaitOnMain(() -> "Disconnect".contentEquals(((Button) flight.findViewById(R.id.mainButton)).getText()));
        awaitOnMain(() -> flight.findViewById(R.id.armSwitch).isActivated());
        ((Switch) flight.findViewById(R.id.armSwitch)).setChecked(true);
        awaitOnMain(StandInApp.drone::isArmed);
        return flight;
    }

    static ActivityController<MainActivity> startSignedIn() throws Exception {
        signIn("+15550100");
        App app = App.getInstance();
        app.prefsEditor.putInt("loggedIn", 1).putInt("helpShowing", 0).commit();
        DatabaseManager.getInstance(app).insertDrone(Drone.toContentValues("Stand-in", "Drone-1", "", "", "", "", "", "", "", "", 0));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2400);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    static void signIn(String phone) {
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
        idle(10);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a condition that background work makes true, running the main looper meanwhile. */
    static void awaitOnMain(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
