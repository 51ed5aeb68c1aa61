package app.chat.ui

import actions.MessageAction
import android.app.Activity
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import channels.ChannelRepository
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.utils.LiveChatUtil
import callconsent.CallConsentController
import core.AppState
import dialogs.showAlert
import enums.ModuleType
import extensions.isNotNull
import extensions.orFalse
import holders.ChatViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import media.PendingImage
import messages.MessageUtils
import modules.ModuleUtil
import requests.ChatCloseRequest
import requests.VisitorRequest
import session.DisplayUtil
import session.TimeUtils
import app.support.DepartmentHelper
import app.support.ThemeColors

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener, ReplyListener,
    View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {

    private var activeDialog: AlertDialog? = null
    private var conversationid: String? = null
    private var alertDialog: AlertDialog? = null
    private var isRecyclerViewReady = false
    private var isEditing = false
    private var scrollRequested = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var chat: SalesIQChat? = null
    private var overlayView: View? = null
    private var gdprConsentGiven: Boolean? = null
    private var draft = ""
    private var keyboardShown = false

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Keeps only the last three scroll entries. Adding a fourth drops the oldest, so after adding
     * A, B, C, D a pop returns D, then C, then B.
     */
    private class MessageScrollHistory {
        private val history by lazy { mutableListOf<MessageScrollData>() }

        private val maxSize: Int
            get() = 3

        fun add(messageScrollData: MessageScrollData) {
            // Evicts before adding so the list never holds more than maxSize entries.
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear() {
            history.clear()
        }

        /**
         * Returns the most recent entry and removes it, or null when the history is empty.
         */
        fun pop(): MessageScrollData? {
            return takeIf { history.isNotEmpty() }?.let { history.removeAt(history.size - 1) }
        }
    }

    /**
     * Bound to the main looper, so updateViewState always runs on the UI thread. Every message
     * triggers it, whatever its what or payload.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    private fun showEditPrompt() {
        // The message and the button caption use the same check: consent is missing, or it was
        // given for a different visitor than this chat's.
        val message = if (!CallConsentController.isConsentGiven() || CallConsentController.getConsentedVisitorId() != chat?.visitorid) {
            R.string.I0
        } else {
            R.string.L4
        }

        val colorText = getString(message)

        val color = ThemeColors.getColor(context, android.R.attr.textColorPrimary)

        val spannable = SpannableStringBuilder(colorText)
        spannable.setSpan(ForegroundColorSpan(color), 0, colorText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val actButton = if (!CallConsentController.isConsentGiven() || CallConsentController.getConsentedVisitorId() != chat?.visitorid) {
            R.string.A2
        } else {
            R.string.u4
        }

        alertDialog =
            showAlert(
                context = context,
                message = spannable,
                actionCaption = getString(actButton),
                actionCallback = { di, which ->
                    handleDialogConfirm(this, di, which)
                },
                actionColor = ThemeColors.getColor(context, R.attr.w1),
                negativeActionCaption = getString(R.string.N1),
            )
    }

    private fun sendQuestion(question: String, number: Int? = null) {
        val chatModule = ModuleType.Chat
        // An active form context takes precedence and returns before any message is built.
        if (ModuleUtil.isEnabled(chatModule) && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            handleFormContext()
            return
        }
        // With the chat module disabled, the question is forwarded and no local message is
        // created.
        if (!ModuleUtil.isEnabled(chatModule)) {
            forwardQuestion(chat, question, null)
            return
        }
        val message = MessageUtils.createMessage(
            chat, question, TimeUtils.currentTime(), LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null,
            Message.Type.Question, Message.Status.Sent, number
        )
        val conversationId = chat?.convID ?: conversationid
        if (ModuleUtil.isAutoStartChat(conversationId, chat?.deptid, chat?.isTriggeredChat.orFalse())) {
            // Fills a missing department before the sync so the synced conversation carries one.
            if (chat?.deptid == null || chat?.departmentName == null) {
                val department = DepartmentHelper.getDepartments(true, null, chat?.convID)[0]
                chat?.deptid = department.id
                chat?.departmentName = department.name
            }
            chat?.question = question
            chat?.status = 5
            a_2.syncConversation(chat)
            val currentChat = chat
            val questionMessage = currentChat?.chid?.let { chatViewModel.getQuestionBlocking(it) }
            // Consent is requested before the question is stored locally. The stored copy is
            // marked Sending rather than Sent.
            requestConsentAndSend(currentChat, questionMessage, false)
            if (message != null) {
                chatViewModel.addMessageBlocking(message.copy(status = Message.Status.Sending))
                return
            }
        } else {
            // Clears the draft here because the question itself is being sent.
            chat?.draft = ""
            chat?.status = 5
            chat?.question = question
            a_2.syncConversation(chat)
            val channel = ChannelRepository.getCurrentChannel()
            // A conversation form takes over the message, so it is not added locally or marked as
            // started.
            if (channel?.formType == Form.Type.Conversation) {
                openConversationForm(message)
                return
            }
            handleChatStarted(true)
            if (message != null) {
                chatViewModel.addMessageBlocking(message)
            }
        }
    }

    private fun resetChatView() {
        updateInputState(false)
        chatViewHolder.chatContainer.setX(0f)
        chatViewHolder.chatContainer.setAlpha(1f)
        chatViewHolder.overlayLayout.visibility = View.GONE
        chatViewHolder.mainLayout.visibility = View.VISIBLE
        // A zero duration makes the scale reset take effect immediately instead of animating.
        chatViewHolder.chatBody.animate().scaleX(1f).setDuration(0L).start()
        chatViewHolder.chatBody.animate().scaleY(1f).setDuration(0L).start()
    }

    private fun showMessageActions(message: Message) {
        chatViewHolder.inputField.clearFocus()
        messageActionsBottomSheet.setChat(chat)
        messageActionsBottomSheet.setMessage(message)
        val bottomSheet = messageActionsBottomSheet
        val manager = parentFragmentManager
        val editEnabled = chatViewModel.isActionEnabled(MessageAction.Edit)
        val deleteEnabled = chatViewModel.isActionEnabled(MessageAction.Delete)
        val replyEnabled = chatViewModel.isActionEnabled(MessageAction.Reply)
        bottomSheet.showActions(manager, "message_actions", editEnabled, deleteEnabled, replyEnabled, chatViewHolder.inputField)
    }

    /**
     * When DisplayUtil is unavailable, only a toast is shown and the dialog stays open. Otherwise
     * a chat with status 2 gets a close request, and any other status gets a visitor request.
     */
    private fun handleDialogConfirm(fragment: ChatFragment, di: DialogInterface, i1: Int) {
        if (DisplayUtil.isAvailable()) {
            if (fragment.chat.isNotNull()) {
                if (PendingImage.isPending) {
                    AppState.resetPendingState()
                }
                if (fragment.chat?.status == 2) {
                    ChatCloseRequest().close(fragment.chat?.visitorid)
                } else {
                    VisitorRequest(fragment.chat?.visitorid, false).execute()
                }
            }
            fragment.activity?.invalidateOptionsMenu()
            di.dismiss()
        } else {
            Toast.makeText(AppState.getApplicationContext(), R.string.s, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onRecyclerViewLaidOut() {
        LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
        // A pending position of 0 means none, so the list goes to the bottom. The ready flag is
        // set only after the scroll is issued.
        if (pendingScrollPosition() != 0) {
            scrollToPendingPosition()
        } else {
            scrollToBottom()
        }
        isRecyclerViewReady = true
    }

    private fun showCountDialog(countId: Int, handler: DialogInterface.OnClickListener) {
        alertDialog = showAlert(
            context = context,
            message = String.format(getString(R.string.m3), countId),
            actionCaption = getString(R.string.W2),
            actionCallback = handler,
            negativeActionCaption = getString(R.string.V2),
        )
    }

    /**
     * Results other than RESULT_OK are ignored. Processing runs on the IO dispatcher, off the main
     * thread.
     */
    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch(Dispatchers.IO) {
                processActivityResult(result)
            }
        }
    }

    private fun reloadChat(chat: SalesIQChat?) {
        resetViews()
        bindChat(chat)
    }

    /**
     * Returns -1 when neither the document nor the content resolver reports a size.
     */
    private fun getFileSize(uri: Uri): Long {
        val context = context
        var cursor: Cursor? = null
        val documentFile = if (context != null) DocumentFile.fromSingleUri(context, uri) else null
        var size = if (documentFile != null && documentFile.exists() && !documentFile.isDirectory) {
            documentFile.length()
        } else {
            -1L
        }
        // Falls back to the content resolver's size column when the document size is unknown
        if (size == -1L) {
            val contentResolver = activity?.contentResolver
            val projection = arrayOf("_size")
            if (contentResolver != null) {
                cursor = contentResolver.query(uri, projection, null, null, null)
            }
            // With no row, size stays -1.
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getLong(cursor.getColumnIndex("_size"))
            }
            // Closes the cursor whether or not a row was read.
            cursor?.close()
        }
        return size
    }

    private fun saveDraft() {
        if (chat.isNotNull()) {
            // Chats with status 4 keep their stored draft unchanged.
            if (chat?.status == 4) {
                return
            }
            // While chat GDPR consent is required, the input text is not saved as a draft.
            if (!LiveChatUtil.requireChatGDPRConsent()) {
                chat?.draft = chatViewHolder.inputField.text.toString()
                chatViewModel.saveDraft(chat?.draft)
            }
        }
    }

    private fun onDepartmentSelected(department: Channel.Department) {
        if (DisplayUtil.isAvailable() && chat.isNotNull()) {
            // The keyboard is hidden before the department name is sent as a text message.
            if (chatViewHolder.inputField.isNotNull()) {
                LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
            }
            chat?.deptid = department.id
            chat?.departmentName = department.name
            a_2.syncConversation(chat)
            sendMessage(department.name, Message.Type.Text)
            return
        }
        Toast.makeText(context, R.string.s, Toast.LENGTH_SHORT).show()
    }

    private fun chatLayoutParamsValue(): Float {
        val layoutParams = chatViewHolder.chatLayout.layoutParams
        return (layoutParams as ConstraintLayout.LayoutParams).W
    }
}
