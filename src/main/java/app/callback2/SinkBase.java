/*
 * Subclasses supply only writeTo; the base adds no state.
 */
package app.callback2;

import sink.BufferSink;

/**
 * Something that writes its content into a BufferSink.
 */
public abstract class SinkBase {
    public abstract void writeTo(BufferSink sink);
}
