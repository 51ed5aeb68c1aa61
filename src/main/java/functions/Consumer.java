/*
 * Takes one value; accept may throw any Throwable, checked ones included.
 */
package functions;

/**
 * A callback that takes one value.
 */
public interface Consumer<T> {
    void accept(T t) throws Throwable;
}
