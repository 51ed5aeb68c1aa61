/*
 * Collects message lists into the chat view model. Each emission launches a coroutine in [scope]
 * that clears the reply/edit state for deleted messages, then publishes the list without waiting
 * for it.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MessagesCollector(
    private val scope: CoroutineScope,
    private val model: ChatViewModel
) : FlowCollector<List<Message>> {

    override suspend fun emit(messages: List<Message>) {
        scope.launch { DeletedMessageResetCoroutine(messages, model)() }
        model.messagesMutableStateFlow.value = messages
        // The flag is set only after the initial transcript call has completed. Nothing here sets
        // it back.
        if (model.isInitialTranscriptCallCompleted && !model.isMessagesReceivedAfterFirstApi) {
            model.isMessagesReceivedAfterFirstApi = true
        }
    }
}
