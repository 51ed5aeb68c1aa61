/*
 * Starts a chat conversation from a pre-chat form submission and reports the outcome through
 * callback. It needs the chat's department id. It syncs the optional question and the
 * conversation, picks the message text, then calls createConversationUseCase. On success the
 * callback gets the chat looked up again by conversation id. On failure the local conversation is
 * deleted, and when no operators are online the flow may hand over to submitForm instead of
 * reporting failure.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import app.ApplicationProvider
import availability.AppStatus
import channels.ChatType
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Type as InputCardType
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import display.DisplayUtil
import errors.ErrorCode
import extensions.orFalse
import kotlinx.coroutines.flow.firstOrNull
import strings.ChatStrings
import types.ConversationType

internal suspend fun PreChatFormViewModel.submit(chat: SalesIQChat, listener: (Any?) -> Unit, question: Message?, fields: List<*>, context: Context, callback: ((Boolean, SalesIQChat?) -> Unit)?) {
        // Without a department id no conversation can be created, so the callback gets false and a
        // null chat at once.
        val department = chat.deptid ?: return PreChatFormViewModel.invokeCallback(callback, false, null)
        question?.let {
            syncMessageUseCase(it)
        }

        ConversationManager.syncConversation(chat)
        val cid = chat.convID
        // A typed question wins; otherwise the content of the first stored Question-type message
        // for this conversation is used, with an empty string if there is none.
        val message = question?.content ?: messageUseCase(chat.convID, chat.chid, InputCardType.Question).data?.firstOrNull()?.getOrNull(0)?.content ?: ""

        val createConversationApiResult: SalesIQResult<Unit> = createConversationUseCase(
            cid,
            message,
            department,
            ChatType.Chat,
            chat.isTriggeredChat.orFalse(),
            false,
            null,
            null,
            DisplayUtil.getResolution(),
        )

        if (createConversationApiResult.isSuccess) {
            val createdChat = LiveChatUtil.getChatWithAnyId(chat.convID)
            // The callback runs before the status check, so callers see success even when the chat
            // has status 3 and the chat-ended toast follows.
            PreChatFormViewModel.invokeCallback(callback, true, createdChat)
            if (createdChat?.status == 3) {
                MobilistenUtil.showToast(ChatStrings.getChatEndedMessage(ApplicationProvider.getApplication()))
                refreshConversationsUseCase(ConversationType.Chat)
            }
        } else {
            // A failed result is expected to carry a SalesIQResult.Error; the cast throws
            // otherwise.
            val error = createConversationApiResult.error as SalesIQResult.Error
            ConversationManager.deleteConversation(_appContext.contentResolver, null, chat.chid, true, false)
            if (error.code == ErrorCode.NoOperatorsOnline.code) {
                createEvent(ConversationType.Chat, null, chat.isTriggeredChat.orFalse())
                if (isFormApplicable(fields, AppStatus.Online, AppStatus.Offline)) {
                    // Returning here leaves the outcome to submitForm's completion, so the
                    // callback is not also invoked with false below.
                    submitForm(context, chat, question, fields, ChatType.Chat, { success, formChat -> callback?.invoke(success, formChat) }, listener)
                    return
                }
            } else {
                handleConversationCreationFailure(AppStatus.Online, error)
            }
            // Reached on every failure path except the form hand-off above.
            PreChatFormViewModel.invokeCallback(callback, false, null)
        }
    }
