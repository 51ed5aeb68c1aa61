/*
 * Source that also acts as a ReadableByteChannel and adds typed reads, an InputStream view and
 * access to its buffer. request reports its answer through a boolean, while require returns
 * nothing. readFully, readLong, readShort and the two number parsers declare EOFException.
 */
package app.io;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    InputStream inputStream();

    long readAll(Sink sink);

    String readUtf8(long byteCount);

    String readUtf8LineStrict();

    String readString(Charset charset);

    boolean request(long byteCount);

    boolean exhausted();

    void require(long byteCount);

    byte readByte();

    byte[] readByteArray(long byteCount);

    ByteString readByteString(long byteCount);

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    long readLong() throws EOFException;

    long readDecimalLong() throws EOFException;

    long readHexadecimalUnsignedLong() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount);

    int select(Options options);

    void readFully(Buffer sink, long byteCount) throws EOFException;
}
