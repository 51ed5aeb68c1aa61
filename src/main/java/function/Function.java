/*
 * A mapping whose apply may throw any Throwable, checked ones included.
 */
package function;

/**
 * Maps one value to another; the hooks of SchedulerHooks are Functions.
 */
public interface Function<T, R> {
    R apply(T t) throws Throwable;
}
