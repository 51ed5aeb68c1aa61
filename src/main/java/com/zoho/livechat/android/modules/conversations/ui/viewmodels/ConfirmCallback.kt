/*
 * Holds every argument needed to start a call until a confirmation answer arrives, then passes
 * them with both callbacks to the view model's initiateCall. The error callback is wrapped in
 * ChatResultWrapper and handed over through that wrapper's bound method.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class ConfirmCallback(
    private val model: PreChatFormViewModel,
    private val context: Context,
    private val chat: SalesIQChat,
    private val message: Message,
    private val preChatFormFields: List<PreChatFormField<*>?>?,
    private val onChatAvailable: (chat: SalesIQChat?) -> Unit,
    private val onChatError: (chat: SalesIQChat?) -> Unit
) {

    fun onConfirmed(isConfirmed: Boolean) {
        // A false answer does nothing, so neither callback is invoked here.
        if (isConfirmed) {
            model.initiateCall(
                context,
                chat,
                message,
                preChatFormFields,
                ChatResultWrapper(onChatError)::onChatAvailable,
                onChatAvailable
            )
        }
    }
}
