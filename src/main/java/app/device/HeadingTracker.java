package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The phone's compass heading from the accelerometer and the magnetometer: the direction of the
 * screen's top edge, in degrees from magnetic north, clockwise.
 */
public class HeadingTracker implements SensorEventListener {
    private final SensorManager sensorManager;
    private final WindowManager windowManager;
    private int displayRotation;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private final float[] rotation = new float[9];
    private final float[] screenRotation = new float[9];
    private final float[] orientation = new float[3];

    /** Degrees from 0 to below 360; 0 until the first reading. */
    public volatile float heading;

    public HeadingTracker(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Starts listening; false, with nothing started, when the phone lacks either sensor. */
    public boolean start() {
        if (sensorManager == null) {
            return false;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetometer == null) {
            return false;
        }
        displayRotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // getRotationMatrix fails in free fall or near a strong magnet; the last heading is kept.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, screenRotation);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, screenRotation);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, screenRotation);
                break;
            default:
                System.arraycopy(rotation, 0, screenRotation, 0, 9);
                break;
        }
        SensorManager.getOrientation(screenRotation, orientation);
        float degrees = (float) Math.toDegrees(orientation[0]);
        // -180 to 180 turned into 0 to 360; the remainder keeps a rounded 360 at 0.
        heading = (degrees + 360.0F) % 360.0F;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
