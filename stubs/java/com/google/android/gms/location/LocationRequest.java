// Stand-in for Google Play services' location API (play-services-location), which isn't served
// here.
package com.google.android.gms.location;

/**
 * What a caller asks of location updates. The stand-in's settings check doesn't look at it.
 */
public class LocationRequest {

    public LocationRequest setPriority(int priority) {
        // The priority is dropped, where Play services keeps and validates it.
        return this;
    }
}
