/*
 * Starts an audio chat after checking call availability and reports the outcome through
 * onChatAvailable. A passed check saves the message, starts the chat and reports the chat found by
 * conversation id. A failed start shows a mapped error, removes question messages, and either
 * reopens a call pre-chat form or reports null. A missing department reports null at once.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import action.ActionType
import android.content.Context
import callconsent.CallConsentController
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import errors.ErrorCode
import errors.ErrorMessageMapper
import form.PreChatFormType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.MediaType
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import visitor.VisitorInfo

internal suspend fun invokeWithScope(
    chatSessionCoroutineScope: CoroutineScope,
    model: PreChatFormViewModel,
    chat: SalesIQChat,
    message: Message,
    onChatAvailable: (chat: SalesIQChat?) -> Unit,
    preChatFormFields: List<PreChatFormField<*>?>?,
    context: Context,
    onChatError: (chat: SalesIQChat?) -> Unit
) {

    // The let block yields callAvailability, which is non-null, so the run branch below executes
    // only when deptid is null.
    chat.deptid?.let { departmentId ->
        val callAvailability =
            CallConsentController.checkCallAvailability(model.application, chat, true)

        if (callAvailability.isSuccess) {
            // Saved before the chat starts; the failure path below deletes the chat's question
            // messages again.
            model.saveMessageUseCase.saveMessage(message)
            val localChatResponse =
                model.startChatUseCase.startChat(
                    chat.convID,
                    null,
                    departmentId,
                    MediaType.Audio,
                    false,
                    false,
                    null,
                    null,
                    VisitorInfo.getVisitorId(),
                    extras = null
                )

            // The callback gets the chat looked up again by conversation id, not the argument.
            if (localChatResponse.isSuccess) {
                PreChatFormViewModel.notifyChat(
                    onChatAvailable, LiveChatUtil.getChatFromConvID(
                        chat.convID
                    )
                )
            }

            if (!localChatResponse.isSuccess) {
                // Cast so its code can be compared and mapped to a Conversations message resource
                // for the user.
                val localError = localChatResponse.error as SalesIQResult.Error
                CallConsentController.showMessage(
                    model.application.getString(
                        ErrorMessageMapper.from(localError, ErrorMessageMapper.Module.Conversations).messageResId
                    )
                )

                model.deleteMessagesUseCase.delete(chat.chid, Message.Type.Question)

                // Example: startChat fails with CallUnavailable and a call form exists; the reset
                // is launched, startCall runs, the form opens and the return skips the null
                // notification.
                if (localError.code == ErrorCode.CallUnavailable.code) {
                    chatSessionCoroutineScope.launch {
                        model.delayedReset()
                    }

                    model.startCall(ActionType.Call, null, false)

                    if (model.hasPreChatForm(
                            preChatFormFields,
                            PreChatFormType.CallOnline,
                            PreChatFormType.CallOffline
                        )
                    ) {
                        model.openPreChatForm(
                            context,
                            chat,
                            message,
                            preChatFormFields,
                            MediaType.Audio,
                            onChatAvailable,
                            onChatError
                        )
                        // Leaves the whole function, not only the let block, so the run branch
                        // never follows.
                        return
                    }
                } else {
                    // Any other error code goes to the form error handler for the online call
                    // form.
                    model.handleFormError(
                        PreChatFormType.CallOnline,
                        localError
                    )
                }
                // Reached for every failed start except the form-reopen case.
                PreChatFormViewModel.notifyChat(onChatAvailable, null)
            }
        }

        // A failed check reports null without saving the message or starting a chat.
        if (!callAvailability.isSuccess) {
            callAvailability.error as SalesIQError
            PreChatFormViewModel.notifyChat(onChatAvailable, null)
        }
        callAvailability
    } ?: run {
        // Without a department id nothing is checked or started; question messages are removed and
        // null is reported.
        PreChatFormViewModel.e(model)
        model.deleteMessagesUseCase.delete(chat.chid, Message.Type.Question)
        PreChatFormViewModel.notifyChat(onChatAvailable, null)
    }
}
