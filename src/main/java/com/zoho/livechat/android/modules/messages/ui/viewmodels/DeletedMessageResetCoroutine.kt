package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * If the message currently being replied to or edited has been deleted,
 * reset the message-action state on [model].
 */
internal class DeletedMessageResetCoroutine(
    private val messages: List<Message>,
    private val model: ChatViewModel
) {
    suspend operator fun invoke() {
        // The first message matching either the reply target or the edit target decides.
        val message = messages.find {
            it.uniqueID == model.replyMessageUId.value ||
                    it.uniqueID == model.currentEditMessage.value?.uniqueID
        }
        // Nothing is reset when no message matches, so the state stays when the target is absent
        // from the list.
        if (message?.isDeleted == true) {
            model.resetMessageActionState()
        }
    }
}
