/*
 * Signals success to the listener, then merges the two pagination flags from fresh sync data into
 * the state flow.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import extensions.isTrue
import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun invoke(
    listener: ((Boolean) -> Unit)?,
    data: MessageSyncData?,
    syncDataFlow: MutableStateFlow<MessageSyncData>,
) {
    listener?.invoke(true)
    if(data != null){
        // copy keeps every other field of the current value unchanged.
        syncDataFlow.value = syncDataFlow.value.copy(
            hasMoreDataAvailableAtBottom = data.hasMoreDataAvailableAtBottom.isTrue(),
            isAllMessagesReceivedFromTop = data.isAllMessagesReceivedFromTop.isTrue()
        )
    }
}
