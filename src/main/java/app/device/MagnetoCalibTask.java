package app.device;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtera.controller.multiwiiremote.App;

/**
 * Starts the drone's magnetometer calibration off the UI thread. The drone then samples its
 * magnetometer on its own while the user turns it about each axis, as the caller's rotation dialog
 * shows, so the task ends once the request is sent.
 * Waiting out the calibration here would hold up the app's other AsyncTasks, which run one at a
 * time.
 */
public class MagnetoCalibTask extends AsyncTask<String, Void, Void> {
    /** Only the application is kept, so a running task holds no screen. */
    private final App app;

    public MagnetoCalibTask(Context context) {
        this.app = (App) context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Nothing is sent once cancelled or without a link.
        if (!isCancelled() && app.flightController.connected) {
            app.telemetry.calibrateMagnetometer();
        }
        return null;
    }
}
