// Stand-in for Google Play services' location API (play-services-location), which isn't served
// here.
package com.google.android.gms.location;

/**
 * Status codes of a location settings check, at Play services' values (RESOLUTION_REQUIRED is
 * CommonStatusCodes' there).
 */
public final class LocationSettingsStatusCodes {
    /** The settings can be fixed by the user: the failure is a ResolvableApiException. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The settings can't be fixed from the app. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
