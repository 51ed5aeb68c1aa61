/*
 * Resolves a value from a Producer that supplies an Object when asked.
 */
package app.callback;

public interface Resolver {
    Object resolve(Producer producer);

    public interface Producer {
        Object produce();
    }
}
