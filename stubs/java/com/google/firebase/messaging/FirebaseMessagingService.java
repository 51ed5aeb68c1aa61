// Stand-in for Firebase Cloud Messaging, which isn't served here: without its server nothing
// calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service; subclasses override onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** Does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
