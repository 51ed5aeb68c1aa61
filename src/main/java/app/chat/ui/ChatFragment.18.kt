package app.chat.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import base.BaseFragment
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import core.AppState
import data.ChatDataSource
import extensions.hasValue
import extensions.isPresent
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import app.support.ThemeColors
import viewholders.ChatViewHolder

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener, ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {

    private var audioRecorded = false
    private var conversationId: String? = null
    private var lastMessage: Message? = null
    private var pendingMessage2: Message? = null
    private var isLoading = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var chat: SalesIQChat? = null
    private var isNetworkAvailable: Boolean? = null
    private var gdprConsentGiven: Boolean? = null
    private var isEditing = false

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    // Keeps the latest scroll positions; the oldest one is dropped once the list is full.
    private class MessageScrollHistory {
        private val scrollDataList by lazy { ArrayList<MessageScrollData>() }

        private val maxSize: Int
            get() = 3

        /**
         * The list never holds more than maxSize (3) entries.
         */
        fun add(messageScrollData: MessageScrollData) {
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        /**
         * Removes and returns the newest entry, or null when empty.
         */
        fun pop(): MessageScrollData? {
            return takeIf { scrollDataList.isNotEmpty() }?.let { scrollDataList.removeAt(scrollDataList.size - 1) }
        }
    }

    /**
     * Any message posted here, whatever its what or arguments, triggers a full updateViewState on
     * the main thread.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    /**
     * Updates the send button's icon, tint and click behavior based on send availability.
     */
    fun updateInputState(isActive: Boolean) {
        // The send button is left untouched while a start-chat request has no messages yet and the
        // chat-opening call is running or has unknown state, because only an explicit false lets
        // it through.
        if (isStartChatRequest() && chatViewModel.isChatOpeningApiInProgress() != false && chat != null &&
                chatViewModel.messagesStateFlow.value.isNullOrEmpty() &&
                chatViewModel.messagesStateFlow.value?.lastOrNull()?.meta?.isFormMessage != true
        ) {
            return
        }
        // This is true only before the first pass sets isNetworkAvailable, so it forces the
        // listener and alpha setup below to run once even if the listeners already match.
        val enabledFromState = isNetworkAvailable == null
        val hasUnsavedEdit = hasUnsavedEdit()
        val canSend = canSendOrEdit()
        val agentWaitingIdle = isAgentWaitingIdle()
        if (agentWaitingIdle) {
            isNetworkAvailable = false
            // gdprConsentGiven marks that this icon is already set, so the image is swapped only
            // when entering this branch, not on every call.
            if (gdprConsentGiven != true) {
                chatViewHolder.sendIcon.setImageResource(n_2.h)
                gdprConsentGiven = true
            }
            if (isPresent(context)) {
                if (canSend) {
                    chatViewHolder.sendIcon.drawable.setColorFilter(
                            PorterDuffColorFilter(
                                    ThemeColors.getColor(
                                            context,
                                            j_2.J0
                                    ), PorterDuff.Mode.SRC_ATOP)
                    )
                } else {
                    chatViewHolder.sendIcon.drawable.setColorFilter(
                            PorterDuffColorFilter(
                                    ThemeColors.getColor(
                                            context,
                                            j_2.I0
                                    ), PorterDuff.Mode.SRC_ATOP)
                    )
                }
            }
        } else {
            gdprConsentGiven = false
            // The recoloured icon is rebuilt only when coming from the other branch or on the
            // first call, and not on every call.
            if (isNetworkAvailable != true && context != null) {
                chatViewHolder.sendIcon.setImageDrawable(
                        LiveChatUtil.changeDrawableColor(
                                context,
                                n_2.B3,
                                ThemeColors.getColor(context, j_2.A2)
                        )
                )
            }
            isNetworkAvailable = true
        }
        if ((agentWaitingIdle && canSend && !isActive) || (hasUnsavedEdit && !isActive)) {
            // Listeners and the ripple background are reattached only when missing, so repeated
            // calls don't reapply them.
            if (!chatViewHolder.sendButton.hasOnClickListeners() || enabledFromState) {
                chatViewHolder.sendButton.setOnClickListener(this)
                chatViewHolder.sendButton.setOnTouchListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.sendButton)
                chatViewHolder.sendIcon.alpha = 1f
            }
        } else {
            if (chatViewHolder.sendButton.hasOnClickListeners() || enabledFromState) {
                // A recorded audio clip is sent before the button loses its listeners.
                if (audioRecorded) {
                    sendAudioRecording()
                }
                chatViewHolder.sendButton.setOnClickListener(null)
                chatViewHolder.sendButton.setOnTouchListener(null)
                chatViewHolder.sendButton.setBackgroundResource(0)
                chatViewHolder.sendIcon.alpha = 0.52f
            }
        }
    }

    /**
     * Refreshes the input area, the reopen controls and the send button for the current chat state.
     */
    fun updateViewState() {
        // The current message is set as the active one for quick actions only for status 2 with a
        // non-bot attender. Otherwise it is cleared.
        if (chat?.status == 2 && chat?.isBotAttender != true) {
            getQuickActionsAdapter().setActiveMessage(chatViewHolder.message)
        } else {
            getQuickActionsAdapter().setActiveMessage(null)
        }
        // Status 3 or 4 hides the input and returns early, so setupAdvertiseBadge is called here
        // and updateAttachButton is skipped.
        if (isPresent(chat) && ((chat?.status == 4 || chat?.status == 3))) {
            hideChatInput(false)
            // The result arrives asynchronously. The reopen view is shown only when every flag
            // allows it and isLoading is set.
            chatViewModel.isMultipleChatRestrictedAsync { isMultipleChatRestricted: Boolean ->
                if (AppState.instance.isEnabled() && LiveChatUtil.isChatEnabled() && LiveChatUtil.isReopenEnabled() && !isMultipleChatRestricted && isLoading) {
                    chatViewHolder.reopenView.visibility = View.VISIBLE
                    updateSubtitle()
                    chatViewHolder.reopenButton.setOnClickListener {
                        onReopenClick()
                    }
                } else {
                    chatViewHolder.reopenView.visibility = View.GONE
                }
            }
            setupAdvertiseBadge()
            return
        } else {
            isEditing = true
            chatViewHolder.reopenView.visibility = View.GONE
            if (!audioRecorded) {
                chatViewHolder.inputContainer.visibility = View.VISIBLE
                chatViewHolder.attachView.visibility = View.GONE
                chatViewHolder.attachButton.visibility = View.VISIBLE
            }
            if (isChatActive()) {
                if (lastMessage?.isInputCard != true || lastMessage?.meta?.hideCustomMessage == true) {
                    LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
                    if (lastMessage?.meta?.hideCustomMessage == true) {
                        hideChatInput(true)
                    }
                }
                chatViewHolder.attachButton.alpha = .38f
                // The watcher and editor action are detached before disabling, so no typing or
                // Enter reaches them while the input is off.
                chatViewHolder.msgEditText.removeTextChangedListener(this)
                chatViewHolder.msgEditText.setOnEditorActionListener(null)
                chatViewHolder.msgEditText.isEnabled = false
                // Passing true sends updateInputState to the branch that clears the send button's
                // listeners.
                updateInputState(true)
                // A "pending" action (case-insensitive) or an input card with a type clears the
                // text and sets a hint. The attach button is refreshed again inside the callback
                // because the result comes later.
                chatViewModel.getLastOperatorMessage { message: Message? ->
                    if (isPresent(message?.meta)) {
                        val action = message?.meta?.action
                        if ("pending".equals(action, ignoreCase = true)) {
                            endChat()
                            chatViewHolder.msgEditText.setText("")
                            chatViewHolder.msgEditText.setHint(r_2.k)
                        } else {
                            val inputCard = message?.meta?.inputCard
                            if (isPresent(inputCard)) {
                                val type = inputCard?.type
                                if (isPresent(type)) {
                                    endChat()
                                    chatViewHolder.msgEditText.setText("")
                                    chatViewHolder.msgEditText.setHint(r_2.l)
                                }
                            }
                        }
                    }
                    updateAttachButton()
                }
            } else {
                val waitingChatDetails: WaitingChatDetails? = ChatDataSource.getWaitingChatDetails(conversationId)
                // Because && binds tighter than ||, this means: no attender AND either (opening
                // call done or not a start request, with chat null or messages present) OR the
                // last message is a non-department Campaign form. Otherwise input is allowed only
                // for status 1 or 2 with a visitor id.
                val isInputEnabled = if (waitingChatDetails?.attenderId == null &&
                        ((!isStartChatRequest() || chatViewModel.isChatOpeningApiInProgress() == false) &&
                                (chat == null || !chatViewModel.messagesStateFlow.value.isNullOrEmpty()) ||
                                chatViewModel.messagesStateFlow.value?.lastOrNull()?.let { message ->
                                    message.meta?.isFormMessage == true && message.meta?.fieldName != "department" &&
                                            message.meta?.inputCard?.type == Message.g_2.Campaign
                                } == true)
                ) {
                    true
                } else {
                    chat != null && (chat?.status == 2 || chat?.status == 1) && hasValue(chat?.visitorid)
                }
                if (isInputEnabled) {
                    chatViewHolder.attachButton.alpha = 1f
                    chatViewHolder.msgEditText.alpha = 1f
                    chatViewHolder.msgEditText.isEnabled = true
                } else {
                    chatViewHolder.msgEditText?.isEnabled = false
                    chatViewHolder.attachButton?.alpha = .38f
                    chatViewHolder.msgEditText?.alpha = .38f
                }
                chatViewHolder.msgEditText.addTextChangedListener(this)
                chatViewHolder.msgEditText.setOnEditorActionListener { _, actionId, event ->
                    if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.action != KeyEvent.ACTION_DOWN || event.keyCode != KeyEvent.KEYCODE_ENTER)) {
                        return@setOnEditorActionListener false
                    }
                    val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    inputMethodManager?.hideSoftInputFromWindow(chatViewHolder.msgEditText.windowToken, 0)
                    true
                }
                if (chat != null && chat?.status != 4) {
                    // The draft is restored only when no reply target and no message edit are in
                    // progress, so it never overwrites them.
                    if (!chat?.draft.isNullOrEmpty()) {
                        if (chatViewModel.replyMessageUId.value.isNullOrEmpty()) {
                            if (chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                                setDraft(chatViewHolder.msgEditText, chat?.draft)
                            }
                        }
                    }
                }
                // The flag is inverted, so enabled input makes the send button eligible for
                // listeners.
                updateInputState(!isInputEnabled)
            }
        }
        updateAttachButton()
        setupAdvertiseBadge()
    }
}
