/*
 * Drives the app screen by screen. Each started Intent is built into a Robolectric activity, which
 * gets extra steps when it is the flight or chat screen and is then drawn to a file. The next
 * activity is taken from the application's shadow until none is left or MAX_SCREENS is reached.
 * Main-looper time moves only when idle is called, so work posted by the screens, such as the
 * flight timer, runs at those points and nowhere else.
 */
package com.ixtera.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.data.DatabaseManager;
import app.data.Drone;
import app.data.FlightTracker;

import com.galnovik.multiple.view.MySurfaceView;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.ConversationStore;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.utils.LiveChatUtil;

import drone.standin.DroneStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The start command (README), left out of the test run: boots the app under Robolectric from the
 * manifest's launcher activity, with the drone stand-in running and the app's setting pointing at
 * it, and lets the app's own code navigate, printing each activity that it reaches and saving a
 * PNG of each screen under target/screens. With -Dstart.pilot=PHONE the pilot is signed in first
 * and, on the flight screen, connects, arms, flies a stick pattern, disarms and opens the support
 * chat, where -Dstart.chat=TEXT sends TEXT. With -Dstart.camera the drone is reached through its
 * camera, whose live view the flight screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w731dp-h411dp-land", shadows = ShadowMySurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Caps the loop so that screens which keep starting one another end the run after ten
     * activities.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        // This is the StandInApp named in @Config, whose drone the run connects to through
        // StandInApp.drone.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Drone stand-in on 127.0.0.1:" + StandInApp.drone.port());
        // When the property is not given, sign-in is skipped and the stored state is left as the
        // launch finds it.
        String pilot = System.getProperty("start.pilot", "");
        if (!pilot.isEmpty()) {
            FlightScreenTest.signIn(pilot);
            ((App) app).prefsEditor.putInt("loggedIn", 1).putInt("helpShowing", 0).commit();
            DatabaseManager.getInstance(app).insertDrone(
                    Drone.toContentValues("Stand-in", "Drone-1", "", "", "", "", "", "", "", "", 0));
            System.out.println("Signed in " + pilot);
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        // The run starts from the manifest's launcher Intent. If that is null, the loop ends
        // before any screen.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            // An Intent with no component cannot be built here, so it is printed and skipped. It
            // still counts toward MAX_SCREENS, because continue runs screen++.
            if (next.getComponent() == null) {
                // Another app's screen, such as the system settings.
                System.out.println("Asked for " + next.getAction());
                next = shadowOf(app).getNextStartedActivity();
                continue;
            }
            // asSubclass throws if the named class is not an Activity, which ends the run.
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so it is laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Reached " + type.getName());
            // One second of main-looper time lets the work posted during setup run before the
            // screen is used.
            idle(1);
            if (activity instanceof MainActivity) {
                fly((MainActivity) activity, screens);
            } else if (activity instanceof ChatActivity) {
                chat((ChatActivity) activity);
            }
            // Names begin with the loop count so the images sort in the order reached; for
            // example, a ChatActivity reached second gives 2-ChatActivity.png.
            save(activity.getWindow().getDecorView(), new File(screens, screen + "-" + type.getSimpleName() + ".png"));
            // These five seconds give the screen time to start the next activity.
            // getNextStartedActivity then takes it off the queue, and null ends the loop.
            idle(5);
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Connects, arms, holds the sticks, shows the drone's telemetry, then lands by disarming. */
    private static void fly(MainActivity flight, File screens) throws Exception {
        DroneStandIn drone = StandInApp.drone;
        flight.findViewById(R.id.mainButton).performClick();
        FlightScreenTest.awaitOnMain(() -> flight.app.flightController.connected);
        // The arm switch is checked only after it shows as activated. Arming is then confirmed
        // from the drone's side with isArmed.
        FlightScreenTest.awaitOnMain(() -> flight.findViewById(R.id.armSwitch).isActivated());
        ((Switch) flight.findViewById(R.id.armSwitch)).setChecked(true);
        FlightScreenTest.awaitOnMain(drone::isArmed);
        System.out.println("  connected and armed");
        // Each stick is moved a quarter of its movement range; for example, a range of 200 gives
        // 50 and -50.
        flight.rightStick.setPosition(flight.rightStick.getMovementRange() / 4f, -flight.rightStick.getMovementRange() / 4f);
        flight.leftStick.setPosition(0, -flight.leftStick.getMovementRange() / 4f);
        // The roll channel is read as the app computed it, and the wait lasts until the drone has
        // received that same value. This way the printout shows values that made the trip.
        int roll = flight.controlFlags.getChannels()[0];
        FlightScreenTest.awaitOnMain(() -> drone.channel(0) == roll);
        // A roll text other than "0" and the IN-FLIGHT status show that telemetry came back to the
        // screen.
        FlightScreenTest.awaitOnMain(() -> !"0".contentEquals(((TextView) flight.findViewById(R.id.rollValueText)).getText()));
        FlightScreenTest.awaitOnMain(() -> "IN-FLIGHT".contentEquals(((TextView) flight.findViewById(R.id.statusText)).getText()));
        System.out.println("  drone's RC channels " + drone.channel(0) + " " + drone.channel(1) + " "
                + drone.channel(2) + " " + drone.channel(3) + "; screen shows roll "
                + ((TextView) flight.findViewById(R.id.rollValueText)).getText() + ", pitch "
                + ((TextView) flight.findViewById(R.id.pitchValueText)).getText() + ", battery "
                + ((TextView) flight.findViewById(R.id.voltageText)).getText() + ", status "
                + ((TextView) flight.findViewById(R.id.statusText)).getText());
        MySurfaceView camera = flight.findViewById(R.id.cameraSurfaceView);
        ShadowMySurfaceView display = Shadow.extract(camera);
        // Reached through the camera (-Dstart.camera): the flight screen runs its live view.
        if (flight.app.flightController.address.equals(flight.app.fallbackIp)) {
            FlightScreenTest.awaitOnMain(() -> display.frames() > 0);
            System.out.println("  camera view received " + display.frames() + " frames");
            // Robolectric draws no OpenGL: the latest frame is shown where the surface is.
            camera.setForeground(new BitmapDrawable(flight.getResources(), display.latestFrame()));
        }
        // The frame is cleared right after this save, so that the loop's own save of this screen,
        // taken after fly returns, shows the surface without it.
        save(flight.getWindow().getDecorView(), new File(screens, "flight-in-the-air.png"));
        camera.setForeground(null);
        // The flight timer counts on the screen's clock.
        idle(3);
        // A second click turns the switch back off. The wait then confirms the disarm on the
        // drone's side.
        flight.findViewById(R.id.armSwitch).performClick();
        FlightScreenTest.awaitOnMain(() -> !drone.isArmed());
        System.out.println("  landed; flight log rows: " + FlightTracker.getInstance().getLogCount(flight));
        // The chat activity started here is what the loop in start picks up as its next screen.
        flight.findViewById(R.id.chatButton).performClick();
    }

    /** Sends the text of -Dstart.chat, if given, and prints the conversation that the chat keeps. */
    private static void chat(ChatActivity chat) {
        String text = System.getProperty("start.chat", "");
        if (!text.isEmpty()) {
            ((EditText) chat.findViewById(com.zoho.livechat.android.R.id.siq_message_input)).setText(text);
            chat.findViewById(com.zoho.livechat.android.R.id.siq_send_button).performClick();
            idle(1);
        }
        // getAnnonID is the same id that VisitorInfo.getVisitorId returns, and the open chat under
        // it holds what was sent.
        SalesIQChat open = ConversationStore.getOpenChat(LiveChatUtil.getAnnonID());
        for (Message message : ConversationStore.getMessages(open.getChid())) {
            System.out.println("  chat: " + message.getContent() + " (" + message.getStatus() + ")");
        }
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds, running everything
        // posted to it within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void save(View root, File file) throws IOException {
        // The bitmap takes the view's laid-out size. createBitmap throws if either side is 0, as
        // it is for a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to " + file.getPath());
    }
}
