/*
 * Speaks MSP over a DroneLink for the app's screens. For outgoing traffic, each public method
 * builds a little-endian payload with payload, or an empty one through request, and hands it with
 * a command id to the subclass's send. For incoming traffic, the subclass's reader thread passes
 * each answer to evaluate, which parses it into the volatile public fields. Only requestDeviceInfo
 * and beginSession wait, and both do so by polling. onDisconnected and onConnected pause and
 * resume the reader around raw use of the link.
 */
package drone.msp;

import android.util.Log;

import app.link.DroneLink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * MultiWii Serial Protocol over a DroneLink: the requests and commands that the screens send, and
 * the drone's telemetry as they read it. Answers arrive on the reader thread that connect starts
 * and land in the public fields, which the screens read a moment after asking.
 */
public abstract class MspProtocol {
    // Command ids: MultiWii's where the meaning is MultiWii's, this drone's own from 150 on.
    /** MSP API version (Cleanflight's ids 1 to 3 and 160): protocol, major, minor. */
    static final int MSP_API_VERSION = 1;
    /** Flight controller variant, four ASCII letters. */
    static final int MSP_FC_VARIANT = 2;
    /** Flight controller version: major, minor, patch. */
    static final int MSP_FC_VERSION = 3;
    /** The flight controller's unique id, three 32-bit words. */
    static final int MSP_UID = 160;
    /**
     * These are request ids whose answers evaluate parses. The SET ids below only carry data out,
     * and anything answered to them falls into evaluate's default.
     */
    static final int MSP_RAW_IMU = 102;
    static final int MSP_MOTOR = 104;
    static final int MSP_ATTITUDE = 108;
    static final int MSP_ALTITUDE = 109;
    static final int MSP_ANALOG = 110;
    static final int MSP_RC_TUNING = 111;
    static final int MSP_PID = 112;
    /** Device name, drone type and drone model, NUL-separated. */
    static final int MSP_DRONE_INFO = 150;
    /** The drone's last error and last message, NUL-separated. */
    static final int MSP_LOG = 151;
    /** Auto command state: the command under way and the last one done. */
    static final int MSP_COMMAND = 152;
    /** Altitude-hold height in cm. */
    static final int MSP_ALT_HOLD = 153;
    /**
     * The calibrations are sent as empty requests, and evaluate keeps nothing from their answers.
     */
    static final int MSP_ACC_CALIBRATION = 205;
    static final int MSP_MAG_CALIBRATION = 206;
    static final int MSP_SET_RAW_RC = 200;
    static final int MSP_SET_RAW_GPS = 201;
    static final int MSP_SET_PID = 202;
    static final int MSP_SET_RC_TUNING = 204;
    static final int MSP_SET_HEAD = 211;
    static final int MSP_SET_MOTOR = 214;
    static final int MSP_SET_COMMAND = 220;
    static final int MSP_SET_ALT_HOLD = 221;
    /** Mode of the drone's WiFi bridge: "N" carries MSP, "E" passes bytes to the bootloader. */
    static final int MSP_SET_LINK_MODE = 222;
    /** The drone's WiFi network: name and password, NUL-separated. */
    static final int MSP_SET_WIFI = 223;
    static final int MSP_SET_ACC_TRIM = 239;
    static final int MSP_ACC_TRIM = 240;
    static final int MSP_EEPROM_WRITE = 250;
    /** Flight status code, as MainActivity.updateFlightStatus shows it. */
    static final int MSP_FLIGHT_STATUS = 255;

    /** The STM32 bootloader's session start byte. */
    private static final int BOOTLOADER_INIT = 0x7F;
    /**
     * How long beginSession polls link.hasData after the start byte, in ms.
     */
    private static final int BOOTLOADER_REPLY_WAIT_MS = 1000;
    /**
     * How long requestDeviceInfo polls for uuid, in ms.
     */
    private static final int DEVICE_INFO_WAIT_MS = 1000;

    /**
     * Per PID item, the factor between the value that the screens edit and the integer that the
     * drone stores (TunePIDActivity and PidEditorFragment divide by the same ones).
     */
    private static final int[] P_SCALE = {10, 10, 10, 10, 100, 10, 10, 10, 10, 10, 1};
    /**
     * Worked for item 0: P 3.3, I 0.03 and D 23 go out as 33, 30 and 23. All three tables have
     * eleven entries, which sets how many items onSensorData sends and evaluate reads.
     */
    private static final int[] I_SCALE = {1000, 1000, 1000, 1000, 100, 100, 100, 1000, 1000, 1000, 1};
    private static final int[] D_SCALE = {1, 1, 1, 1, 1, 1000, 1000, 1, 1, 1, 1};

    /** Logs every frame sent and received while true. */
    public static volatile boolean verbose;

    /**
     * Used directly by connect, beginSession and onTimestamps; link.connected also ends connect's
     * retry loop.
     */
    public final DroneLink link;

    /** Battery voltage in tenths of a volt. */
    public volatile int cmdStatus;
    /** Roll and pitch in degrees (shown on the artificial horizon), and the heading in degrees. */
    public volatile int i2cErrors, loadPercent, cycleTime;
    /** Flight status code; -1 until the drone has reported one. */
    public volatile int retryLimit = -1;
    /** The auto command under way (1 landing, 2 taking off or flying, 0 none) and the last done. */
    public volatile int flightCommand, modeFlags;
    /** Roll (magX) and pitch (magZ) trims; the magnetometer readings land here too. */
    public volatile int magX, magY, magZ;
    /** The roll trim as last read from the drone; null until the trims have been read. */
    public volatile Integer trimX;
    /**
     * The accel and gyro values here are signed 16-bit raw readings from MSP_RAW_IMU, kept
     * unscaled.
     */
    public volatile int accelX, accelY, accelZ;
    public volatile int gyroX, gyroY, gyroZ;
    /** Altitude in cm. */
    public volatile int altitude;
    /** Altitude-hold height in cm; 0 until read. */
    public volatile int distanceCm;
    /**
     * Set from MSP_DRONE_INFO. Type and model become null when the answer has fewer NUL-separated
     * parts.
     */
    public volatile String deviceName, droneTypeName, droneModelName;
    /**
     * Set from MSP_LOG. lastMessage becomes an empty string, not null, when the answer has no
     * second part.
     */
    public volatile String lastError, lastMessage;
    /** The firmware's MSP API version, as DeveloperSettings shows it; 0 until read. */
    public volatile int firmwareMajor, firmwareMinor;
    /** The flight controller's variant and version; null and 0 until read. */
    public volatile String flightControllerName;
    public volatile int fcVersionMajor, fcVersionMinor, fcVersionPatch;
    /** The flight controller's unique id in 24 hex digits; null until read. */
    public volatile String uuid;
    /** Motor values: 1000 stopped, up to 2000. */
    public final int[] pidValues = new int[8];
    /** P, I and D of each PID item, as the drone stores them. */
    public final int[] servoMin = new int[P_SCALE.length];
    public final int[] servoMax = new int[P_SCALE.length];
    public final int[] servoMid = new int[P_SCALE.length];
    /** Rates in hundredths: roll, pitch, yaw, altitude, user, thrust and expo. */
    public volatile int rcMin, rcMax, rcMid, rcThrottleMin, rcSpan, motorCount, rcCount;

    /**
     * Only keeps link; nothing is sent or read until connect.
     */
    protected MspProtocol(DroneLink link) {
        this.link = link;
    }

    /** Sends one MSP request or command. */
    protected abstract void send(int command, byte[] payload);

    /** Starts the thread that reads the drone's answers, if it isn't running. */
    protected abstract void startReading();

    /** Stops that thread and waits for it to end. */
    protected abstract void stopReading();

    /**
     * Connects the link on a new thread, trying up to attempts times, then starts reading and asks
     * the drone who it is. Returns that thread, which ends once connected or given up.
     */
    public Thread connect(final String host, final int port, final int attempts) {
        // The previous reader is stopped first, so it is gone before this connection starts a new
        // one.
        stopReading();
        Thread connecting = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops early once link.connected turns true. With attempts 3 and two
                // failures, the third try runs after two 100 ms pauses; with attempts below 1,
                // nothing is tried.
                for (int attempt = 1; attempt <= attempts && !link.connected; attempt++) {
                    try {
                        link.connect(host, port);
                    } catch (Exception e) {
                        Log.w("MSP", "connect to " + host + ":" + port + " failed, attempt " + attempt, e);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException interrupted) {
                            // An interrupt during the pause ends the thread at once, without
                            // starting the reader.
                            return;
                        }
                    }
                }
                // Only a connected link gets a reader. MSP_DRONE_INFO is asked for right away so
                // deviceName can fill in once the drone answers.
                if (link.connected) {
                    startReading();
                    request(MSP_DRONE_INFO);
                }
            }
        }, "msp-connect");
        // connect returns at once; a caller can join this thread to learn when connecting is over.
        connecting.start();
        return connecting;
    }

    /** Stops reading the drone's answers; the link stays as it is. */
    public void stop() {
        stopReading();
    }

    /** Sends the RC channels: roll, pitch, throttle, yaw, then AUX1 to AUX7. */
    public void onBoxData(int[] channels) {
        // Each channel takes two bytes, low byte first: eleven channels make 22 bytes, and 1500
        // goes out as DC 05.
        ByteBuffer payload = payload(channels.length * 2);
        for (int channel : channels) {
            payload.putShort((short) channel);
        }
        send(MSP_SET_RAW_RC, payload.array());
    }

    /** Requests each of the given MSP commands. */
    public void onRcValues(int[] commands) {
        for (int command : commands) {
            request(command);
        }
    }

    /** Starts an auto command: 1 take off, 2 land. */
    public void onModeChange(int command) {
        // Only the low 8 bits of command are sent.
        send(MSP_SET_COMMAND, new byte[]{(byte) command});
    }

    /** Requests the auto command state (flightCommand, modeFlags). */
    public void onInit() {
        request(MSP_COMMAND);
    }

    /** Sends the phone's heading in degrees. */
    public void onWaypoint(int heading) {
        // Sends the heading's low 16 bits, little-endian: 270 goes out as 0E 01.
        send(MSP_SET_HEAD, payload(2).putShort((short) heading).array());
    }

    /** Sends the phone's position in degrees of latitude and longitude. */
    public void onPosition(double latitude, double longitude) {
        ByteBuffer payload = payload(14);
        // The two leading bytes are always 1 and 0, and the last four bytes are always zero.
        payload.put((byte) 1).put((byte) 0);
        // Degrees are multiplied by 1e7 and rounded: latitude 48.8583 becomes 488583000, and even
        // 180 degrees, 1800000000, fits a 32-bit int.
        payload.putInt((int) Math.round(latitude * 1e7)).putInt((int) Math.round(longitude * 1e7));
        payload.putShort((short) 0).putShort((short) 0);
        send(MSP_SET_RAW_GPS, payload.array());
    }

    /** Requests the drone's last error and message. */
    public void onError() {
        request(MSP_LOG);
    }

    /** Sends the roll and pitch trims. */
    public void onMotorCommand(int rollTrim, int pitchTrim) {
        // Each trim is a signed 16-bit value: a roll of -5 goes out as FB FF.
        send(MSP_SET_ACC_TRIM, payload(4).putShort((short) rollTrim).putShort((short) pitchTrim).array());
    }

    /** Makes the drone keep what was sent to it across restarts. */
    public void onHeartbeat() {
        send(MSP_EEPROM_WRITE, new byte[0]);
    }

    /** Sends the altitude-hold height in cm. */
    public void onFailsafe(int heightCm) {
        // Sent as a short. The bits of 40000 survive the cast even though the short is -25536, and
        // evaluate reads such a value back unsigned as 40000.
        send(MSP_SET_ALT_HOLD, payload(2).putShort((short) heightCm).array());
    }

    /** Requests the altitude-hold height (distanceCm). */
    public void refresh() {
        request(MSP_ALT_HOLD);
    }

    /** Requests the trims (magX, magZ, trimX). */
    public void readTrim() {
        // The answer sets magX and magZ and copies magX into trimX, so trimX stops being null only
        // then.
        request(MSP_ACC_TRIM);
    }

    /** Sets the motors for the motor test: one value a motor, 1000 stopped. */
    public void onServoData(int[] motors) {
        ByteBuffer payload = payload(motors.length * 2);
        for (int motor : motors) {
            payload.putShort((short) motor);
        }
        send(MSP_SET_MOTOR, payload.array());
    }

    /** Requests the motor values (pidValues). */
    public void onPidData() {
        request(MSP_MOTOR);
    }

    /** Requests the PIDs and the rates. */
    public void onGpsData() {
        // The two answers arrive separately, so the PID arrays and the rc fields may update at
        // different moments.
        request(MSP_PID);
        request(MSP_RC_TUNING);
    }

    /** Sends the rates and the PIDs, each as the screens show it. */
    public void onSensorData(float rollRate, float pitchRate, float yawRate, float altRate, float userRate,
                             float thrustRate, float expoRate, float[] gainsP, float[] gainsI, float[] gainsD) {
        // The rates go out in the same order that evaluate reads them back into rcMin through
        // rcCount.
        float[] rates = {rollRate, pitchRate, yawRate, altRate, userRate, thrustRate, expoRate};
        byte[] tuning = new byte[rates.length];
        for (int i = 0; i < rates.length; i++) {
            // Hundredths, rounded and clamped to one byte: 0.7 sends 70, 3.0 would give 300 and
            // sends 255, and negative rates send 0.
            tuning[i] = (byte) Math.max(0, Math.min(255, Math.round(rates[i] * 100)));
        }
        send(MSP_SET_RC_TUNING, tuning);

        // Eleven items of six bytes each, 66 in all. gainsP, gainsI and gainsD each need at least
        // eleven entries, or the loop throws.
        ByteBuffer pid = payload(P_SCALE.length * 6);
        for (int i = 0; i < P_SCALE.length; i++) {
            pid.putShort((short) Math.round(gainsP[i] * P_SCALE[i]));
            // Each value keeps only its low 16 bits. For example, I 40 times 1000 is 40000, which
            // evaluate's unsigned read gives back as 40000.
            pid.putShort((short) Math.round(gainsI[i] * I_SCALE[i]));
            pid.putShort((short) Math.round(gainsD[i] * D_SCALE[i]));
        }
        send(MSP_SET_PID, pid.array());
    }

    /** Starts the accelerometer calibration: the drone must lie flat and still. */
    public void calibrateAccelerometer() {
        request(MSP_ACC_CALIBRATION);
    }

    /** Starts the magnetometer calibration: the drone is then turned about each axis. */
    public void calibrateMagnetometer() {
        request(MSP_MAG_CALIBRATION);
    }

    /** Requests the raw sensors and the altitude. */
    public void update() {
        request(MSP_RAW_IMU);
        request(MSP_ALTITUDE);
    }

    /**
     * Requests the API version, the flight controller's variant and version and its unique id, and
     * waits up to a second for the last answer (uuid), so it must not run on the main thread.
     */
    public void requestDeviceInfo() {
        // Cleared first, so that only a fresh MSP_UID answer ends the wait below.
        uuid = null;
        request(MSP_API_VERSION);
        request(MSP_FC_VARIANT);
        request(MSP_FC_VERSION);
        // Only uuid is watched; the other three answers are not waited for and may land later.
        request(MSP_UID);
        long deadline = System.currentTimeMillis() + DEVICE_INFO_WAIT_MS;
        // Polls every 10 ms and gives up after about a second, leaving uuid null; an interrupt
        // returns at once.
        while (uuid == null && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Stops reading MSP answers, so that the link's bytes can be read directly. */
    public void onDisconnected() {
        stopReading();
    }

    /** Reads MSP answers again. */
    public void onConnected() {
        startReading();
    }

    /** Switches the drone's WiFi bridge: "E" passes bytes to the bootloader, "N" carries MSP. */
    public void onVersion(String mode) {
        // Sends the ASCII bytes of mode, so "E" is a single byte.
        send(MSP_SET_LINK_MODE, mode.getBytes(StandardCharsets.US_ASCII));
    }

    /** Gives the drone's WiFi a new name and password; its WiFi restarts with them. */
    public void setWifi(String ssid, String password) {
        // Encoded as UTF-8 with a NUL between name and password, the same separator that evaluate
        // splits answers on.
        send(MSP_SET_WIFI, (ssid + "\0" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Opens a bootloader session and waits a moment for its answer. */
    public void beginSession() {
        // The start byte is written straight to link, without going through send.
        link.write(new byte[]{(byte) BOOTLOADER_INIT});
        long deadline = System.currentTimeMillis() + BOOTLOADER_REPLY_WAIT_MS;
        // Returns once link.hasData is true or after about a second. The reply is not read here
        // and stays on the link for the caller.
        while (!link.hasData() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Writes raw bytes, each value's low byte, to the link. */
    public void onTimestamps(long[] values) {
        // Only each value's low byte survives, so 300 becomes 44.
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        if (verbose) {
            Log.d("MSP", "raw out " + values.length + " bytes");
        }
        link.write(bytes);
    }

    private void request(int command) {
        // Requests carry no payload; the id alone asks for the data.
        send(command, new byte[0]);
    }

    private static ByteBuffer payload(int size) {
        // The buffer is zero-filled and exactly sized, so array() returns the whole payload, and
        // any byte left unwritten goes out as zero.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Takes in one answer from the drone. Answers too short for their command are ignored.
     */
    protected void evaluate(int command, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            switch (command) {
                case MSP_API_VERSION:
                    // The first byte is skipped, and the next two are read unsigned.
                    in.get();
                    firmwareMajor = in.get() & 0xFF;
                    firmwareMinor = in.get() & 0xFF;
                    break;
                case MSP_FC_VARIANT:
                    // The whole answer is taken as ASCII with no length check, so an empty answer
                    // gives an empty name.
                    flightControllerName = new String(data, StandardCharsets.US_ASCII);
                    break;
                case MSP_FC_VERSION:
                    fcVersionMajor = in.get() & 0xFF;
                    fcVersionMinor = in.get() & 0xFF;
                    fcVersionPatch = in.get() & 0xFF;
                    break;
                case MSP_UID:
                    // Three words, each printed as eight hex digits, with negative values shown in
                    // two's complement: words 1, 2 and 3 give 000000010000000200000003.
                    uuid = String.format("%08X%08X%08X", in.getInt(), in.getInt(), in.getInt());
                    break;
                case MSP_RAW_IMU:
                    // Nine signed shorts, 18 bytes in all. The mag fields set here are the same
                    // ones the trims answer writes, so the later answer wins.
                    accelX = in.getShort();
                    accelY = in.getShort();
                    accelZ = in.getShort();
                    gyroX = in.getShort();
                    gyroY = in.getShort();
                    gyroZ = in.getShort();
                    magX = in.getShort();
                    magY = in.getShort();
                    magZ = in.getShort();
                    break;
                case MSP_MOTOR:
                    // Stops at eight values or when fewer than two bytes remain, so a short answer
                    // updates only the first motors and keeps the rest.
                    for (int i = 0; i < pidValues.length && in.remaining() >= 2; i++) {
                        pidValues[i] = in.getShort() & 0xFFFF;
                    }
                    break;
                case MSP_ATTITUDE:
                    // Roll and pitch come in tenths of a degree.
                    i2cErrors = in.getShort() / 10;
                    // Integer division truncates toward zero: 125 gives 12 and -125 gives -12.
                    loadPercent = in.getShort() / 10;
                    // The third short is kept as it is, undivided.
                    cycleTime = in.getShort();
                    break;
                case MSP_ALTITUDE:
                    altitude = in.getInt();
                    break;
                case MSP_ANALOG:
                    // Only the first byte is read, unsigned; any further bytes are ignored.
                    cmdStatus = in.get() & 0xFF;
                    break;
                case MSP_RC_TUNING:
                    // Seven unsigned bytes in the order onSensorData writes them, so a rate sent
                    // as 70 reads back as 70.
                    rcMin = in.get() & 0xFF;
                    rcMax = in.get() & 0xFF;
                    rcMid = in.get() & 0xFF;
                    rcThrottleMin = in.get() & 0xFF;
                    rcSpan = in.get() & 0xFF;
                    motorCount = in.get() & 0xFF;
                    rcCount = in.get() & 0xFF;
                    break;
                case MSP_PID:
                    // Reads at most eleven items while six bytes remain; a trailing partial item
                    // is skipped, and earlier values are kept.
                    for (int i = 0; i < servoMin.length && in.remaining() >= 6; i++) {
                        servoMin[i] = in.getShort() & 0xFFFF;
                        servoMax[i] = in.getShort() & 0xFFFF;
                        servoMid[i] = in.getShort() & 0xFFFF;
                    }
                    break;
                case MSP_DRONE_INFO: {
                    // text always returns at least one part, so names[0] exists. An answer of A,
                    // NUL, B sets deviceName to A, droneTypeName to B and droneModelName to null.
                    String[] names = text(data);
                    deviceName = names[0];
                    droneTypeName = names.length > 1 ? names[1] : null;
                    droneModelName = names.length > 2 ? names[2] : null;
                    break;
                }
                case MSP_LOG: {
                    String[] log = text(data);
                    lastError = log[0];
                    lastMessage = log.length > 1 ? log[1] : "";
                    break;
                }
                case MSP_COMMAND:
                    flightCommand = in.get() & 0xFF;
                    modeFlags = in.get() & 0xFF;
                    break;
                case MSP_ALT_HOLD:
                    // Read unsigned, from 0 to 65535.
                    distanceCm = in.getShort() & 0xFFFF;
                    break;
                case MSP_ACC_TRIM:
                    magX = in.getShort();
                    magZ = in.getShort();
                    // Copied only after both reads, so trimX is set only when the whole answer was
                    // there.
                    trimX = magX;
                    break;
                case MSP_FLIGHT_STATUS:
                    // No mask is applied, so this is a signed byte from -128 to 127.
                    retryLimit = in.get();
                    break;
                default:
                    // Acknowledgements of commands carry nothing to keep.
                    break;
            }
        } catch (java.nio.BufferUnderflowException e) {
            // Fields read before the shortfall keep their new values: a 2-byte MSP_API_VERSION
            // answer sets firmwareMajor but leaves firmwareMinor unchanged.
            Log.w("MSP", "short answer to " + command);
        }
    }

    private static String[] text(byte[] data) {
        // The limit of -1 keeps trailing empty parts: "err" followed by NUL gives "err" and an
        // empty string, and an empty answer gives one empty part.
        return new String(data, StandardCharsets.UTF_8).split("\0", -1);
    }
}
