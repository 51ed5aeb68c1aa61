/*
 * Every write method checks that the sink is open and appends to the private Buffer. It then hands
 * only whole segments to the underlying sink, so a partial segment stays buffered until emit,
 * flush or close. After close, writes and emits throw IllegalStateException, while close itself
 * may be called again.
 */
package app.io;

import java.nio.ByteBuffer;

/**
 * A BufferedSink over a Sink: writes collect in a Buffer, which goes to the sink in whole
 * segments as it fills, and wholly on emit, flush and close.
 */
final class RealBufferedSink implements BufferedSink {
    private final Sink sink;
    private final Buffer buffer = new Buffer();
    /**
     * close sets this even when its final write or the sink's close fails, so a failed close is
     * not retried.
     */
    private boolean closed;

    RealBufferedSink(Sink sink) {
        this.sink = sink;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
    }

    /**
     * Returns the internal buffer itself; bytes written into it directly reach the sink only on a
     * later emit.
     */
    @Override
    public Buffer _simpleBuffer() {
        return buffer;
    }

    @Override
    public void write(Buffer source, long byteCount) {
        checkOpen();
        buffer.write(source, byteCount);
        emitCompleteSegments();
    }

    @Override
    public long writeAll(Source source) {
        checkOpen();
        long total = 0;
        // Reads one segment at a time until the source returns -1, emitting whole segments after
        // each read so the buffer holds at most part of a segment plus the last read.
        for (long read; (read = source.read(buffer, Buffer.SEGMENT_SIZE)) != -1; ) {
            total += read;
            emitCompleteSegments();
        }
        return total;
    }

    @Override
    public BufferedSink write(byte[] source) {
        checkOpen();
        buffer.write(source);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) {
        checkOpen();
        buffer.write(source, offset, byteCount);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink write(ByteString byteString) {
        checkOpen();
        buffer.write(byteString);
        return emitCompleteSegments();
    }

    @Override
    public int write(ByteBuffer source) {
        checkOpen();
        // The count returned is what the buffer took from the ByteBuffer, not what reached the
        // sink.
        int byteCount = buffer.write(source);
        emitCompleteSegments();
        return byteCount;
    }

    @Override
    public BufferedSink writeByte(int b) {
        checkOpen();
        buffer.writeByte(b);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeDecimalLong(long v) {
        checkOpen();
        buffer.writeDecimalLong(v);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeHexadecimalLong(long v) {
        checkOpen();
        buffer.writeHexadecimalLong(v);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeInt(int i) {
        checkOpen();
        buffer.writeInt(i);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeUtf8(String string) {
        checkOpen();
        buffer.writeUtf8(string);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink writeShort(int s) {
        checkOpen();
        buffer.writeShort(s);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSink emitCompleteSegments() {
        checkOpen();
        // Rounds the size down to a multiple of SEGMENT_SIZE: with size 2*SEGMENT_SIZE + 5,
        // 2*SEGMENT_SIZE bytes go out and 5 stay.
        long byteCount = buffer.size() - buffer.size() % Buffer.SEGMENT_SIZE;
        if (byteCount > 0) {
            sink.write(buffer, byteCount);
        }
        return this;
    }

    @Override
    public BufferedSink emit() {
        checkOpen();
        long byteCount = buffer.size();
        if (byteCount > 0) {
            sink.write(buffer, byteCount);
        }
        return this;
    }

    @Override
    public void flush() {
        // Emits first so the sink's flush covers everything written here.
        emit();
        sink.flush();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    /**
     * Writes what is buffered and closes the sink; the sink is closed even if that write fails,
     * and the first failure is thrown.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        RuntimeException thrown = null;
        try {
            // No write is made when nothing is buffered.
            if (buffer.size() > 0) {
                sink.write(buffer, buffer.size());
            }
        } catch (RuntimeException e) {
            thrown = e;
        }
        try {
            // Runs even if the write failed, so the sink is closed in every case.
            sink.close();
        } catch (RuntimeException e) {
            // A write failure takes precedence over a later close failure.
            if (thrown == null) {
                thrown = e;
            }
        }
        closed = true;
        if (thrown != null) {
            throw thrown;
        }
    }

    @Override
    public Timeout timeout() {
        return sink.timeout();
    }
}
