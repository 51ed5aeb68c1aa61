package drone.msp;

import app.link.DroneLink;

/**
 * MultiWii Serial Protocol over a DroneLink: the drone's telemetry as the screens read it.
 */
public abstract class MspProtocol {
    /** Drone type and model as the drone reports them; null until it has. */
    public String droneTypeName;
    public String droneModelName;

    protected final DroneLink link;

    protected MspProtocol(DroneLink link) {
        this.link = link;
    }

    /**
     * Stops talking to the drone; the link stays as it is.
     */
    public abstract void stop();
}
