// Stand-in for Google Play services' location API (play-services-location), which isn't served
// here.
package com.google.android.gms.location;

/**
 * The answer of a successful location settings check; the stand-in's carries nothing.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
