/*
 * Holds the eleven channel values to be sent, indexed 0 to 10 as the constants show (throttle at
 * 2, AUX1 to AUX7 at 4 to 10), starting from REST.
 */
package drone.msp;

import com.ixtera.controller.multiwiiremote.MainActivity;

/**
 * The RC channels that the flight screen sends to the drone: roll, pitch, throttle and yaw, then
 * AUX1 to AUX7. A switch channel is on at midChannel and off at the low end.
 */
public class RcSignals {
    public static final int THROTTLE = 2;
    public static final int AUX1 = 4;
    public static final int AUX2 = 5;
    public static final int AUX3 = 6;
    public static final int AUX4 = 7;
    public static final int AUX5 = 8;
    public static final int AUX6 = 9;
    public static final int AUX7 = 10;

    private static final int LOW = 1000;
    private static final int HIGH = 2000;

    public final int midChannel = 1500;

    /** Each channel at rest: sticks centred, throttle and switches low. */
    private static final int[] REST = {1500, 1500, LOW, 1500, LOW, LOW, LOW, LOW, LOW, LOW, LOW};

    /**
     * A copy, so changes never reach REST and resetChannel can always restore a channel.
     */
    private final int[] channels = REST.clone();

    public RcSignals(MainActivity activity) {
    }

    /** Switches a channel on (midChannel) or off (low). */
    public void setChannel(int channel, boolean on) {
        // Example: setChannel(AUX2, true) sets index 5 to 1500, and false sets it to 1000. An
        // index beyond 10 throws.
        channels[channel] = on ? midChannel : LOW;
    }

    /** Puts a channel back to its value at rest. */
    public void resetChannel(int channel) {
        channels[channel] = REST[channel];
    }

    /** Sets a channel to its high end. */
    public void enableChannel(int channel) {
        channels[channel] = HIGH;
    }

    public int getChannel(int channel) {
        return channels[channel];
    }

    /** The channels themselves, in the order that they are sent. */
    public int[] getChannels() {
        // The live array, not a copy: writes by the caller change what is sent.
        return channels;
    }
}
