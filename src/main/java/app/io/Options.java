/*
 * Holds the byte strings in order in an array copied on creation, so later changes to the caller's
 * array leave matching unaffected.
 */
package app.io;

/**
 * The byte strings that BufferedSource.select looks for, in order.
 */
public final class Options {
    final ByteString[] byteStrings;

    private Options(ByteString[] byteStrings) {
        this.byteStrings = byteStrings;
    }

    public static Options of(ByteString... byteStrings) {
        return new Options(byteStrings.clone());
    }
}
