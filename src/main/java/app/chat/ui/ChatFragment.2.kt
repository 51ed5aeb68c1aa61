package app.chat.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.actions.MessageAction
import livechat.analytics.SessionAnalyticsManager
import livechat.common.ObjectUtils
import livechat.dialogs.DialogBuilder
import livechat.results.ChatErrorType
import livechat.results.ChatResult
import livechat.sending.ChatActionListener
import livechat.sending.MessageSender
import app.support.ThemeColors
import livechat.ui.MessageOptions.MessageOperationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Main chat UI fragment.
 */
internal class ChatFragment : Fragment() {

    private val delegate by lazy { Delegate() }

    // ─── Conversation sync ───────────────────────────────────────────────────────

    private fun syncConversation() {
        lifecycleScope.launch {
            a_2.syncConversation(currentChat)
        }
    }

    private fun notifyChatCancelled(conversationId: String) {
        lifecycleScope.launch {
            // Posting and clearing run in order in one coroutine, so the clear never comes before
            // the cancelled result.
            SessionAnalyticsManager.postChatResult(conversationId, ChatResult.failure(ChatErrorType.Cancelled))
            SessionAnalyticsManager.clear(conversationId)
        }
    }

    // ─── findVisitorChat ─────────────────────────────────────────────────────────

    private suspend fun findVisitorChat(): VisitorChat? =
        withContext(Dispatchers.IO) {
            LiveChatUtil.getChatWithAnyId(currentChat?.convID)?.let { salesIQChat ->
                LiveChatUtil.getVisitorChatObject(salesIQChat)
            }
        }

    private suspend fun fetchChat(chid: String): SalesIQChat? =
        withContext(Dispatchers.IO) {
            LiveChatUtil.getChat(chid)
        }

    // ─── sendMessage ─────────────────────────────────────────────────────────────

    private fun sendMessage(message: Message) {
        // The input is emptied as soon as sending starts, before the outcome is known.
        setEditTextValue(chatViewHolder.msgEditText, "")
        MessageSender(
            message.content,
            currentChat?.visitorid,
            message.id,
            currentChat?.chid,
            object : ChatActionListener {
                override fun onChatStarted() {
                    // The opening flag is reset before the start callback runs.
                    chatViewModel.setChatOpeningApiInProgress(false)

                    // Falls back to the message's acknowledgement key while no conversation id exists yet
                    val convId = currentChat?.convID ?: (message.acknowledgementKey ?: "")
                    chatViewModel.invokeStartChatCallbackAsync(convId)
                }

                override fun onFailure(errorMessage: String?, code: Int, reason: String?) {
                    // A failure result is recorded only once a conversation id exists.
                    // onSendFailed runs in either case.
                    if (currentChat?.convID != null) {
                        lifecycleScope.launch {
                            SessionAnalyticsManager.postChatResult(
                                currentChat?.convID!!, ChatResult.failure(ChatErrorType.Unknown(code, reason))
                            )
                        }
                    }
                    onSendFailed(errorMessage, code)
                }

                override fun onSuccess() {
                    lifecycleScope.launch {
                        val chat = findVisitorChat()
                        // A success is posted only when a visitor chat could be built from the
                        // current conversation.
                        if (chat != null) {
                            SessionAnalyticsManager.postChatResult(currentChat?.convID!!, ChatResult.success(chat))
                        }
                    }
                }
            }
        ).send()
    }

    private fun attachRecyclerView() {
        lifecycleScope.launch {
            messagesAdapter.setRecyclerView(chatViewHolder.recyclerView)
        }
    }

    /**
     * Null messages and messages with a null serverTime sort last, because nulls compare lower
     * than any time. For example, times 5, null and 9 come out as 9, 5, null.
     */
    private fun sortByServerTimeDescending(messages: List<Message?>): List<Message?> =
        messages.sortedByDescending { it?.serverTime }

    // ─── Attachment options ──────────────────────────────────────────────────────

    private fun isVoiceMessageEnabled(): Boolean = LiveChatUtil.isVoiceMessageEnabled()

    private fun isFileSharingEnabled(): Boolean = LiveChatUtil.isFileSharingEnabled()

    // ─── Message actions ─────────────────────────────────────────────────────────

    private fun onMessageActionSelected(messageOperationData: MessageOperationData) {
        when (messageOperationData.action) {
            MessageAction.Copy -> {
                // The content is copied if present, and the comment otherwise. If both are null,
                // nothing reaches the clipboard.
                val text = messageOperationData.message?.content ?: messageOperationData.message?.comment
                if (text != null) {
                    LiveChatUtil.copyText(text)
                }
            }

            MessageAction.Edit, MessageAction.Reply -> handleMessageAction(messageOperationData)

            MessageAction.Delete -> {
                if (activity != null) {
                    // The activity check comes first so that requireActivity cannot throw. The
                    // dialog body depends on whether the message already has a uniqueID.
                    alertDialog = DialogBuilder.createAlertDialog(
                        requireActivity(),
                        getString(r_2.S2),
                        getString(
                            if (ObjectUtils.isNotEmpty(messageOperationData.message?.uniqueID)) r_2.P2 else r_2.O2
                        ),
                        getString(r_2.R2),
                        { dialog, _ ->
                            dialog.dismiss()
                            val message = messageOperationData.message
                            // Failed messages only exist locally; sent ones are deleted on the server
                            if (message?.conversationId != null) {
                                if (message.status == Message.f_2.Failure) {
                                    chatViewModel.deleteMessage(message.chatId, message.id, true)
                                } else {
                                    // A sent message is removed by its conversation id and
                                    // uniqueID, not by its local chat id and message id.
                                    chatViewModel.deleteMessageFromRemote(message.conversationId, message.uniqueID)
                                }
                            } else if (message != null) {
                                // A message with no conversation id is deleted locally through the
                                // two-argument call, whatever its status.
                                chatViewModel.deleteMessage(message.chatId, message.id)
                            }
                        },
                        ThemeColors.resolveColor(activity, j_2.w1),
                        getString(r_2.Q2),
                        { dialog, _ -> dialog.dismiss() },
                        isCancelable = true,
                    )
                }
            }

            MessageAction.Retry -> messageOperationData.message?.let { retryMessage(it) }

            else -> LiveChatUtil.log("Unhandled message action: " + messageOperationData.action)
        }
    }

    private fun onReplyMessageSelected(message: Message?) {
        if (message != null) {
            // The reply target's uniqueID is stored before the reply action is handled.
            chatViewModel.replyMessageUId.value = message.uniqueID
            handleMessageAction(MessageOperationData.reply().copy(message = message))
        }
    }

    // ─── Chat availability ───────────────────────────────────────────────────────

    /**
     * Closes the screen after informing the user when the chat can no longer be found.
     */
    private fun validateChatExists() {
        lifecycleScope.launch {
            val chat = withContext(Dispatchers.IO) {
                // The chat is looked up by conversation id first, then by chid. Both lookups run
                // off the main thread.
                LiveChatUtil.getChatFromConvID(conversationId) ?: LiveChatUtil.getChat(chid)
            }
            if (ObjectUtils.isNull(chat)) {
                val title = getString(r_2.N2)
                val message = getString(r_2.C2)
                // The fragment's view may already be gone when this coroutine resumes, so the
                // keyboard is hidden only while a view exists.
                if (ObjectUtils.isNotNull(view)) {
                    LiveChatUtil.hideKeyboard(view)
                }
                // Both callbacks finish the host activity, so the screen closes however the dialog
                // ends.
                showAlertDialog(title, message, { _, _ -> activity?.finish() }, { activity?.finish() })
            }
        }
    }
}
