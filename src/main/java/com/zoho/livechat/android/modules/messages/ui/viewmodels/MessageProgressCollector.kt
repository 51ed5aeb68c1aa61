/*
 * Publishes each received progress list, unchanged, to the model's data-transfer progress state
 * flow, replacing the previous value.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

private class MessageProgressCollector(private val model: ChatViewModel) {
    suspend operator fun invoke(progressList: List<MessageProgress>) {
        model.messageDataTransferProgressMutableStateFlow.value = progressList
    }
}
