/*
 * Wraps a chat operation's outcome as data or an error; success is decided by whether an error is
 * present.
 */
package com.zoho.livechat.android.modules.common.result

/**
 * The outcome of a chat operation: [data] on success, [error] on failure (never both). The error is
 * an [Error] from the chat's operations, or a uiresults.SalesIQError from those the app's callbacks
 * hear (calls); callers cast it to the one they expect.
 */
class SalesIQResult<out T> private constructor(val data: T?, val error: Any?) {

    /** True when the operation succeeded. */
    val isSuccess: Boolean get() = error == null

    /** Why an operation failed: an error [code] (see errors.ErrorCode) and an optional [message]. */
    class Error(val code: Int, val message: String? = null)

    /**
     * The constructor is private, so these two factories are the only way to make a result.
     */
    companion object {
        @JvmStatic
        fun <T> success(data: T): SalesIQResult<T> = SalesIQResult(data, null)

        @JvmStatic
        fun <T> failure(error: Any): SalesIQResult<T> = SalesIQResult(null, error)
    }
}
