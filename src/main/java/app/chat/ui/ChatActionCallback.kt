/*
 * Handles chat actions by forwarding only errors, with their message and code, to the fragment.
 */
package app.chat.ui

import app.listeners.ChatActionListener

class ChatActionCallback(private val fragment: ChatFragment) : ChatActionListener {
    override fun onStart() {}

    override fun onError(msg: String?, code: Int, chatId: String?) {
        fragment.showError(msg, code)
    }

    override fun onSuccess() {}
}
