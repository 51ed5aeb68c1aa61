package app.io;

/**
 * The time limit of a Source or Sink. The streams here block without one; a socket's limit is
 * its own (Socket.setSoTimeout).
 */
public final class Timeout {
    /**
     * The limit of sources and sinks that have none.
     */
    static final Timeout NONE = new Timeout();
}
