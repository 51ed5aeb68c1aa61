package app.listeners

/** Hears how a request about a chat (sending, closing, transferring it) goes. */
interface ChatActionListener {
    /** The request went through. */
    fun onSuccess()

    /** The request started the chat (its first message went out). */
    fun onStart()

    /** The request for chat [chid] failed, for [reason] (a ChatErrorCode's code), told as [res]. */
    fun onError(chid: String?, reason: Int, res: String?)
}
