package app.device;

import android.content.Context;

/**
 * Holds the application context for the connection checks that need one.
 */
public class ConnectionHelper {
    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }
}
