/*
 * Adapts files, java.io streams and sockets to the package's Sink and Source, turning each checked
 * IOException into UncheckedIOException, except InputStreamSource.close, which passes IOException
 * through. The sink copies from a Buffer's array starting at pos and then advances pos. The source
 * first calls ensureWritable, reads into the Buffer's array at limit, and then advances limit.
 * Neither wrapper applies a time limit.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * Sinks and sources over files, java.io streams and sockets. Their I/O failures come as
 * UncheckedIOException, since Sink and Source.read declare no IOException.
 */
final class JvmStreams {

    private JvmStreams() {
    }

    static Sink sink(File file) {
        // Truncates an existing file, since append is false.
        return appendingSink(file, false);
    }

    static Sink appendingSink(File file, boolean append) {
        try {
            // The returned sink owns the stream opened here and closes it with itself; a file that
            // cannot be opened for writing becomes an UncheckedIOException.
            return sink(new FileOutputStream(file, append));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The default-argument form: bit 0 of mask set means append was not given and is false.
     */
    static Sink appendingSink$default(File file, boolean append, int mask, Object marker) {
        // With mask 1 (append omitted), false is used whatever append holds; with mask 0 the
        // caller's value is kept.
        if ((mask & 1) != 0) {
            append = false;
        }
        return appendingSink(file, append);
    }

    static Sink sink(OutputStream out) {
        return new OutputStreamSink(out);
    }

    /**
     * Closing the sink closes the socket.
     */
    static Sink sink(Socket socket) throws IOException {
        return sink(socket.getOutputStream());
    }

    static Source source(File file) {
        try {
            return source(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Source source(InputStream in) {
        return new InputStreamSource(in);
    }

    /**
     * Closing the source closes the socket.
     */
    static Source source(Socket socket) throws IOException {
        return source(socket.getInputStream());
    }

    /**
     * Some Android versions throw an AssertionError with this message from a socket whose
     * connection is gone; it is an I/O failure.
     */
    static boolean isAndroidGetsocknameError(AssertionError e) {
        // Both a cause and a message must be present; any other AssertionError counts as a real
        // assertion, and the caller rethrows it.
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }

    private static final class OutputStreamSink implements Sink {
        private final OutputStream out;

        OutputStreamSink(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(Buffer source, long byteCount) {
            // Checks the count before any byte is written; with 10 bytes buffered, byteCount 11 or
            // -1 throws and leaves the buffer as it was.
            if (byteCount < 0 || byteCount > source.size()) {
                throw new IllegalArgumentException("byteCount=" + byteCount + " size=" + source.size());
            }
            try {
                // Writes straight from the buffer's backing array at pos, so the byteCount bytes
                // are taken to lie contiguously there.
                out.write(source.data, source.pos, (int) byteCount);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // pos advances only after the stream accepts the bytes, so a failed write leaves them
            // in the buffer.
            source.pos += (int) byteCount;
        }

        @Override
        public void flush() {
            try {
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void close() {
            try {
                out.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }

    private static final class InputStreamSource implements Source {
        private final InputStream in;

        InputStreamSource(InputStream in) {
            this.in = in;
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            if (byteCount < 0) {
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            }
            // A zero request returns 0 without touching the stream, so it never reports end of
            // input.
            if (byteCount == 0) {
                return 0;
            }
            // Caps each read at one segment even when more is asked, and the stream may give fewer
            // still, so callers loop.
            int max = (int) Math.min(byteCount, Buffer.SEGMENT_SIZE);
            // Makes room for max bytes at limit before the stream writes into the array.
            sink.ensureWritable(max);
            int read;
            try {
                read = in.read(sink.data, sink.limit, max);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (AssertionError e) {
                if (isAndroidGetsocknameError(e)) {
                    throw new UncheckedIOException(new IOException(e));
                }
                throw e;
            }
            // End of input leaves limit unchanged.
            if (read == -1) {
                return -1;
            }
            sink.limit += read;
            return read;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
