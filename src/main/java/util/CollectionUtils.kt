package util

/** Small lookups over collections that may be null. */
object CollectionUtils {
    /** The first item of [items] that [predicate] accepts; null when none does or [items] is null. */
    @JvmStatic
    fun <T> find(items: Iterable<T>?, predicate: (T) -> Boolean): T? = items?.firstOrNull(predicate)
}
