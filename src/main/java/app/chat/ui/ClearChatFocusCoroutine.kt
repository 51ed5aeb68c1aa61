package app.chat.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine that clears focus from the chat input and hides the keyboard.
 *
 * @param chatFragment The [ChatFragment] whose input should lose focus.
 */
internal class ClearChatFocusCoroutine(
    private val chatFragment: ChatFragment,
) {

    /**
     * Removes focus from the chat input field and dismisses the soft keyboard.
     *
     * @param scope The coroutine scope it runs in.
     */
    fun runOn(scope: CoroutineScope) {
        // Both steps touch views, so this must run on the main thread.
        chatFragment.chatViewHolder.inputView.clearFocus()
        chatFragment.hideKeyboard()
    }
}
