// Stand-in for the drone camera library's live stream, which can't be had here (it comes from a
// device): the stand-in camera's generated frames are streamed instead.
package com.galnovik.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.galnovik.multiple.view.MySurfaceView;
import com.ixtera.controller.multiwiiremote.App;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the camera's live stream: a thread hands the camera's frames to the surface view
 * at the camera's frame rate, as RGBA bytes (4 a pixel, rows from the top) through
 * MySurfaceView.submitFrame, and while takeRecord has turned recording on the phone also writes
 * them to an MJPEG AVI video in the photo folder. Recording is reported to the handler with
 * GalnovikLib's MSG_RECORD_STARTED and MSG_RECORD_STOPPED, arg1 0 (the phone's recording).
 */
public class Stream93 {
    private static final String TAG = "Stream93";
    private static final int PHONE = 0;

    private final Handler handler;
    private final MySurfaceView surfaceView;
    private Thread streamThread;
    private final Object recordLock = new Object();
    /** The phone's recording, or null; guarded by recordLock. */
    private MjpegAviFile video;
    private File videoFile;

    /** app is the application that the stream is for; surfaceView may be null (no picture shown). */
    public Stream93(App app, Handler handler, MySurfaceView surfaceView) {
        this.handler = handler;
        this.surfaceView = surfaceView;
    }

    /** Starts streaming; does nothing while the stream runs. */
    public synchronized void startStream93() {
        if (streamThread != null) {
            return;
        }
        streamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stream();
            }
        }, "stream93");
        streamThread.setDaemon(true);
        streamThread.start();
    }

    /** Stops streaming and ends a recording that runs. */
    public void stopStream93() {
        Thread thread;
        synchronized (this) {
            thread = streamThread;
            streamThread = null;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (recordLock) {
            if (video != null) {
                stopRecording();
            }
        }
    }

    /** Starts the phone's recording of the stream, or ends it when it runs. */
    public void takeRecord() {
        synchronized (recordLock) {
            if (video != null) {
                stopRecording();
                return;
            }
            try {
                File file = GalnovikLib.newFile("VID_", ".avi");
                video = new MjpegAviFile(file, CameraFrames.WIDTH, CameraFrames.HEIGHT,
                        CameraFrames.FPS);
                videoFile = file;
                GalnovikLib.send(handler, GalnovikLib.MSG_RECORD_STARTED, PHONE, 0,
                        file.getAbsolutePath());
            } catch (IOException e) {
                Log.w(TAG, "recording not started", e);
                GalnovikLib.send(handler, GalnovikLib.MSG_RECORD_STOPPED, PHONE, 0, null);
            }
        }
    }

    /** Called with recordLock held and a recording running. */
    private void stopRecording() {
        GalnovikLib.finish(handler, video, videoFile, PHONE);
        video = null;
        videoFile = null;
    }

    private void stream() {
        CameraFrames frames = new CameraFrames();
        byte[] rgba = new byte[CameraFrames.WIDTH * CameraFrames.HEIGHT * 4];
        long period = 1000L / CameraFrames.FPS;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Bitmap frame = frames.draw(CameraFrames.currentFrame(), GalnovikLib.cameraFlip);
                if (surfaceView != null) {
                    frame.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
                    surfaceView.submitFrame(rgba, CameraFrames.WIDTH, CameraFrames.HEIGHT);
                }
                synchronized (recordLock) {
                    if (video != null) {
                        try {
                            video.writeFrame(CameraFrames.jpeg(frame));
                        } catch (IOException e) {
                            Log.w(TAG, "recording broken off", e);
                            stopRecording();
                        }
                    }
                }
                Thread.sleep(period);
            }
        } catch (InterruptedException e) {
            // stopStream93.
        }
    }
}
