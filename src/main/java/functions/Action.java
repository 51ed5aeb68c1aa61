/*
 * A no-argument callback whose run may throw any Throwable, checked included.
 */
package functions;

/**
 * A callback without arguments or result.
 */
public interface Action {
    void run() throws Throwable;
}
