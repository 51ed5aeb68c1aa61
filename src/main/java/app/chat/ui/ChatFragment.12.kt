package app.chat.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.InputCardStrings
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import core.DisplayUtil
import core.SessionManager
import dialogs.DialogBuilder
import fragments.BaseFragment
import holders.AttachmentHolder
import holders.ChatViewHolder
import kotlin.collections.CollectionsKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowKt
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import utils.FileSizeFormatter
import utils.ObjectUtil

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    CardActionListener, ReplyListener, View.OnTouchListener, ChatCallback,
    AttachmentListener, ScrollListener {

    private var chat: SalesIQChat? = null
    private var draft: String = ""
    private var departmentId: String? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var attachmentHolder: AttachmentHolder? = null
    private var typingCount: Int = 0
    private var filePickerLauncher: ActivityResultLauncher<String>? = null

    private var pendingMessage: Message? = null
    private var pendingRequestCode: Int? = null
    private var handler: TimerHandler? = null

    private var autoScrollEnabled = false
    private var lastMessage: Message? = null
    private var anchorView: ImageView? = null
    private var isAtBottom2 = false
    private var isFirstLoad = false

    /**
     * The history is created only on first access.
     */
    private val lazyScrollStack = lazy { MessageScrollHistory() }

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private val activityLauncher: ActivityResultLauncher<Intent>

    companion object {
        fun getInputViewHolder(fragment: ChatFragment) = fragment.attachmentHolder

        fun setAutoScrollEnabled(fragment: ChatFragment, enabled: Boolean) { fragment.autoScrollEnabled = enabled }
        fun getMaxDisplayCount(fragment: ChatFragment) = fragment.maxDisplayCount
        // This writes isAtBottom2.
        fun setKeyboardShown(fragment: ChatFragment, shown: Boolean) { fragment.isAtBottom2 = shown }
        private fun getHandler(fragment: ChatFragment) = fragment.handler
        fun restoreDraft(fragment: ChatFragment, text: EditText, value: String) = fragment.setDraftText(text, value)
        // The position is stored in pendingRequestCode.
        fun setScrollPosition(fragment: ChatFragment, position: Int?) { fragment.pendingRequestCode = position }
        // This returns typingCount.
        fun getUnreadCount(fragment: ChatFragment) = fragment.typingCount
        private fun finishOnDismiss(fragment: ChatFragment, di: DialogInterface) { fragment.activity?.finish() }
        private fun onResumeRefresh(shouldRefresh: Boolean, fragment: ChatFragment) { if (shouldRefresh) fragment.scrollToBottom() }
        private fun onMessagesLoaded(fragment: ChatFragment, list: List<Message>) {
            val wasEmpty = fragment.lastMessage == null
            // wasEmpty must be read before lastMessage is overwritten here.
            fragment.lastMessage = CollectionsKt.L(list) as Message?
            fragment.refreshMessageViews(wasEmpty)
            fragment.showMessages(list)
            fragment.markMessagesRead()
            fragment.pendingMessage?.let { message ->
                fragment.scrollToMessage(message, false)
            }
            // Opens the keyboard once when the arguments ask for it.
            val arguments = fragment.arguments
            if (arguments != null && arguments.getBoolean("should_open_keyboard")) {
                fragment.focusMessageInput()
                // The flag is removed after use, so later loads do not open the keyboard again.
                fragment.arguments?.remove("should_open_keyboard")
            }
            fragment.lastLoadedMessage = CollectionsKt.L(list) as Message?
        }
    }
    private var inputHidden: Boolean = false
    private var lastLoadedMessage: Message? = null
    private var isLoading: Boolean = false
    private var alertDialog: AlertDialog? = null
    private val maxDisplayCount: Int

    // This function sends the text input
    private fun sendMessage(enteredTextMessage: String) {
        // inputHidden is only ever set to true here.
        if (!inputHidden) {
            inputHidden = true
        }

        // The draft is cleared before any branch, including the ones that return without sending.
        draft = ""

        if (chat == null) {
            sendWhenUnassigned(enteredTextMessage)
            updateQueueLayout()
            updateViewState()
            return
        }
        if (chat?.status == 2) {
            // Returning here makes the send wait for the dialog. Either button clears the input,
            // and only the positive one sends the masked text.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(
                    enteredTextMessage
                )
            ) {
                alertDialog =
                    DialogBuilder.showAlertDialog(
                        context,
                        title = getString(InputCardStrings.card_mask_dialog_message),
                        positiveButton = getString(InputCardStrings.card_mask_dialog_positive),
                        positiveButtonAction = { di, which -> sendMaskedMessage(this, enteredTextMessage, di, which) },
                        negativeButtonText = getString(InputCardStrings.card_mask_dialog_negative),
                        negativeButtonAction = { di, which -> sendUnmaskedMessage(this, enteredTextMessage, di, which) },
                    )
                return
            }
            sendWithConsent(enteredTextMessage)
            return
        }
        if (chat?.status == 7) {
            sendWhenEnded(enteredTextMessage)
            updateQueueLayout()
            updateViewState()
            return
        }
        if (chat?.status == 6) {
            // Status 6 clears the input field before sending. Status 7 does not clear it here.
            chatViewHolder.getMsgEditText().setText("")
            sendWhenWaiting(enteredTextMessage)
            updateQueueLayout()
            updateViewState()
            return
        }
        // Null and statuses 2, 7 and 6 were handled above. Of the rest, only 1 and 5 fall through
        // to a normal send. Statuses 3 and 4 take the reopen path, and any other status returns
        // without sending.
        if (chat?.status != 1 && chat?.status != 5) {
            if (chat?.status != 4 && chat?.status != 3) {
                return
            }
            // A message in a status 3 or 4 chat is sent only when reopen is enabled. Otherwise the
            // text is not sent here.
            if (LiveChatUtil.isReopenEnabled()) {
                updateOnlineStatusText()
                chat?.draft = ""
                chat?.attenderName = ""
                chat?.attenderEmail = ""
                chat?.attenderid = ""
                chat?.attenderImgkey = ""
                chatViewHolder.getMsgEditText().setText("")
                val reopenTime = createReopenMessage(enteredTextMessage)
                // The reopen time is written and the status set to 1 before the sync, so the
                // stored conversation and the refresh broadcast both see the reopened chat.
                chat?.lastmsgtime = reopenTime
                chat?.status = 1
                ConversationManager.syncConversation(chat)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                intent.putExtra("chid", chat?.chid)
                ZohoLiveChat.getApplicationManager()?.getApplication()?.let {
                    // The refresh broadcast is sent only when an application instance is
                    // available.
                    LocalBroadcastManager.getInstance(it).d(intent)
                }
                // The feedback card is removed and the question handled only when both the chat
                // and its chid are non-null.
                chat?.let { chat ->
                    chat.chid?.let { chid ->
                        getChatViewModel().deleteMessage(
                            chid,
                            Message.InputCardType.Feedback,
                        )
                        handleQuestionResponse(
                            chid,
                            enteredTextMessage,
                            reopenTime.toString(),
                        )
                    }
                }
            }
            return
        }
        if (LiveChatUtil.isFormContextStarted()) {
            sendWithConsent(enteredTextMessage, true)
            return
        }
        chat?.draft = ""
        chat?.question = enteredTextMessage
        ConversationManager.syncConversation(chat)
        chatViewHolder.getMsgEditText().setText("")
        val now = SessionManager.getCurrentTime()
        val message = Message.createMessage(
            chat!!.convID,
            chat?.visitorid,
            chat!!.chid,
            Message.InputCardType.Text,
            Message.MessageStatus.Sending,
            now,
            "",
            enteredTextMessage,
            now,
            now,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
        )

        // Only a chat with a real chid (not "temp_chid", in any letter case) that was not
        // triggered is sent directly. A placeholder or triggered chat goes through the consent
        // request first.
        if (!chat?.chid.equals("temp_chid", true) && chat?.isTriggeredChat == false) {
            sendMessageToChat(chat, message)
            return
        }
        requestConsentAndSend(chat, message, true)
    }

    private fun sendMaskedMessage(
        chatFragment: ChatFragment,
        enteredTextMessage: String,
        di: DialogInterface,
        which: Int
    ) {
        chatFragment.chatViewHolder.getMsgEditText().setText("")
        chatFragment.handleQuestionSend(LiveChatUtil.getMaskedMessage(enteredTextMessage))
    }

    private fun sendUnmaskedMessage(
        chatFragment: ChatFragment,
        enteredTextMessage: String,
        di: DialogInterface,
        which: Int
    ) {
        chatFragment.chatViewHolder.getMsgEditText().setText("")
        chatFragment.handleQuestionSend(enteredTextMessage)
    }

    private fun observeMessageState() {
        // Both collectors run in lifecycleScope, so they stop when the fragment's lifecycle ends.
        lifecycleScope.launch {
            FlowKt.e(getChatViewModel().replyMessageUId) { }
        }

        lifecycleScope.launch {
            FlowKt.e(getChatViewModel().currentEditMessage) { }
        }
    }

    private fun restoreChatState() {
        anchorView?.clipBounds = null

        // The window is marked open synchronously, before the coroutine below runs.
        DisplayUtil.setChatWindowOpen(true)
        DisplayUtil.getChatWindowListener()?.onChatWindowStateChanged(true)

        lifecycleScope.launch {
            updateQueueLayout()
            updateViewState()

            withContext(Dispatchers.b()) {
            }

            DisplayUtil.setLoadingMessages(false)

            // The current chat is set for every status except 4. With no chat, the draft text is
            // used as the id, falling back to "temp_chid".
            if (chat == null || chat?.status != 4) {
                val chid =
                    if (ObjectUtil.isNotNull(chat)) {
                        chat?.chid
                    } else {
                        getDraftText(this@ChatFragment) ?: "temp_chid"
                    }

                DisplayUtil.setCurrentChat(true, chid)
            }

            // Every step below needs a chat. With none, the coroutine stops after the window has
            // been marked open.
            val chat = chat ?: return@launch

            onSyncRequested(this@ChatFragment)

            withContext(Dispatchers.b()) {
            }

            if (chat.status == 2) {
                // For status 2 the timer is driven from timerStartTime and timerEndTime.
                val interval = chat.timerEndTime
                applyTimerTick(
                    this@ChatFragment,
                    chat.timerStartTime,
                    interval
                )
            }

            if (chat.status == 1 ||
                chat.status == 5 ||
                chat.status == 2
            ) {
                if (chat.canShowQueue()) {
                    val start = chat.queueStartTime
                    // The limit is queuePosition times queueEndTime. For example, position 3 with
                    // end time 60 gives 180, which is passed on as an Int.
                    val limit = LiveChatUtil.getInteger(chat.queuePosition * chat.queueEndTime)
                    updateSessionState(this@ChatFragment, start, limit.toInt())
                } else if (chat.status != 2 &&
                    chat.waitingTimerStartTime > 0L &&
                    LiveChatUtil.getChatWaitingTime() > 0L
                ) {
                    startRemainingTimer(
                        chat.waitingTimerStartTime,
                        LiveChatUtil.getChatWaitingTime()
                    )
                }
            }

            // A saved draft is restored only when no reply or edit is in progress.
            if (ObjectUtil.isNotNull(chat.draft) && chat.draft.isNotEmpty()) {
                if (getChatViewModel().replyMessageUId.value.isNullOrEmpty() &&
                    getChatViewModel().currentEditMessage.value?.uniqueID.isNullOrEmpty()
                ) {
                    restoreDraft(
                        this@ChatFragment,
                        chatViewHolder.getMsgEditText(),
                        chat.draft,
                    )
                }
            }

            retryPendingAction(this@ChatFragment)
        }
    }

    private fun removeLayoutListener() {
        // isFirstLoad makes removal happen at most once, so a second call does nothing.
        if (isFirstLoad) {
            chatViewHolder.containerView.viewTreeObserver.removeOnGlobalLayoutListener(
                layoutListener
            )
            isFirstLoad = false
        }
    }

    private fun showEndChatDialog() {
        DialogBuilder.showAlertDialog(
            context,
            title = getString(InputCardStrings.end_chat_dialog_message),
            positiveButton = getString(InputCardStrings.end_chat_dialog_positive),
            positiveButtonAction = { di, which -> dismissAndGoBack(this, di, which) },
        )
    }

    private class MessageScrollHistory {
        private val maxSize: Int
            get() = 3
        private val history by lazy { ArrayList<MessageScrollData>() }

        fun push(messageScrollData: MessageScrollData) {
            // Keeps at most 3 entries by dropping the oldest. For example, pushing A, B, C, D
            // leaves B, C, D, and pop then returns D.
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            // Last in, first out; returns null when empty.
            return if (history.isNotEmpty()) history.removeAt(history.size - 1) else null
        }

        fun clear() {
            history.clear()
        }
    }

    class MessageScrollData(val message: Message, val position: Int)

    private fun showFileSizeDialog(isHoronePicked: Boolean = false, listener: DialogInterface.OnClickListener? = null) {
        /**
         * Nothing is shown while the fragment has no activity.
         */
        activity?.let {
            val builder =
                DialogBuilder.showAlertDialog(
                    it,
                    title = if (isHoronePicked)
                        getString(InputCardStrings.file_size_limit_message, FileSizeFormatter.format(10485760L))
                    else
                        getString(InputCardStrings.file_size_limit_message_large, FileSizeFormatter.format(50000000L)),
                    positiveButton = getString(InputCardStrings.file_size_dialog_positive),
                    positiveButtonAction = listener,
                    negativeButtonText = getString(InputCardStrings.file_size_dialog_negative),
                )
            // The field always holds the most recently shown dialog, replacing any earlier one.
            alertDialog = builder
        }
    }

    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        /**
         * This handler is bound to the main looper, so updateViewState runs on the main thread
         * whatever thread posts the message.
         */
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    private fun onResendConfirmed(
        responseMessage: Message.RespondedMessage?,
        messageText: String,
        di: DialogInterface,
        which: Int
    ) {
        resetInputState()
        val message = messageText

        // With a responded message the text is sent as a reply to it. Otherwise it goes through
        // the waiting send.
        if (responseMessage != null) {
            handleQuestionSend(message, responseMessage)
        } else {
            sendWhenWaiting(message)
        }
        updateQueueLayout()
    }
}
