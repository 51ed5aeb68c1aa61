// Stand-in for Firebase Cloud Messaging, which isn't served here: without its server no message
// arrives on its own; one is delivered by starting the service as the FCM client does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the app's messaging service; subclasses override onMessageReceived. A push message
 * reaches it as FCM delivers one: a start intent with the action
 * "com.google.firebase.MESSAGING_EVENT" whose extras are the message (see RemoteMessage).
 */
public abstract class FirebaseMessagingService extends Service {
    /** The action of the intent that delivers a message; the manifest's intent filter names it. */
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Called on the main thread here; the real service calls onMessageReceived on a
            // background thread.
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
