/*
 * Chooses the visitor-facing string for an error: the code becomes an ErrorCode, and each case
 * picks a string resource.
 */
package errors

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** The text shown to the visitor for an operation's error. */
object ErrorMessageMapper {
    /** The part of the chat that failed. */
    enum class Module { Conversations, Messages }

    /** The visitor's text for an error, as a string resource. */
    class ErrorMessage(val errorCode: ErrorCode, val messageResId: Int)

    @JvmStatic
    fun from(error: SalesIQResult.Error, module: Module): ErrorMessage {
        val errorCode = ErrorCode.from(error.code)
        /**
         * The when covers every ErrorCode, so a new case fails compilation until it gets a string.
         * ChatNotFound shares the generic text with Unknown, and the module argument does not
         * affect the choice.
         */
        val resId = when (errorCode) {
            ErrorCode.NoOperatorsOnline -> R.string.siq_h13_error_operators_offline
            ErrorCode.CallUnavailable -> R.string.call_failed_message
            ErrorCode.DepartmentMissing -> R.string.chat_department_missing
            ErrorCode.ChatNotFound, ErrorCode.Unknown -> R.string.siq_h13_error_unknown
        }
        return ErrorMessage(errorCode, resId)
    }
}
