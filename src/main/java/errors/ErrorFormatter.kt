/*
 * Pairs an error's code, read through ErrorCode.from, with the source that produced it.
 */
package errors

import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** Turns an operation's error into the code its source reports to the app. */
object ErrorFormatter {
    /** Where the error came from. */
    enum class ErrorSource { Conversations, Messages }

    /** The formatted error: a known [ErrorCode] of [source]. */
    class FormattedError(val source: ErrorSource, val errorCode: ErrorCode) {
        /**
         * Reports the matched case's code, so an unlisted 42 comes out as 699, not 42.
         */
        val code: Int get() = errorCode.code
    }

    @JvmStatic
    fun format(error: SalesIQResult.Error, source: ErrorSource): FormattedError =
        FormattedError(source, ErrorCode.from(error.code))
}
