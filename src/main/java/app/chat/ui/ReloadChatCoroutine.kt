package app.chat.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine that shows the confirmation dialog with its default click handling.
 *
 * @param chatFragment The [ChatFragment] initiating the dialog.
 */
internal class ReloadChatCoroutine(private val chatFragment: ChatFragment) {

    /**
     * Executes showing the confirmation dialog.
     *
     * @param scope The coroutine scope it runs in.
     */
    fun runOn(scope: CoroutineScope) {
        // This passes the same false flag as the too-large dialog, but no click listener.
        chatFragment.showConfirm(false)
    }
}
