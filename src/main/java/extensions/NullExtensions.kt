package extensions

/** Null checks in call form. */
object NullExtensions {
    /** True when [value] is not null (as [isPresent]). */
    @JvmStatic
    fun isNotNull(value: Any?): Boolean = isPresent(value)
}
