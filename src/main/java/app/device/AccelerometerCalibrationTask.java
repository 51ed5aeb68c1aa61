package app.device;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtera.controller.multiwiiremote.App;

/**
 * Starts the drone's accelerometer calibration off the UI thread. The drone calibrates on its own
 * while it lies flat and still, so the task ends once the request is sent; the caller's countdown
 * dialog paces the user meanwhile.
 * Waiting out the calibration here would hold up the app's other AsyncTasks, which run one at a
 * time.
 */
public class AccelerometerCalibrationTask extends AsyncTask<String, Void, Void> {
    /** Only the application is kept, so a running task holds no screen. */
    private final App app;

    public AccelerometerCalibrationTask(Context context) {
        this.app = (App) context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Nothing is sent once cancelled or without a link.
        if (!isCancelled() && app.flightController.connected) {
            app.telemetry.calibrateAccelerometer();
        }
        return null;
    }
}
