package app.chat.ui

import E7.BaseFragment
import F7.AttachmentListener
import F7.CardActionListener
import F7.ChatCallback
import F7.ReplyListener
import F7.ScrollListener
import G7.DepartmentsUtil
import L.X_2
import M7.orFalse
import R5.DialogBuilder
import T4.ChatActionListener
import T4.MessageSender
import V4.SessionManager
import X5.ServiceLocator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import b7.MessageBuilder
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.UUID
import kotlinx.coroutines.launch
import m5.ChatMode
import p5.ChatModeHelper
import z7.ChatViewHolder

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, ChatCallback, CardActionListener,
    View.OnTouchListener, ReplyListener, ScrollListener, AttachmentListener {

    /**
     * Each global layout pass scrolls the list to the bottom for as long as this listener stays
     * registered.
     */
    private val layoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { scrollToBottom() }
    private var isFirstLoad: Boolean = false
    private var isLoading: Boolean = false
    private var keyboardShown: Boolean = false
    private var inputFocused: Boolean = false

    private var lastTypingTime: Long = 0
    private var typingCount: Int = 0

    private var alertDialog: androidx.appcompat.app.b_2? = null

    private var pendingMessage: Message? = null
    private var pendingRetries: Int = 0

    private var conversationId: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var chatId: String? = null

    private lateinit var chatViewHolder: ChatViewHolder

    private var overlayView: View? = null
    private var chat: SalesIQChat? = null
    private var draft: String = ""
    private var inputHidden = false

    private val messageScrollHistory by lazy { MessageScrollHistory() }

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    // Keeps the most recent scroll positions, dropping the oldest beyond the limit
    private class MessageScrollHistory {
        /**
         * This holds at most maxSize (3) entries, oldest first. Pushing A, B, C, D leaves B, C, D,
         * and pop then returns D.
         */
        private val scrollStack: MutableList<MessageScrollData> by lazy { mutableListOf() }

        private val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData) {
            if (scrollStack.size >= maxSize) {
                scrollStack.removeAt(0)
            }
            scrollStack.add(messageScrollData)
        }

        fun clear() {
            scrollStack.clear()
        }

        fun pop(): MessageScrollData? {
            // pop returns null on an empty history instead of throwing.
            return takeIf { scrollStack.isNotEmpty() }?.let { scrollStack.removeAt(scrollStack.size - 1) }
        }
    }

    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message posted to this handler, whatever its what value, causes updateViewState on
         * the main thread.
         */
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    /**
     * Sends a typed question according to the chat's current status. When no chat exists yet, a
     * local one is built and the method returns before any status handling runs. For statuses 3
     * and 4, nothing happens unless reopening is enabled.
     */
    private fun sendQuestion(question: String) {

        if (!inputHidden) {
            inputHidden = true
        }
        draft = ""

        // No conversation yet: create a local one and start it
        if (chat == null) {
            // A new random conversation ID is used only when none is set. The chat ID falls back
            // to "temp_chid", which the status 1/5 branch later checks to route through the
            // consent step.
            val conversationId = this.conversationId ?: UUID.randomUUID().toString()
            val chatId = this.chatId ?: "temp_chid"
            this.conversationId = conversationId
            getChatViewModel().setAndRefreshCurrentConversationData(
                conversationId,
                chatId
            )

            SalesIQChat(
                conversationId,
                chatId,
                null,
                SessionManager.getCurrentTime(),
                1,
                SalesIQChat.c_2.Chat
            ).apply {
                deptid = this@ChatFragment.departmentId
                departmentName = this@ChatFragment.departmentName
                isTopSyncCompleted = true
                this.question = question
                lastmsgtime = SessionManager.getCurrentTime()
                // When GDPR consent is required, the chat is only kept on this fragment and is not
                // synced yet. Otherwise it is synced right away.
                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    a_2.syncConversation(this)
                } else {
                    this@ChatFragment.chat = this
                }
                showDepartmentListDialog(this, question, null)
            }

            updateQueueLayout()
            updateViewState()
            return
        }

        when (chat?.getStatus()) {

            2 -> {

                // The return below stops the unmasked question from also going through
                // sendMessageWithListener. Both buttons clear the input: the positive one sends
                // the masked text and the negative one sends the original.
                if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(question)) {
                    alertDialog = DialogBuilder.showAlertDialog(
                        context = requireContext(),
                        message = getString(r_2.a0),
                        positiveButtonText = getString(r_2.c0),
                        positiveButtonListener = { _, _ ->
                            chatViewHolder.msgEditText.setText("")
                            handleQuestionSend(LiveChatUtil.getMaskedMessage(question))
                        },
                        negativeButtonText = getString(r_2.b0),
                        negativeButtonListener = { _, _ ->
                            chatViewHolder.msgEditText.setText("")
                            handleQuestionSend(question)
                        },
                    )
                    return
                }
                sendMessageWithListener(question)
            }

            7 -> {
                chat?.apply {
                    chatViewHolder.msgEditText.setText("")
                    sendWhenQueued(question)
                    updateQueueLayout()
                    updateViewState()
                }
            }

            6 -> {
                chat?.apply {
                    chatViewHolder.msgEditText.setText("")
                    sendWhenClosed(question)
                    updateQueueLayout()
                    updateViewState()
                }
            }

            1, 5 -> {
                chat?.draft = ""
                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    a_2.syncConversation(chat)
                }
                val time = SessionManager.getCurrentTime()
                // The message is null when the chat has no chid. In that case only the question
                // field changes and nothing is sent.
                val message = chat?.chid?.let { chid ->
                    Message.e(
                        chat!!.convID,
                        chat?.visitorid,
                        chid,
                        Message.g_2.Question,
                        Message.f_2.Sending,
                        time,
                        "",
                        question,
                        time,
                        time,
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName()
                    )
                }
                chat?.question = message?.content
                // Only an established chat (chid is not "temp_chid") that is known not to be
                // triggered is sent directly. A null isTriggeredChat compares unequal to false, so
                // it takes the consent path.
                if (!chat?.chid.equals("temp_chid", ignoreCase = true) && chat?.isTriggeredChat == false) {
                    chatViewHolder.msgEditText.setText("")
                    if (message != null) {
                        sendMessageToChat(chat, message)
                    }
                    return
                }
                requestConsentAndSend(chat, message, true)
            }

            // Reopening clears the previous attender fields and sets status 1 before syncing. The
            // broadcast then carries the same chid, so listeners refresh the reopened chat.
            4, 3 -> {
                if (LiveChatUtil.isReopenEnabled()) {
                    acceptGdprConsent()

                    chat?.apply {
                        this.draft = ""
                        attenderName = ""
                        attenderEmail = ""
                        attenderid = ""
                        attenderImgkey = ""
                        chatViewHolder.msgEditText.setText("")
                        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)

                        // The value returned here is stored as lastmsgtime and is also passed as a
                        // string to handleQuestionResponse.
                        val createReopenMessage = createReopenMessage(question)
                        lastmsgtime = createReopenMessage
                        status = 1
                        a_2.syncConversation(this@ChatFragment.chat)
                        val intent = Intent("receivelivechat")
                        intent.putExtra("message", "refreshchat")
                        intent.putExtra("chid", chid)
                        ZohoLiveChat.getApplicationManager()?.getApplication()?.let { app ->
                            h0.a_2.b(app).d(intent)
                        }
                        chid?.let {
                            // Feedback messages from the closed session are deleted before the
                            // reopen question is handled.
                            getChatViewModel().deleteMessage(it, Message.g_2.Feedback)
                            handleQuestionResponse(it, question, createReopenMessage.toString())
                        }
                    }

                }
            }
        }
    }

    private fun handleQuestionSend(question: String, options: Message.RespondedMessage? = null) {
        val chatMode = ChatMode.Chat
        // The branches are checked in order. An active form context while chat mode is enabled
        // wins over everything else.
        when {
            ChatModeHelper.isEnabled(chatMode) &&
                (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted()) -> {
                showEndChatDialog()
            }

            !ChatModeHelper.isEnabled(chatMode) -> {
                chat?.status = 5
                a_2.syncConversation(chat)
                showDepartmentListDialog(chat, question, options)
            }

            else -> {
                chat?.apply {

                    if (ChatModeHelper.isQueueShown(
                            convID ?: this@ChatFragment.conversationId,
                            deptid,
                            isTriggeredChat.orFalse()
                        )
                    ) {
                        // Missing department data is taken from the first entry that
                        // getDepartments returns. chid!! below throws if the chat has no chid.
                        if (deptid == null || departmentName == null) {
                            val departmentDetails: Channel.Department =
                                DepartmentsUtil.getDepartments(true, deptid, convID)[0]

                            deptid = departmentDetails.id
                            departmentName = departmentDetails.name
                        }
                        setQuestion(question)
                        status = 5
                        a_2.syncConversation(chat)
                        val time = SessionManager.getCurrentTime()
                        val newVisitorMessage = Message.e(
                            convID,
                            visitorid,
                            chid!!,
                            Message.g_2.Question,
                            Message.f_2.Sending,
                            time,
                            "",
                            question,
                            time,
                            time,
                            LiveChatUtil.getAnnonID(),
                            LiveChatUtil.getVisitorName()
                        )

                        newVisitorMessage.copy(
                            respondedMessage = options
                        ).also {
                            // Every queued question is added to the list before the consent
                            // request runs.
                            getChatViewModel().addMessageAsync(it, findFirstVisiblePosition() == 0)
                            requestConsentAndSend(chat, it, false)
                        }

                        return
                    }

                    setDraft("")
                    status = 5
                    setQuestion(question)

                    a_2.syncConversation(chat)
                    val questionMessage = MessageBuilder.createMessage(
                        chat,
                        question,
                        SessionManager.getCurrentTime(),
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(),
                        null,
                        Message.g_2.Question,
                        Message.f_2.Sent
                    )?.copy(
                        respondedMessage = options
                    )
                    when {
                        ServiceLocator.getChannel()?.formType == Form.Type.Conversation -> {
                            sendFormMessage(questionMessage)
                        }

                        else -> {
                            // The question is added with the blocking call before
                            // submitFormMessage runs, so it is already stored when the form is
                            // submitted.
                            if (questionMessage != null) {
                                getChatViewModel().addMessageBlocking(questionMessage)
                            }
                            submitFormMessage(true)
                        }
                    }
                }
            }
        }
    }

    private fun submitFeedback(sessionId: String?, feedback: String?) {
        // Only onError reaches the user, through showErrorFor. Failure and success are ignored
        // here.
        MessageSender(sessionId, chat?.visitorid, feedback, chat?.chid, object : ChatActionListener {
            override fun onFailure() {
                //Ignored in fragment
            }

            override fun onError(message: String?, inputCardType: Int, visitorMessage: String?) {
                showErrorFor(this@ChatFragment, message, inputCardType)
            }

            override fun onSuccess() {
                //Ignored in fragment
            }
        }).execute()
    }

    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity?.onBackPressed()
    }

    // Puts the message back into the input when no overlay is shown
    private fun restoreDraft(message: String, dialog: DialogInterface) {
        if (overlayView == null) {
            setDraftText(chatViewHolder.msgEditText, message)
        }
    }

    private fun setupInsetsListener() {
        val root = getRootView() ?: return
        if (!isKeyboardShown()) {
            // This is installed only while the keyboard is hidden. On the first callback that sees
            // the keyboard shown, typing state is reset, the layout listener is registered and
            // null is passed for the root. Every callback still forwards its insets to X_2.Z.
            X_2.B0(root) { view, insets ->
                if (isKeyboardShown()) {
                    resetTypingState()
                    registerLayoutListener()
                    X_2.B0(getRootView()!!, null)
                }
                X_2.Z(view!!, insets!!)
            }
        }
    }

    private fun focusMessageInput() {
        // Posting defers the focus and keyboard request until the view's queue runs it, rather
        // than doing it during the current call.
        chatViewHolder.msgEditText.post {
            chatViewHolder.msgEditText.requestFocus()
            // 5: always show the soft keyboard
            activity?.window?.setSoftInputMode(5)
            val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.showSoftInput(chatViewHolder.msgEditText, 0)
        }
    }

    private fun loadPage(
        recyclerView: RecyclerView,
        position: Int,
        scrollTo: Int? = null,
        scrollBottom: Boolean = true,
        callBack: (() -> Unit)? = null
    ) {
        lifecycleScope.launch {
            // When scrollBottom is set, this first jumps without animation to position, then
            // smooth-scrolls to scrollTo if it is given. The callback runs after both scroll
            // requests.
            if (scrollBottom) {
                recyclerView.scrollToPosition(position)
            }
            scrollTo?.let { recyclerView.smoothScrollToPosition(it) }
            callBack?.invoke()
        }
    }

    private fun clearTypingIndicator() {
        // Zero time and zero count put typing tracking back to its starting values, matching the
        // field defaults.
        lastTypingTime = 0L
        typingCount = 0
        chatViewHolder.typingTextView.setText("")
    }

    private fun showErrorDialog(count: Int, listener: DialogInterface.OnClickListener) {
        val context = requireContext()
        // The count fills the placeholder of the b3 string, so a count of 2 is formatted into that
        // text as "2".
        val message = String.format(getString(r_2.b3), count)
        alertDialog = DialogBuilder.showAlertDialog(
            context = context,
            message = message,
            positiveButtonText = getString(r_2.W2),
            positiveButtonListener = listener,
            negativeButtonText = getString(r_2.V2),
        )
    }
}
