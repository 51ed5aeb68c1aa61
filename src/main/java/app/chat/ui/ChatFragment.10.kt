package app.chat.ui

import actions.MessageActionType
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.getReplyPreviewText
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.provider.ProviderContract
import com.zoho.livechat.android.utils.LiveChatUtil
import common.DisplayUtil
import common.SessionManager
import app.locator.ServiceLocator
import dialogs.MessageActionsDialog.MessageActionData
import extensions.ObjectUtil
import extensions.ViewBorderUtil
import formatting.ChatTextFormatter
import helpers.ChatUtils
import kotlinx.coroutines.launch
import listeners.ChatCallback
import listeners.ChatEventListener
import listeners.ChatListener
import listeners.MessageClickListener
import listeners.MessageListener
import utils.ContextColorUtil
import utils.DepartmentsUtil
import viewholders.ChatViewHolder
import viewholders.ConversationViewHolder
import java.util.UUID

public class ChatFragment() : BaseFragment(), View.OnClickListener, TextWatcher, MessageListener, ChatListener,
    View.OnTouchListener, MessageClickListener, ChatEventListener, ChatCallback {

    private var isBotTriggerPending: Boolean = false
    private var conversationId: String? = null
    private var chatId2: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var alertDialog: AlertDialog? = null
    private var chat: SalesIQChat? = null
    private var overlayView: View? = null
    private var startTime: Long? = null
    private var conversationViewHolder: ConversationViewHolder? = null

    /**
     * The result callback is empty, so anything returned by a launched activity is ignored.
     * Registration happens at construction because AndroidX requires it before the fragment
     * reaches STARTED.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    private var editListenerAttached: Boolean = false
    /**
     * The first access calls requireView(), which throws if no view exists yet. The value is
     * cached after that, so it stays bound to the first view seen.
     */
    private val bottomLayoutLazy: Lazy<View> = lazy { requireView() }
    private var lastMessage: Message? = null
    private lateinit var chatViewHolder: ChatViewHolder

    companion object

    private fun onQuestionConfirmed(question: Message, salesIQChat: SalesIQChat, chat: SalesIQChat?, ignoreWaitingTime: Boolean) {
        prepareForQuestion()
        // Passes true only when the list's first visible position is 0.
        chatViewModel.addMessageAsync(question, findFirstVisiblePosition() == 0)
        ConversationManager.syncConversation(salesIQChat)
        if (chat != null) {
            // When the wait time is positive and not ignored, chat details are fetched instead of
            // asking for consent and sending straight away.
            if (!ignoreWaitingTime && LiveChatUtil.getChatWaitingTime() > 0) lifecycleScope.launch {
                fetchChatDetails(chat.getChid())
            } else requestConsentAndSend(chat, question, false)
        }
        updateQueueLayout()
    }

    private fun onMessageUpdated(isNewMessage: Boolean, message: Message) {
    }

    /**
     * An immutable pair of message and list position that MessageScrollHistory stores.
     */
    class MessageScrollData(message: Message, position: Int) {
        private val message = message

        private val position = position

        fun getMessage(): Message {
            return this.message
        }

        fun getPosition(): Int {
            return this.position
        }
    }

    // Keeps only the most recent scroll positions, dropping the oldest once full.
    internal class MessageScrollHistory {
        /**
         * The list is created on first use and holds at most getMaxSize() entries.
         */
        private val history = lazy { ArrayList<MessageScrollData>() }

        private fun getHistory(): ArrayList<MessageScrollData> {
            return this.history.value
        }

        /**
         * Returns the most recently pushed entry, or null when the history is empty.
         */
        fun pop(): MessageScrollData? {
            if (getHistory().isNotEmpty()) {
                return getHistory().removeAt(getHistory().size - 1)
            }
            return null
        }

        fun push(messageScrollData: MessageScrollData) {
            // With 3 entries already stored, pushing a fourth removes the oldest, leaving the 2nd,
            // 3rd and 4th.
            if (getHistory().size >= getMaxSize()) {
                getHistory().removeAt(0)
            }
            getHistory().add(messageScrollData)
        }

        private fun getMaxSize(): Int {
            return 3
        }

        fun clear() {
            getHistory().clear()
        }
    }

    private val lazyScrollStack = lazy { MessageScrollHistory() }

    /**
     * Every message posted to this handler runs updateViewState() on the main thread, whatever its
     * what or payload.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    private fun focusAndShowKeyboard(emailEditText: EditText) {
        emailEditText.requestFocus()
        emailEditText.performClick()
        LiveChatUtil.showKeyboard(emailEditText)
    }

    private fun onDialogDismissed(di: DialogInterface) {
        if (overlayView == null) setDraftText(chatViewHolder.msgEditText, chat?.getQuestion())
        // For status 6 or 5 the chat is kept and only its question is cleared. For any other
        // status the conversation row is deleted and the chat reference dropped.
        if (chat?.getStatus() == 6|| chat?.getStatus() == 5)
            chat?.setQuestion("")
        else {
            updateInputState(false)
            context?.contentResolver?.let { resolver ->
                ConversationManager.delete(resolver, ProviderContract.Conversations.CONTENT_URI, "CHATID=?", arrayOf(chat?.getChid()))
            }
            chat = null
        }
    }

    private fun onDialogConfirmed(text: String, di: DialogInterface, which: Int) {
        // Removing the key means later reads of the arguments no longer see it.
        arguments?.remove("is_from_start_chat")
        di.dismiss()
        if (overlayView == null) setDraftText(chatViewHolder.msgEditText, text)
        else {
            updateInputState(false)
        }
    }

     private fun handleNewChatRequest(question: String?, extraValue: Int?) {

         LiveChatUtil.log("handleNewChatRequest ${Log.getStackTraceString(Throwable())}")
        // Reuses the current conversation id, or creates a random UUID. The chat id falls back to
        // "temp_chid", one of the ids checkExistingChat looks up.
        val convId = conversationId ?: UUID.randomUUID().toString()
        val chatId = chatId2 ?: "temp_chid"

        conversationId = convId
        chatViewModel.setAndRefreshCurrentConversationData(convId, chatId)
        val chat = SalesIQChat(convId, chatId, null, SessionManager.getCurrentTime(), 1, SalesIQChat.ChatType.Chat).apply {
            setDeptid(departmentId)
            setDepartmentName(this@ChatFragment.departmentName)
            setTopSyncCompleted(true)
            setQuestion(question)
        }
        val currentFormMessage = chatViewModel.getCurrentFormMessage()
        val currentForm = chatViewModel.getCurrentForm(chat.getDeptid())
        // A display name that is empty after trimming falls back to the default title.
        val title = when {
            currentFormMessage != null -> currentFormMessage.getDisplayName()
                ?.takeUnless { name -> name.trim { it <= ' ' }.isEmpty() } ?: getString(R.string.m1)
            currentForm != null -> currentForm.getDisplayName()
                ?.takeUnless { name -> name.trim { it <= ' ' }.isEmpty() } ?: getString(R.string.m1)
            else -> null
        }

        chat.setLastmsgtime(SessionManager.getCurrentTime())
        this.chat = chat

        val message = Message.createMessage(
            chat.getConvID(),
            chat.getVisitorid(),
            chat.getChid(),
            Message.Type.Question,
            Message.Status.Sending,
            chat.getTime(),
            "",
            question,
            chat.getTime(),
            chat.getTime(),
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            extraValue
        )

        // Conversation-type forms take the first available department, sync, clear the input and
        // send the question as a form message. The rest of the method is skipped.
        if (ServiceLocator.getChannel()?.getFormType() == Form.Type.Conversation) {
            // The !! throws if the department lookup returns null. An empty list leaves the
            // department unchanged.
            val department = DepartmentsUtil.getAvailableDepartments(chat.isTriggeredChat(), departmentId, chat.getConvID())!!.firstOrNull()
            department?.let {
                chat.setDeptid(it.getId())
                chat.setDepartmentName(it.getName())
            }
            ConversationManager.syncConversation(chat)
            setDraftText(chatViewHolder.msgEditText, "")
            sendFormMessage(message)
            return
        }

        // If the conversation cannot start yet and not all form messages have arrived, the
        // question is stored already marked Sent and the list is refreshed. No consent request is
        // made.
        if (!ChatUtils.canStartConversation(chat.getConvID() ?: conversationId, chat.getDeptid(),
                ObjectUtil.orFalse(chat.isTriggeredChat())) && !chatViewModel.isAllFormMessagesReceived(chat.getDeptid())
        ) {
            ConversationManager.syncConversation(chat)
            chatViewModel.addMessageBlocking(message.copy(status = Message.Status.Sent))
            refreshMessages(true)
            return
        }

        chatViewModel.addMessageAsync(message, findFirstVisiblePosition() == 0)

        // get(0) throws when no department is available.
        val availableDept = DepartmentsUtil.getAvailableDepartments(false, null, chat.getConvID()).get(0)

        chat.setDeptid(availableDept.getId())
        chat.setDepartmentName(availableDept.getName())
        // The attender name is set only if the conversation can start with the department just
        // assigned.
        if (ChatUtils.canStartConversation(chat.getConvID() ?: conversationId, chat.getDeptid(), ObjectUtil.orFalse(chat.isTriggeredChat()))) {
            chat.setAttenderName(title)
        }

        chat.setLastmsgtime(SessionManager.getCurrentTime())
        ConversationManager.syncConversation(chat)
        // The field is reloaded from storage, but consent is still requested with the local chat
        // object.
        this.chat = LiveChatUtil.getChat(chatId)
        requestConsentAndSend(chat, chatViewModel.getQuestionBlocking(chat.getChid()), false)
    }

    private fun checkExistingChat() {
        // The conversation id is tried first, then chatId2. Without chatId2, a placeholder id is
        // used, chosen by whether a bot trigger is pending.
        chat = LiveChatUtil.getChatFromConvID(conversationId) ?: LiveChatUtil.getChat(chatId2 ?: if(isBotTriggerPending) "trigger_temp_chid" else "temp_chid")

        if (ObjectUtil.isNotNull(chat)) {
            val department = DepartmentsUtil.getDepartmentIdByName(chat?.getDeptid())

            // Status 7 shows the consent dialog and stops here.
            if (chat?.getStatus() == 7) { showConsentDialog(chat, LiveChatUtil.getChatConsentConfig()); return }
            // If the department is known to be offline and a wait time is configured, chat details
            // are fetched instead.
            if (department?.isOnline() == false && LiveChatUtil.getChatWaitingTime() > 0) { lifecycleScope.launch { fetchChatDetails(chat!!.getChid()) } ; return }

            when {
                // An existing chat is opened only when its chid is set, is not "temp_chid"
                // (ignoring case), is not triggered, and differs from its conversation id.
                // Otherwise consent is requested with the stored question.
                chat?.getChid() != null && !chat?.getChid().equals("temp_chid", true) && chat?.isTriggeredChat()
                    ?.not() == true && chat?.getChid() != chat?.getConvID() -> openChat(chat)

                else -> requestConsentAndSend(chat, chatViewModel.getQuestionBlocking(chat!!.getChid()), false)
            }
        }
    }

    private fun bindMessageActions(actionData: MessageActionData) {
        val chatHolder = chatViewHolder

        // The draft is saved only when no edit is in progress, so switching from one edit to
        // another keeps the first draft.
        if (chatViewModel.getCurrentEditMessage().value == null) {
            chatViewModel.getOriginalMessageContent().value = chatViewHolder.msgEditText.text.toString()
        }

        val message = actionData.message

        // The close listener is attached only once per fragment, however many times actions are
        // bound.
        if (!editListenerAttached) {
            chatHolder.replyCloseButton.setOnClickListener {
                onEditCancelClick(chatHolder, this, it)
            }
            editListenerAttached = true
        }
        val toolLayout = chatHolder.replyLayout


        if (ObjectUtil.isNotNull(message)) {
            if (context != null) {
                when {
                    // Edit clears any reply target and Reply below clears any edit target, so at
                    // most one is active.
                    actionData.actionType == MessageActionType.Edit -> {
                        ViewBorderUtil.hide(chatHolder.replyIcon)
                        ViewBorderUtil.hide(chatHolder.replyThumbnail)
                        chatViewModel.getReplyMessageUId().value = null
                        chatViewModel.getCurrentEditMessage().value = message
                        chatHolder.replyTitle.text = getString(R.string.k3)
                        chatHolder.replyMessage.text = getReplyPreviewText(
                            message, chatHolder.replyMessage.textSize
                        )

                        chatHolder.msgEditText.apply {
                            setText(message.getContent())
                            // Places the cursor after the loaded content.
                            setSelection(length())
                        }
                    }

                    actionData.actionType == MessageActionType.Reply -> {
                        chatViewModel.getCurrentEditMessage().value = null
                        chatViewModel.getReplyMessageUId().value = message.getUniqueID()
                        chatHolder.replyTitle.text =
                            if (!LiveChatUtil.showVisitorName()) {
                                val sender = message.getSender()
                                // A null sender or one starting with "$" gets the generic title
                                // rather than a display name.
                                if (sender == null || sender.startsWith("$")) requireContext().getString(R.string.A1)
                                else ChatTextFormatter.getInstance().format(message.getDisplayName(), chatHolder.replyTitle.textSize - DisplayUtil.dpToPx(4f))
                            } else
                                ChatTextFormatter.getInstance()
                                    .format(message.getDisplayName(), chatHolder.replyTitle.textSize - DisplayUtil.dpToPx(4f))
                        chatHolder.replyMessage.text = getReplyPreviewText(
                            message, chatHolder.replyMessage.textSize
                        )

                        val drawable = when (message.getMessageType()) {
                            Message.Type.Image -> R.drawable.v3
                            Message.Type.Video -> R.drawable.I1
                            Message.Type.Article -> R.drawable.o
                            Message.Type.File -> R.drawable.C
                            Message.Type.Audio -> {
                                if (message.getAttachment()?.getAttachmentType() ==  Message.Attachment.Type.VoiceNote) R.drawable.h else R.drawable.F1
                            }
                            else -> null
                        }

                        if (drawable == null) ViewBorderUtil.hide(chatHolder.replyIcon)
                        else {
                            chatHolder.replyIcon.setImageDrawable(
                                context?.let {
                                    LiveChatUtil.changeDrawableColor(
                                        it,
                                        drawable,
                                        ContextColorUtil.getColorAttribute(context, R.attr.h3)
                                    )
                                }
                            )
                            ViewBorderUtil.show(chatHolder.replyIcon)
                        }
                    }
                }
            }
        } else {
            chatHolder.replyContainer.setVisibility(View.VISIBLE)
        }

        // Raises the reply bar by 1dp so it sits above the list.
        toolLayout.elevation = 1 * DisplayUtil.dpToPx(1f).toFloat()
        // With a non-zero bottomMargin the preview loads immediately, without the expand
        // animation.
        if (bottomMargin != 0f) loadAttachmentPreview(message, chatHolder)
        else {
            ViewBorderUtil.hide(chatHolder.optionsLayout)

            // Measuring at the parent's exact width with unspecified height gives the bar's
            // natural height, read below as the animation target.
            toolLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (toolLayout.parent as ViewGroup).width,
                    View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // Reassigning layoutParams makes the height change request a new layout.
            toolLayout.layoutParams.height = 0
            toolLayout.layoutParams = toolLayout.layoutParams
            val height = toolLayout.measuredHeight

            // The second measure and height 0 collapse the bar before it animates open.
            toolLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (toolLayout.parent as ViewGroup).width,
                    View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
            )
            toolLayout.layoutParams.height = 0
            toolLayout.layoutParams = toolLayout.layoutParams
            if (actionData.actionType == MessageActionType.Reply ||  actionData.actionType == MessageActionType.Edit) focusMessageInput()
            // Captured before the animation starts, so every update uses the pre-expansion list
            // position.
            val firstVisiblePosition = findFirstVisiblePosition()
            checkEmptyChat()
            // Grows the height from 1dp to the measured natural height over 120 ms.
            val ofPropertyValuesHolder = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofInt(
                        "height",
                        DisplayUtil.dpToPx(1f),
                        height
                    )
                ).setDuration(120)
            ofPropertyValuesHolder.addUpdateListener { animator ->
                onLayoutAnimationUpdate(
                    toolLayout,
                    firstVisiblePosition,
                    this,
                    height,
                    chatHolder,
                    animator
                )
            }
            ofPropertyValuesHolder.addListener(
                    LayoutCollapseListener(
                        toolLayout,
                        firstVisiblePosition,
                        this,
                        message,
                        chatHolder
                    )
                )
            ofPropertyValuesHolder.start()
        }
    }

    class LayoutCollapseListener internal constructor(
        private val toolLayout: ConstraintLayout,
        private val firstVisiblePosition: Int,
        private val fragment: ChatFragment,
        private val message: Message?,
        private val chatHolder: ChatViewHolder
    ) : AnimatorListenerAdapter() {
        /**
         * Android also calls onAnimationEnd after a cancel, so the preview loads even when the
         * expansion is cut short.
         */
        override fun onAnimationEnd(animation: Animator) {
            fragment.loadAttachmentPreview(message, chatHolder)
        }
    }
}
