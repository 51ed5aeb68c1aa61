// Stand-in for Google Play services' location API (play-services-location), which isn't served
// here.
package com.google.android.gms.location;

import android.app.Activity;

/**
 * Entry point of the location API; the stand-in has only the settings client.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
