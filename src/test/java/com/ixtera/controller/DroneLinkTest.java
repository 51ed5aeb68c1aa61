/*
 * Runs the app's MSP link against DroneStandIn and checks that values cross in both directions.
 * Before each test, the app's telemetry connects to the address and channel the app holds, and
 * flightController must report connected. Each test then calls telemetry request methods and polls
 * with await, on the test thread, until the drone or the telemetry fields show the result. One
 * test instead writes raw MSP answers from a local ServerSocket into a new MspSerialProtocol. The
 * last test checks that connecting to a port with no listener leaves the link down.
 */
package com.ixtera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtera.controller.multiwiiremote.App;

import app.link.DroneLinkImpl;
import drone.msp.MspProtocol;
import drone.msp.MspSerialProtocol;
import drone.msp.RcSignals;
import drone.standin.DroneStandIn;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class DroneLinkTest {
    private App app;
    private DroneStandIn drone;

    @Before
    public void connect() throws Exception {
        app = App.getInstance();
        drone = StandInApp.drone;
        // join waits for the connecting thread to end, so the connected check below sees its final
        // state.
        app.telemetry.connect(app.ipAddress, app.channel, 20).join();
        assertTrue(app.flightController.connected);
    }

    @Test
    public void rcValuesArriveAndTelemetryComesBack() throws Exception {
        await(() -> "STAND-IN".equals(app.telemetry.droneTypeName));

        RcSignals rc = new RcSignals(null);
        rc.setChannel(RcSignals.AUX4, true);
        // Channel 0 at 1750 is read back from the drone below, to show that the RC frame arrived
        // unchanged.
        rc.getChannels()[0] = 1750;
        // Throttle past mid lifts the armed drone off.
        rc.getChannels()[RcSignals.THROTTLE] = 1600;
        app.telemetry.onBoxData(rc.getChannels());
        // Arming is awaited before channel 0 is read, so the drone has already handled the frame.
        await(drone::isArmed);
        assertEquals(1750, drone.channel(0));

        // The flight screen's requests: attitude, battery and flight status.
        app.telemetry.onRcValues(new int[]{108, 110, 255});
        // The three fields fill as the answers arrive, so each one is awaited; 2, 12 and 42 are
        // the values the drone answers with.
        await(() -> app.telemetry.retryLimit == 2);
        await(() -> app.telemetry.i2cErrors == 12);
        assertEquals(42, app.telemetry.cmdStatus);

        // releaseResources must drop the connection, which the next line checks.
        app.releaseResources();
        assertFalse(app.flightController.connected);
    }

    @Test
    public void pidsAndRatesWrittenAreReadBack() throws Exception {
        float[] p = new float[11];
        float[] i = new float[11];
        float[] d = new float[11];
        p[0] = 4.5f;
        i[0] = 0.025f;
        d[0] = 30;
        p[4] = 0.12f;
        d[5] = 0.004f;
        p[10] = 200;
        // Only items 0, 4, 5 and 10 get values. The readback shows the scaling of each term: P 4.5
        // as 45, I 0.025 as 25, D 30 as 30, P 0.12 as 12, D 0.004 as 4 and P 200 as 200.
        app.telemetry.onSensorData(0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.1f, 0.2f, p, i, d);
        app.telemetry.onHeartbeat();
        // onHeartbeat comes after onSensorData, and the test waits for exactly one EEPROM write
        // before checking item 0's stored P.
        await(() -> drone.eepromWrites() == 1);
        assertEquals(45, drone.pidItem(0)[0]);

        app.telemetry.onGpsData();
        // rcCount reaching 20 shows that the readback has landed before the per-item fields are
        // compared.
        await(() -> app.telemetry.rcCount == 20);
        assertEquals(50, app.telemetry.rcMin);
        assertEquals(45, app.telemetry.servoMin[0]);
        assertEquals(25, app.telemetry.servoMax[0]);
        assertEquals(30, app.telemetry.servoMid[0]);
        assertEquals(12, app.telemetry.servoMin[4]);
        assertEquals(4, app.telemetry.servoMid[5]);
        assertEquals(200, app.telemetry.servoMin[10]);
    }

    @Test
    public void droneDropsAFrameWithABadChecksum() throws Exception {
        // A roll trim of 50 whose checksum byte is off by one, then a good trim read.
        int checksum = 4 ^ 239 ^ 50;
        app.telemetry.onTimestamps(new long[]{'$', 'M', '<', 4, 239, 50, 0, 0, 0, checksum + 1});
        app.telemetry.readTrim();
        await(() -> app.telemetry.trimX != null);
        // magX staying 0 and one dropped frame on the drone show that the bad frame changed
        // nothing, while the good trim read still went through.
        assertEquals(0, app.telemetry.magX);
        assertEquals(1, drone.droppedFrames());

        // onError fetches the drone's last error, which names the command of the dropped frame.
        app.telemetry.onError();
        await(() -> "bad checksum on command 239".equals(app.telemetry.lastError));
    }

    @Test
    public void appDropsAnAnswerWithABadChecksum() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            MspProtocol msp = new MspSerialProtocol(new DroneLinkImpl(app));
            Thread connecting = msp.connect("127.0.0.1", server.getLocalPort(), 1);
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                // The connect thread is joined only after accept, so the link is up before any
                // answer is written.
                connecting.join();
                // Battery 3.7 V, then 9.9 V with a bad checksum, then roll 5 degrees.
                out.write(new byte[]{'$', 'M', '>', 1, 110, 37, 1 ^ 110 ^ 37});
                // A zero checksum does not match 1 ^ 110 ^ 99, which is 12, so this answer must be
                // ignored and cmdStatus keeps 37.
                out.write(new byte[]{'$', 'M', '>', 1, 110, 99, 0});
                out.write(new byte[]{'$', 'M', '>', 6, 108, 50, 0, 0, 0, 0, 0, 6 ^ 108 ^ 50});
                out.flush();
                // i2cErrors reaching 5 from the third answer shows that parsing stayed in step
                // after the dropped answer.
                await(() -> msp.i2cErrors == 5);
                assertEquals(37, msp.cmdStatus);
                msp.stop();
            }
        }
    }

    @Test
    public void connectGivesUpWhenNothingAnswers() throws Exception {
        int closedPort;
        try (ServerSocket server = new ServerSocket(0)) {
            // Closing the server at the end of the try block leaves a port that has no listener.
            closedPort = server.getLocalPort();
        }
        // The link that setup opened is dropped first, so the connected flag below reflects only
        // this attempt.
        app.flightController.disconnect();
        app.telemetry.connect("127.0.0.1", closedPort, 2).join();
        assertFalse(app.flightController.connected);
    }

    /**
     * Polls every 10 ms on the calling thread for up to 15 seconds and fails the test on timeout.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 15 s");
            }
            Thread.sleep(10);
        }
    }
}
