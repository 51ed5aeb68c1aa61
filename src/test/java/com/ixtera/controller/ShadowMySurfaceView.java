/*
 * Shadow that Robolectric puts in place of MySurfaceView's own submitFrame. It copies each
 * well-formed frame into a Bitmap and counts it, then always hands the frame on to the real
 * method. frames() and latestFrame() are what the other test code reads.
 */
package com.ixtera.controller;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;

import com.galnovik.multiple.view.MySurfaceView;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's display for the flight screen's camera view: Robolectric runs no OpenGL, so the frames
 * that reach MySurfaceView are never drawn. This keeps the latest (RGBA, rows from the top) and
 * counts them, for AppStart to show where the surface is; the view itself still takes each one.
 */
@Implements(MySurfaceView.class)
public class ShadowMySurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private MySurfaceView view;
    /**
     * Both volatile, so a thread other than the one submitting frames sees the latest count and
     * picture.
     */
    private volatile int frames;
    private volatile Bitmap latest;

    @Implementation
    protected void submitFrame(byte[] frame, int width, int height) {
        // A frame must hold 4 bytes per pixel: 2 by 2 needs at least 16 bytes. A null, zero-sized
        // or shorter frame is not recorded, but it is still forwarded below.
        if (frame != null && width > 0 && height > 0 && frame.length >= width * height * 4) {
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.copyPixelsFromBuffer(ByteBuffer.wrap(frame, 0, width * height * 4));
            latest = picture;
            frames++;
        }
        // @Direct calls MySurfaceView's real method and skips this shadow; a plain call would land
        // back here.
        reflector(MySurfaceViewReflector.class, view).submitFrame(frame, width, height);
    }

    int frames() {
        return frames;
    }

    Bitmap latestFrame() {
        return latest;
    }

    @ForType(MySurfaceView.class)
    interface MySurfaceViewReflector {
        @Direct
        void submitFrame(byte[] frame, int width, int height);
    }
}
