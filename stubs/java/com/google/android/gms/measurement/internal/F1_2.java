// Stand-in for play-services-measurement's app metadata source (here under its shrunk name F1_2),
// which isn't served here; the files only create it.
package com.google.android.gms.measurement.internal;

/**
 * The metadata of the app appId as the service knows it.
 */
public final class F1_2 {
    public final L1_2 service;
    public final String appId;

    public F1_2(L1_2 service, String appId) {
        this.service = service;
        this.appId = appId;
    }
}
