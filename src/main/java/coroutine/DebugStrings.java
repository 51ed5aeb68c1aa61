/*
 * Builds short debug labels from an object's class and identity.
 */
package coroutine;

/**
 * Short texts naming an object in debug output.
 */
public final class DebugStrings {
    private DebugStrings() {
    }

    public static String getClassSimpleName(Object value) {
        // Uses the runtime class, so a subclass shows its own name.
        return value.getClass().getSimpleName();
    }

    /**
     * The identity hash code in hex, as Object.toString shows it.
     */
    public static String getHexAddress(Object value) {
        // Uses the identity hash, so an overridden hashCode doesn't change it.
        return Integer.toHexString(System.identityHashCode(value));
    }
}
