/*
 * Sink that also acts as a WritableByteChannel and adds typed writes. Each write and emit method
 * returns a BufferedSink, so calls can be chained, for example writeInt(1) followed by
 * writeUtf8(s) in one expression.
 */
package app.io;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer _simpleBuffer();

    @Override
    void flush();

    long writeAll(Source source);

    BufferedSink emit();

    BufferedSink emitCompleteSegments();

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink write(ByteString byteString);

    BufferedSink writeByte(int b);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeHexadecimalLong(long v);

    BufferedSink writeInt(int i);

    BufferedSink writeUtf8(String string);

    BufferedSink writeShort(int s);
}
