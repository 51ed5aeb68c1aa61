/*
 * Keeps one TCP socket to the drone and moves single bytes over it. connect replaces any earlier
 * socket, and disconnect tears it down. Both are synchronized and always set or clear socket,
 * input and output together. The other methods read a field into a local first, so a disconnect on
 * another thread can't null it between the check and the use. A failed read or write drops the
 * link, and start reopens it to the last host and port.
 */
package app.link;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The drone's link over a TCP socket on the WiFi network.
 */
public class DroneLinkImpl extends DroneLink {
    /**
     * The TCP handshake must finish within this time or connect throws.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    /** How long read waits for a byte. */
    private static final int READ_TIMEOUT_MS = 1000;

    private final Context context;
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Together with the inherited address, this is what start uses to reopen a dropped link.
     */
    private int port;

    public DroneLinkImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void connect(String host, int port) throws IOException {
        // The old socket is closed first, so a connect that fails leaves the link disconnected
        // rather than still on the old socket.
        disconnect();
        Socket opened = new Socket();
        // When the inherited network is set, the socket is bound to it before connecting, so the
        // handshake goes out over that network.
        if (network != null) {
            network.bindSocket(opened);
        }
        // When this block throws, the half-opened socket is closed and no field is touched, so
        // connected stays false from the disconnect above.
        try {
            opened.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // With this timeout set, a read gives up after a second, and read turns that into -1
            // without dropping the link.
            opened.setSoTimeout(READ_TIMEOUT_MS);
            opened.setTcpNoDelay(true);
        } catch (IOException e) {
            opened.close();
            throw e;
        }
        socket = opened;
        input = opened.getInputStream();
        output = opened.getOutputStream();
        address = host;
        this.port = port;
        connected = true;
    }

    @Override
    public boolean write(byte[] bytes) {
        // A local copy keeps a concurrent disconnect from nulling the stream between the check and
        // the write.
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            // Locking on the stream keeps two writers' byte arrays from interleaving, and flush
            // sends each one at once.
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            Log.w("DroneLink", "write failed", e);
            disconnect();
            return false;
        }
    }

    @Override
    public void prepare() {
        InputStream in = input;
        try {
            // The loop runs until nothing is pending, because available is only an estimate. This
            // discards stale bytes before a new exchange.
            while (in != null && in.available() > 0) {
                in.skip(in.available());
            }
        } catch (IOException e) {
            Log.w("DroneLink", "prepare failed", e);
        }
    }

    @Override
    public void start() {
        if (!connected && address != null) {
            try {
                connect(address, port);
            } catch (IOException e) {
                Log.w("DroneLink", "reopening " + address + " failed", e);
            }
        }
    }

    @Override
    public boolean hasData() {
        InputStream in = input;
        try {
            return in != null && in.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int read() {
        InputStream in = input;
        if (in == null) {
            return -1;
        }
        try {
            int read = in.read();
            // A negative value is the end of the stream, not a timeout.
            if (read < 0) {
                // The drone closed the link.
                disconnect();
            }
            return read;
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (IOException e) {
            disconnect();
            return -1;
        }
    }

    @Override
    public synchronized void disconnect() {
        // connected is cleared before the close, so a failed close still leaves the link marked as
        // down.
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w("DroneLink", "close failed", e);
            }
        }
        socket = null;
        input = null;
        output = null;
    }
}
