/*
 * Hands camera frames from any thread to the GL thread through one shared buffer: updateFrame
 * copies a frame in under a lock and flags it, and onDrawFrame uploads a flagged frame into a
 * texture under the same lock, then draws a screen-filling quad with it. onSurfaceCreated must run
 * before any drawing to build the program and the texture, and it flags the kept frame again so a
 * new context shows the last picture.
 */
package render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL ES 2 renderer of MySurfaceView, despite its name (it encodes no audio): it draws the
 * latest camera frame, RGBA bytes (4 a pixel, rows from the top), stretched over the whole view.
 * updateFrame may be called from any thread; the frame is copied and drawn on the GL thread.
 */
public class AacEncoder implements GLSurfaceView.Renderer {

    /**
     * Passes each corner's position through unchanged and hands its texture coordinate on to the
     * fragment shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Each pixel takes the texture's colour at its interpolated coordinate.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /** x, y, s, t for a triangle strip over the view; t 0 is the frame's first (top) row. */
    private static final float[] QUAD = {
            -1f, 1f, 0f, 0f,
            -1f, -1f, 0f, 1f,
            1f, 1f, 1f, 0f,
            1f, -1f, 1f, 1f,
    };

    /**
     * Guards pending, pendingWidth, pendingHeight, frameReady and released, which updateFrame and
     * release change off the GL thread.
     */
    private final Object lock = new Object();
    /** The frame waiting to be drawn, guarded by lock. */
    private ByteBuffer pending;
    private int pendingWidth;
    private int pendingHeight;
    /**
     * Set while pending holds a frame not yet uploaded; onDrawFrame clears it after the upload.
     */
    private boolean frameReady;
    /**
     * Once set, nothing clears it, so frames are refused for the rest of this renderer's life.
     */
    private boolean released;

    // GL thread only.
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int texture;
    /**
     * The size the texture was last allocated at; 0 means nothing has been uploaded in the current
     * context.
     */
    private int textureWidth;
    private int textureHeight;

    /**
     * Keeps a copy of the first length bytes of frame, a width by height RGBA picture, to draw
     * next. Frames too short for their size, and frames after release, are dropped.
     */
    public void updateFrame(byte[] frame, int length, int width, int height) {
        // A 640 by 480 frame needs 640 × 480 × 4 = 1,228,800 bytes, and both length and the array
        // must hold at least that.
        int size = width * height * 4;
        if (width <= 0 || height <= 0 || length < size || frame.length < size) {
            return;
        }
        synchronized (lock) {
            if (released) {
                return;
            }
            // The buffer is reused while the size stays the same; a new size allocates a new
            // direct buffer, which GL can read from.
            if (pending == null || pending.capacity() != size) {
                pending = ByteBuffer.allocateDirect(size);
            }
            pending.clear();
            pending.put(frame, 0, size);
            // flip leaves position 0 and limit at size, so GL reads the frame from its start.
            pending.flip();
            pendingWidth = width;
            pendingHeight = height;
            // Only the newest frame is kept: one that arrives before the last was drawn overwrites
            // it.
            frameReady = true;
        }
    }

    /**
     * Drops the waiting frame and takes no more. The GL objects go with the view's GL context.
     */
    public void release() {
        synchronized (lock) {
            released = true;
            pending = null;
            frameReady = false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Linear filters smooth the stretch, and clamping to the edge is what OpenGL ES 2 requires
        // for textures whose sides aren't powers of two, such as 640 by 480.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A new context has an empty texture: the next frame is uploaded whole.
        textureWidth = 0;
        textureHeight = 0;
        synchronized (lock) {
            // pending is kept after each upload, so when the context is recreated the last frame
            // is flagged again and drawn into the new texture.
            frameReady = pending != null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        synchronized (lock) {
            // The upload runs inside the lock, so updateFrame can't rewrite pending while GL reads
            // it.
            if (frameReady) {
                // Rows are read packed, with no padding assumed between them.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                // The first upload, or one after a size change, allocates the texture with
                // glTexImage2D; a same-size frame only overwrites its pixels. A first 640 by 480
                // frame meets a 0 by 0 texture, so it is allocated.
                if (pendingWidth != textureWidth || pendingHeight != textureHeight) {
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, pendingWidth,
                            pendingHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pending);
                    textureWidth = pendingWidth;
                    textureHeight = pendingHeight;
                } else {
                    GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, pendingWidth,
                            pendingHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pending);
                }
                frameReady = false;
            }
        }
        // Until a frame has been uploaded, only the black clear is shown.
        if (textureWidth == 0) {
            return;
        }

        GLES20.glUseProgram(program);
        quad.position(0);
        // Each vertex is four floats, a 16-byte stride; positions start at float 0 and texture
        // coordinates at float 2 of the same buffer.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Four strip vertices make two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
