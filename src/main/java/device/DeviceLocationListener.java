/*
 * Feeds Android location fixes into the shared App object; each fix simply overwrites the last
 * one, and the status and provider callbacks do nothing.
 */
package device;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ixtera.controller.multiwiiremote.App;

/**
 * Keeps the phone's last known position in the App, trimX the latitude and trimY the longitude in
 * degrees, where the flight screen reads it to send to the drone.
 */
public class DeviceLocationListener implements LocationListener {
    private final App app;

    /**
     * The App is held for the listener's whole life and never replaced.
     */
    public DeviceLocationListener(App app) {
        this.app = app;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Degrees straight from Location with no conversion: latitude -90 to 90, longitude -180 to
        // 180.
        app.trimX = location.getLatitude();
        app.trimY = location.getLongitude();
    }

    // Before Android 11 the three below have no default, and the system calls them.

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
