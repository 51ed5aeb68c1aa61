/*
 * Tests one value; test may throw any Throwable, checked ones included.
 */
package functions;

/**
 * A test of one value.
 */
public interface Predicate<T> {
    boolean test(T t) throws Throwable;
}
