package app.chat.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import calls.CallFeature
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import config.LoggerHelper
import dialogs.DialogBuilder
import extensions.DrawableUtil
import extensions.ObjectUtil
import formatting.ChatTextFormatter
import app.support.AttachmentFileUtil
import helpers.ContextColorUtil
import helpers.CustomTypefaceSpan
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import pending.PendingImage
import statuses.StatusMessages
import tasks.VisitorTask
import utils.DisplayUtil
import viewholders.ChatViewHolder

class ChatFragment : BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    CardActionListener,
    ReplyListener,
    View.OnTouchListener,
    ChatCallback,
    AttachmentListener,
    ScrollListener {

    private var chatId: String? = null
    private var isHandOffAvailable = false
    private var handOffText: String? = null
    private var handOffAcknowledgement: String? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var chat: SalesIQChat? = null
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null

    /**
     * Checks run in priority order and the first match returns. When none match, the subtitle
     * falls back to updateOnlineStatusText.
     */
    fun updateSubtitle() {
        if (chatViewHolder.getReopenLayout().visibility == View.VISIBLE || !LiveChatUtil.isChatEnabled() || !LiveChatUtil.isReopenEnabled()) {
            if (chat?.status == 3 || chat?.status == 4) {
                val question = ChatTextFormatter.getInstance().format(LiveChatUtil.unescapeHtml(chat?.question))
                // An empty visitid counts as missing, so the title is then the bare question
                // without a "#" prefix.
                val title = if (ObjectUtil.isNotNull(chat?.visitid) && !chat?.visitid.isNullOrEmpty()) {
                    "#" + chat?.visitid + " | " + question
                } else {
                    question.toString()
                }
                actionBar?.B(title)
                return
            }
        }
        if (LiveChatUtil.isFormContextStarted() && ObjectUtil.isNotNull(chat)
            && (chat?.status == 5 || chat?.status == 1)) {
            // The chid is compared case-insensitively with the stored "proactive_chid" preference.
            // This branch also needs the proactive form context to be started.
            val showFormContextSubtitle = chat?.visitorid == null || chat?.isTriggeredChat == true ||
                (chat?.chid.equals(
                    DisplayUtil.getPreferences()?.getString("proactive_chid", ""),
                    ignoreCase = true
                ) && LiveChatUtil.isProActiveFormContextStarted())
            if (showFormContextSubtitle) {
                actionBar?.A(r_2.F)
                return
            }
        }
        if (ObjectUtil.isNotNull(chat) && (chat?.status == 1 || chat?.status == 5)) {
            // No operator has picked the chat yet when the attender email is missing or empty
            val hasNoAttender = chat?.attenderEmail == null ||
                (ObjectUtil.isNotNull(chat?.attenderEmail) && chat != null && chat?.attenderEmail?.length == 0)
            // The "temp_chid" placeholder and triggered chats never get the waiting message, even
            // with no attender.
            if (hasNoAttender && chat?.chid != "temp_chid" && chat?.isTriggeredChat != true) {
                actionBar?.B(getChatViewModel().getStatusMessage(chat?.chid, StatusMessages.ChatStatusMessage.WaitingMessage))
                return
            }
        }
        val customTitle: CharSequence? = LoggerHelper.getCustomTitle()
        // A non-empty custom title suppresses the attender name, and the update goes straight to
        // updateOnlineStatusText.
        if (customTitle.isNullOrEmpty()) {
            val currentChat = chat
            if (currentChat != null && !currentChat.attenderName.isNullOrEmpty()) {
                val formatter = ChatTextFormatter.getInstance()
                val attenderName = chat?.attenderName?.let { ObjectUtil.sanitize(it) }
                actionBar?.B(formatter.format(attenderName))
                return
            }
        }
        updateOnlineStatusText()
    }

    fun refreshChatState() {
        val isChatWindowOpen = DisplayUtil.isChatWindowOpen()
        // The elvis applies only to the else branch. When chat is non-null its chid is passed even
        // if null, and "temp_chid" is used only when both chat and chatId are null.
        val chid = if (ObjectUtil.isNotNull(chat)) chat?.chid else chatId ?: "temp_chid"
        DisplayUtil.setChatWindowState(isChatWindowOpen, chid)
        updateViewState()
        updateQueueLayout()
        updateAttachButton()
        updateSubtitle()
        updateOfflineMessage()
        updateDraftVisibility()
    }

    fun uploadFile(
        inputStream: InputStream?,
        attachmentfile: File,
        mimeType: String,
        fileSize: Long,
        fileName: String?,
        duration: Long? = null,
        isDuplicate: Boolean = false
    ) {
        // The upload runs in lifecycleScope, so it is cancelled when the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch(Dispatchers.b()) {
            SendAttachmentCoroutine(
                attachmentFile = attachmentfile,
                duration = duration,
                inputStream = inputStream,
                fileName = fileName,
                fileSize = fileSize,
                mimeType = mimeType,
                chatFragment = this@ChatFragment,
                isDuplicate = isDuplicate
            )
        }
    }

    /**
     * isPending is cleared before the upload starts, so an exception never causes a resend.
     * PendingImage.file is reset only if every step succeeds. The mime type is always "image/jpg",
     * whatever the file holds.
     */
    fun sendPendingImage() {
        try {
            if (PendingImage.isPending && ObjectUtil.isNotNull(PendingImage.file)) {
                PendingImage.isPending = false
                val fileName: String = PendingImage.file.name
                val file: File = AttachmentFileUtil.putImageInSdcard(PendingImage.file, fileName)
                uploadFile(null, file, "image/jpg", file.length(), fileName)
                PendingImage.file = null
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /**
     * With no attached context the builder is null, no dialog is built and nothing is shown.
     */
    fun showEmailDialog() {
        val builder: AlertDialog.Builder? = context?.let { DialogBuilder.createBuilder(it) }
        val linearLayout = LinearLayout(activity)
        linearLayout.layoutParams = LinearLayout.LayoutParams(-1, -2)

        val editText = EditText(activity)
        editText.setTypeface(DisplayUtil.getTypeface())
        editText.setInputType(32)
        val linearLayoutParams = LinearLayout.LayoutParams(-1, -2)

        linearLayoutParams.setMargins(
            DisplayUtil.dpToPx(16.0f),
            DisplayUtil.dpToPx(16.0f),
            DisplayUtil.dpToPx(16.0f),
            0
        )
        editText.layoutParams = linearLayoutParams
        // The field is prefilled only when ZohoLiveChat.e_2.c() is non-null.
        if (ObjectUtil.isNotNull(ZohoLiveChat.e_2.c())) {
            setDraftText(editText, ZohoLiveChat.e_2.c())
        }
        linearLayout.addView(editText)
        builder?.r(linearLayout)
        builder?.p(r_2.C0)
        builder?.m(r_2.E0) { dialog, which ->
            onEmailConfirmed(editText, dialog, which)
        }
        val dialog: AlertDialog? = builder?.a()
        if (dialog != null) {
            // Focus is cleared on dismiss so the field no longer holds focus once the dialog is
            // gone.
            DialogBuilder.doOnDismiss(dialog) { editText.clearFocus() }
        }
        // The show listener is set before show() so it runs for this showing.
        dialog?.setOnShowListener { dialogInterface -> onEmailDialogShow(dialog, linearLayout, editText, dialogInterface) }
        dialog?.show()
    }

    override fun Y0(bundle: Bundle?) {
        super.Y0(bundle)
        q2(true)
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // actionBar stays null when the host is not an AppCompatActivity, and the setup block
            // below is then skipped.
            actionBar = (fragmentActivity as? AppCompatActivity)?.supportActionBar
        }
        toolbar = (activity as? ChatActivity)?.Z0()
        actionBar?.let { bar ->
            if (ObjectUtil.isNotNull(context)) {
                bar.q(ColorDrawable(ContextColorUtil.getAttrColor(context, j_2.j3)))
            }
            bar.t(true)
            bar.w(true)
            bar.s(true)
            bar.z(null)
        }
    }

    /**
     * Only the last message is inspected, and typing entries are skipped. isHandOffAvailable is
     * reset on every call, but handOffText and handOffAcknowledgement keep earlier values when the
     * new message carries no configuration.
     */
    fun updateHandOffView(messages: List<Message>) {
        isHandOffAvailable = false
        if (chat?.status == 2 && chat?.isBotAttender == true) {
            val lastMessage: Message? = C8.p_2.L(messages)
            val handOffMessage = lastMessage?.takeIf {
                it.isTyping == null && it.isBot && ObjectUtil.isNotNull(it.meta) && it.meta?.canHandOff == true
            }
            if (handOffMessage != null) {
                isHandOffAvailable = true
                handOffMessage.meta?.handOffConfiguration?.let { configuration ->
                    handOffText = configuration.text
                    handOffAcknowledgement = configuration.acknowledgement
                }
            }
        }
        if (isHandOffAvailable && DisplayUtil.isHandOffEnabled()) {
            chatViewHolder.getHandOffLayout().visibility = View.VISIBLE
            // Empty values leave whatever text the view already shows.
            if (!handOffText.isNullOrEmpty()) {
                chatViewHolder.getHandOffTextView().text = handOffText
            }
            if (!handOffAcknowledgement.isNullOrEmpty()) {
                chatViewHolder.getHandOffAcknowledgementView().text = handOffAcknowledgement
            }
            chatViewHolder.getHandOffButton().setOnClickListener { view -> onHandOffClicked(view) }
            return
        }
        // Reached when no hand-off message was found or hand-off is disabled.
        chatViewHolder.getHandOffLayout().visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only requestCode is forwarded. resultCode and data are not passed on.
        lifecycleScope.launch {
            onActivityResultReceived(requestCode)
        }
    }

    override fun hideStatusView() {
        chatViewHolder.getStatusView().visibility = View.GONE
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun onMessageActionsRequested(message: Message, position: Int) {
        showMessageActions(message)
    }

    override fun beforeTextChanged(s: CharSequence, i: Int, i2: Int, i3: Int) {
    }

    override fun onReplyClicked(message: Message) {
        if (message.replyTo?.uniqueID != null) {
            // Bottom padding is excluded so the offset is measured from the input's content edge.
            val editTextHeight: Int = chatViewHolder.getInputView().height - chatViewHolder.getInputView().paddingBottom
            // If layoutManager is null or no view comes back for that position, messageBottom is
            // null and ObjectUtil.orZero stands in 0. Example: input height 120 minus padding 20
            // gives 100; with a bottom of 400 the stored offset is -300.
            val messageBottom: Int? = layoutManager?.R(getChatViewModel().getMessagePositionUID(message.uniqueID))?.bottom
            // Remember the offset so the list can scroll back after jumping to the replied message
            getScrollHistory().push(MessageScrollData(message, editTextHeight - ObjectUtil.orZero(messageBottom)))
            scrollToMessage(message.replyTo)
            return
        }
        // Without a target UID nothing is pushed, so the scroll history is left unchanged.
        LiveChatUtil.log("Replied message UID must be non-null")
    }

    override fun e1(bundle: Bundle?) {
        super.e1(bundle)
        activity?.window?.setSoftInputMode(20)
    }

    override fun onDurationUpdated(duration: Long) {
    }

    fun submitFeedbackWithIds(chatId: String, message: String, questionId: String) {
        submitFeedback(message, questionId)
    }

    override fun startVisitorTask() {
        VisitorTask(chat?.visitorid, true).execute()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first so each rebuild does not duplicate items. Item ids used here
        // are 2 for end chat, 1 for email transcript and 3 for call.
        menu.clear()
        try {
            val typeface = DisplayUtil.getTypeface()
            val typefaceSpan = CustomTypefaceSpan(typeface)
            val isEndChatEnabled = LoggerHelper.isEndChatEnabled()
            if (isEndChatEnabled && chat?.status != 7 && chat?.status != 6 && chat?.status != 4 && chat?.status != 3
                && chat?.visitorid != null) {
                val showEndChat = if (chat?.canShowQueue() == true) {
                    LoggerHelper.isEndChatEnabledInQueue()
                } else if (chat?.isBotAttender == true) {
                    LoggerHelper.isEndChatEnabledForBot()
                } else {
                    // For a non-queue, non-bot chat, status 1 always shows end chat. Other
                    // statuses depend on the operator setting.
                    if (chat?.status == 1) true else LoggerHelper.isEndChatEnabledForOperator()
                }
                if (showEndChat) {
                    val title = SpannableString(context?.getString(r_2.A2))
                    title.setSpan(typefaceSpan, 0, title.length, 33)
                    menu.add(0, 2, 0, title)
                }
            } else if (ObjectUtil.isNotNull(chat) && (chat?.status == 4 || chat?.status == 3)) {
                if (!TextUtils.isEmpty(chat?.visitorid)
                    && LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()) {
                    val title = SpannableString(context?.getString(r_2.G0))
                    title.setSpan(typefaceSpan, 0, title.length, 33)
                    menu.add(0, 1, 0, title)
                }
            }
            if (CallFeature.isAvailable() && LoggerHelper.isCallEnabled()) {
                if (chat?.isCallEnabledForAttender == true && chat?.isBotAttender != true && chat?.status == 2) {
                    val title = SpannableString(G0(r_2.R3))
                    title.setSpan(typefaceSpan, 0, title.length, 33)
                    val item = menu.add(0, 3, 1, title)
                    item.icon = DrawableUtil.getTintedDrawable(
                        requireContext(),
                        n_2.O,
                        DrawableUtil.getColorWithAlpha(
                            requireContext(),
                            j_2.k3,
                            if (isFeatureEnabled()) 100.0f else 38.0f
                        )
                    )
                    item.isEnabled = isFeatureEnabled()
                    item.setShowAsAction(2)
                }
            }
            if (ObjectUtil.isNotNull(context)) {
                actionBar?.q(ColorDrawable(ContextColorUtil.getAttrColor(context, j_2.j3)))
            }
            updateSubtitle()
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Bounded stack of reply jumps, holding at most 3 entries. Pushing a fourth drops the oldest,
     * so after pushing A, B, C and D it holds B, C, D, and pop returns D. Pop on an empty history
     * returns null rather than throwing.
     */
    private class MessageScrollHistory {
        private val history: MutableList<MessageScrollData> by lazy { mutableListOf() }
        private val maxSize: Int = 3

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear() {
            history.clear()
        }

        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) history.removeAt(history.size - 1) else null
        }
    }

    private inner class ViewStateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    companion object {
    }
}
