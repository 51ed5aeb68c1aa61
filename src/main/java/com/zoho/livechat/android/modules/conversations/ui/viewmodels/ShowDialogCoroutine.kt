/*
 * Requests a confirmation from CallConsentController, passing the onConfirmed method of a
 * ConfirmCallback built from all the arguments; the call starts only when that method receives
 * true.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import callconsent.CallConsentController
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Returns whatever requestConfirmation returns.
 */
internal suspend fun ShowDialogCoroutine(
    context: Context,
    model: PreChatFormViewModel,
    chat: SalesIQChat,
    message: Message,
    preChatFormFields: List<PreChatFormField<*>?>?,
    onChatAvailable: (chat: SalesIQChat?) -> Unit,
    onChatError: (chat: SalesIQChat?) -> Unit
) =
    CallConsentController.requestConfirmation(
        context,
        ConfirmCallback(
            model,
            context,
            chat,
            message,
            preChatFormFields,
            onChatAvailable,
            onChatError
        )::onConfirmed
    )
