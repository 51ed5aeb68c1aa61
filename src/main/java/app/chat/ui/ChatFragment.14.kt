package app.chat.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.chat.base.BaseFragment
import app.chat.listeners.AttachmentListener
import app.chat.listeners.CardActionListener
import app.chat.listeners.ChatCallback
import app.chat.listeners.ReplyListener
import app.chat.listeners.ScrollListener
import app.chat.viewholder.ChatViewHolder
import app.connectivity.NetworkChecker
import app.extensions.ObjectUtil
import app.forms.FormSettings
import app.forms.model.FormType
import app.network.NetworkUtils
import app.session.SessionManager
import app.support.ChatStateUtil
import app.support.ContextColorUtil
import app.support.DepartmentHelper
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.withContext

internal class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener,
    ReplyListener,
    View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {
    private lateinit var handler: TimerHandler

    private var conversationId: String? = null

    private var lastMessage: Message? = null
    private var pendingMessage2: Message? = null
    private var isEditing = false
    private var isLoading = false

    private lateinit var chatViewHolder: ChatViewHolder
    private var salesIQChat: SalesIQChat? = null
    private var handler2: Handler? = null
    private var overlayView: View? = null
    private var mainHandler: Handler? = null
    private var filePickerLauncher: e.c_2<Intent>? = null

    val vm: ChatViewModel by viewModels()
    private val messageScrollHistory by lazy { MessageScrollHistory() }

    /**
     * Any message posted here refreshes the chat state on the main thread, whatever its what
     * value.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshChatState()
        }
    }

    private suspend fun initializeChat() {
        // Handlers are created first so the steps below can post to them.
        this.handler2 = DraftSaveHandler()
        handler = TimerHandler()
        mainHandler = MainHandler()
        if (chatViewHolder.headerLayout != null) {
            val themePrimaryColorStr = ContextColorUtil.getTheme(chatViewHolder.rootLayout.context)
            if (themePrimaryColorStr.equals("DARK", true)) {

                chatViewHolder.dividerView.visibility = View.GONE
            } else {
                chatViewHolder.dividerView.visibility = View.VISIBLE
            }
        }
        if (ObjectUtil.isNotNull(salesIQChat)) {

            // Chats with status 1, 5 or 6 load their pending question below
            if (salesIQChat?.status != 1 && salesIQChat?.status != 5 && salesIQChat?.status != 6) {
                val args = arguments

                // Status 7 shows the consent dialog only when the join_proactive_chat argument is
                // true.
                if (salesIQChat?.status == 7 && args != null && args.getBoolean(
                        "join_proactive_chat",
                        false
                    )
                ) {
                    showConsentDialog(salesIQChat, LiveChatUtil.getChatConsentConfig())
                } else if (salesIQChat?.status == 2) {
                    // Reconnects first when offline so the join can go through.
                    if (!NetworkUtils.isConnected()) {
                        SessionManager.connect()
                    }
                    if (salesIQChat?.chid != null && ObjectUtil.isNotNull(salesIQChat?.visitorid)) {
                        vm.join(salesIQChat?.chid!!, salesIQChat?.visitorid!!)
                    }
                } else if (salesIQChat?.status == 4) {
                    salesIQChat?.chid?.let { vm.deleteFeedbackCardsIfExpired(it) }
                }
            } else {
                // The draft is loaded only for a chat without a visitor ID whose last message is a
                // form message.
                if (ObjectUtil.isNotNull(salesIQChat) && salesIQChat?.visitorid == null) {
                    val messageList = vm.messagesStateFlow.value
                    val lastMessageW: Message? = messageList?.let { C8.p_2.L(it) }
                    var hasFormCard = false
                    if (lastMessageW != null && lastMessageW.meta?.isFormMessage == true) {
                        hasFormCard = true
                    }
                    if (hasFormCard) {
                        vm.loadDraftIntoConversationAsync()
                    }
                }

                val message = vm.getQuestion(salesIQChat!!.chid)
                if (salesIQChat?.visitorid == null && ObjectUtil.isNotNull(message) &&
                    message?.status != Message.Status.Failure
                ) {
                    // Skipped once a form context has started.
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val department = DepartmentHelper.getDepartment(salesIQChat?.deptid)
                        // An offline department with a positive waiting time starts the waiting
                        // timer instead of sending the question.
                        if (department?.isOnline == false && LiveChatUtil.getChatWaitingTime() > 0L) {
                            startChatWaitingTimer(salesIQChat!!.chid)
                        } else if (ObjectUtil.isNotNull(salesIQChat?.chid) &&
                            !"temp_chid".equals(salesIQChat?.chid, true) &&
                            salesIQChat?.isTriggeredChat == false
                        ) {
                            // Resume only when the chat ID differs from the conversation ID and
                            // there is neither a connection nor an active chat; otherwise the
                            // question is handled directly.
                            if (salesIQChat?.chid != salesIQChat?.convID &&
                                SessionManager.getCurrentConnection() == null && !ChatStateUtil.isChatActive()
                            ) {
                                resumeConversation(salesIQChat)
                            } else {
                                handleQuestion(salesIQChat, message, false)
                            }
                        } else if ("temp_chid".equals(salesIQChat?.chid, true) || salesIQChat?.isTriggeredChat == true) {
                            if (ObjectUtil.isNotNull(salesIQChat?.deptid)) {
                                ConversationProvider.syncConversation(salesIQChat)
                                handleQuestion(salesIQChat, message, false)
                            }
                        }
                    }
                } else if (arguments?.getString("question") == null) {
                    val chat = salesIQChat
                    if (chat != null && chat.visitorid == null) {
                        setupQuestion()
                    }
                } else if (!NetworkUtils.isConnected() && !NetworkChecker.isNetworkAvailable()) {
                    showConnectionError()
                } else if (salesIQChat?.chid != null) {
                    val questionMessage = createMessage(
                        salesIQChat,
                        requireArguments().getString("question"),
                        cardType = Message.InputCardType.Question
                    )
                    handleQuestion(salesIQChat, questionMessage, true)
                }
            }

            // Statuses 3 and 4 may ask to reopen the chat with a new question
            if (salesIQChat?.status == 4 || salesIQChat?.status == 3) {
                if (arguments?.getBoolean("should_reopen_chat", false) == true) {
                    vm.setChatOpeningApiInProgress(true)
                    setupQuestion()
                    // Attender fields are blanked before the reopen question is created, so the
                    // reopened chat does not keep the previous attender.
                    salesIQChat?.attenderName = ""
                    salesIQChat?.attenderEmail = ""
                    salesIQChat?.attenderid = ""
                    salesIQChat?.attenderImgkey = ""
                    val msg = createMessage(
                        salesIQChat,
                        arguments?.getString("question"),
                        SessionManager.getServerTime(), cardType = Message.InputCardType.ReopenQuestion
                    )
                    // This runs before the connectivity check, so it also runs when offline.
                    if (msg?.content != null) {
                        onReopenQuestionReady()
                    }
                    // The opening flag set above must be cleared here, or the chat stays marked as
                    // opening after a connection error.
                    if (!NetworkUtils.isConnected() && !NetworkChecker.isNetworkAvailable()) {
                        vm.setChatOpeningApiInProgress(false)
                        showConnectionError()
                    } else if (msg?.content != null) {
                        // The conversation is synced before the reopen message is added;
                        // handleQuestion runs only from the add callback.
                        withContext(W8.c0_2.b()) {
                            ConversationProvider.syncConversation(salesIQChat)
                        }
                        vm.addMessageAsync(msg, firstVisiblePosition() == 0) {
                            handleQuestion(salesIQChat, msg, true)
                        }
                    }
                }
            }
        } else {
            chatViewHolder.statusLayout.visibility = View.GONE
            val question = setupQuestion()
            refreshInputLayout()
            if (ObjectUtil.isNotNull(question) && ObjectUtil.isNotNull(arguments?.getString("question", null))) {
                if (!NetworkUtils.isConnected() && !NetworkChecker.isNetworkAvailable()) {
                    showConnectionError()
                } else if (LiveChatUtil.requireChatGDPRConsent()) {
                    // Consent must be given before startChat runs.
                    showGdprConsentDialog(question) { _, _ ->
                        startChat(question)
                    }
                } else if (FormSettings.isEnabled(FormType.Chat)) {
                    // The form flow is used until all form messages for the department are
                    // received.
                    if (!vm.isAllFormMessagesReceived(salesIQChat?.deptid)) {
                        startFormChat(question)
                    } else {
                        startChat(question)
                    }
                } else {
                    startChat(question)
                }
            }
        }
        // With no chat, the current chat ID becomes "temp_chid", matching the temporary ID checked
        // above.
        if (ObjectUtil.isNotNull(salesIQChat)) {
            LiveChatUtil.setCurrentChatPKID(salesIQChat?.pkid)
            LiveChatUtil.setCurrentChatID(salesIQChat?.chid)
        } else {
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
    }

    private fun scrollChatToBottom(chatRecyclerView: RecyclerView) {
        LiveChatUtil.log("ChatRecyclerView: Scrolling to full bottom " + chatRecyclerView.childCount)
        // An empty list has no child to measure, so nothing scrolls.
        if (chatRecyclerView.childCount > 0) {
            val lastView = chatRecyclerView.getChildAt(0)
            val listHeight = lastView.height
            val rvHeight = chatRecyclerView.height
            LiveChatUtil.log("ChatRecyclerView: Scrolling to full bottom $listHeight $rvHeight")
            val rect = Rect()
            if (listHeight > rvHeight) {
                val decorView = activity?.window?.decorView
                val rootView = decorView?.rootView
                rootView?.getWindowVisibleDisplayFrame(rect)
                val screenHeight = ObjectUtil.orZero(rootView?.height)
                val visibleRect = rect.bottom
                val keypadHeight = if (isKeyboardShown()) {
                    screenHeight - visibleRect
                } else {
                    visibleRect
                }
                // Scroll distance is the overflow of the child plus the keypad height. With the
                // keyboard shown, a 1800 px child in a 1200 px list on a 2400 px screen whose
                // visible frame ends at 1600 scrolls by 1800 - 1200 + 800 = 1400 px.
                var toPx = listHeight - rvHeight + keypadHeight
                val layoutManager = chatRecyclerView.layoutManager

                // With a single item the scroll is posted so it runs after the pending layout
                // pass; with more items it is applied at once.
                if (layoutManager != null && layoutManager.itemCount == 1) {
                    chatRecyclerView.post {
                        this.scrollToFullBottom(chatRecyclerView, toPx)
                    }
                } else {
                    LiveChatUtil.log("ChatRecyclerView: Scrolling to full bottom(Item count more than 1)")
                    chatRecyclerView.scrollBy(0, toPx)
                }
            } else {

                lastView?.getLocalVisibleRect(rect)
                LiveChatUtil.log(
                    "ChatRecyclerView: Scrolling to full bottom " +
                            "$listHeight $rvHeight ${rect.bottom} ${rect.top}"
                )
                // The child fits, so scroll only the part hidden below its visible rect: a 900 px
                // child visible down to 600 scrolls by 300 px.
                val toPx = listHeight - rect.bottom
                val layoutManager = chatRecyclerView.layoutManager
                if (layoutManager != null && layoutManager.itemCount == 1) {
                    chatRecyclerView.post {
                        this.scrollToBottom(
                            chatRecyclerView, toPx
                        )
                    }
                } else {
                    LiveChatUtil.log("ChatRecyclerView: Scrolling to bottom(Item count more than 1)")
                    chatRecyclerView.scrollBy(0, toPx)
                }
            }
        }
    }

    internal class MessageScrollData(
        val message: Message,
        val position: Int
    )

    /**
     * Bounded stack of at most three entries.
     */
    internal class MessageScrollHistory {
        private val history: MutableList<MessageScrollData> by lazy { mutableListOf() }

        private val maxSize: Int get() = 3

        /**
         * When full, the oldest entry at index 0 is dropped, so pushing A, B, C, D leaves B, C, D.
         */
        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear2() {
            history.clear()
        }

        /**
         * Returns the most recent entry, or null when the history is empty.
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
     * A department ID is required; without one only a log and a toast happen, and conversationId
     * is left unchanged.
     */
    private fun startConversation(chat: SalesIQChat) {
        if (ObjectUtil.isNotNull(chat.deptid)) {
            conversationId = chat.convID
            vm.startNewConversation(
                chat.convID,
                chat.deptid!!,
                chat.status,
                chat.attenderEmail,
                chat.attenderid,
                chat.isBotAttender
            )
        } else {
            LiveChatUtil.log("Department Id is Null");
            MobilistenUtil.showToast(getString(R.string.chat_department_missing), 1)
        }
    }

    companion object
}
