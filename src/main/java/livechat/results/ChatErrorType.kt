package livechat.results

/** Why a chat did not start. */
sealed class ChatErrorType {
    /** The visitor cancelled it. */
    object Cancelled : ChatErrorType()

    /** It failed with [code] (a ChatErrorCode's code) for [reason]. */
    data class Unknown(val code: Int, val reason: String?) : ChatErrorType()
}
