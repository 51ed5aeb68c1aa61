package drone.msp;

import app.link.DroneLink;

/**
 * MSP v1 framing over the drone's link.
 */
public class MspSerialProtocol extends MspProtocol {

    public MspSerialProtocol(DroneLink link) {
        super(link);
    }

    @Override
    public void stop() {
    }
}
