/*
 * Routes the flight screen's camera and tilt messages to the screen on the main thread. Each
 * message code picks one action: a tilt update, a toast for a snapshot's result, or the recording
 * state. The screen is looked up weakly for every message, and messages that arrive after it is
 * gone are dropped.
 */
package com.ixtera.controller.multiwiiremote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.DeviceUtils;

import java.lang.ref.WeakReference;

/**
 * The flight screen's handler for the camera's reports (snapshot taken, recording started or
 * stopped) and for the phone-tilt update (message 9). It holds the screen weakly, so that pending
 * messages don't keep a finished screen alive.
 */
public class RecordingMessageHandler extends Handler {
    static final int MSG_HEADING_TRIM = 9;
    static final int MSG_SNAPSHOT = 100;
    static final int MSG_RECORD_STARTED = 101;
    static final int MSG_RECORD_STOPPED = 102;

    private final WeakReference<MainActivity> activityRef;

    public RecordingMessageHandler(MainActivity activity) {
        // Bound to the main looper, so messages sent from any thread are handled on the main
        // thread.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity activity = activityRef.get();
        // The screen was collected; the message is dropped.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case MSG_HEADING_TRIM:
                activity.updateHeadingTrim();
                break;
            case MSG_SNAPSHOT:
                // arg1 of 1 means saved; any other value shows the failure text.
                DeviceUtils.showToast(msg.arg1 == 1 ? "Picture saved" : "Picture not saved", activity);
                break;
            case MSG_RECORD_STARTED:
                activity.setRecordingActive(true);
                break;
            case MSG_RECORD_STOPPED:
                activity.setRecordingActive(false);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
