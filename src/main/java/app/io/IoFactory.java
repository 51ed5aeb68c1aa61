/*
 * Static entry points for making sinks and sources. Each method forwards its arguments unchanged
 * to JvmStreams for files, output and input streams, sockets and the appending variants, or to
 * Streams for blackhole and the two buffered wrappers. The class is abstract and holds no state,
 * so it is used only through these static calls. Both socket methods declare IOException.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class IoFactory {
    public static final Sink sink(File sink) {
        return JvmStreams.sink(sink);
    }

    public static final Sink blackhole() {
        return Streams.blackhole();
    }

    public static final BufferedSink bufferedSink(Sink sink) {
        return Streams.bufferedSink(sink);
    }

    public static final BufferedSource bufferedSource(Source source) {
        return Streams.bufferedSource(source);
    }

    public static final boolean isAndroidGetsocknameError(AssertionError e) {
        return JvmStreams.isAndroidGetsocknameError(e);
    }

    public static final Sink appendingSink(File appendingSink, boolean append) {
        return JvmStreams.appendingSink(appendingSink, append);
    }

    public static final Sink sink(OutputStream sink) {
        return JvmStreams.sink(sink);
    }

    public static final Sink sink(Socket sink) throws IOException {
        return JvmStreams.sink(sink);
    }

    public static final Source source(File source) {
        return JvmStreams.source(source);
    }

    public static final Source source(InputStream source) {
        return JvmStreams.source(source);
    }

    public static final Source source(Socket source) throws IOException {
        return JvmStreams.source(source);
    }

    /**
     * Passes mask and marker through exactly as given and adds no logic of its own.
     */
    public static Sink appendingSink$default(File file, boolean append, int mask, Object marker) {
        return JvmStreams.appendingSink$default(file, append, mask, marker);
    }
}
