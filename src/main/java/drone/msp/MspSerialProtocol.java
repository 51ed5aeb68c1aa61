/*
 * Frames MSP v1 requests for the link and parses the drone's answers on a background thread. send
 * builds each frame and writes it to the link on the caller's thread. startReading starts one
 * reader thread that runs readFrames until stopReading clears the shared reading flag or the link
 * drops. readFrames passes each answer that checks out to evaluate. reading is the only state both
 * sides share, and the half-read frame lives in the reader's local variables.
 */
package drone.msp;

import android.util.Log;

import app.link.DroneLink;

/**
 * MSP v1 framing over the drone's link. A request or command goes out as
 * $M&lt; size command payload checksum, the checksum being the XOR of size, command and payload; the
 * drone answers with $M&gt; in the same form, or $M! for a command it refuses. A frame whose
 * checksum doesn't match is dropped.
 */
public class MspSerialProtocol extends MspProtocol {
    /**
     * Size travels in one byte, so a longer payload could not be framed: 256 bytes would be
     * written as size 0.
     */
    private static final int MAX_PAYLOAD = 255;

    private Thread reader;
    private volatile boolean reading;

    public MspSerialProtocol(DroneLink link) {
        super(link);
    }

    @Override
    protected void send(int command, byte[] payload) {
        if (payload.length > MAX_PAYLOAD) {
            throw new IllegalArgumentException("MSP payload of " + payload.length + " bytes");
        }
        // Six bytes of framing: three header bytes, size, command and the closing checksum.
        // Example: command 108 with payload {1, 2} gives 8 bytes and checksum 2 ^ 108 = 110, ^ 1 =
        // 111, ^ 2 = 109.
        byte[] frame = new byte[payload.length + 6];
        frame[0] = '$';
        frame[1] = 'M';
        frame[2] = '<';
        frame[3] = (byte) payload.length;
        frame[4] = (byte) command;
        // Only the command's low byte is sent, so the checksum takes the same low byte; masking
        // each payload byte keeps the running value within 0..255.
        int checksum = payload.length ^ (command & 0xFF);
        for (int i = 0; i < payload.length; i++) {
            frame[5 + i] = payload[i];
            checksum ^= payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) checksum;
        if (verbose) {
            Log.d("MSP", "out " + (command & 0xFF) + ", " + payload.length + " bytes");
        }
        link.write(frame);
    }

    @Override
    protected synchronized void startReading() {
        // A second call while the reader runs starts nothing, so at most one thread consumes the
        // link.
        if (reading) {
            return;
        }
        reading = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readFrames();
            }
        }, "msp-reader");
        reader.start();
    }

    @Override
    protected synchronized void stopReading() {
        reading = false;
        // A thread joining itself would wait forever, so a stop called from the reader itself only
        // clears the flag.
        if (reader != null && reader != Thread.currentThread()) {
            try {
                // read waits a limited time, so the loop sees the flag soon.
                reader.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status for the caller; the reader may still be running at
                // that point.
                Thread.currentThread().interrupt();
            }
        }
        reader = null;
    }

    private void readFrames() {
        // State 0 wants '$', 1 wants 'M', 2 wants the direction, 3 the size, 4 the command, 5 the
        // payload bytes and 6 the checksum. An unexpected header byte goes back to 0.
        int state = 0;
        boolean refused = false;
        int size = 0;
        int command = 0;
        int checksum = 0;
        byte[] payload = null;
        int received = 0;
        while (reading && link.connected) {
            int b = link.read();
            // A negative value means no byte this time; the loop goes round and checks the flag
            // and the connection again.
            if (b < 0) {
                continue;
            }
            switch (state) {
                case 0:
                    state = b == '$' ? 1 : 0;
                    break;
                case 1:
                    state = b == 'M' ? 2 : 0;
                    break;
                case 2:
                    if (b == '>' || b == '!') {
                        refused = b == '!';
                        state = 3;
                    } else {
                        state = 0;
                    }
                    break;
                case 3:
                    size = b;
                    checksum = b;
                    // Each frame gets its own array, so a payload handed to evaluate is not
                    // overwritten by the next frame; size 0 yields an empty array, not null.
                    payload = new byte[size];
                    received = 0;
                    state = 4;
                    break;
                case 4:
                    command = b;
                    checksum ^= b;
                    // With no payload, the checksum byte comes straight after the command.
                    state = size > 0 ? 5 : 6;
                    break;
                case 5:
                    payload[received++] = (byte) b;
                    checksum ^= b;
                    if (received == size) {
                        state = 6;
                    }
                    break;
                case 6:
                    // The checksum started as the size and took in the command and the payload. A
                    // mismatch or a refusal drops the frame without calling evaluate.
                    if (b != checksum) {
                        Log.w("MSP", "dropped answer to " + command + ": bad checksum");
                    } else if (refused) {
                        Log.w("MSP", "drone refused command " + command);
                    } else {
                        if (verbose) {
                            Log.d("MSP", "in " + command + ", " + size + " bytes");
                        }
                        evaluate(command, payload);
                    }
                    // Every frame ends here, accepted or not, and the search for the next '$'
                    // begins.
                    state = 0;
                    break;
            }
        }
        // Also cleared when the link dropped, so a later startReading can start a fresh reader.
        reading = false;
    }
}
