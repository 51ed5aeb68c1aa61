package context;

/**
 * The context a coroutine runs in. A dispatcher (coroutine.CoroutineContextType) is one: a
 * continuation whose context is a dispatcher is resumed on that dispatcher's threads.
 */
public interface CoroutineContext {
}
