package sink;

import app.io.BufferedSink;

/**
 * The BufferedSink that a SinkBase writes its content into.
 */
public interface BufferSink extends BufferedSink {
}
