// Stand-in for Google Play services' location API (play-services-location), which isn't served
// here.
package com.google.android.gms.location;

/**
 * The location requests whose settings SettingsClient.checkLocationSettings checks; the
 * stand-in's check is the same for any.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            // The request is dropped, where Play services' builder keeps it.
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
