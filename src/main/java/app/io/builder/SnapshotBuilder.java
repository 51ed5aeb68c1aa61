/*
 * takeSnapshot makes a new SnapshotBuffer and lets the subclass's writeTo fill it. It then returns
 * that buffer's snapshot field, so each call starts from a fresh buffer.
 */
package app.io.builder;

import buffer.SnapshotBuffer;

import app.callback2.SinkBase;

import sink.BufferSink;

import snapshot.BufferSnapshot;

public abstract class SnapshotBuilder extends SinkBase {

    public final BufferSnapshot takeSnapshot() {
        SnapshotBuffer buffer = new SnapshotBuffer();
        writeTo(buffer);
        return buffer.snapshot;
    }

    public abstract void writeTo(BufferSink sink);
}
