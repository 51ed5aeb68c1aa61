// Stand-in for Firebase Cloud Messaging, which isn't served here.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the extras bundle the way FCM lays it out: "from", the notification
 * body under "gcm.n.body" (or the older "gcm.notification.body"), and every key that isn't
 * reserved as the data payload.
 */
public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender id or "/topics/<name>", or null. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload; empty if there is none. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key")) {
                continue;
            }
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }

    /** The notification part, or null when the message has no notification body. */
    public Notification getNotification() {
        String body = bundle.getString("gcm.n.body", bundle.getString("gcm.notification.body"));
        return body != null ? new Notification(body) : null;
    }

    /**
     * The notification a message carries.
     */
    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
