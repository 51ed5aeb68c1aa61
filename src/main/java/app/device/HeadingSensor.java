package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The phone's tilt for tilt flying: gravity as the accelerometer feels it along the screen's axes,
 * in m/s^2, low-pass filtered. Both read 0 with the phone flat; 2.27 is about 13 degrees of tilt.
 */
public class HeadingSensor implements SensorEventListener {
    /** Share of the previous value kept by the low-pass filter on each reading. */
    private static final float FILTER = 0.8F;

    private final SensorManager sensorManager;
    private final WindowManager windowManager;
    private int displayRotation;

    /** Along the screen's x axis: positive with the left edge lower, negative with the right. */
    public volatile float roll;
    /** Along the screen's y axis: positive with the top edge lower, negative with the bottom. */
    public volatile float pitch;

    public HeadingSensor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Starts listening to the accelerometer; without one, roll and pitch stay 0. */
    public void start() {
        displayRotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The device's axes turned into the screen's, as the display is rotated.
        float x = event.values[0];
        float y = event.values[1];
        float screenX;
        float screenY;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                screenX = -y;
                screenY = x;
                break;
            case Surface.ROTATION_180:
                screenX = -x;
                screenY = -y;
                break;
            case Surface.ROTATION_270:
                screenX = y;
                screenY = -x;
                break;
            default:
                screenX = x;
                screenY = y;
                break;
        }
        roll = FILTER * roll + (1.0F - FILTER) * screenX;
        // The accelerometer reads the screen's y negative with the top edge lower; pitch is turned
        // the other way, so that tilting forward moves the flight screen's stick up.
        pitch = FILTER * pitch + (1.0F - FILTER) * -screenY;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
