package buffer;

import app.io.Buffer;

import sink.BufferSink;

import snapshot.BufferSnapshot;

/**
 * A BufferSink that keeps what is written to it in memory, for its snapshot.
 */
public class SnapshotBuffer extends Buffer implements BufferSink {
    /**
     * The bytes written to this buffer; once read, the snapshot keeps them and this buffer is empty.
     */
    public final BufferSnapshot snapshot = new BufferSnapshot(this);
}
