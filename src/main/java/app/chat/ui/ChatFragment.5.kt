package app.chat.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.InputStateStore
import app.base.BaseFragment
import app.core.DisplayUtil
import app.core.TimeUtil
import app.data.WaitingChatStore
import app.dialogs.DialogBuilder
import livechat.ui.ChatLoggerHelper
import app.extensions.hide
import app.extensions.isNotNull
import app.extensions.isNotNullOrEmpty
import app.extensions.toAttenderAvatar
import app.extensions.toFormattedDateTime
import app.holders.ChatViewHolder
import app.listeners.AttachmentListener
import app.listeners.CardActionListener
import app.listeners.ChatCallback
import app.listeners.ReplyListener
import app.listeners.ScrollListener
import app.models.ChatResult
import app.support.ThemeColors
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatFragment :
    BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    CardActionListener,
    ReplyListener,
    View.OnTouchListener,
    ChatCallback,
    AttachmentListener,
    ScrollListener {
    private var chatId2: String? = null
    private var conversationId: String? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var chatAdapter: InputStateStore? = null
    private var chat: SalesIQChat? = null

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    private class MessageScrollHistory {
        private val history by lazy { mutableListOf<MessageScrollData>() }
        private val maxSize = 3

        /**
         * Keeps at most maxSize (3) entries; a fourth push drops the oldest, so pushing A, B, C, D
         * leaves B, C, D.
         */
        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear() {
            history.clear()
        }

        /**
         * Returns the most recent push first, and null once the history is empty.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }
    }

    /**
     * Refreshes the view state on the main thread.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message refreshes the view, whatever its what or payload.
         */
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    private fun showMessages(list: List<Message>) {
        chatAdapter?.let { adapter ->
            val isSameChat = adapter.getChat() != null && chat?.chid == adapter.getChat()?.chid
            if (!isSameChat && chat != null) {
                adapter.setChat(chat)
            }
            // Read before the list changes, so it reflects whether the first item was fully
            // visible under the old data.
            val isScrollToBottomEnabled =
                layoutManager?.findFirstCompletelyVisibleItemPosition() == 0
            val modifiedList = list.toMutableList<Message?>()
            val currentStatus = chat?.status
            // Statuses 1, 5 and 6 skip the loader placeholders and may show the waiting message
            // instead.
            if (currentStatus.isNotNull() && currentStatus != 1 && currentStatus != 6 && currentStatus != 5) {
                // Null entries act as loader placeholders at the top and the bottom of the list
                val hasOlderMessages =
                    list.isNotEmpty() &&
                        !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop &&
                        list.sortedBy { it.sequenceId }.firstOrNull()?.sequenceId != 1L
                if (hasOlderMessages) {
                    modifiedList.add(null)
                }
                // An empty list that can still grow at the bottom gets a single null at index 0.
                if (list.isEmpty() && chatViewModel.messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom) {
                    modifiedList.add(0, null)
                }
            } else {
                // Show the attender's pending message while the conversation has no messages yet
                val currentMessages = chatViewModel.messagesStateFlow.value
                if (currentMessages != null && currentMessages.isEmpty() && conversationId.isNotNullOrEmpty() &&
                    WaitingChatStore.getWaitingChatDetails(conversationId) != null
                ) {
                    // The id comes from the current time, so each rebuild makes a new temporary
                    // entry rather than reusing one.
                    val details = WaitingChatStore.getWaitingChatDetails(conversationId)
                    val currentTime = TimeUtil.currentTime()
                    val attenderName = details?.attenderName
                    val attenderId = details?.attenderId ?: "bot"
                    val attender = Message.b_2(attenderName, attenderName.toAttenderAvatar())
                    val formattedTime = currentTime.toFormattedDateTime()
                    val canShowOperatorImageInChat = LiveChatUtil.canShowOperatorImageInChat()
                    val waitingMessage =
                        Message(
                            conversationId = conversationId,
                            acknowledgementKey = null,
                            chatId = "temp_chid",
                            messageType = Message.g_2.Text,
                            status = Message.f_2.Sending,
                            id = currentTime.toString(),
                            content = "",
                            attachment = null,
                            meta = null,
                            respondedMessage = null,
                            clientTime = currentTime,
                            serverTime = currentTime,
                            sender = attenderId,
                            displayName = attenderName,
                            attender = attender,
                            isBot = true,
                            isTyping = false,
                            canShowOperatorImage = canShowOperatorImageInChat,
                            isFirstMessage = true,
                            formattedClientTime = formattedTime,
                        )
                    // Inserted at index 0 as a temporary copy; the attender is hidden for
                    // intelligent triggers.
                    modifiedList.add(
                        0,
                        waitingMessage.copy(
                            showAttender = !(details != null && details.isIntelligentTrigger),
                            isTemporary = true,
                        ),
                    )
                }
            }
            // One-shot flag: cleared before the reset so the action state is reset only on this
            // update.
            if (chatViewModel.dismissEditReplyLayoutInNextUpdate) {
                chatViewModel.dismissEditReplyLayoutInNextUpdate = false
                chatViewModel.resetMessageActionState()
            }
            // Saved before the new list is applied so the prior scroll position can be restored
            // below.
            val listState: Parcelable? = chatViewHolder.recyclerView.layoutManager?.onSaveInstanceState()
            val position = findFirstVisiblePosition()
            // With pending messages the list is submitted without the forced refresh and scroll of
            // the else branch.
            if (hasPendingMessages()) {
                adapter.submitList(modifiedList)
            } else {
                adapter.setMessages(modifiedList)
                chatAdapter?.notifyDataSetChanged()
                scrollToBottom()
            }
            if (position == 0) {
                scrollToBottom()
            }
            if (isScrollToBottomEnabled) {
                chatViewHolder.recyclerView.layoutManager?.onRestoreInstanceState(listState)
            }
            val emptyView = chatViewHolder.emptyView
            // The temporary chat id and start-chat requests never show the empty view, even with
            // no items.
            val isEmptyChat = chatId2 != "temp_chid" && !isStartChatRequest() && chatAdapter != null && chatAdapter?.itemCount == 0
            if (isEmptyChat) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }
        updateViewState()
        updateHandOffOptions(list)
    }

    private fun sendFormMessage(message: Message?) {
        // Only a message with content is sent, as a copy marked Sending.
        if (message?.content != null) {
            // Send the form question through the pre-chat form API
            chatViewModel.sendPreChatFormQuestionAsync(
                chat,
                message.copy(status = Message.f_2.Sending)
            ) { success ->
                if (success) {
                    onKeyboardStateChanged(chat?.isTriggeredChat() == true)
                    restoreDraft(chatViewHolder.msgEditText, chat?.draft)
                } else {
                    LiveChatUtil.log("Form message sending failed")
                }
            }
        } else {
            LiveChatUtil.log("Form message or question content is null")
        }
    }

    private fun onChatDialogDismissed(di: DialogInterface) {
        // A dismissed dialog is reported as a cancelled result for request code 302.
        onActivityResult(302, Activity.RESULT_CANCELED, null)
    }

    private fun setupAdvertiseBadge() {
        // A chat with status 3 or 4 falls through to the hide branch, because chat is non-null
        // there.
        if (chat != null && chat?.status != 4) {
            if (chat?.status != 3 && LiveChatUtil.canShowAdvertiseBadge()) {
                chatViewHolder.advertiseBadge.visibility = View.VISIBLE
                chatViewHolder.closeButton.setOnClickListener { onWebsiteClick(it) }
                if (chatViewHolder.recyclerView.isNotNull()) {
                    scrollToBottom()
                }
                return
            }
        }
        if (chat != null || !LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.advertiseBadge.hide()
            return
        }
        // Reached only with no chat and the badge allowed; the close button then uses the
        // advertise handler.
        chatViewHolder.advertiseBadge.visibility = View.VISIBLE
        chatViewHolder.closeButton.setOnClickListener { onAdvertiseBadgeClick(it) }
        if (chatViewHolder.recyclerView.isNotNull()) {
            scrollToBottom()
        }
    }

    private fun applyInitialQuestion(): String? {
        val question = arguments?.getString("question", null)
            ?: ZohoLiveChat.e_2.d()
        if (question.isNotNull())
            setDraftText(chatViewHolder.msgEditText, question)

        // A start-chat request leaves the input visible but dimmed and disabled, with its click,
        // touch and background removed.
        if (isStartChatRequest()) {
            chatViewHolder.inputBox.setOnClickListener(null)
            chatViewHolder.inputBox.setOnTouchListener(null)
            chatViewHolder.inputBox.setBackgroundResource(0)

            chatViewHolder.inputContainer.alpha = 0.52f
            chatViewHolder.msgEditText?.apply {
                isEnabled = false
                alpha = 0.52f
            }
            chatViewHolder.sendButton?.alpha = 0.38f
        }
        return question
    }

    private fun showConsentDialog(
        chatID: String,
        onDismiss: DialogInterface.OnClickListener,
    ) {
        val consentText = SpannableString(getString(r_2.U))
        val policyLink = getString(r_2.i0)
        val privacyUrl = LiveChatUtil.getChatConsentPolicyUrl()

        // When a policy URL is set, append a clickable link after the consent text
        val consentTextSpannable = if (!TextUtils.isEmpty(privacyUrl)) {
            val linkText = "$consentText $policyLink"
            SpannableString(linkText).apply {
                // The link starts one character past the consent text; with a 40-character text it
                // spans from index 41 to the end.
                val linkStartIndex = consentText.length + 1 // Adjust for the space between text and link
                setSpan(PlainLinkSpan(privacyUrl), linkStartIndex, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ThemeColors.getAccentColor(requireContext())), linkStartIndex, linkText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        } else {
            consentText
        }
        val dialogContext = context
        val title = getString(r_2.Z)
        val positiveText = getString(r_2.V)
        val negativeText = getString(r_2.W)
        val gdprDialogButtonLabel = ThemeColors.resolveColor(context, j_2.w1)
        DialogBuilder.showAlert(
            context = dialogContext,
            title = title,
            message = consentTextSpannable,
            positiveText = positiveText,
            onPositiveListener = onDismiss,
            negativeText = negativeText,
            linkColor = gdprDialogButtonLabel,
            onNegativeListener = { di, which -> onConsentDeclined(chatID, di, which) },
            onDismissListener = { di -> onConsentCancelled(chatID, di) },
        )
    }

    private fun onWebsiteClick(view: View) {
        LiveChatUtil.openUrl("https://product.example/")
    }

    private suspend fun loadChatById(conversationId0: String?) {
        // Removed before loading, so this argument is read at most once per fragment.
        arguments?.remove("is_from_start_chat")
        // Lookups run on the IO dispatcher; chat is assigned there and read only after withContext
        // returns.
        withContext(Dispatchers.IO) {
            // Resolve the chat locally by conversation id, then by chat id
            var loadedChat = LiveChatUtil.getChatFromConvID(conversationId0)
            if (loadedChat == null) {
                // Without a conversation id the lookup falls back to the "trigger_temp_chid" chat.
                loadedChat = LiveChatUtil.getChat(conversationId0 ?: "trigger_temp_chid")
            }
            chat = loadedChat
        }

        // Sync the loaded chat to the adapter, the fragment state and the ViewModel
        chat?.let { loadedChat ->
            chatAdapter?.setChat(loadedChat)
            conversationId = loadedChat.convID
            chatId2 = loadedChat.chid

            chatViewModel.setAndRefreshCurrentConversationData(
                conversationId0,
                conversationId0 ?: "trigger_temp_chid",
            )

            restoreChatState()

            // Logging needs a conversation id; the chat is logged as sent before its log entry is
            // cleared.
            if (conversationId0 != null) {
                val chatResult = ChatResult.from(LiveChatUtil.getVisitorChatObject(loadedChat))
                ChatLoggerHelper.logChatSent(conversationId0, chatResult)
                ChatLoggerHelper.clearChat(conversationId0)
            }
        }
    }

    private fun acceptGdprConsent() {
        // The consent flag is written before the conversation is synced.
        DisplayUtil.getSharedPreferences()?.edit()?.apply {
            putBoolean("chat_gdpr_consent", true)
            apply()
        }
        chat?.let { chat ->
            a_2.syncConversation(chat)
        }
    }

    private class PlainLinkSpan(
        private val url: String,
    ) : ClickableSpan() {
        /**
         * An empty URL makes the click do nothing.
         */
        override fun onClick(widget: View) {
            if (url.isNotEmpty()) {
                LiveChatUtil.openUrl(url)
            }
        }

        /**
         * Not calling super skips the default link color, so the ForegroundColorSpan alone sets
         * the color and only the underline is added here.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }
}
