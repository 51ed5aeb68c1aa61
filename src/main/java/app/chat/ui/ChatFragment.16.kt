package app.chat.ui

import W8.c0_2
import access.ChatAccess
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import callbacks.ChatCallbackHelper
import com.google.gson.Gson
import com.zoho.livechat.android.R
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import debug.DebugInfo
import dialogs.DialogBuilder
import helpers.ObjectUtil
import ids.IdUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.launcher.LauncherManager
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import utils.ContextColorUtil
import utils.FileManager
import app.support.VoiceRecorder
import viewholders.ChatViewHolder
import waiting.WaitingChatHelper
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener,
    ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {
    companion object

    private var editListenerAttached: Boolean = false

    private var binding: Job? = null
    private var handler: Handler? = null
    private var isBotTriggerPending = false
    private var awaitingReply = false
    private var isEditing = false
    private var typingCount = 0
    private var lastTypingTime: Long = 0L
    private var editingMessage: Message? = null

    private var draftMessage: Message? = null
    private var conversationId: String? = null
    private var chatId: Long? = null
    private var mediaRecorder: VoiceRecorder? = null
   private   var audioRecorded: Boolean = false
    private var inputHidden: Boolean = false
    private var dialog: androidx.appcompat.app.a_2? = null

    private var layoutManager: LinearLayoutManager? = null

    private lateinit var chatViewHolder: ChatViewHolder
    private var toolbar: Toolbar? = null
    private var overlayView: View? = null

    private var isAtBottom = false
    private var isAtBottom2 = false
    private var isLoading = false

    private var chat: SalesIQChat? = null

    private val gsonLazy = lazy { Gson() }


    private var gdprConsentGiven: Boolean? = null

    /**
     * Both launchers are created in property initializers, so they are registered before the
     * fragment is created. ActivityResultLauncher requires registration by then.
     */
    private var filePickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.GetMultipleContents()
        ) { uris: List<Uri?> ->
            onFilesPicked(uris)
        }
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { it ->
            onMediaScanCompleted(it)
        }



    private val lazyScrollStack = lazy { MessageScrollHistory() }

    /**
     * The `!!` throws if this is first read before the view exists or without a bottom_layout. The
     * layout found on first read is kept for every later read.
     */
    private val bottomLayoutLazy = lazy { view?.findViewById<ConstraintLayout>(R.id.bottom_layout)!! }

    private val chatViewModelLazy2 =
        lazy { ViewModelProvider(requireActivity())[ChatViewModel::class.java] }

    private var attachmentUri: Uri? = null



    class MessageScrollData(val message: Message, val position: Int)

    // Keeps only the most recent scroll positions.
    private class MessageScrollHistory {
        private val maxSize = 3
        private val history: ArrayList<MessageScrollData> by lazy { arrayListOf() }

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }
        fun clear2() {
            history.clear()
        }

    }

    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message on this handler runs a timer tick, whatever its what value.
         */
        override fun handleMessage(msg: android.os.Message) {
            handleTimerTick()
        }
    }

    private fun resetTypingState2() {
        lastTypingTime = System.currentTimeMillis()
        typingCount = 0
        awaitingReply = true
        chatViewHolder.getTimerTextView().setText("")
        // Starts the timer ticks. If handler is null, no tick runs.
        handler?.sendEmptyMessage(0)
    }

    private fun getGson(): Gson {
        return gsonLazy.value
    }


    private fun onChatLayoutChange(
        recyclerViewCurrentHeight: Ref.IntRef, v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val currentHeight = chatViewHolder.getChatRecyclerView().measuredHeight
        LiveChatUtil.log(
            "ChatRecyclerView: previous height: ${recyclerViewCurrentHeight.element}, " +
                    "current height: $currentHeight, shouldScrollToBottom: $isAtBottom, isLastItemCompletelyVisible: $isAtBottom2"
        )
        // Scrolls only when the list was at the bottom and has just become shorter, for example
        // 1200 to 700. Growing or equal heights never scroll. The stored height is updated
        // afterwards, so the next call compares against this one.
        if ((isAtBottom || isAtBottom2) && currentHeight < recyclerViewCurrentHeight.element) {
            LiveChatUtil.log("ChatRecyclerView: scrolling to bottom")
            scrollToBottom()
        }
        updateAtBottom()
        recyclerViewCurrentHeight.element = currentHeight
    }

    private fun scrollToBottom() {
        // These positions are read before J1(0), so the check below uses the state from before
        // that call.
        val firstVisibleItemPosition = layoutManager?.h2()
        val lastVisibleItemPosition = layoutManager?.l2()

        layoutManager?.J1(0)
        val lastVisibleItem = layoutManager?.l2()
        val firstVisibleItem = layoutManager?.h2()

        isAtBottom = true
        LiveChatUtil.log("ChatRecyclerView: inside scrollToBottom $lastVisibleItem $firstVisibleItem $lastVisibleItemPosition $firstVisibleItemPosition")
        // scrollChatToBottom runs only if item 0 was the last visible item and the first visible
        // item was not 0. isAtBottom is set to true either way.
        if (lastVisibleItemPosition != null && lastVisibleItemPosition == 0 && (firstVisibleItemPosition == null || firstVisibleItemPosition != 0)) {
            LiveChatUtil.log("ChatRecyclerView: scrolling to full bottom")
            scrollChatToBottom(chatViewHolder.getChatRecyclerView())
        }
    }


    private fun startVoiceNote() {
        audioRecorded = true
        resetTypingState2()
        // A fresh id per note gives each recording its own file name.
        chatId = IdUtil.generateId()
        val audioFile = File(
            FileManager.fileCache.getDirectory(),
            "Voice_note_$chatId.mp3"
        )
        if (!audioFile.exists()) {
            // A failed createNewFile is only logged, and recording still starts with this path.
            try {
                audioFile.createNewFile()
            } catch (e: IOException) {
                LiveChatUtil.log(e)
            }
        }
        // attachmentUri is set before recording starts, so it always names the current note's
        // file.
        attachmentUri = Uri.fromFile(audioFile)
        mediaRecorder = VoiceRecorder.newInstance(
            chatViewHolder.getRecordingView(), Z()
        )
        // The output path is set before initialize and start.
        mediaRecorder?.setOutputFile(audioFile.absolutePath)
        mediaRecorder?.initialize()
        mediaRecorder?.setActive(true)
        mediaRecorder?.start()
    }

    fun getBottomLayout(): ConstraintLayout {
        return bottomLayoutLazy.value
    }

    override fun onSendMessage(message: String, status: Message.g_2?, list: Any?, extra: String?) {
        // A responded message exists only if at least one of status, list or extra is non-null.
        val respondedMessage = if (status != null || list != null || extra != null) {
            Message.RespondedMessage(status, list, extra)
        } else {
            null
        }
        if (chat == null) return
        chatViewHolder.getMessageInputView()?.let { LiveChatUtil.hideKeyboard(it) }

        // Only statuses 2 and 6 are handled. Any other status does nothing.
        when (chat?.status) {
            2 -> {
                sendReplyMessage(message, respondedMessage)
            }
            6 -> {
                if (LiveChatUtil.requireChatGDPRConsent()) {
                    val consentText = SpannableString(getString(r_2.U))
                    var privacyPolicyText = getString(r_2.i0)
                    val privacyPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
                    val finalConsentText: SpannableString
                    if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                        finalConsentText = SpannableString("$consentText $privacyPolicyText")
                        // consentText.length + 1 skips the joining space. For a 5-character
                        // consent text, the link and colour spans cover index 6 to the end, which
                        // is only the policy text.
                        finalConsentText.setSpan(
                            ChatUrlClickSpan(privacyPolicyUrl, this@ChatFragment),
                            consentText.length + 1,
                            finalConsentText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        finalConsentText.setSpan(
                            ForegroundColorSpan(ContextColorUtil.getAccentColor(Z())),
                            consentText.length + 1,
                            finalConsentText.length,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    } else {
                        // With an empty policy URL, the dialog shows the consent text alone, with
                        // no link.
                        finalConsentText = consentText
                    }
                    DialogBuilder.showDialog(
                        f0(), getString(r_2.Z),
                        finalConsentText, getString(r_2.V),
                        { _, _ ->
                            if (respondedMessage != null) {
                                handleQuestionSend(message, respondedMessage)
                            } else {
                                handleNewChatRequest(message)
                            }
                            updateQueueLayout()
                        },
                        negativeButtonText = getString(r_2.W),
                        positiveButtonColor = ContextColorUtil.getAttributeColor(f0(), j_2.w1),
                        onCancelListener = { _ -> updateQueueLayout() }
                    )
                    // The message is sent only from the positive button. Cancelling the dialog
                    // only refreshes the queue layout.
                    return
                }
                if (respondedMessage != null) {
                    handleQuestionSend(message, respondedMessage)
                } else {
                    handleNewChatRequest(message)
                }
                updateQueueLayout()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any failure while building the chat view closes the chat instead of propagating.
        try {
            initChatView()
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
            closeChat()
        }
    }

    override fun closeChat(): Boolean {
        lifecycleScope.launch{
        try {
            LiveChatUtil.removeCurrentChatPKID()
            LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", chat)
            // Status 4 skips the badge update.
            if (ObjectUtil.isNotNull(chat) && chat?.status != 4) {
                val unreadCount = Ref.IntRef()

                // An IntRef carries the unread count out of withContext. A null chat or count
                // gives 0.
                withContext(c0_2.b()) {
                    unreadCount.element = chat?.unreadCount ?: 0
                }
                LiveChatUtil.updateBadgeListener(unreadCount.element)
            }
            LiveChatUtil.hideKeyboard(J0())
        }
        catch (e: Throwable) {
            LiveChatUtil.log(e)
        } }
        // This runs without waiting for the launched block, so it may run before the badge update.
        // closeChat always returns false.
        LauncherManager.updateLauncher()
        return false
    }

    override fun cancelTransfer(chatId: String, messageId: String) {
        getChatViewModel().cancelMessageTransfer(chatId, messageId)
    }

    override fun onSuggestionClick(
        suggestionsLayout: View, message: String, status: Message.g_2?, list: String?, extra: String?
    ): Boolean {
        val respondedMessage = if (status != null || list != null || extra != null) {
            Message.RespondedMessage(status, list, extra)
        } else {
            null
        }
        if (chat == null) return false
        chatViewHolder.getMessageInputView()?.let { LiveChatUtil.hideKeyboard(it) }
        // True is returned only for status 2. Statuses 6 and 5 return false even after a send or a
        // dialog.
        when (chat?.status) {
            2 -> {
                sendReplyMessage(message, respondedMessage)
                return true
            }
            6, 5 -> {
                // The suggestions layout is kept before any dialog or send.
                overlayView = suggestionsLayout
                if (ChatCallbackHelper.isEnabled(ChatAccess.Chat)) {
                    if (LiveChatUtil.requireChatGDPRConsent()) {
                        val consentText = SpannableString(getString(r_2.U))
                        var privacyPolicyText = getString(r_2.i0)
                        val privacyPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
                        val finalConsentText: SpannableString
                        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                            finalConsentText = SpannableString("$consentText $privacyPolicyText")
                            finalConsentText.setSpan(
                                ColoredLinkSpan(privacyPolicyUrl, this@ChatFragment), consentText.length + 1,
                                finalConsentText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            finalConsentText.setSpan(
                                ForegroundColorSpan(ContextColorUtil.getAccentColor(Z())), consentText.length + 1,
                                finalConsentText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        } else {
                            finalConsentText = consentText
                        }
                        DialogBuilder.showDialog(
                            f0(), getString(r_2.Z),
                            finalConsentText, getString(r_2.V),
                            { _, _ ->
                                if (respondedMessage != null) {
                                    handleQuestionSend(message, respondedMessage)
                                } else {
                                    handleNewChatRequest(message)
                                }
                                updateQueueLayout()
                            },
                            negativeButtonText = getString(r_2.W),
                            positiveButtonColor = ContextColorUtil.getAttributeColor(f0(), j_2.w1)
                        )
                    } else {
                        if (respondedMessage != null) {
                            handleQuestionSend(message, respondedMessage)
                        } else {
                            handleNewChatRequest(message)
                        }
                        updateQueueLayout()
                    }
                } else {
                    if (respondedMessage != null) {
                        handleQuestionSend(message, respondedMessage)
                    } else {
                        handleNewChatRequest(message)
                    }
                }
            }
            else -> {
                return false
            }
        }
        return false
    }

    suspend fun checkWaitingChat() {
        val details = WaitingChatHelper.getWaitingChatDetails(conversationId)
        if (details != null) {
            // A timeout job that is still running is reused rather than restarted.
            if (binding == null || binding?.isActive != true) {
                binding = lifecycleScope.launch {
                    delay(WaitingChatHelper.getWaitingTimeout())
                    val logInfo = mapOf(
                        "type" to "bot_trigger_waiting_timed_out", "bot_id" to details.attenderId,
                        "bot_name" to details.attenderName
                    )
                    getChatViewModel().logDebugInfo(DebugInfo.KeyValues(logInfo))
                    details.attenderId?.let {
                        UTSUtil.updateBotTriggeredActionsList(
                            it, UTSUtil.ActionState.Delayed,
                            UTSUtil.getCustomActions(it)
                        )
                    }
                    // When the timeout elapses, the input is re-enabled and the container becomes
                    // fully opaque.
                    chatViewHolder.getMessageInputView()?.isEnabled = true
                    chatViewHolder.getInputContainer().alpha = 1f
                }
            }
            binding?.invokeOnCompletion { error ->
                if (error == null && chat == null) {
                    val details = WaitingChatHelper.getWaitingChatDetails(conversationId)
                    if (details?.attenderId != null) {
                        MobilistenUtil.v(
                            r_2.Z2,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
                // The id is captured before conversationId is reset below, so the log and
                // removeWaitingChatDetails use the waited-on id.
                val conversationId2 = conversationId
                if (chat == null && conversationId2 != null) {
                    lifecycleScope.launch {
                        LiveChatUtil.log("ChatFragment: bot trigger waiting ended for $conversationId2")
                    }
                }
                // Waiting details are removed however the job ended, including on cancellation.
                WaitingChatHelper.removeWaitingChatDetails(conversationId2)
                if (chat == null) {
                    arguments?.remove("is_from_start_chat")
                    // With no chat, the fragment falls back to "temp_chid" with no visitor id and
                    // an empty list.
                    conversationId = "temp_chid"
                    visitorId = null
                    showMessages(emptyList())
                }
            }

            // While waiting with no chat, an empty list is shown straight away.
            if (chat == null) {
                showMessages(emptyList())
            }
        } else if ((arguments?.getBoolean("is_triggered_chat") == true) || arguments?.getString("bot_id") != null) {
            // Without waiting details, triggered or bot_id chats are loaded by id and marked as a
            // pending bot trigger.
            isBotTriggerPending = true
            loadChatById(conversationId)
        }
    }
}
