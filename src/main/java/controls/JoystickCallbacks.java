/*
 * Maps the two on-screen sticks to RC channel values written straight into the live channel array.
 * The constructor builds both listeners once, each reading the array from activity.controlFlags on
 * every move. primaryCallback rereads the flight sensitivity on each move, so a settings change
 * applies at once. Both listeners go through toChannel, which centres on 1500 and clamps to
 * 1000..2000.
 */
package controls;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.MainActivity;

import drone.msp.RcSignals;
import view.joystick.JoystickView;

/**
 * Turns the flight screen's sticks into RC channel values. primaryCallback drives roll and pitch,
 * secondaryCallback throttle and yaw; MainActivity.applyControlMode gives each to the stick that
 * swipe control puts on that side. The values go straight into the live channel array of
 * activity.controlFlags, which performUpdate sends with every update.
 */
public class JoystickCallbacks {

    private static final int ROLL = 0;
    private static final int PITCH = 1;
    /**
     * Throttle's index comes from RcSignals.THROTTLE.
     */
    private static final int YAW = 3;

    private static final int MID = 1500;
    private static final int LOW = 1000;
    private static final int HIGH = 2000;

    /**
     * Roll and pitch deflection at full stick is BASE_SPAN plus the flight sensitivity (0..200),
     * so sensitivity 0 gives 1200..1800 and 200 gives the full 1000..2000.
     */
    private static final int BASE_SPAN = 300;

    /**
     * The roll and pitch stick. Knob right raises roll and knob up raises pitch, both around the
     * middle and scaled by the flight sensitivity. The phone-tilt and gamepad paths move this
     * stick through setPosition, so they land here too.
     */
    public final JoystickView.OnJoystickMovedListener primaryCallback;

    /**
     * The throttle and yaw stick: knob up raises throttle and knob right raises yaw, over the full
     * range with the centre at the middle. In flight mode 1 the stick keeps its height when let go
     * (see MainActivity.applyControlMode), so the throttle stays where the pilot left it; arming
     * there starts the throttle low, and the first move of the stick takes over from its height.
     */
    public final JoystickView.OnJoystickMovedListener secondaryCallback;

    public JoystickCallbacks(final MainActivity activity) {
        final App app = (App) activity.getApplication();

        primaryCallback = new JoystickView.OnJoystickMovedListener() {
            @Override
            public void onMoved(float x, float y) {
                // A negative sensitivity counts as 0.
                int sensitivity = Math.max(0, app.settings.getFlightSensitivity());
                // The span can't pass 500, so a sensitivity above 200 acts as 200; with 100 and x
                // = 0.5, span is 400 and roll is 1700.
                int span = Math.min(BASE_SPAN + sensitivity, HIGH - MID);
                // Written in place; performUpdate sends these values without a copy being made
                // here.
                int[] channels = activity.controlFlags.getChannels();
                channels[ROLL] = toChannel(x, span);
                // y is negated, so stick y and pitch run opposite ways.
                channels[PITCH] = toChannel(-y, span);
            }
        };

        secondaryCallback = new JoystickView.OnJoystickMovedListener() {
            @Override
            public void onMoved(float x, float y) {
                int[] channels = activity.controlFlags.getChannels();
                // Throttle and yaw use the full 500 span whatever the sensitivity.
                channels[RcSignals.THROTTLE] = toChannel(-y, HIGH - MID);
                channels[YAW] = toChannel(x, HIGH - MID);
            }
        };
    }

    /** fraction -1..1 around the middle, times span, kept within 1000..2000. */
    private static int toChannel(float fraction, int span) {
        // Example: fraction 1.2 with span 500 gives 2100, which is clamped to 2000.
        int value = MID + Math.round(fraction * span);
        return Math.max(LOW, Math.min(HIGH, value));
    }
}
