/*
 * Hosts an AacEncoder as this view's OpenGL ES 2.0 renderer and draws only on request. submitFrame
 * hands each frame to the renderer and then asks for one redraw. release drops the renderer and
 * also runs when the view leaves its window; after that, submitFrame does nothing.
 */
package com.galnovik.multiple.view;

import render.AacEncoder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

public class MySurfaceView extends GLSurfaceView {

    private AacEncoder renderer;
    private final Object lock = new Object();
    private ByteBuffer frameBuffer = null;
    private boolean frameReady = false;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new AacEncoder();
        setRenderer(renderer);
        // In this mode nothing is drawn until requestRender is called, which submitFrame does
        // after each frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void release(){
        if (renderer == null) {
            return;
        }
        renderer.release();
        renderer = null;
    }

    public void submitFrame(byte[] frame, int width, int height) {
        if (renderer == null || frame == null) {
            return;
        }

        renderer.updateFrame(frame, frame.length, width, height);
        requestRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
