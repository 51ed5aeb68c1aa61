package app.link;

import android.content.Context;

/**
 * The drone's link over the WiFi network.
 */
public class DroneLinkImpl extends DroneLink {
    private final Context context;

    public DroneLinkImpl(Context context) {
        this.context = context;
    }

    @Override
    public void disconnect() {
    }
}
