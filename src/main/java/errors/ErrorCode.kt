/*
 * Maps the chat's numeric error codes to named cases, with Unknown catching the rest.
 */
package errors

/** The error codes of the chat's operations, as carried by SalesIQResult.Error. */
enum class ErrorCode(val code: Int) {
    /** No operator of the department is online to take the chat. */
    NoOperatorsOnline(600),
    /** A call can't be started now. */
    CallUnavailable(601),
    /** The chat has no department. */
    DepartmentMissing(602),
    /** The chat isn't kept (any more). */
    ChatNotFound(603),
    /** Anything else. */
    Unknown(699);

    /**
     * from searches values() in order: from(602) gives DepartmentMissing, and both from(500) and
     * from(699) give Unknown.
     */
    companion object {
        /** The error of [code]; [Unknown] for a code not listed. */
        @JvmStatic
        fun from(code: Int): ErrorCode = values().firstOrNull { it.code == code } ?: Unknown
    }
}

/** The codes under the names the offline-form flow uses. */
object ErrorCodes {
    /** The same as [ErrorCode.NoOperatorsOnline]. */
    @JvmField
    val OperatorsOffline = ErrorCode.NoOperatorsOnline
}
