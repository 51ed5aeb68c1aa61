/*
 * Turns a buffer into a fixed ByteString on first request. byteString drains the buffer once,
 * caches the bytes and drops the buffer, and the lock keeps two callers from draining it twice.
 */
package snapshot;

import app.io.Buffer;
import app.io.ByteString;

/**
 * The bytes that were written into a buffer, such as what SnapshotBuilder.takeSnapshot wrote.
 */
public final class BufferSnapshot {
    private Buffer buffer;
    private ByteString bytes;

    public BufferSnapshot(Buffer buffer) {
        this.buffer = buffer;
    }

    /**
     * The bytes. The first call takes them out of the buffer, so writes after it are not in the
     * snapshot.
     */
    public synchronized ByteString byteString() {
        if (bytes == null) {
            bytes = buffer.readByteString(buffer.size());
            buffer = null;
        }
        return bytes;
    }
}
