/*
 * Holds the outcome of one store request as either a value or a Throwable, and the factories set
 * exactly one of them. A null failure therefore means success even when the value itself is null.
 * result rethrows the failure, while getOrNull turns both a failure and a value of another type
 * into null.
 */
package result

/**
 * What a store request gave: the value it read or wrote, or the failure that stopped it. The value's
 * type is the caller's to name ([result], [getOrNull]), as each request gives its own kind.
 */
class ApiResult private constructor(
    @PublishedApi internal val value: Any?,
    private val failure: Throwable?,
) {

    /** True when the request went through. */
    val isSuccess: Boolean
        get() = failure == null

    /** The value; throws the failure when the request failed. */
    @Suppress("UNCHECKED_CAST")
    fun <T> result(): T {
        failure?.let { throw it }
        return value as T
    }

    /** The value, or null when the request failed or gave no value of type [T]. */
    inline fun <reified T> getOrNull(): T? = if (isSuccess) value as? T else null

    companion object {
        @JvmStatic
        fun success(value: Any?): ApiResult = ApiResult(value, null)

        @JvmStatic
        fun failure(failure: Throwable): ApiResult = ApiResult(null, failure)

        /** The outcome of [block]: its value, or what it threw. */
        @JvmStatic
        inline fun of(block: () -> Any?): ApiResult = try {
            success(block())
        } catch (e: Exception) {
            // Only Exception is caught, so an Error thrown by the block escapes `of` instead of
            // becoming a failure.
            failure(e)
        }
    }
}
