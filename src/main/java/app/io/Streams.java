/*
 * Builds the package's buffered wrappers and a sink that discards. The discarding sink takes the
 * written bytes out of the source buffer by skipping them, so writers see their data consumed, and
 * its flush and close do nothing.
 */
package app.io;

/**
 * The buffered sinks and sources, and the sink that discards.
 */
final class Streams {

    private Streams() {
    }

    static Sink blackhole() {
        return new Sink() {
            @Override
            public void write(Buffer source, long byteCount) {
                source.skip(byteCount);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }
        };
    }

    static BufferedSink bufferedSink(Sink sink) {
        return new RealBufferedSink(sink);
    }

    static BufferedSource bufferedSource(Source source) {
        return new RealBufferedSource(source);
    }
}
