package app.chat.ui

import W8.y0
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.a_2
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import config.ChatConfig
import dialogs.DialogBuilder
import helpers.DisplayUtil
import helpers.SessionManager
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import network.NetworkUtils
import app.chat.ui.ChatActionCallback
import requests.ChatDetailCallback
import requests.ChatDetailsRequest
import requests.TranscriptRequest
import support.SupportConfig
import utils.ViewBorderUtil
import utils.isNullOrEmpty
import utils.isPresent
import views.ChatCountDownTimer
import views.ChatViewHolder
import java.util.ArrayList

/**
 * Fragment that drives the chat screen and decides when the visitor may type, based on chat
 * status, the last message and edit state.
 */
class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, AttachmentListener, CardActionListener,
    View.OnTouchListener, ChatCallback, ReplyListener, ScrollListener {
    private var binding: y0? = null
    private var chat: SalesIQChat? = null
    private var lastMessage: Message? = null
    private var layoutManager: LinearLayoutManager? = null
    private var isLoading = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var composeViewHolder: ChatCountDownTimer? = null
    private var dialog: a_2? = null
    private val lazyUnread: Lazy<*>
    private val lazyScrollStack: Lazy<MessageScrollHistory>
    private var chatId2: String? = null
    private var inputHidden = false
    private var mainHandler: Handler? = null
    private var overlayView: View? = null
    private var timerHandler: TimerHandler? = null

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Keeps the most recent scroll positions, dropping the oldest once three are stored
     */
    private class MessageScrollHistory {
        private val scrollDataList: MutableList<MessageScrollData> by lazy { ArrayList<MessageScrollData>() }

        private val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData) {
            // When three entries are already stored, the oldest at index 0 is dropped before
            // appending. For example, pushing A, B, C, D leaves B, C, D.
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        /**
         * Returns the newest entry first, or null when nothing is stored.
         */
        fun pop(): MessageScrollData? {
            if (scrollDataList.isNotEmpty()) {
                return scrollDataList.removeAt(scrollDataList.size - 1)
            }
            return null
        }
    }

    /**
     * Refreshes the view state on the main thread whenever a message is delivered
     */
    private inner class InputRefreshHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every delivered message refreshes the view state, whatever its what value.
         */
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    /**
     * Checks if the input field is enabled
     *
     * @return true if the input field is enabled, otherwise false
     */
    private fun isInputEnabled(): Boolean {
        // Input is only ever enabled on tablets while no message is being edited; every other case
        // returns false.
        if (DisplayUtil.isTablet() && getChatViewModel().currentEditMessage.value == null) {
            // Since && binds tighter than ||, an enabled support config enables input by itself.
            // Otherwise a chat must be present with a status other than 3, 4, 6 or 7.
            var enabled = SupportConfig.isSupportEnabled() || isPresent(chat) && chat?.status != 7 &&
                    chat?.status != 6 && chat?.status != 3 && chat?.status != 4
            if (enabled) {
                enabled = !isChatActive()
            }
            if (enabled) {
                if (isNullOrEmpty(chat?.visitorid) && LiveChatUtil.isFormContextStarted()) {
                    enabled = false
                } else if (isPresent(chat) && "temp_chid".equals(chat?.chid, ignoreCase = true)) {
                    enabled = false
                }
                if (isPresent(chat)) {
                    val objects: List<Message>? = getChatViewModel().messagesStateFlow.value
                    if (objects != null) {
                        val message = objects.lastOrNull()
                        // A typing indicator as the last message disables input at once, skipping
                        // the remaining checks.
                        if (message != null && message.isTyping == true) {
                            return false
                        }
                    }
                }
            }

            return enabled
        } else {
            return false
        }
    }

    private fun shouldEnableInput(): Boolean {
        // Both conditions must hold; the restriction in ChatConfig overrides an otherwise enabled
        // input.
        return isInputEnabled() && !ChatConfig.isInputRestricted()
    }

    /**
     * Starts the countdown for the remaining time, or finishes and cancels the running one
     * when no time is left
     */
    private fun startCountdown(startTime: Long, duration: Int) {
        if (LiveChatUtil.getTimeRemaining(startTime, duration) > 0) {
            // Any running timer is cancelled before it is replaced, so only one countdown ticks at
            // a time.
            composeViewHolder?.cancel()
            // The remaining value is multiplied by 1000 for the timer length, and the timer ticks
            // every 1000.
            val timer = ChatCountDownTimer((LiveChatUtil.getTimeRemaining(startTime, duration) * 1000).toLong(), 1000L)
            composeViewHolder = timer
            timer.setListener(this)
            composeViewHolder?.start()
        } else {
            // With no time left, the current timer, if any, is finished and then cancelled.
            composeViewHolder?.onFinish()
            composeViewHolder?.cancel()
        }
    }

    /**
     * Checks if the last message keeps the visitor from typing, e.g. a pending action,
     * a form card or a bot step that disallows typing
     * It is never true while the chat has status 3 or 4
     *
     * @return true if typing is blocked, otherwise false
     */
    private fun isChatActive(): Boolean {
        var chatActive = false
        // Without both a chat and a layout manager, typing is never blocked.
        if (isPresent(chat) && isPresent(layoutManager)) {
            val lastMessage = this.lastMessage
            if (lastMessage != null) {
                if (chat?.isBotAttender == true) {
                    // In bot chats, a last message sent by the visitor's own anonymous id blocks
                    // typing.
                    if (lastMessage.sender == LiveChatUtil.getAnnonID()) {
                        chatActive = true
                    } else if (lastMessage.isInputCard) {
                        val meta = lastMessage.meta
                        // Input cards that are not form messages block typing; form input cards do
                        // not.
                        if (meta == null || meta.isFormMessage != true) {
                            chatActive = true
                        } else {
                            if (meta.fieldName != "department") {
                                meta.inputCard?.type
                            }
                            chatActive = false
                        }
                    } else if (lastMessage.meta != null && !lastMessage.isUnImplementedCard) {
                        val action = lastMessage.meta!!.action
                        // A "pending" action blocks typing for 180000 ms after its server time.
                        // For example, 60000 ms after it, a refresh is scheduled 120000 ms later.
                        if (action != null && action.equals("pending", ignoreCase = true)) {
                            val currentTime = SessionManager.getCurrentTime()
                            val lastMessageTime = lastMessage.serverTime
                            val timeDifference = currentTime - lastMessageTime
                            if (timeDifference < 180000L) {
                                // refresh the input once the pending action expires
                                mainHandler?.removeMessages(0)
                                mainHandler?.sendEmptyMessageDelayed(
                                    0,
                                    180000 - timeDifference
                                )
                                chatActive = true
                            }
                        } else if (lastMessage.meta!!.hideInput == true) {
                            chatActive = true
                        }
                    }
                    // A department form always blocks typing. Otherwise a wait_for_user_input step
                    // can only turn blocking on here, never off.
                    if (!lastMessage.isDepartmentForm) {
                        if (isPresent(lastMessage.meta?.behaviour)) {
                            val isWaitingForInput = lastMessage.meta?.behaviour?.equals(
                                "wait_for_user_input", ignoreCase = true
                            ) == true
                            // The grouping reads as: waiting, and either typing is disallowed on
                            // an implemented card, or custom messages are hidden.
                            if (isWaitingForInput && (lastMessage.meta!!.allowTyping == false && !lastMessage.isUnImplementedCard || lastMessage.meta!!.hideCustomMessage)) {
                                chatActive = true
                            }
                        }
                    } else {
                        chatActive = true
                    }
                } else if (!isHiddenInputCard(lastMessage)) {
                    if (lastMessage.meta?.hideInput != true) {
                        if (isPresent(lastMessage.meta?.behaviour)) {
                            val isWaitingForInput = lastMessage.meta?.behaviour?.equals(
                                "wait_for_user_input", ignoreCase = true
                            ) == true
                            // Unlike the bot branch, this assignment can also reset the result to
                            // false.
                            chatActive =
                                isWaitingForInput && lastMessage.meta!!.allowTyping == false && !lastMessage.isUnImplementedCard
                        }
                    } else {
                        chatActive = true
                    }
                } else {
                    chatActive = true
                }
            }
        }

        // Statuses 3 and 4 override every rule above and never block typing.
        if (chatActive && chat != null && (chat!!.status == 4 || chat!!.status == 3)) {
            chatActive = false
        }
        return chatActive
    }

    /**
     * Checks if the message is a hidden input card
     *
     * @param message the message
     * @return true if the message is a hidden input card, otherwise false
     */
    private fun isHiddenInputCard(message: Message): Boolean {
        // Since && binds tighter than ||, the last clause needs both the visitor's own sender id
        // and a Sending status. Any of the three clauses only counts for form messages.
        return message.meta?.isFormMessage == true &&
                (message.meta!!.fieldName == "department" || message.meta!!.inputCard?.type == Message.InputCardType.Campaign ||
                        message.sender == LiveChatUtil.getAnnonID() && message.status == Message.MessageStatus.Sending)
    }

    private fun isOperatorChatOnLargeLayout(): Boolean {
        if (isLargeLayout()) {
            // True only on a large layout for a non-bot chat with status 2.
            if (chat?.isBotAttender != true && chat?.status == 2) {
                return true
            }
        }
        return false
    }

    private fun isOperatorChatWithBlankInput(): Boolean {
        // Requires a blank input with the keyboard shown, a non-bot chat with status 2 and no
        // message being edited.
        if (isInputBlank() && getKeyboardVisible()) {
            if (chat?.isBotAttender != true && getChatViewModel().currentEditMessage.value == null && chat?.status == 2) {
                return true
            }
        }
        return false
    }

    private val hasUnsavedEdit: Boolean
        /**
         * Checks if there is an unsaved edit
         * It returns true when the currently editing message content is not equal to textview value
         *
         * @return true if there is an unsaved edit, otherwise false
         */
        get() {
            // Off tablets there is never an unsaved edit.
            if (DisplayUtil.isTablet()) {
                val hasUnsavedMessage: Boolean = if (chat == null) {
                    // With no chat, any non-blank text counts once a session id exists. trim { it
                    // <= ' ' } also strips control characters.
                    isPresent(getSessionId()) && chatViewHolder.getInputField().text.toString().trim { it <= ' ' }.length > 0
                } else {
                    var unsaved = chatViewHolder.getInputField().text.toString().trim().length > 0 && !isChatActive()
                    if (!unsaved) {
                        // Text that does not count because typing is blocked still counts while
                        // the chat has status 1.
                        if (chat?.status == 1) {
                            unsaved = isPresent(getSessionId()) &&
                                    chatViewHolder.getInputField().text.toString().trim { it <= ' ' }.length > 0
                        }
                    } else {
                        val objects = getChatViewModel().messagesStateFlow.value
                        if (objects != null) {
                            val message = objects.lastOrNull()
                            if (message != null) {
                                val isOwnFormReply = LiveChatUtil.isFormContextStarted() && chat?.status != 2 &&
                                        isPresent(getSessionId()) &&
                                        getSessionId().equals(message.sender, ignoreCase = true)
                                if (isOwnFormReply || message.isTyping == true) {
                                    // This replaces the earlier result. The visitor's own last
                                    // message only counts during a form and more than 30000 ms
                                    // after its client time. For example, client time 1000 and
                                    // current time 32000 qualify.
                                    unsaved = isPresent(getSessionId()) && getSessionId().equals(
                                        message.sender,
                                        ignoreCase = true
                                    ) && getChatViewModel().currentFormMessage != null && message.clientTime + 30000 < SessionManager.getCurrentTime()
                                }
                            }
                        }
                    }
                    unsaved
                }

                // Text identical to the edited message's content or comment is not treated as
                // unsaved. With no edit in progress, nothing is excluded.
                return hasUnsavedMessage && !(getChatViewModel().currentEditMessage.value?.content == chatViewHolder.getInputField().text.toString()
                        || getChatViewModel().currentEditMessage.value?.comment == chatViewHolder.getInputField().text.toString())
            } else {
                return false
            }
        }

    /**
     * Updates the input field type based on the message meta
     *
     * @param message The message to update the input field type
     */
    private fun updateInputType(message: Message?) {
        chatViewHolder.getInputField()?.let {
            val isFormMessage = message?.meta?.isFormMessage == true
            it.setInputType(
                if (isFormMessage) {
                    // The form's format selects a phone or e-mail keyboard; any other format, and
                    // all non-form messages, get multi-line input with sentence capitalisation.
                    when (message?.meta?.format) {
                        "phone" -> InputType.TYPE_CLASS_PHONE
                        "email" -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        else -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    }
                } else {
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
            )
        }
    }

    /**
     * Shows a confirm dialog
     *
     * @param title     the title of the dialog
     * @param message   the message of the dialog
     * @param confirmer the listener for the confirm button
     * @param dismisser the listener called when the dialog is dismissed
     */
    private fun showConfirmDialog(
        title: String?,
        message: String?,
        confirmer: DialogInterface.OnClickListener?,
        dismisser: DialogInterface.OnDismissListener?
    ) {
        // requireContext() throws if the fragment is not attached.
        DialogBuilder.show(
            context = requireContext(),
            title = title,
            message = message,
            positiveListener = confirmer,
            dismissListener = dismisser
        )
    }

    companion object {
        private fun onBackClicked(fragment: ChatFragment, ignored: View) {
            // Does nothing until the layout manager has been set up.
            if (fragment.layoutManager != null) {
                fragment.checkEmptyChat()
            }
        }

        private fun onDepartmentSelected(
            fragment: ChatFragment,
            department: Channel.Department,
            dialog: DialogInterface,
            id: Int
        ) {
            // The overlay is hidden and consent accepted before the department is changed.
            ViewBorderUtil.hide(fragment.overlayView)
            fragment.acceptGdprConsent()
            fragment.changeDepartment(department)
        }

        private fun onCallClicked(fragment: ChatFragment, view: View) {
            // Without a connection the click is ignored and the call layout stays visible.
            if (NetworkUtils.getNetworkStatus() == NetworkUtils.Status.CONNECTED) {
                ChatDetailsRequest(fragment.chat?.visitorid, fragment.chat?.deptid, fragment.chat?.chid, object : ChatDetailCallback {
                    override fun onSuccess(chat: SalesIQChat?) {

                    }

                }).execute()
                // The call layout is hidden as soon as the request starts, not when it succeeds.
                fragment.chatViewHolder.getCallLayout().visibility = View.GONE
            }
        }

        /**
         * Validates the entered e-mail address and asks for confirmation before
         * requesting the chat transcript
         */
        private fun onEmailConfirmed(emailEditText: EditText, fragment: ChatFragment, dialog: DialogInterface, i: Int) {
            LiveChatUtil.hideKeyboard(emailEditText)
            val email = emailEditText.text.toString()
            // find() accepts text that contains an address anywhere. The untrimmed text is what
            // goes into the dialog title and the transcript.
            if (email.trim().length > 0 && Patterns.EMAIL_ADDRESS.matcher(email.trim()).find()) {
                // Only a valid address leads to this confirmation. The positive button sends the
                // transcript, and the button labelled with the send text calls onConfirmClick.
                DialogBuilder.show(
                    context = fragment.requireContext(),
                    title = fragment.getString(R.string.liveChatSdkRequestTranscriptTitle, email),
                    message = fragment.getString(R.string.liveChatSdkRequestTranscriptMessage),
                    positiveListener = { di: DialogInterface, which: Int ->
                        sendEmailTranscript(email, fragment, di, which)
                    },
                    negativeText = fragment.getString(R.string.liveChatSdkSendText),
                    negativeListener = { di: DialogInterface, which: Int ->
                        onConfirmClick(fragment, di, which)
                    }
                )
            } else {
                Toast.makeText(fragment.requireContext(), R.string.liveChatSdkInvalidEmail, Toast.LENGTH_SHORT).show()
            }
        }

        private fun sendEmailTranscript(emailID: String, fragment: ChatFragment, mailDialog: DialogInterface, whichButton: Int) {
            // The request carries a list holding just this one address. The chat ids are null when
            // no chat is set.
            val transcript = ArrayList<String>()
            transcript.add(emailID)
            TranscriptRequest(
                fragment.chat?.chid,
                fragment.chat?.visitorid,
                transcript,
                object : ChatActionCallback {
                    override fun onSuccess() {

                    }

                }
            ).start()
        }
    }
}
