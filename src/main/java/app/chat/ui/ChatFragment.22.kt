package app.chat.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.o_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import app.base.BaseFragment
import callconsent.CallConsentController
import app.common.DisplayUtil
import app.extensions.isNotNull
import app.extensions.isNullOrEmpty
import app.listeners.AttachmentListener
import app.listeners.CardActionListener
import app.listeners.ChatCallback
import app.listeners.ReplyListener
import app.listeners.ScrollListener
import app.requests.VisitorRequest
import app.support.AudioPlayer
import app.support.PermissionRequester
import app.support.ThemeColors
import app.support.VoiceRecorder
import app.text.ChatTextFormatter
import app.tracking.Tracker
import app.views.AttachmentHolder
import app.views.CallTimer
import app.views.ChatViewHolder
import app.views.ComposeViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chat screen: it handles message input, hold-to-record voice notes, menu actions, retries, the
 * chat countdown timer and loading the conversation.
 */
class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    CardActionListener, ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {

    private lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel
    private var chat: SalesIQChat? = null
    private var handler2: Handler? = null
    private var composeViewHolder: ComposeViewHolder? = null
    private var attachmentHolder: AttachmentHolder? = null
    private var overlayView: View? = null
    private var mediaRecorder: VoiceRecorder? = null
    private var callTimer: CallTimer? = null
    private var alertDialog: AlertDialog? = null
    private var isEditing = false
    private var isFirstLoad = false
    private var isLoading = false
    private var lastMessage: Message? = null
    private var cachedWidth: Int? = null
    private var isAtBottom = false

    private var audioRecorded = false
    private val maxDisplayCount = 0
    private var pendingRetries = 0
    private var lastPosition = 0
    private var pendingMessage2: Message? = null
    private var pendingRequestCode: Int? = null
    private var isAttachmentVisible = false
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    private val lazyScrollStack = lazy { MessageScrollHistory() }
    private val footerBinding = lazy { Any() }

    companion object

    /**
     * Bound to the main looper, so updateViewState always runs on the UI thread, whatever thread
     * posts the message.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Bounded stack that keeps at most the three newest entries.
     */
    private class MessageScrollHistory {
        private val history by lazy { ArrayList<MessageScrollData>() }
        private val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData) {
            // When full, the oldest entry is dropped so the newest one can still be pushed.
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear2() {
            history.clear()
        }

        /**
         * Returns the newest entry, or null when empty.
         */
        fun pop(): MessageScrollData? {
            if (history.isNotEmpty())
                return history.removeAt(history.size - 1)

            return null
        }
    }

    /**
     * Touches are only handled while the input is blank. Otherwise false is returned so the view
     * keeps its normal touch handling.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (isInputBlank()) {
            val action = event.action
            val rawX = event.rawX.toInt()
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without microphone permission, a press only asks for it and recording does
                    // not start.
                    if (isNotNull(activity) && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                    ){
                        if (PermissionRequester.shouldShowRationale(Manifest.permission.RECORD_AUDIO)) {
                            PermissionRequester.showPermissionDialog(
                                activity,
                                305,
                                resources.getString(r_2.H1)
                            ).setOnDismissListener { onDialogDismissed2(it) }
                        }
                        else{
                            cameraPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    } else {
                        chatViewHolder.recordingLayout.visibility = View.VISIBLE
                        chatViewHolder.recordIcon.setColorFilter(
                            ThemeColors.getColor(chatViewHolder.recordIcon.context, j_2.F0),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        chatViewHolder.recordButton.visibility = View.INVISIBLE
                        // Stores the press's X as the start point of the slide-to-cancel gesture.
                        pendingRetries = event.rawX.toInt()
                        // Cancel threshold is a quarter of the screen width, e.g. 270 px on a 1080
                        // px screen.
                        lastPosition = DisplayUtil.getScreenWidth() / 4
                        startVoiceNote()
                    }
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    if (mediaRecorder != null) {
                        if (event.rawX - rawX > 0.5) {
                            mediaRecorder?.setLocked(false)
                        } else {
                            mediaRecorder?.setLocked(true)
                        }
                    }
                    // Positive offsetX is how far the finger has moved left of the press point.
                    val offsetX: Int = (pendingRetries - event.rawX).toInt()
                    val isRtl = MobilistenUtil.l()
                    if ((isRtl && offsetX < 0 || !isRtl) && offsetX > 0) {
                        chatViewHolder.chatContainer.x = -offsetX.toFloat()
                        // Fades the container as the slide nears the threshold. With a 270 px
                        // threshold, sliding 135 px gives alpha (270 - 135) / 270 = 0.5. Sliding
                        // 270 px or more gives 0 or less.
                        val percentage = (lastPosition - Math.abs(offsetX)).toFloat() / lastPosition

                        // The recording is cancelled at the threshold, or when the chat status is
                        // 4, however far the finger has moved.
                        if (percentage <= 0f || (isNotNull(chat) && chat?.status == 4)) {
                            if (audioRecorded) {
                                // A failed vibration is only logged, so the cancellation below
                                // still goes ahead.
                                try {
                                    if (isNotNull(activity)){
                                        val pattern: Long = 150 //time in millisec
                                        val vibrator = this.activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // One-shot 150 ms vibration at amplitude 10 on the 1
                                            // to 255 scale.
                                            vibrator.vibrate(VibrationEffect.createOneShot(pattern, 10))
                                        } else {
                                            vibrator.vibrate(pattern)
                                        }
                                    }
                                } catch (e: Exception) {
                                    LiveChatUtil.log(e)
                                }
                                stopRecording()
                                resetTypingState()
                                // A synthetic ACTION_UP is dispatched to the chat list so the
                                // gesture ends after the recording is cancelled.
                                val upEvent = MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis() + 100,
                                    MotionEvent.ACTION_UP,
                                    0f,
                                    0f, 0
                                )
                                chatViewHolder.chatList.dispatchTouchEvent(upEvent)
                            }
                        } else {
                            chatViewHolder.chatContainer.alpha = percentage
                        }
                    } else {
                        // Sliding back, or any move this branch does not treat as a leftward
                        // slide, restores position and opacity.
                        chatViewHolder.chatContainer.x = 0f
                        chatViewHolder.chatContainer.alpha = 1f
                    }
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Lifting or cancelling the touch sends the recording.
                    sendAudioRecording()
                    return true
                }
            }
            // All other actions are consumed while the input is blank.
            return true
        }
        return false
    }

    override fun sendTypedText(text: String) {
        // When offline the text is not sent. Only a toast is shown.
        if (DisplayUtil.isConnected()) {
            if (isNotNull(chatViewHolder.inputField))
                LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
            sendContextMessage(text, Message.g_2.Text)
        } else {
            Toast.makeText(context, r_2.s, Toast.LENGTH_SHORT).show()
        }
    }

    override fun openBotCardImage(message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
            val intent = Intent(context, ViewBotCardImageActivity::class.java)
            intent.putExtra("IMAGEDNAME", ChatTextFormatter.getInstance().format(message.displayName).toString())
            intent.putExtra("IMAGETIME", message.serverTime)
            // These extra keys are what the image viewer reads.
            intent.putExtra("IMAGEID", message.id)
            intent.putExtra("IMAGEURI", message.meta?.displayCard?.image)
            startActivity(intent)

        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (isNotNull(activity))
                    activity?.onBackPressed()
                true
            }

            o_2.V -> {
                true
            }

            // The chat is resolved lazily from the arguments. convID wins over chid when both are
            // given.
            2 -> {
                if (chat == null) {
                    var chid: String? = null
                    var convID: String? = null
                    if (isNotNull(arguments)) {
                        chid = arguments?.getString("chid", null)
                        convID = arguments?.getString("convID", null)
                    }
                    chat = if (isNotNull(convID))
                        LiveChatUtil.getChatFromConvID(convID)
                    else
                        LiveChatUtil.getChat(chid)
                }

                if (isNotNull(chat))
                    showEditPrompt()
                true
            }

            1 -> {
                showEmailDialog()
                true
            }

            3 -> {
                // A call is only offered when the chat has a visitor id. It starts only after
                // consent is given and the chat status is 2.
                if ((chat?.visitorid != null)) {
                    activity?.let {
                        alertDialog = CallConsentController.requestConsent(requireActivity()){
                            if (it) {
                                if (getChat()?.status == 2) {
                                    val currentChat = getChat()
                                    lifecycleScope.launch {
                                        // The chat timer is ended in a coroutine, while the call
                                        // starts at once without waiting for it.
                                        endChatTimer(this@ChatFragment, currentChat)
                                    }
                                    chatViewModel.startCall(this.requireActivity(), getChat()!!)
                                } else {
                                    LiveChatUtil.log("SalesIQChat is null")
                                }
                            } else {
                                LiveChatUtil.log("Call recording consent not accepted")
                            }
                        }
                    } ?: LiveChatUtil.log("Activity is null for consent check")
                }
                true
            }

            else -> false
        }
    }

    override fun retrySend(message: Message) {
        // While a form context is running (status 1 or 5, or status 7 for the proactive form), a
        // failed message is resent as an input card value. Null content is sent as an empty
        // string.
        if ((chat?.status == 1
                    || chat?.status == 5) && LiveChatUtil.isFormContextStarted()
        ) {
            sendInputCardValue(message.content ?: "")
        } else if (chat?.status == 7 && LiveChatUtil.isProActiveFormContextStarted()) {
            sendInputCardValue(message.content ?: "")
        } else {
            // Otherwise the view model retries and decides whether the error dialog is shown.
            chatViewModel.retrySendingMessage(message) { shouldShowErrorDialog ->
                if (shouldShowErrorDialog) {
                    showErrorDialog(false)
                }
            }
        }
    }

    override fun u1() {
        super.u1()
        LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
        chatViewHolder.inputField.clearFocus()
        // Teardown always hides the keyboard, cancels the timers and saves the draft before
        // deciding how to handle audio.
        DisplayUtil.setBooleanValue(false, "temp_chid")
        if (chat?.status == 2)
            DisplayUtil.removeChatId(chat?.chid)
        callTimer?.cancel()
        composeViewHolder?.cancel()
        attachmentHolder?.cancel()
        saveDraft()
        // When leaving for good, playback is stopped rather than paused.
        if (U0() || !P0() || activity?.isFinishing == true) {
            AudioPlayer.stop()
            return
        }
        if (!isAttachmentVisible) {
            AudioPlayer.pause()
            isAttachmentVisible = false
        }
    }

    fun startRemainingTimer(duration: Long, chatDuration: Long) {
        val duration1: Int = LiveChatUtil.getInteger(chatDuration)
        val remainingTime: Int = LiveChatUtil.getTimeRemaining(duration, duration1)
        if (isNotNull(callTimer))
            // The old timer is cancelled so only one countdown runs.
            callTimer?.cancel()
        if (remainingTime > 0) {
            // Seconds become milliseconds with one tick per second, e.g. 90 s remaining gives
            // 90000 ms and 90 ticks.
            callTimer = CallTimer(chat?.chid, (remainingTime * 1000).toLong(), 1000)
            callTimer?.setListener(this@ChatFragment)
            callTimer?.start()
            Tracker.track(chat)
        } else {
            if (isNotNull(chat)) {
                // At or past zero, a chat with status 2 sends nothing. Any other chat sends a
                // visitor request with true.
                if (chat?.status == 2)
                    return
                val request = VisitorRequest(chat?.visitorid, true)
                request.send()
            }
        }
    }

    fun loadConversationData() {
        lifecycleScope.launch {
            try {
                // A missing draft text is only logged. Loading continues.
                if (getDraftText() == null) {
                    throw Exception("Chat id is empty")
                }
            } catch (ex: Throwable) {
                LiveChatUtil.log(ex)
            }
            if (isNullOrEmpty(getChatId()) || getChat() == null) {
                // The chat is loaded off the main thread when the id or the chat is missing. The
                // visitor id is then taken from its convID.
                val resolvedChat = withContext(Dispatchers.b()) {
                    loadChat()
                }
                setChat(resolvedChat)

                if (isNotNull(getChat()))
                    setVisitorId(getChat()?.convID)
            }

            chatViewModel.setAndRefreshCurrentConversationData(
                getChatId(),
                getDraftText() ?: (getChat()?.chid ?: "temp_chid")
            )
            // Conversation data is set first, so loading and refreshing use the current chat.
            loadChatSuspended()
            onRefresh2()
        }
    }

    override fun onMessageAction2(message: Message) {
        showMessageActions(message)
    }
}
