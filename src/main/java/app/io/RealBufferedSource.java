/*
 * Serves every read from a private Buffer, filled from the underlying Source only as far as the
 * call needs. request and require pull segments through fill until enough bytes are buffered or
 * the source ends. Typed reads first require their byte count and then let the Buffer decode. End
 * of input shows as -1 from read methods, false from request, and an EOF exception from
 * require-based reads. close empties the buffer, so any later read that needs bytes reaches fill
 * and throws IllegalStateException.
 */
package app.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A BufferedSource over a Source: each read takes from a Buffer, which is filled from the source
 * a segment at a time as far as the read needs.
 */
final class RealBufferedSource implements BufferedSource {
    private final Source source;
    private final Buffer buffer = new Buffer();
    private boolean closed;

    RealBufferedSource(Source source) {
        this.source = source;
    }

    /** Reads one more segment into the buffer; false at the end of the source. */
    private boolean fill() {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // Asks for one segment, but the source may add fewer bytes, so callers loop on fill until
        // their count is met.
        return source.read(buffer, Buffer.SEGMENT_SIZE) != -1;
    }

    /**
     * Throws the checked EOFException for the methods that declare it; require throws whatever
     * Buffer.eof builds instead.
     */
    private void requireChecked(long byteCount) throws EOFException {
        if (!request(byteCount)) {
            throw new EOFException("needed " + byteCount + " bytes, have " + buffer.size());
        }
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    @Override
    public boolean request(long byteCount) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        // Loops because each fill may add less than a segment: with 3 bytes buffered and byteCount
        // 10, it fills until at least 10 are there or the source ends, and on false the bytes read
        // so far stay buffered.
        while (buffer.size() < byteCount) {
            if (!fill()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void require(long byteCount) {
        if (!request(byteCount)) {
            throw Buffer.eof("needed " + byteCount + " bytes, have " + buffer.size());
        }
    }

    @Override
    public boolean exhausted() {
        // Fills only when the buffer is empty, so it may block until the source answers.
        return buffer.size() == 0 && !fill();
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (buffer.size() == 0 && !fill()) {
            return -1;
        }
        // Returns at most what is buffered after at most one fill, so a short result does not mean
        // the source has ended.
        return buffer.read(sink, Math.min(byteCount, buffer.size()));
    }

    @Override
    public int read(ByteBuffer sink) {
        if (buffer.size() == 0 && !fill()) {
            return -1;
        }
        return buffer.read(sink);
    }

    @Override
    public long readAll(Sink sink) {
        long total = 0;
        // A do-while writes bytes already buffered before the first fill; total counts every byte
        // handed to the sink.
        do {
            long byteCount = buffer.size();
            if (byteCount > 0) {
                total += byteCount;
                sink.write(buffer, byteCount);
            }
        } while (fill());
        return total;
    }

    @Override
    public String readUtf8(long byteCount) {
        require(byteCount);
        return buffer.readUtf8(byteCount);
    }

    @Override
    public String readUtf8LineStrict() {
        long scanned = 0;
        // Each search starts at the previous size, since fill only appends and earlier bytes are
        // already known to hold no newline.
        while (buffer.indexOf((byte) '\n', scanned) == -1) {
            scanned = buffer.size();
            if (!fill()) {
                // Throws without consuming anything, so the partial line stays buffered.
                throw Buffer.eof("\\n not found: size=" + buffer.size());
            }
        }
        return buffer.readUtf8LineStrict();
    }

    @Override
    public String readString(Charset charset) {
        // Holds the whole rest of the source in memory before decoding.
        while (fill()) {
            // Reads the source to its end.
        }
        return buffer.readString(charset);
    }

    @Override
    public byte readByte() {
        require(1);
        return buffer.readByte();
    }

    @Override
    public byte[] readByteArray(long byteCount) {
        require(byteCount);
        return buffer.readByteArray(byteCount);
    }

    @Override
    public ByteString readByteString(long byteCount) {
        require(byteCount);
        return buffer.readByteString(byteCount);
    }

    @Override
    public void readFully(byte[] sink) throws EOFException {
        requireChecked(sink.length);
        buffer.readFully(sink);
    }

    @Override
    public void readFully(Buffer sink, long byteCount) throws EOFException {
        requireChecked(byteCount);
        buffer.readFully(sink, byteCount);
    }

    @Override
    public int readInt() {
        require(4);
        return buffer.readInt();
    }

    @Override
    public long readLong() throws EOFException {
        requireChecked(8);
        return buffer.readLong();
    }

    @Override
    public short readShort() throws EOFException {
        requireChecked(2);
        return buffer.readShort();
    }

    /** Fills the buffer up to the first byte that is not a digit (or '-' first), or the end. */
    @Override
    public long readDecimalLong() throws EOFException {
        requireChecked(1);
        // Buffers up to and including the first byte that can't belong to the number, with '-'
        // allowed only at index 0; for "-12x" it stops at i 3, on 'x', and the buffer then parses
        // what it holds.
        for (long i = 0; request(i + 1); i++) {
            byte b = buffer.getByte(i);
            if ((b < '0' || b > '9') && (i != 0 || b != '-')) {
                break;
            }
        }
        return buffer.readDecimalLong();
    }

    @Override
    public long readHexadecimalUnsignedLong() throws EOFException {
        requireChecked(1);
        // One digit past 16 is enough for the buffer to reject the number.
        for (long i = 0; i <= 16 && request(i + 1); i++) {
            // The byte widens to an int, so a byte above 127 becomes a negative code point and is
            // never a digit.
            if (Character.digit(buffer.getByte(i), 16) == -1) {
                break;
            }
        }
        return buffer.readHexadecimalUnsignedLong();
    }

    @Override
    public void skip(long byteCount) {
        while (byteCount > 0) {
            // Throws partway through, after the bytes before the end have already been discarded.
            if (buffer.size() == 0 && !fill()) {
                throw Buffer.eof("skip: " + byteCount + " bytes short");
            }
            // Skips buffered chunks and fills only when the buffer is empty, so it never needs
            // more than one segment buffered.
            long n = Math.min(byteCount, buffer.size());
            buffer.skip(n);
            byteCount -= n;
        }
    }

    /**
     * Reads from the source only as far as it takes to tell whether each option matches.
     */
    @Override
    public int select(Options options) {
        ByteString[] byteStrings = options.byteStrings;
        // Options are tried in order and the first match wins: with "ab" listed before "abc",
        // input "abc" selects 0.
        for (int i = 0; i < byteStrings.length; i++) {
            if (startsWith(byteStrings[i])) {
                // Consumes only the matched bytes; when nothing matches it consumes none, though
                // bytes read ahead stay buffered.
                buffer.skip(byteStrings[i].size());
                return i;
            }
        }
        return -1;
    }

    private boolean startsWith(ByteString prefix) {
        for (int i = 0; i < prefix.size(); i++) {
            // request(i + 1) fills lazily, so an early mismatch stops reading; an empty prefix
            // matches at once.
            if (!request(i + 1) || buffer.getByte(i) != prefix.data[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() {
                // Masks to 0 to 255 so a 0xFF byte isn't mistaken for the -1 end of stream.
                if (buffer.size() == 0 && !fill()) {
                    return -1;
                }
                return buffer.readByte() & 0xff;
            }

            @Override
            public int read(byte[] sink, int offset, int byteCount) {
                // Returns 0 for a zero-length request, as InputStream requires, even at end of
                // input.
                if (byteCount == 0) {
                    return 0;
                }
                if (buffer.size() == 0 && !fill()) {
                    return -1;
                }
                int n = (int) Math.min(byteCount, buffer.size());
                // Copies straight from the buffer's array at pos, so the buffered bytes are taken
                // to lie contiguously there.
                System.arraycopy(buffer.data, buffer.pos, sink, offset, n);
                buffer.pos += n;
                return n;
            }

            @Override
            public int available() {
                // Counts only buffered bytes, not the source's, capped to fit an int.
                return (int) Math.min(buffer.size(), Integer.MAX_VALUE);
            }

            @Override
            public void close() throws IOException {
                // Closing the stream closes this source and the underlying one.
                RealBufferedSource.this.close();
            }
        };
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before the source is closed, so a failing close is not retried and the buffer is
        // already cleared.
        closed = true;
        buffer.clear();
        source.close();
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }
}
