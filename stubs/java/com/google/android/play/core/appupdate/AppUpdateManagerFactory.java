// Stand-in for Play's in-app update API, which isn't served here (Play is the app store).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        // Ignores context, unlike Play.
        return new AppUpdateManager();
    }
}
