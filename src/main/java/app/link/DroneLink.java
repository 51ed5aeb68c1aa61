package app.link;

/**
 * The byte link to the drone's flight controller.
 */
public abstract class DroneLink {

    /**
     * Closes the link. Safe to call when it isn't open.
     */
    public abstract void disconnect();
}
