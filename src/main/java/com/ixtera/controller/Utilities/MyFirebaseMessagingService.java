package com.ixtera.controller.Utilities;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Logs incoming FCM messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Only logs: nothing from the message is shown or stored. The data map and the notification
     * are checked separately because a message may carry either, both or neither.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService",
                "From: " + remoteMessage.getFrom());

        // Log the data payload if one was sent
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService",
                    "Message data payload: " + remoteMessage.getData());
        }

        // Log the notification body if one was sent
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService",
                    "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
