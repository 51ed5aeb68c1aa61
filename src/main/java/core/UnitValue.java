/*
 * Provides a single shared object standing for a call with no result.
 */
package core;

/**
 * The one value of a call that has no result to give.
 */
public final class UnitValue {
    /**
     * Only instance; the private constructor prevents others.
     */
    public static final UnitValue INSTANCE = new UnitValue();
    /** The same value, under the name that CoroutineStartersKt reads. */
    public static final UnitValue value = INSTANCE;

    private UnitValue() {
    }

    @Override
    public String toString() {
        return "Unit";
    }
}
