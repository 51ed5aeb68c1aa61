/*
 * Hands a message to the given listener from within a suspending context.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal suspend fun runSuspend(listener: (Message) -> Unit, message: Message) {
    listener.invoke(message)
}
