/*
 * Gives the MotorTestAnimView attribute array a name outside R. The private constructor keeps the
 * class from being instantiated.
 */
package app.resources;

import com.ixtera.controller.R;

/**
 * The styleable attribute arrays that the app's own views read, taken from aapt's R (declared in
 * res/values/motor_test_anim_view.xml).
 */
public final class Styleable {
    /**
     * view.MotorTestAnimView's attributes, in index order: 0 motorReverse (spin backwards), 1
     * motorStartAngle (degrees), 2 motorSweepAngle (degrees).
     */
    public static final int[] MOTOR_TEST_ANIM_VIEW = R.styleable.MotorTestAnimView;

    private Styleable() {
    }
}
