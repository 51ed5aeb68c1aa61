// Stand-in for the drone camera's picture (part of the camera library's stand-in; the device
// can't be had here): a generated frame takes the place of what the camera sees.
package com.galnovik.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;

/**
 * The stand-in camera's picture: a gradient with the frame's number drawn on it, mirrored and
 * turned as the camera's flip state says. The camera counts FPS frames a second from its first
 * frame (frame 0). Each instance draws into its own bitmap, so each thread uses its own.
 */
final class CameraFrames {
    static final int WIDTH = 640;
    static final int HEIGHT = 360;
    static final int FPS = 15;

    private static final long START = System.nanoTime();
    private static final int JPEG_QUALITY = 80;

    private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    CameraFrames() {
        background.setShader(new LinearGradient(0, 0, WIDTH, HEIGHT, 0xFF1E3C72, 0xFF2A9D8F,
                Shader.TileMode.CLAMP));
        text.setColor(Color.WHITE);
        text.setTextSize(48);
    }

    /** The number of the frame that the camera is taking now. */
    static long currentFrame() {
        return (System.nanoTime() - START) * FPS / 1_000_000_000L;
    }

    /**
     * Draws frame number frame: flip bit 0 mirrors it left to right, bit 1 turns it upside down.
     * The bitmap returned is redrawn by the next call.
     */
    Bitmap draw(long frame, int flip) {
        canvas.save();
        canvas.scale((flip & 1) != 0 ? -1 : 1, (flip & 2) != 0 ? -1 : 1, WIDTH / 2f, HEIGHT / 2f);
        canvas.drawRect(0, 0, WIDTH, HEIGHT, background);
        canvas.drawText("frame " + frame, 24, HEIGHT - 24, text);
        canvas.restore();
        return bitmap;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
