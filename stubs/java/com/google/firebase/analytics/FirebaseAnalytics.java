// Stand-in for Firebase Analytics, which isn't served here: events go to logcat only.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes the events and screens the app reports to logcat (tag "FirebaseAnalytics") while
 * collection is enabled, which it is from the start.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /** The one instance of the process; context is not needed by the stand-in. */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** params may be null. */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            // Only written to logcat here, unlike Firebase, which queues the event and uploads it.
            Log.d(TAG, "Logging event: " + name + ", params: " + params);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** screenClassOverride may be null; then the activity's class name is reported. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            String screenClass = screenClassOverride != null
                    ? screenClassOverride : activity.getClass().getSimpleName();
            Log.d(TAG, "Setting screen: " + screenName + " (" + screenClass + ")");
        }
    }
}
