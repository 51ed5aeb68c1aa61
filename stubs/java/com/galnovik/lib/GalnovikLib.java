// Stand-in for the drone camera's native library, which can't be had here (it drives a device):
// a generated picture takes the camera's place, and what the camera would store goes to the
// folder that the app gives it.
package com.galnovik.lib;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the drone camera's library: the camera's snapshots and its own recordings (what
 * the device keeps on its SD card) are written as JPEG photos and MJPEG AVI videos into the photo
 * folder, its flip state is kept, and each result is reported to the handler that the app set.
 * The camera is one device, so its state is the process's.
 *
 * Messages (what, arg1, arg2, obj): {@link #MSG_SNAPSHOT}, {@link #MSG_RECORD_STARTED},
 * {@link #MSG_RECORD_STOPPED}, {@link #MSG_SD_STATUS}, {@link #MSG_CAMERA_FLIP}.
 */
public class GalnovikLib {
    /** A snapshot was taken: arg1 1 if saved, 0 if not; obj the JPEG's path (a String) if saved. */
    static final int MSG_SNAPSHOT = 100;
    /**
     * A recording started: arg1 1 for the camera's own (SD card) recording, 0 for the phone's
     * (Stream93.takeRecord); obj the video's path (a String).
     */
    static final int MSG_RECORD_STARTED = 101;
    /**
     * A recording ended: arg1 as for MSG_RECORD_STARTED; arg2 the frames written; obj the video's
     * path (a String), or null if the video could not be opened.
     */
    static final int MSG_RECORD_STOPPED = 102;
    /** The SD card's state, sent when the handler is set: arg1 getSdcardStatus(). */
    static final int MSG_SD_STATUS = 103;
    /** The camera's flip state, sent when the handler is set and when it changes: arg1 the state. */
    static final int MSG_CAMERA_FLIP = 104;

    private static final String TAG = "GalnovikLib";

    private static volatile String photoDirectory;
    private static volatile Handler handler;
    /** Bit 0 mirrors the picture left to right, bit 1 turns it upside down. */
    static volatile int cameraFlip;
    /** 1 while the camera has an SD card; none unless the host puts one in. */
    private static volatile int sdcardStatus;
    /** The camera's own recording, or null; guarded by GalnovikLib.class. */
    private static Thread sdRecorder;

    /**
     * Starts the library; photos and videos go to photoDirectory.
     */
    public void LW93NativeInit(String photoDirectory) {
        GalnovikLib.photoDirectory = photoDirectory;
    }

    /**
     * The handler that receives the camera's messages; the current SD card and flip states are
     * sent to it at once.
     */
    public void setHandler(Handler handler) {
        GalnovikLib.handler = handler;
        send(handler, MSG_SD_STATUS, getSdcardStatus(), 0, null);
        send(handler, MSG_CAMERA_FLIP, cameraFlip, 0, null);
    }

    /** 1 when the camera has an SD card, 0 otherwise. */
    public static int getSdcardStatus() {
        return sdcardStatus;
    }

    /** Puts an SD card in the camera (1) or takes it out (0), as the host's start or a test does. */
    public static void setSdcardStatus(int status) {
        sdcardStatus = status;
        send(handler, MSG_SD_STATUS, status, 0, null);
    }

    public static int LW93SendGetCameraFlip() {
        return cameraFlip;
    }

    public static void LW93SendSetCameraFlip(int flip) {
        cameraFlip = flip;
        send(handler, MSG_CAMERA_FLIP, flip, 0, null);
    }

    /**
     * Takes the camera's current picture as a JPEG in the photo folder, off the calling thread,
     * and reports MSG_SNAPSHOT.
     */
    public void takeSDcardCapture() {
        Thread capture = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    File file = newFile("IMG_", ".jpg");
                    byte[] jpeg = CameraFrames.jpeg(
                            new CameraFrames().draw(CameraFrames.currentFrame(), cameraFlip));
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(jpeg);
                    }
                    path = file.getAbsolutePath();
                } catch (IOException e) {
                    Log.w(TAG, "snapshot not saved", e);
                }
                send(handler, MSG_SNAPSHOT, path != null ? 1 : 0, 0, path);
            }
        }, "camera-capture");
        capture.setDaemon(true);
        capture.start();
    }

    /**
     * Starts the camera's own recording into the photo folder, reporting MSG_RECORD_STARTED (or
     * MSG_RECORD_STOPPED with no path if the video can't be opened). Does nothing while one runs.
     */
    public void startSdCardRecord() {
        synchronized (GalnovikLib.class) {
            if (sdRecorder != null) {
                return;
            }
            final File file;
            final MjpegAviFile video;
            try {
                file = newFile("VID_", ".avi");
                video = new MjpegAviFile(file, CameraFrames.WIDTH, CameraFrames.HEIGHT,
                        CameraFrames.FPS);
            } catch (IOException e) {
                Log.w(TAG, "recording not started", e);
                send(handler, MSG_RECORD_STOPPED, 1, 0, null);
                return;
            }
            sdRecorder = new Thread(new Runnable() {
                @Override
                public void run() {
                    record(video, file);
                }
            }, "camera-record");
            sdRecorder.setDaemon(true);
            sdRecorder.start();
            send(handler, MSG_RECORD_STARTED, 1, 0, file.getAbsolutePath());
        }
    }

    /**
     * Ends the camera's own recording; MSG_RECORD_STOPPED follows once the video is finished. Does
     * nothing when none runs.
     */
    public void stopSdCardRecord() {
        synchronized (GalnovikLib.class) {
            if (sdRecorder != null) {
                sdRecorder.interrupt();
                sdRecorder = null;
            }
        }
    }

    /** Writes the camera's frames into video, at its frame rate, until interrupted. */
    private static void record(MjpegAviFile video, File file) {
        CameraFrames frames = new CameraFrames();
        long period = 1000L / CameraFrames.FPS;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                long frame = CameraFrames.currentFrame();
                video.writeFrame(CameraFrames.jpeg(frames.draw(frame, cameraFlip)));
                Thread.sleep(period);
            }
        } catch (InterruptedException e) {
            // stopSdCardRecord: the video is finished below.
        } catch (IOException e) {
            Log.w(TAG, "recording broken off", e);
        }
        finish(handler, video, file, 1);
    }

    /** Finishes video and reports MSG_RECORD_STOPPED with source as arg1. */
    static void finish(Handler handler, MjpegAviFile video, File file, int source) {
        try {
            video.close();
        } catch (IOException e) {
            Log.w(TAG, "video not finished", e);
        }
        send(handler, MSG_RECORD_STOPPED, source, video.frames(), file.getAbsolutePath());
    }

    /** A new file in the photo folder, named by the time: prefix + yyyyMMdd_HHmmss_SSS + suffix. */
    static File newFile(String prefix, String suffix) throws IOException {
        File folder = photoDirectory == null ? null : new File(photoDirectory);
        if (folder == null || !(folder.isDirectory() || folder.mkdirs()) || !folder.canWrite()) {
            throw new IOException("photo folder not writable: " + photoDirectory);
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(photoDirectory, prefix + time + suffix);
    }

    static void send(Handler handler, int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }
}
