/*
 * Declares a byte connection to the drone: connect, then write and read single bytes, with prepare
 * discarding stale input before a request so that the next read answers it. The public fields are
 * state shared with callers; connected is volatile, so a change made on one thread is seen on
 * others, and start reopens the link to the host kept in address.
 */
package app.link;

import android.net.Network;

import java.io.IOException;

/**
 * The byte link to the drone's flight controller. MspProtocol frames its messages over it; the
 * firmware flasher reads the bootloader's bytes from it directly.
 */
public abstract class DroneLink {
    /** True from a successful connect until the link is closed or the drone stops answering. */
    public volatile boolean connected;
    /** Host that the link was last opened to. */
    public String address;
    /** The WiFi network to open the link on; null opens it on the default network. */
    public Network network;

    /**
     * Opens the link to host:port, closing any link open before.
     */
    public abstract void connect(String host, int port) throws IOException;

    /**
     * Writes the bytes to the drone. Returns false, and marks the link closed, when that fails.
     */
    public abstract boolean write(byte[] bytes);

    /**
     * Drops the bytes received and not read yet, so that the next reads answer what is sent next.
     */
    public abstract void prepare();

    /**
     * Opens the link again to its last host and port if it was closed.
     */
    public abstract void start();

    /**
     * True when a byte can be read without waiting.
     */
    public abstract boolean hasData();

    /**
     * The next byte from the drone (0 to 255), waiting for it a limited time; -1 when none came or
     * the link is closed.
     */
    public abstract int read();

    /**
     * What read gives, as a byte: the firmware flasher keeps the bootloader's replies in a byte.
     */
    public final byte readByte() {
        // The -1 that marks no byte becomes (byte) 0xFF, the same value as a real 255 byte, so
        // readByte alone can't tell a timeout from that byte.
        return (byte) read();
    }

    /**
     * Closes the link. Safe to call when it isn't open.
     */
    public abstract void disconnect();
}
