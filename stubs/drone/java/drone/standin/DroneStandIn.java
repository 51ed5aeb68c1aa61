package drone.standin;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the drone (a device that can't be had here): its flight controller as the app's
 * MSP link reaches it, listening on 127.0.0.1. It keeps what the app's commands set (RC channels
 * and so arming, trims, PIDs, rates, motor test, auto commands, heading, position, altitude-hold
 * height) and answers each request from that state, in MSP v1 frames with their checksums. A frame
 * with a bad checksum is dropped; an unknown command is answered with an error frame. Armed, it
 * stays on the ground (status 3) until the throttle passes mid or a take-off lifts it, flies
 * (status 2) until a landing brings it down, and crashes (status 6) when it is disarmed or its
 * throttle cut in the air.
 *
 * The link mode command (222) switches a session as the drone's WiFi bridge does: "E" passes the
 * bytes to the flight controller's bootloader, which answers like the STM32 USART bootloader (init,
 * get, get ID, mass erase, write memory, go: ACK 0x79 after each good step, NACK 0x1F on a bad
 * checksum) and keeps the bytes written at their addresses; an MSP frame "N" switches back.
 *
 * Run alone: java drone.standin.DroneStandIn [port]
 */
public class DroneStandIn implements Closeable {
    private static final int RAW_IMU = 102, MOTOR = 104, ATTITUDE = 108, ALTITUDE = 109, ANALOG = 110;
    private static final int RC_TUNING = 111, PID = 112, DRONE_INFO = 150, LOG = 151, COMMAND = 152;
    private static final int ALT_HOLD = 153, ACC_CALIBRATION = 205, MAG_CALIBRATION = 206, SET_RAW_RC = 200, SET_RAW_GPS = 201, SET_PID = 202;
    private static final int SET_RC_TUNING = 204, SET_HEAD = 211, SET_MOTOR = 214, SET_COMMAND = 220;
    private static final int SET_ALT_HOLD = 221, SET_WIFI = 223, SET_ACC_TRIM = 239, ACC_TRIM = 240, EEPROM_WRITE = 250;
    private static final int FLIGHT_STATUS = 255;
    private static final int API_VERSION = 1, FC_VARIANT = 2, FC_VERSION = 3, UID = 160;
    private static final int SET_LINK_MODE = 222;

    // The bootloader's commands (each sent with its complement) and answers.
    private static final int BOOT_INIT = 0x7F, ACK = 0x79, NACK = 0x1F;
    private static final int BOOT_GET = 0x00, BOOT_GET_ID = 0x02, BOOT_GO = 0x21, BOOT_WRITE = 0x31;
    private static final int BOOT_ERASE = 0x43, BOOT_EXTENDED_ERASE = 0x44;
    /** GET's answer after the ACK: count - 1, bootloader version 3.1, the commands (0x44: extended erase). */
    private static final int[] BOOT_GET_ANSWER = {11, 0x31, 0x00, 0x01, 0x02, 0x11, 0x21, 0x31, 0x44, 0x63, 0x73, 0x82, 0x92};
    /** GET ID's answer after the ACK: count - 1, product id. */
    private static final int[] BOOT_ID_ANSWER = {1, 0x04, 0x22};

    private static final int ROLL = 0, PITCH = 1, THROTTLE = 2, YAW = 3, AUX4 = 7;
    private static final int SWITCH_ON = 1500, THROTTLE_CUT = 1000;
    /** How long a take-off or landing takes. */
    private static final long AUTO_COMMAND_MS = 1000;
    /** How long a crashed drone goes on reporting the crash once it is disarmed. */
    private static final long CRASH_MS = 1000;
    private static final int FULL_BATTERY = 42;

    private final ServerSocket server;
    private final Thread acceptor;
    /** The open sessions' sockets; guarded by itself. */
    private final Set<Socket> sessions = new HashSet<>();

    // The flight controller's state; guarded by this.
    private final int[] rc = {1500, 1500, 1000, 1500, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
    private final int[] motors = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
    private final int[][] pid = new int[11][3];
    private final int[] rates = {90, 90, 90, 90, 90, 90, 0};
    private int rollTrim, pitchTrim;
    private int heading;
    private double latitude, longitude;
    private int altHoldCm;
    private int runningCommand, lastCommandDone;
    private long commandStarted;
    private long armedSince = -1, armedMillis;
    private boolean airborne, crashed;
    private long crashedAt;
    private int eepromWrites;
    private int accCalibrations, magCalibrations;
    private int droppedFrames;
    private String lastError = "";
    private String lastMessage = "";
    private final String modelName;
    private String wifiSsid = "";
    private String wifiPassword = "";
    /** The flash bytes that write-memory set since the last erase, by address. */
    private final Map<Long, Byte> flash = new HashMap<>();

    /**
     * Listens on 127.0.0.1:port (0 for any free port). modelName is the model that the drone
     * reports.
     */
    public DroneStandIn(int port, String modelName) throws IOException {
        this.modelName = modelName;
        for (int[] item : pid) {
            item[0] = 40;
            item[1] = 30;
            item[2] = 23;
        }
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::accept, "drone-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public DroneStandIn(int port) throws IOException {
        this(port, "STAND-IN");
    }

    public int port() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = new DroneStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9060);
        System.out.println("Drone stand-in listening on 127.0.0.1:" + drone.port());
        drone.acceptor.join();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (sessions) {
            for (Socket session : sessions) {
                session.close();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (sessions) {
                    sessions.add(client);
                }
                Thread session = new Thread(() -> serve(client), "drone-stand-in-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            while (true) {
                int start = in.read();
                if (start < 0) {
                    return;
                }
                if (start != '$' || in.read() != 'M' || in.read() != '<') {
                    continue;
                }
                int size = in.read();
                int command = in.read();
                if (size < 0 || command < 0) {
                    return;
                }
                byte[] payload = in.readNBytes(size);
                int checksum = in.read();
                if (checksum < 0 || payload.length < size) {
                    return;
                }
                int expected = size ^ command;
                for (byte b : payload) {
                    expected ^= b & 0xFF;
                }
                if (checksum != expected) {
                    synchronized (this) {
                        droppedFrames++;
                        lastError = "bad checksum on command " + command;
                    }
                    continue;
                }
                if (command == SET_LINK_MODE) {
                    String mode = new String(payload, StandardCharsets.US_ASCII);
                    boolean known = mode.equals("E") || mode.equals("N");
                    out.write(frame(known ? '>' : '!', command, new byte[0]));
                    out.flush();
                    if (mode.equals("E")) {
                        serveBootloader(in, out);
                    }
                    continue;
                }
                byte[] answer = handle(command, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
                out.write(frame(answer == null ? '!' : '>', command, answer == null ? new byte[0] : answer));
                out.flush();
            }
        } catch (IOException e) {
            // The app closed the link, or close() ended the session.
        } finally {
            synchronized (sessions) {
                sessions.remove(client);
            }
        }
    }

    /** The bootloader's side of the session, until an MSP frame switches the link back to "N". */
    private void serveBootloader(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int command = next(in);
            if (command == '$') {
                if (backToMsp(in, out)) {
                    return;
                }
                continue;
            }
            if (command == BOOT_INIT) {
                answer(out, ACK);
                continue;
            }
            if ((command ^ next(in)) != 0xFF) {
                answer(out, NACK);
                continue;
            }
            switch (command) {
                case BOOT_GET:
                    answer(out, ACK);
                    answer(out, BOOT_GET_ANSWER);
                    answer(out, ACK);
                    break;
                case BOOT_GET_ID:
                    answer(out, ACK);
                    answer(out, BOOT_ID_ANSWER);
                    answer(out, ACK);
                    break;
                // Unlike the STM32 USART bootloader, which erases the pages listed in the
                // single-page form, this stub erases only the whole flash and refuses any page
                // list.
                case BOOT_ERASE: {
                    // 0xFF and its complement erase the whole flash. N and N + 1 page numbers with
                    // their checksum (single pages) are read and refused.
                    answer(out, ACK);
                    int pages = next(in);
                    byte[] rest = readFully(in, pages == 0xFF ? 1 : pages + 2);
                    answer(out, pages == 0xFF && rest[0] == 0 ? massErase() : NACK);
                    break;
                }
                // Unlike the STM32 USART bootloader, which erases the listed pages or banks, this
                // stub carries out only the mass erase.
                case BOOT_EXTENDED_ERASE: {
                    // 0xFFFF and its checksum 0x00 erase the whole flash. Other forms (N in two
                    // bytes and N + 1 two-byte page numbers, or a bank code) are read and refused.
                    answer(out, ACK);
                    int pages = next(in) << 8 | next(in);
                    byte[] rest = readFully(in, pages >= 0xFFF0 ? 1 : 2 * (pages + 1) + 1);
                    answer(out, pages == 0xFFFF && rest[0] == 0 ? massErase() : NACK);
                    break;
                }
                // Any 32-bit address is accepted and kept here. The STM32 USART bootloader instead
                // answers NACK for an address outside the memory it can write.
                case BOOT_WRITE: {
                    // The address (4 bytes, MSB first) and its checksum; N, N + 1 bytes and their checksum.
                    answer(out, ACK);
                    byte[] address = readFully(in, 5);
                    if (xor(address, 4) != (address[4] & 0xFF)) {
                        answer(out, NACK);
                        break;
                    }
                    answer(out, ACK);
                    int last = next(in);
                    byte[] data = readFully(in, last + 2);
                    if ((last ^ xor(data, last + 1)) != (data[last + 1] & 0xFF)) {
                        answer(out, NACK);
                        break;
                    }
                    long at = ByteBuffer.wrap(address, 0, 4).getInt() & 0xFFFFFFFFL;
                    synchronized (this) {
                        for (int i = 0; i <= last; i++) {
                            flash.put(at + i, data[i]);
                        }
                    }
                    answer(out, ACK);
                    break;
                }
                // The STM32 USART bootloader jumps to the address after its second ACK and answers
                // no more commands. This stub only checks the address checksum and stays in the
                // loop, so later bootloader commands and the switch back to MSP are still
                // answered.
                case BOOT_GO: {
                    answer(out, ACK);
                    byte[] address = readFully(in, 5);
                    answer(out, xor(address, 4) == (address[4] & 0xFF) ? ACK : NACK);
                    break;
                }
                default:
                    answer(out, NACK);
                    break;
            }
        }
    }

    /**
     * Reads the rest of an MSP frame that came while the bootloader had the link: true, once
     * answered, when it is the link mode command "N"; other frames are dropped.
     */
    private static boolean backToMsp(InputStream in, OutputStream out) throws IOException {
        if (next(in) != 'M' || next(in) != '<') {
            return false;
        }
        int size = next(in);
        int command = next(in);
        byte[] payload = readFully(in, size);
        int checksum = next(in);
        if (command != SET_LINK_MODE || checksum != (size ^ command ^ xor(payload, size))
                || !new String(payload, StandardCharsets.US_ASCII).equals("N")) {
            return false;
        }
        out.write(frame('>', command, new byte[0]));
        out.flush();
        return true;
    }

    private synchronized int massErase() {
        flash.clear();
        return ACK;
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) {
            throw new EOFException();
        }
        return bytes;
    }

    /** XOR of the first count bytes. */
    private static int xor(byte[] bytes, int count) {
        int x = 0;
        for (int i = 0; i < count; i++) {
            x ^= bytes[i] & 0xFF;
        }
        return x;
    }

    private static void answer(OutputStream out, int... bytes) throws IOException {
        for (int b : bytes) {
            out.write(b);
        }
        out.flush();
    }

    private static byte[] frame(char direction, int command, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = '$';
        frame[1] = 'M';
        frame[2] = (byte) direction;
        frame[3] = (byte) payload.length;
        frame[4] = (byte) command;
        int checksum = payload.length ^ command;
        for (int i = 0; i < payload.length; i++) {
            frame[5 + i] = payload[i];
            checksum ^= payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) checksum;
        return frame;
    }

    private static ByteBuffer out(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The answer's payload, or null for a command that the drone doesn't know. */
    private synchronized byte[] handle(int command, ByteBuffer in) {
        lastMessage = "command " + command;
        switch (command) {
            case SET_RAW_RC:
                for (int i = 0; i < rc.length && in.remaining() >= 2; i++) {
                    rc[i] = in.getShort() & 0xFFFF;
                }
                boolean armed = rc[AUX4] == SWITCH_ON;
                if (armed && armedSince < 0) {
                    armedSince = System.currentTimeMillis();
                    lastCommandDone = 0;
                    crashed = false;
                } else if (!armed && armedSince >= 0) {
                    armedMillis += System.currentTimeMillis() - armedSince;
                    armedSince = -1;
                }
                updateFlight();
                return new byte[0];
            case SET_MOTOR:
                // The motor test runs only while disarmed.
                if (!armed()) {
                    for (int i = 0; i < motors.length && in.remaining() >= 2; i++) {
                        motors[i] = in.getShort() & 0xFFFF;
                    }
                }
                return new byte[0];
            case SET_ACC_TRIM:
                rollTrim = in.getShort();
                pitchTrim = in.getShort();
                return new byte[0];
            case SET_PID:
                for (int[] item : pid) {
                    for (int term = 0; term < 3 && in.remaining() >= 2; term++) {
                        item[term] = in.getShort() & 0xFFFF;
                    }
                }
                return new byte[0];
            case SET_RC_TUNING:
                for (int i = 0; i < rates.length && in.hasRemaining(); i++) {
                    rates[i] = in.get() & 0xFF;
                }
                return new byte[0];
            case SET_HEAD:
                heading = in.getShort();
                return new byte[0];
            case SET_RAW_GPS:
                in.get();
                in.get();
                latitude = in.getInt() / 1e7;
                longitude = in.getInt() / 1e7;
                return new byte[0];
            case SET_COMMAND:
                runningCommand = in.get();
                commandStarted = System.currentTimeMillis();
                updateFlight();
                return new byte[0];
            case SET_ALT_HOLD:
                altHoldCm = in.getShort() & 0xFFFF;
                return new byte[0];
            case ACC_CALIBRATION:
                accCalibrations++;
                return new byte[0];
            case MAG_CALIBRATION:
                magCalibrations++;
                return new byte[0];
            case SET_WIFI: {
                String[] wifi = new String(in.array(), StandardCharsets.UTF_8).split("\0", -1);
                wifiSsid = wifi[0];
                wifiPassword = wifi.length > 1 ? wifi[1] : "";
                return new byte[0];
            }
            case EEPROM_WRITE:
                eepromWrites++;
                return new byte[0];
            case RAW_IMU:
                return rawImu();
            case MOTOR: {
                ByteBuffer answer = out(motors.length * 2);
                int throttle = armed() ? rc[THROTTLE] : -1;
                for (int motor : motors) {
                    answer.putShort((short) (throttle >= 0 ? throttle : motor));
                }
                return answer.array();
            }
            case ATTITUDE:
                return out(6).putShort((short) rollTenths()).putShort((short) pitchTenths())
                        .putShort((short) heading).array();
            case ALTITUDE:
                return out(6).putInt(altitudeCm()).putShort((short) 0).array();
            case ANALOG:
                return out(7).put((byte) battery()).array();
            case RC_TUNING: {
                byte[] answer = new byte[rates.length];
                for (int i = 0; i < rates.length; i++) {
                    answer[i] = (byte) rates[i];
                }
                return answer;
            }
            case PID: {
                ByteBuffer answer = out(pid.length * 6);
                for (int[] item : pid) {
                    for (int term : item) {
                        answer.putShort((short) term);
                    }
                }
                return answer.array();
            }
            case ACC_TRIM:
                return out(4).putShort((short) rollTrim).putShort((short) pitchTrim).array();
            case DRONE_INFO:
                return text("Stand-in drone", "STAND-IN", modelName);
            case LOG:
                return text(lastError, lastMessage);
            case COMMAND:
                advanceCommand();
                return new byte[]{(byte) (runningCommand == 2 ? 1 : runningCommand == 1 ? 2 : 0), (byte) lastCommandDone};
            case ALT_HOLD:
                return out(2).putShort((short) altHoldCm).array();
            case FLIGHT_STATUS:
                return new byte[]{(byte) flightStatus()};
            case API_VERSION:
                return new byte[]{0, 1, 4};
            case FC_VARIANT:
                return "STND".getBytes(StandardCharsets.US_ASCII);
            case FC_VERSION:
                return new byte[]{2, 1, 3};
            case UID:
                return out(12).putInt(0x00360021).putInt(0x31385107).putInt(0x35373738).array();
            default:
                lastError = "unknown command " + command;
                return null;
        }
    }

    private static byte[] text(String... parts) {
        return String.join("\0", parts).getBytes(StandardCharsets.UTF_8);
    }

    /** A take-off or landing finishes AUTO_COMMAND_MS after it was asked for. */
    private void advanceCommand() {
        if (runningCommand != 0 && System.currentTimeMillis() - commandStarted >= AUTO_COMMAND_MS) {
            lastCommandDone = runningCommand;
            runningCommand = 0;
        }
    }

    private boolean armed() {
        return rc[AUX4] == SWITCH_ON;
    }

    private boolean landed() {
        advanceCommand();
        return lastCommandDone == 2 && runningCommand == 0;
    }

    /**
     * Lifts off, armed and not crashed or landed, when the throttle passes mid or a take-off (1)
     * is asked; comes down when a landing ends, or crashes when disarmed or its throttle is cut.
     */
    private void updateFlight() {
        if (airborne && landed()) {
            airborne = false;
        } else if (airborne && (!armed() || rc[THROTTLE] <= THROTTLE_CUT)) {
            airborne = false;
            crashed = true;
            crashedAt = System.currentTimeMillis();
        } else if (!airborne && armed() && !crashed && !landed() && (rc[THROTTLE] > SWITCH_ON || runningCommand == 1)) {
            airborne = true;
        }
    }

    private boolean airborne() {
        updateFlight();
        return airborne;
    }

    /** Roll and pitch follow their sticks in the air: full stick is 25 degrees. */
    private int rollTenths() {
        return airborne() ? (rc[ROLL] - 1500) / 2 : 0;
    }

    private int pitchTenths() {
        return airborne() ? (rc[PITCH] - 1500) / 2 : 0;
    }

    /** Climbs with the throttle in the air: mid throttle holds 1 m. */
    private int altitudeCm() {
        return airborne() ? Math.max(0, (rc[THROTTLE] - 1000) / 5) : 0;
    }

    /** In tenths of a volt: full, losing a tenth each armed minute. */
    private int battery() {
        long armedFor = armedMillis + (armedSince >= 0 ? System.currentTimeMillis() - armedSince : 0);
        return Math.max(30, FULL_BATTERY - (int) (armedFor / 60000));
    }

    /** 3 ready to arm or armed on the ground, 2 in flight, 7 low battery in flight, 6 crashed. */
    private int flightStatus() {
        if (crashed && (armed() || System.currentTimeMillis() - crashedAt < CRASH_MS)) {
            return 6;
        }
        if (!airborne()) {
            return 3;
        }
        return battery() < 34 ? 7 : 2;
    }

    private byte[] rawImu() {
        double roll = Math.toRadians(rollTenths() / 10.0);
        double pitch = Math.toRadians(pitchTenths() / 10.0);
        double yaw = Math.toRadians(heading);
        ByteBuffer answer = out(18);
        answer.putShort((short) Math.round(512 * Math.sin(roll)));
        answer.putShort((short) Math.round(512 * Math.sin(pitch)));
        answer.putShort((short) Math.round(512 * Math.cos(roll) * Math.cos(pitch)));
        int rateScale = armed() ? 5 : 0;
        answer.putShort((short) (rateScale == 0 ? 0 : (rc[ROLL] - 1500) / rateScale));
        answer.putShort((short) (rateScale == 0 ? 0 : (rc[PITCH] - 1500) / rateScale));
        answer.putShort((short) (rateScale == 0 ? 0 : (rc[YAW] - 1500) / rateScale));
        answer.putShort((short) Math.round(300 * Math.cos(yaw)));
        answer.putShort((short) Math.round(300 * Math.sin(yaw)));
        answer.putShort((short) -400);
        return answer.array();
    }

    // What the tests look at.

    public synchronized int channel(int index) {
        return rc[index];
    }

    public synchronized boolean isArmed() {
        return armed();
    }

    public synchronized int[] pidItem(int item) {
        return pid[item].clone();
    }

    public synchronized int[] motors() {
        return motors.clone();
    }

    public synchronized int[] trims() {
        return new int[]{rollTrim, pitchTrim};
    }

    public synchronized int eepromWrites() {
        return eepromWrites;
    }

    /** How many accelerometer and magnetometer calibrations the app started. */
    public synchronized int[] calibrations() {
        return new int[]{accCalibrations, magCalibrations};
    }

    /** The WiFi name and password that the app gave the drone. */
    public synchronized String[] wifi() {
        return new String[]{wifiSsid, wifiPassword};
    }

    public synchronized int droppedFrames() {
        return droppedFrames;
    }

    /** length bytes of the flash from address; 0xFF (erased) where nothing was written. */
    public synchronized byte[] memory(long address, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            Byte b = flash.get(address + i);
            bytes[i] = b == null ? (byte) 0xFF : b;
        }
        return bytes;
    }
}
