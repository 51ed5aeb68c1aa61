// Stand-in for Play's in-app update API, which isn't served here (Play is the app store).
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;

/**
 * What the store says about an update: none available, none allowed, nothing downloaded.
 */
public class AppUpdateInfo {
    /** Play's UpdateAvailability.UPDATE_NOT_AVAILABLE. */
    private static final int UPDATE_NOT_AVAILABLE = 1;

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        // Always UPDATE_NOT_AVAILABLE here, unlike Play, which reports what the store knows.
        return UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }

    public int installStatus() {
        return InstallStatus.UNKNOWN;
    }
}
