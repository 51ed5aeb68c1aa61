/*
 * Same shape as function.Function but a separate type; apply may throw any Throwable.
 */
package functions;

/**
 * Maps one value to another.
 */
public interface Function<T, R> {
    R apply(T t) throws Throwable;
}
