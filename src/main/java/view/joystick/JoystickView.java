/*
 * Draws a knob inside a circle, turns touches into knob offsets, and reports them to a listener as
 * fractions of half the travel. onSizeChanged fixes the centre, knob size and travel from the
 * view's size, and onTouchEvent follows one finger from down to release. Each position goes
 * through moveKnob, which clamps it to the travel circle, stores it and notifies the listener.
 * release applies the return flags, and onDraw paints from knobX and knobY. setPosition uses the
 * same moveKnob path, so moves made from code obey the same clamp.
 */
package view.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * The on-screen stick: a knob that follows the finger inside a circle and reports where it is to
 * an OnJoystickMovedListener. Positions are pixels from the centre, x to the right and y down,
 * and the knob's centre stays within a circle whose diameter is getMovementRange(). On release
 * the knob springs back according to the return flags; setPosition moves it from code (gamepad,
 * phone tilt, demo pages).
 */
public class JoystickView extends View {

    /** Told of every knob move, from touch or from setPosition. */
    public interface OnJoystickMovedListener {
        /**
         * x and y are the knob's offset as a fraction of half its travel, each within -1..1, x to
         * the right and y down as on screen. (0, 0) is the centre.
         */
        void onMoved(float x, float y);
    }

    /**
     * Marks that no finger owns the knob; MotionEvent pointer ids are never negative, so they
     * can't collide with it.
     */
    private static final int NO_POINTER = -1;

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A single listener: setting another replaces it, and null silences moves.
     */
    private OnJoystickMovedListener listener;

    private float centerX;
    private float centerY;
    private float knobRadius;
    /**
     * moveKnob and onDraw both work with half this value, so a value of 0 before layout reports
     * (0, 0) and draws nothing.
     */
    private float movementRange;

    /**
     * Offset of the knob's centre from (centerX, centerY) in pixels; moveKnob keeps its length at
     * or below half of movementRange.
     */
    private float knobX;
    private float knobY;

    /**
     * Id of the finger that owns the knob, so that other fingers landing on the view don't move
     * it.
     */
    private int pointerId = NO_POINTER;
    /**
     * Finger and knob positions at touch down; swipe mode moves the knob from downKnobX/downKnobY
     * by how far the finger has drifted from downX/downY.
     */
    private float downX;
    private float downY;
    private float downKnobX;
    private float downKnobY;

    private boolean swipeMode;
    /**
     * Read only by release; because this starts true, both axes spring back by default.
     */
    private boolean autoReturnToCenter = true;
    private boolean autoReturnToMid;
    private boolean holdPosition;
    private boolean leftSide;
    private boolean interactive = true;
    private boolean midReturnIndicator;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setStyle(Paint.Style.FILL);
        knobPaint.setStyle(Paint.Style.FILL);
        rimPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        // Sets the default colours before any theme is chosen.
        setThemeId(null);
    }

    /**
     * Colours for the app theme: "theme_002" draws a cyan knob with a lilac rim, and any other id,
     * "theme_001" or none, a white one.
     */
    public void setThemeId(String themeId) {
        // equals is called on the literal, so a null id takes the default branch.
        if ("theme_002".equals(themeId)) {
            basePaint.setColor(0x2267F2FA);
            knobPaint.setColor(0xCC67F2FA);
            rimPaint.setColor(0xFFC4ACEA);
            indicatorPaint.setColor(0xFFC4ACEA);
        } else {
            basePaint.setColor(0x22FFFFFF);
            knobPaint.setColor(0xCCFFFFFF);
            rimPaint.setColor(0xFFFFFFFF);
            indicatorPaint.setColor(0xB4FFFFFF);
        }
        invalidate();
    }

    public void setOnJostickMovedListener(OnJoystickMovedListener listener) {
        this.listener = listener;
    }

    /**
     * In swipe mode a touch does not pull the knob under the finger: the knob moves by how far
     * the finger slides from where it landed. The flight screen sets it on the throttle stick, so
     * touching that stick never makes the throttle jump.
     */
    public void setSwipeMode(boolean swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** On release both axes go back to the centre, unless holdPosition keeps y. */
    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    /** On release x goes back to the middle, onto the vertical axis; y follows the other flags. */
    public void setAutoReturnToMid(boolean autoReturnToMid) {
        this.autoReturnToMid = autoReturnToMid;
    }

    /** On release y stays where the finger left it, whatever the other flags say. */
    public void setHoldPosition(boolean holdPosition) {
        this.holdPosition = holdPosition;
    }

    /** Which side of the screen the stick is on; the mid-return arrow goes on the outer side. */
    public void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
        invalidate();
    }

    /** false makes the stick ignore touch; setPosition still moves it. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        // Forgetting the pointer stops an ongoing touch from releasing later, so the knob stays
        // where it was and no return-on-release happens.
        if (!interactive && pointerId != NO_POINTER) {
            pointerId = NO_POINTER;
            setPressed(false);
        }
    }

    /** Draws the vertical line the knob springs back onto, with an arrow on the outer side. */
    public void setMidReturnIndicator(boolean midReturnIndicator) {
        this.midReturnIndicator = midReturnIndicator;
        invalidate();
    }

    /** Diameter of the circle the knob's centre moves within, in pixels; 0 before layout. */
    public float getMovementRange() {
        return movementRange;
    }

    /** The knob's y, in pixels from the centre, down positive. */
    public float getTouchY() {
        return knobY;
    }

    /**
     * Moves the knob to (x, y) pixels from the centre, kept within the movement circle, and tells
     * the listener. Safe to call off the UI thread.
     */
    public void setPosition(float x, float y) {
        moveKnob(x, y);
        postInvalidate();
    }

    private void moveKnob(float x, float y) {
        // Example with movementRange 200: half is 100, and (300, 400) has length 500 and scale
        // 0.2, so the knob goes to (60, 80) and the listener gets (0.6, 0.8).
        float half = movementRange / 2.0F;
        float distance = (float) Math.hypot(x, y);
        if (distance > half) {
            float scale = distance > 0.0F ? half / distance : 0.0F;
            x *= scale;
            y *= scale;
        }
        knobX = x;
        knobY = y;
        if (listener != null) {
            // Before layout half is 0, so the listener gets (0, 0) instead of a division by zero.
            if (half > 0.0F) {
                listener.onMoved(x / half, y / half);
            } else {
                listener.onMoved(0.0F, 0.0F);
            }
        }
    }

    private void release() {
        pointerId = NO_POINTER;
        setPressed(false);
        // x springs back if either centre or mid return is on, while y springs back only with
        // centre return and no hold; centre and hold together therefore zero x but keep y.
        float x = autoReturnToCenter || autoReturnToMid ? 0.0F : knobX;
        float y = autoReturnToCenter && !holdPosition ? 0.0F : knobY;
        moveKnob(x, y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the view gets none of the rest of that gesture.
        if (!interactive || !isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Only the id is kept, because a pointer's index shifts as other fingers come and
                // go.
                pointerId = event.getPointerId(0);
                downX = event.getX(0);
                downY = event.getY(0);
                downKnobX = knobX;
                downKnobY = knobY;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture once the finger drags.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Outside swipe mode the knob jumps to the finger, measured from the centre: a
                // touch at (150, 40) with the centre at (100, 100) puts it at (50, -60) before
                // clamping.
                if (!swipeMode) {
                    moveKnob(downX - centerX, downY - centerY);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(pointerId);
                // After the owning finger lifts, pointerId is NO_POINTER, so moves of fingers
                // still down find no index and leave the knob alone.
                if (index < 0) {
                    return true;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (swipeMode) {
                    // The knob moves from its offset at touch down by the finger's drift: a knob
                    // at (0, 40) and a slide of -30 in y gives (0, 10).
                    moveKnob(downKnobX + x - downX, downKnobY + y - downY);
                } else {
                    moveKnob(x - centerX, y - centerY);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Only the owning finger lifting releases the knob; another finger lifting changes
                // nothing.
                if (event.getPointerId(event.getActionIndex()) == pointerId) {
                    release();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Skips a second release when the owner already lifted while other fingers were
                // still down.
                if (pointerId != NO_POINTER) {
                    release();
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are consumed without effect.
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout uses the smaller side so the stick stays round in a view that isn't square.
        float size = Math.min(w, h);
        // The knob rests where JoystickBackgroundView draws its ring: half the smaller side down.
        centerX = w / 2.0F;
        centerY = size / 2.0F;
        // For a 500 by 400 view the size is 400 and the knob radius 64, so the travel is 400 - 128
        // - 32 = 240 and the knob's centre can go 120 px from the centre.
        knobRadius = 0.16F * size;
        // The knob stays 4% of the size inside the view's edge at full travel.
        movementRange = Math.max(0.0F, size - 2.0F * knobRadius - 0.08F * size);
        // Stroke widths scale with the size, so the rim and indicator keep their proportions.
        rimPaint.setStrokeWidth(0.015F * size);
        indicatorPaint.setStrokeWidth(0.012F * size);
        // The knob keeps its fraction of the travel when the size changes.
        float oldSize = Math.min(oldw, oldh);
        // The first layout has an old size of 0, so the offset is left as it is. The listener
        // isn't told of the rescale, but travel is proportional to size, so its fractions don't
        // change.
        if (oldSize > 0.0F) {
            knobX = knobX * size / oldSize;
            knobY = knobY * size / oldSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = movementRange / 2.0F;
        // Nothing is drawn until layout gives the view a nonzero size.
        if (half <= 0.0F) {
            return;
        }

        if (midReturnIndicator) {
            // The vertical line spans the full range the knob's centre can reach in y.
            canvas.drawLine(centerX, centerY - half, centerX, centerY + half, indicatorPaint);
            // The arrow sits on the outer side and points inward: it runs from the edge of the
            // travel toward the centre for one knob radius, with wings 0.3 of a radius long.
            float side = leftSide ? -1.0F : 1.0F;
            float tail = centerX + side * half;
            float tip = centerX + side * (half - knobRadius);
            float wing = 0.3F * knobRadius;
            canvas.drawLine(tail, centerY, tip, centerY, indicatorPaint);
            canvas.drawLine(tip, centerY, tip + side * wing, centerY - wing, indicatorPaint);
            canvas.drawLine(tip, centerY, tip + side * wing, centerY + wing, indicatorPaint);
        }

        float x = centerX + knobX;
        float y = centerY + knobY;
        // The base circle grows by 10% while pressed, so it shows as a halo behind the fill and
        // rim, which keep their normal size.
        canvas.drawCircle(x, y, knobRadius * (isPressed() ? 1.1F : 1.0F), basePaint);
        canvas.drawCircle(x, y, knobRadius, knobPaint);
        canvas.drawCircle(x, y, knobRadius, rimPaint);
    }
}
