/*
 * Robolectric tests of three tools reached from the flight screen: gamepad axis mapping, developer
 * settings and the photo gallery. open drives the real route, menu button, hub activity, tab,
 * button, and builds each next activity from the intent its predecessor recorded. The controllers
 * it leaves in flight, hub and tool are torn down by close in reverse order, with flightPaused
 * recording whether the flight screen still needs pausing. stick builds the joystick events that
 * the mapping dialog reads.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.location.LocationManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.ControllerConfig;
import app.device.DeviceUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;
import com.ixtera.controller.settings.DeveloperSettings;
import com.ixtera.controller.settings.ExternalControllerActivity;
import com.ixtera.controller.settings.GalleryActivity;
import com.lorraTec.BottomNavActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import storage.StorageUtils;

/**
 * The drone tools that the settings hub opens: gamepad mapping, developer settings and gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class DroneToolsSettingsTest {
    /**
     * Every test assigns this through FlightScreenTest.startSignedIn, so close can stop and
     * destroy it without a null check.
     */
    private ActivityController<MainActivity> flight;
    private ActivityController<BottomNavActivity> hub;
    /**
     * The screen that open started last; the GPS test replaces it with a freshly built
     * DeveloperSettings.
     */
    private ActivityController<? extends Activity> tool;
    /**
     * Set by open when it pauses the flight screen and cleared when a test resumes it, so close
     * pauses it only while it is still resumed.
     */
    private boolean flightPaused;

    @After
    public void close() {
        // The heading test destroys tool and hub itself and nulls them, so both are checked before
        // tearing down.
        if (tool != null) {
            tool.pause().stop().destroy();
        }
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        if (!flightPaused) {
            flight.pause();
        }
        flight.stop().destroy();
    }

    @Test
    public void aGamepadAxisMappingIsSavedAndReloaded() throws Exception {
        // A gamepad with a right stick; AXIS_RZ is pitch's axis in the default mapping.
        InputDevice gamepad = InputDeviceBuilder.newBuilder().setId(7).setName("Pad").setDescriptor("pad-1")
                .setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD)
                .addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.02f, 0f, 0f).build();
        Context context = App.getInstance();
        // Registering the pad with the shadow InputManager lets the app find it among the input
        // devices and by id 7.
        shadowOf(context.getSystemService(InputManager.class)).addInputDevice(gamepad);
        flight = FlightScreenTest.startSignedIn();
        // Reached through the hub's Control tab and its settings button.
        ExternalControllerActivity mapping = open(ExternalControllerActivity.class, R.id.navigation_control, R.id.control_settings_settings);

        // The edit button shows a dialog fragment tagged "tagRollEditDialog"; the short idle lets
        // that transaction run so the lookup finds it.
        mapping.findViewById(R.id.ext_edit_roll).performClick();
        FlightScreenTest.idle(10);
        DialogFragment dialog = (DialogFragment) mapping.getFragmentManager().findFragmentByTag("tagRollEditDialog");
        // Moves only AXIS_RZ, to 0.8, so that is the axis the dialog picks up; the event names the
        // pad as its device.
        dialog.getDialog().onGenericMotionEvent(stick(gamepad, new int[]{MotionEvent.AXIS_RZ}, 0.8f));
        dialog.getDialog().findViewById(R.id.button_save).performClick();

        // Roll takes the axis with its bounds in order; pitch takes roll's old axis, not inverted.
        ControllerConfig stored = ControllerConfig.findByDeviceId(context, DeviceUtils.deviceDescriptor);
        assertEquals("pad-1", DeviceUtils.deviceDescriptor);
        assertEquals(MotionEvent.AXIS_RZ, stored.getRollAxis());
        // The bounds -1 and 1 are the minimum and maximum given in the pad's motion range for
        // AXIS_RZ.
        assertEquals(-1f, stored.getRollMin(), 0f);
        assertEquals(1f, stored.getRollMax(), 0f);
        assertEquals(MotionEvent.AXIS_Z, stored.getPitchAxis());
        assertEquals(-1f, stored.getPitchMin(), 0f);
        assertEquals(1f, stored.getPitchMax(), 0f);
        // The screen shows the chosen axis by its number, String.valueOf(AXIS_RZ).
        assertEquals(String.valueOf(MotionEvent.AXIS_RZ), ((TextView) mapping.findViewById(R.id.ext_value_roll)).getText().toString());

        // RESTORE DEFAULTS brings the default mapping back.
        mapping.findViewById(R.id.ext_restore).performClick();
        // Looked up again by the literal descriptor, with roll back on AXIS_Z as in the default
        // mapping.
        assertEquals(MotionEvent.AXIS_Z, ControllerConfig.findByDeviceId(context, "pad-1").getRollAxis());
    }

    @Test
    public void developerSettingsShowTheFirmwareAndHaveTheHeadingSent() throws Exception {
        // Both sensors are added before startSignedIn, so they are already there when the flight
        // screen starts.
        ShadowSensorManager sensors = shadowOf((SensorManager) App.getInstance().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        flight = FlightScreenTest.startSignedIn();
        MainActivity screen = flight.get();
        // The main button connects to the drone; the developer screen needs the connection to read
        // the firmware data checked below.
        screen.findViewById(R.id.mainButton).performClick();
        awaitOnMain(() -> screen.app.flightController.connected);
        DeveloperSettings developer = open(DeveloperSettings.class, R.id.navigation_settings, R.id.settings_developer);

        // The firmware version arrives from the drone after the screen opens, hence the wait;
        // contentEquals compares the label's CharSequence directly.
        awaitOnMain(() -> "1.4.0".contentEquals(((TextView) developer.findViewById(R.id.firmware)).getText()));
        // Identifier and version are separated by two spaces, just as the screen shows them.
        assertEquals("STND  2.1.3", ((TextView) developer.findViewById(R.id.fcid)).getText().toString());
        developer.findViewById(R.id.app_rc_app_heading).performClick();

        // Back on the flight screen, which sends the compass heading: the phone faces east.
        tool.pause().stop().destroy();
        // Nulled so close does not tear these controllers down a second time.
        tool = null;
        hub.pause().stop().destroy();
        hub = null;
        // Resuming the flight screen is what lets it listen to the sensors again, and flightPaused
        // goes back to false so close pauses it once.
        flight.resume();
        flightPaused = false;
        // Gravity of 9.81 entirely on z reads as a phone lying flat, so the heading follows from
        // the magnetometer event sent next.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-30f, 0f, -40f}).build());
        // The drone reports the heading that it holds in its attitude answer.
        awaitOnMain(() -> Math.abs(screen.app.telemetry.cycleTime - 90) <= 1);
    }

    @Test
    public void theGpsSentFromOneDeveloperScreenIsStoppedFromTheNext() throws Exception {
        // Fine location is granted first, so checking the switch can register with the GPS
        // provider.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        flight = FlightScreenTest.startSignedIn();
        DeveloperSettings developer = open(DeveloperSettings.class, R.id.navigation_settings, R.id.settings_developer);
        ((CompoundButton) developer.findViewById(R.id.app_rc_gps)).setChecked(true);
        // Exactly one listener on the GPS provider after the switch is checked.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Closed and opened again, the screen shows the GPS still sent, and turning it off stops it.
        tool.pause().stop().destroy();
        // Built directly rather than through the hub; the switch can only show checked if its
        // state outlived the destroyed instance.
        tool = Robolectric.buildActivity(DeveloperSettings.class).setup();
        CompoundButton gps = tool.get().findViewById(R.id.app_rc_gps);
        assertTrue(gps.isChecked());
        gps.setChecked(false);
        // Unchecking on the new instance removes the listener registered while the old one was
        // open.
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void theGalleryListsASnapshot() throws Exception {
        flight = FlightScreenTest.startSignedIn();
        MainActivity screen = flight.get();
        screen.findViewById(R.id.mainButton).performClick();
        awaitOnMain(() -> screen.app.flightController.connected);
        // The capture button writes into this folder under the storage root.
        File photos = new File(StorageUtils.getStorageRoot() + "/DCIM/PlutoControllerPhotos");
        screen.findViewById(R.id.captureButton).performClick();
        // listFiles returns null until the folder exists, so that is checked first; the wait ends
        // at exactly one non-empty file.
        awaitOnMain(() -> photos.listFiles() != null && photos.listFiles().length == 1 && photos.listFiles()[0].length() > 0);
        GalleryActivity gallery = open(GalleryActivity.class, R.id.navigation_settings, R.id.settings_gallery);
        // Gives the gallery time to list the folder and bind its first tile.
        FlightScreenTest.idle(10);

        RecyclerView list = gallery.findViewById(R.id.gallery_list);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder tile = list.findViewHolderForAdapterPosition(0);
        // A drawable on the tile means the snapshot was loaded into the thumbnail, not just
        // counted.
        assertNotNull(((ImageView) tile.itemView.findViewById(R.id.photo)).getDrawable());
    }

    /** Opens the hub from the flight screen, picks tab and presses button, and starts the screen that it opens. */
    private <T extends Activity> T open(Class<T> screen, int tab, int button) {
        // Pauses the flight screen as a real launch of the hub would, and records that in
        // flightPaused for close.
        MainActivity flightScreen = flight.get();
        flightScreen.findViewById(R.id.menuButton).performClick();
        flight.pause();
        flightPaused = true;
        Intent next = shadowOf(flightScreen).getNextStartedActivity();
        // Intents with no component can be recorded before the hub's, so they are skipped until an
        // explicit one turns up.
        while (next.getComponent() == null) {
            next = shadowOf(flightScreen).getNextStartedActivity();
        }
        hub = Robolectric.buildActivity(BottomNavActivity.class, next).setup();
        ((BottomNavigationView) hub.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(tab);
        FlightScreenTest.idle(10);
        hub.get().findViewById(button).performClick();
        next = shadowOf(hub.get()).getNextStartedActivity();
        // Fails early if the button opened some other screen than the one asked for.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(screen, next).setup();
        // Stored before returning so close destroys it even if the test fails afterwards.
        tool = started;
        return started.get();
    }

    /** A joystick move of one axis on the gamepad. */
    /** A move of the gamepad's sticks, each of axes at the value of the same index. */
    static MotionEvent stick(InputDevice gamepad, int[] axes, float... values) {
        // A single pointer, carrying every axis value in one coordinate set.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axes.length; i++) {
            // Values are matched to axes by index, so values needs at least as many entries as
            // axes.
            coords.setAxisValue(axes[i], values[i]);
        }
        // ACTION_MOVE with the pad's id and SOURCE_JOYSTICK, the form in which joystick motion
        // reaches onGenericMotionEvent.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, gamepad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Robolectric's events find their device only through the shadow.
        shadowOf(event).setDevice(gamepad);
        // The returned event is not recycled; each call obtains a new one.
        return event;
    }
}
