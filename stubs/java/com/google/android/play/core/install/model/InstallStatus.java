// Stand-in for Play's in-app update API, which isn't served here (Play is the app store).
package com.google.android.play.core.install.model;

/** The states of an update's installation, with Play's values. */
public final class InstallStatus {
    /**
     * Only two of Play's install states are defined here.
     */
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
