/*
 * Wraps a byte array with value semantics: equals and hashCode compare contents, and of and
 * toByteArray copy the array on the way in and out. The package-private constructor and data field
 * share the array without copying, and select's prefix matching reads that array directly.
 */
package app.io;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable sequence of bytes, as written to a BufferedSink or read from a BufferedSource.
 */
public final class ByteString {
    final byte[] data;

    ByteString(byte[] data) {
        this.data = data;
    }

    /**
     * A ByteString of a copy of the given bytes.
     */
    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    /**
     * The bytes decoded as UTF-8.
     */
    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteString && Arrays.equals(data, ((ByteString) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
