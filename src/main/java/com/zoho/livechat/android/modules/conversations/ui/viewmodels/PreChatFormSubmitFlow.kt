/*
 * Submits a pre-chat form as a left message and routes the result through callbacks as a
 * PreChatFormViewModel extension. It resolves and locally stores the message, then calls
 * conversationsRepository.leaveMessage. On success it notifies listeners, hands the chat to
 * onSuccess, remaps ids and shows an offline toast. When operators are offline it resets the chat
 * status for the form's mode and may open the offline form; otherwise the error ends in
 * PreChatFormCompletionCallback.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import app.scope.AppScopes
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import display.DisplayUtil
import errors.ErrorCodes
import extensions.orFalse
import formtypes.FormType
import kotlinx.coroutines.flow.firstOrNull
import app.locator.ServiceLocator
import mode.ConversationMode
import status.AppStatus
import texts.OfflineTexts

suspend fun PreChatFormViewModel.PreChatFormSubmitFlow(
    chat: SalesIQChat,
    message: Message?,
    formType: FormType,
    onSuccess: (SalesIQChat?) -> Unit,
    forms: List<*>,
    onResult: (Int) -> Unit,
    context: Context,
) {
    // Without a department id the flow returns at once and invokes neither callback.
    val deptId = chat.deptid ?: return
    // Without a given message, the stored question message of the conversation is used.
    val submitMessage = message ?: run {
        val questionResponse = messageRepository.getMessages(chat.convID, chat.chid, Message.Type.Question)
        // The data is a nested list; the first message of the first inner list is taken, giving
        // null if data is missing or either list is empty.
        questionResponse.data
            ?.let { rawMessages -> rawMessages.firstOrNull() }
            ?.firstOrNull()
    }
    // The resolved message is inserted locally before the network call, whatever the submission
    // outcome.
    if (submitMessage != null) {
        liveChatDB.insertMessage(submitMessage)
    }
    if (formType == FormType.Chat) {
        ConversationManager.syncConversation(chat)
    }
    // The content falls back from the message content to chat.question, then to an empty string.
    val submitResponse = conversationsRepository.leaveMessage(
        chatId = chat.chid,
        convId = chat.convID,
        deptId = deptId,
        content = submitMessage?.content ?: chat.question ?: "",
        language = DisplayUtil.getLanguage(),
        formType = formType,
    )
    if (submitResponse.isSuccess) {
        // The response chatId is used below to remap the conversation ids.
        val response = submitResponse.data as LeaveMessageResponse
        // The chat is fetched again by convID, so listeners and onSuccess receive that copy rather
        // than the passed-in object.
        val completedChat = LiveChatUtil.getChatFromConvID(chat.convID)
        LiveChatUtil.triggerChatListener("CHAT_MISSED", completedChat)
        AppScopes.runOnDefault {
            onSuccess(completedChat)
        }
        updateConversationIds(response.chatId, chat.convID, false)
        MobilistenUtil.showToast(
            if (formType == FormType.Chat) {
                OfflineTexts.forChat(ServiceLocator.currentChannel)
            } else {
                OfflineTexts.forCall(ServiceLocator.currentChannel)
            },
        )
        return
    }
    val error = submitResponse.error as SalesIQResult.Error
    // OperatorsOffline is handled per form type, and every other error code goes to onSubmitError.
    if (error.code == ErrorCodes.OperatorsOffline.code) {
        if (formType != FormType.Chat) {
            auxiliaryAgentRepository.deleteMessages(chat.chid, Message.Type.Question)
            updateChatStatus(ConversationMode.Call, null, false)
            // In call mode the offline form opens only when a resolved message exists; otherwise
            // control falls through to the completion callback below.
            if (containsForms(forms, AppStatus.CallOffline, AppStatus.CallOnline) && submitMessage != null) {
                AppScopes.runOnDefault {
                    showOfflineForm(context, chat, submitMessage, forms, { startedChat -> onSuccess(startedChat) }, onResult)
                }
                return
            }
        } else {
            ConversationManager.deleteConversation(
                application.contentResolver,
                null,
                chat.chid,
                true,
                false,
            )
            val isTriggered = chat.isTriggeredChat().orFalse()
            updateChatStatus(ConversationMode.Chat, null, isTriggered)
            if (containsForms(forms, AppStatus.Offline, AppStatus.Online)) {
                // Unlike the call branch, this call is not wrapped in AppScopes.runOnDefault and
                // may pass a null message.
                showOfflineForm(context, chat, submitMessage, forms, { startedChat -> onSuccess(startedChat) }, onResult)
                return
            }
        }
    } else {
        onSubmitError(if (formType == FormType.Chat) AppStatus.Offline else AppStatus.CallOffline, error)
    }
    // This is reached for non-offline errors and for offline cases where no offline form was
    // shown.
    AppScopes.runOnDefault {
        PreChatFormCompletionCallback(onSuccess, onResult, error)
    }
}
