/*
 * Synchronized on the object, so concurrent callers get distinct, increasing ids.
 */
package ids

/** Ids for files and messages made on this device. */
object IdUtil {

    private var last = 0L

    /** A new id: the current time in milliseconds, raised past the last id given so that no two are equal. */
    @JvmStatic
    @Synchronized
    fun generateId(): String {
        // For example, last 1000 at time 1000 gives 1001, and at time 1500 it gives 1500.
        last = maxOf(last + 1, System.currentTimeMillis())
        return last.toString()
    }
}
