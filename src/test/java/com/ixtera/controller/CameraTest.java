/*
 * Exercises the flight screen's camera controls once connected through the camera's address. A
 * snapshot must leave one non-empty .jpg in the photo folder. Recording must add an .avi with the
 * SD card status both cleared and set, and the card icon must follow that status. The rotate
 * button must change the flip value that GalnovikLib reports.
 */
package com.ixtera.controller;

import static com.ixtera.controller.FlightScreenTest.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galnovik.lib.GalnovikLib;
import com.ixtera.controller.multiwiiremote.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import storage.StorageUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void snapshotRecordAndFlipFromTheFlightScreen() throws Exception {
        ActivityController<MainActivity> screen = FlightScreenTest.startSignedIn();
        MainActivity flight = screen.get();
        // Connected through the camera (its address), whose stream the flight screen then shows.
        flight.app.fallbackIp = flight.app.ipAddress;
        flight.findViewById(R.id.mainButton).performClick();
        awaitOnMain(() -> flight.app.flightController.connected);
        // Photos and videos land in the same folder and are told apart by suffix in count.
        File photos = new File(StorageUtils.getStorageRoot() + "/DCIM/PlutoControllerPhotos");

        flight.findViewById(R.id.captureButton).performClick();
        awaitOnMain(() -> count(photos, ".jpg") == 1);

        // Without an SD card in the camera the phone records the stream; with one, the camera.
        record(flight, photos, 1);
        assertEquals(View.GONE, flight.findViewById(R.id.sd_tfcard_icon).getVisibility());
        // The status is static in GalnovikLib, so it is reset to 0 after the second recording.
        // Otherwise later code would still see it set.
        GalnovikLib.setSdcardStatus(1);
        record(flight, photos, 2);
        assertEquals(View.VISIBLE, flight.findViewById(R.id.sd_tfcard_icon).getVisibility());
        GalnovikLib.setSdcardStatus(0);

        int flip = GalnovikLib.LW93SendGetCameraFlip();
        flight.findViewById(R.id.rotateButton).performClick();
        // Trace of the expectation: if the flip reads 0 before the click, it must read 3 after;
        // any other value must become 0.
        assertEquals(flip == 0 ? 3 : 0, GalnovikLib.LW93SendGetCameraFlip());
        screen.pause().stop().destroy();
    }

    /**
     * idle moves only the main looper's clock, so the real sleep gives other threads time while
     * the recording is running.
     */
    private static void record(MainActivity flight, File photos, int videos) throws InterruptedException {
        flight.findViewById(R.id.recordButton).performClick();
        FlightScreenTest.idle(500);
        Thread.sleep(300);
        flight.findViewById(R.id.recordButton).performClick();
        // videos is the running total and not a per-call count, so it is 1 and then 2, because
        // files from the first call stay in the folder.
        awaitOnMain(() -> count(photos, ".avi") == videos);
        FlightScreenTest.idle(10);
    }

    private static int count(File folder, String suffix) {
        // Files of size 0 do not count, so a file that exists but is still empty does not end a
        // wait. listFiles gives null for a folder that does not exist yet, which counts as 0.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(suffix) && new File(dir, name).length() > 0);
        return files == null ? 0 : files.length;
    }
}
