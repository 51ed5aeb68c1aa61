package app.chat.ui

import actions.MessageActionHandler
import adapters.MessagesAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import chatview.AttachmentViewHolder
import chatview.ChatViewHolder
import chatview.InputViewHolder
import chatview.ReplyViewHolder
import com.zoho.livechat.android.i_2
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.l_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import config.ChatConfig
import config.IdGenerator
import databinding.LoadingViewBinding
import extensions.ViewBorderUtil
import extensions.isNotNull
import extensions.isNotNullAndNotEmpty
import extensions.orZero
import app.support.AttachmentFileUtil
import helpers.CameraCaptureState
import app.support.ThemeColors
import app.support.VoiceRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import paging.ChatPaginator
import paging.PaginationConfig
import session.SessionManager
import settings.ChatSettings
import sync.TranscriptSync
import app.chat.cards.BaseMessageViewHolder

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener,
    ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {

    companion object {
        /**
         * Stored in the companion, so the value is shared across fragment instances for the life
         * of the process.
         */
        private var lastKeyboardHeight: Int? = null
    }

    class MessageScrollData(val message: Message, val position: Int)

    // Keeps the most recent scroll targets so the user can jump back to them.
    private class MessageScrollHistory {
        private val scrollDataList: MutableList<MessageScrollData> by lazy { ArrayList() }

        private fun maxSize(): Int {
            return 3
        }

        fun add(messageScrollData: MessageScrollData) {
            // Holds at most three entries, dropping the oldest first: adding D to [A, B, C] leaves
            // [B, C, D].
            if (scrollDataList.size >= maxSize()) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        fun pop(): MessageScrollData? {
            // Returns the newest entry first and removes it, so repeated taps walk back through
            // earlier targets. An empty history gives null.
            return takeIf { scrollDataList.isNotEmpty() }?.let { scrollDataList.removeAt(scrollDataList.size - 1) }
        }
    }

    /**
     * Every message, whatever its what value, triggers a chat state update.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateChatState()
        }
    }

    private var isRecording = false
    private var lastMessageTime: Long? = null
    private var unreadMessageCount = 0
    private var previousMessageCount = 0
    private var isKeyboardVisible = false
    private var recordingDuration = 0L
    private var isMessagesLoaded = false
    private var keyboardHeight = 0
    private var isRecordingTimerRunning = false
    private var messageToHighlight: Message? = null
    private var recordingTimerHandler: RecordingTimerHandler? = null
    private var highlightPosition: Int? = null
    private var alertDialog: AlertDialog? = null
    private var attachmentName: String? = null
    private var attachmentPath: String? = null
    private var attachmentType: String? = null
    private var draftMessage: String? = null
    lateinit var chatViewModel: ChatViewModel
    private var isViewRestored = false
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var isChatOpened = false
    private var confirmationDialog: AlertDialog? = null
    private var typingJob: Job? = null
    private var replyMessage: Message? = null
    private var editingMessage: Message? = null
    private var isPaused = false
    private var isLoadingMore = false
    private var isAtBottom = false
    private var isFirstLoad = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var hasNewMessages = false
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var salesIQChat: SalesIQChat? = null
    private var actionBar: ActionBar? = null
    private var toolbarImage: ImageView? = null
    private var toolbar: Toolbar? = null
    private var isTypingSent = false
    private var typingHandler: Handler? = null
    private var emptyView: View? = null
    private var statusHandler: Handler? = null
    private var initialTopPosition: Int? = null
    private var initialBottomPosition: Int? = null
    private var inputViewHolder: InputViewHolder? = null
    private var wasConnected: Boolean? = null
    private var replyViewHolder: ReplyViewHolder? = null
    private var isOperatorOnline: Boolean? = null
    private var attachmentViewHolder: AttachmentViewHolder? = null
    private var voiceRecorder: VoiceRecorder? = null
    private var selectedFileUri: Uri? = null
    private var messageText = ""
    private val maxRecordingDuration = 3600
    private var isFirstLaunch = true
    private var scrollListener = ChatScrollListener()

    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the fragment reaches STARTED.
     */
    private val audioPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onAudioPermissionResult(granted)
        }

    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onCameraPermissionResult(granted)
        }

    private val pendingMessages: MutableList<Message> by lazy { mutableListOf() }

    private val messageActionHandler: MessageActionHandler by lazy { MessageActionHandler(::onMessageAction) }

    private var cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCameraResult(result)
        }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onChatLayoutChanged() }

    private var isFirstLayout = true

    private val paginator: ChatPaginator by lazy {
        ChatPaginator(PaginationConfig(0, if (MobilistenUtil.l()) 4 else 8, ::loadMoreMessages))
    }

    /**
     * If there is no context on first access, lazy caches null for the fragment's lifetime.
     */
    private val showAnimation: Animation? by lazy {
        if (context != null) {
            AnimationUtils.loadAnimation(context, i_2.b)
        } else {
            null
        }
    }

    private val hideAnimation: Animation? by lazy {
        if (context != null) {
            AnimationUtils.loadAnimation(context, i_2.a)
        } else {
            null
        }
    }

    private val chatBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Work runs in lifecycleScope, so it is cancelled when the fragment is destroyed.
            lifecycleScope.launch { handleBroadcast(intent) }
        }
    }

    private val fileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onFileResult(result)
        }

    private val galleryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onGalleryResult(result)
        }

    private val delayedTaskHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Keyboard animation is enabled only on Android 11 (API 30) and above.
     */
    private val isKeyboardAnimationEnabled: Boolean by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.R }

    private val sentMessageIds: MutableSet<String> by lazy { mutableSetOf() }

    private var canLoadMore = true

    private val scrollHistory: MessageScrollHistory by lazy { MessageScrollHistory() }

    // Inflated on first use and attached on top of the fragment's view.
    val loadingLayout: ConstraintLayout by lazy {
        // Inflated without attaching, then added to the fragment's view by hand. If that view is
        // not a ViewGroup, the layout is returned but never shown. Being lazy, it is added only
        // once.
        val binding = LoadingViewBinding.inflate(layoutInflater, view as? ViewGroup, false)
        // Assumes the loader background is a GradientDrawable; any other drawable throws
        // ClassCastException here.
        val drawable = binding.loaderView.background as GradientDrawable
        drawable.setColor(ThemeColors.getColor(context, j_2.M1))
        binding.loaderView.background = drawable
        binding.root.setBackgroundColor(ResourcesCompat.getColor(resources, l_2.a, context?.theme))
        val layout = binding.root
        (view as? ViewGroup)?.addView(layout)
        layout
    }

    private fun updateChatViewWidth() {
        // measuredWidth is 0 until the list has been measured.
        MessagesAdapter.setChatViewWidth(chatViewHolder.chatRecyclerView.measuredWidth)
    }

    private fun checkReachedBottom() {
        if (findFirstVisiblePosition() == 0) {
            onReachedBottom()
        }
    }

    private fun updateIsAtBottom() {
        isAtBottom = findFirstVisiblePosition() == 0
    }

    /**
     * Position 0 counts as the bottom of the chat, as in checkReachedBottom. When it is already
     * visible, the button only hides itself.
     */
    private fun onScrollToBottomClick(view: View) {
        val layoutManager = layoutManager
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0) {
            ViewBorderUtil.hide(view)
            return
        }
        // Stop any running fling first, so it cannot carry the list away from the jump target.
        chatViewHolder.chatRecyclerView.stopScroll()
        // A saved target takes priority over jumping to the bottom, and each tap uses up one
        // entry.
        val messageScrollData = scrollHistory.pop()
        if (messageScrollData != null) {
            scrollToMessage(messageScrollData.message, scrollOffset = messageScrollData.position)
            return
        }
        scrollToPosition(chatViewHolder.chatRecyclerView, offset = null, onScrolled = null)
    }

    private fun scrollToMessage(message: Message, fetchIfMissing: Boolean = true, scrollOffset: Int? = null) {
        fun highlightMessage(position: Int) {
            val holder = chatViewHolder.chatRecyclerView.findViewHolderForAdapterPosition(position)
            (holder as? BaseMessageViewHolder)?.highlight(position)
        }

        // With no layout manager both bounds fall back to 0.
        val firstVisible = layoutManager?.findFirstVisibleItemPosition().orZero()
        val lastVisible = layoutManager?.findLastVisibleItemPosition().orZero()
        // Look up by uniqueID when there is one, otherwise by id. -1 means the message is not in
        // the loaded list.
        val messagePosition = if (message.uniqueID.isNotNullAndNotEmpty()) {
            chatViewModel.getMessagePositionUID(message.uniqueID)
        } else {
            chatViewModel.getMessagePositionById(message.id)
        }
        if (messagePosition != -1) {
            if (messageToHighlight?.id == message.id) {
                messageToHighlight = null
            }
            // If the message is already on screen, highlight it in place without scrolling.
            if (firstVisible <= messagePosition && messagePosition <= lastVisible) {
                highlightMessage(messagePosition)
                return
            }
            highlightPosition = messagePosition
            // Highlighting runs from the scroll callback, because findViewHolderForAdapterPosition
            // returns null for positions that are not laid out yet.
            scrollToPosition(
                chatViewHolder.chatRecyclerView,
                messagePosition,
                scrollOffset,
                scrollOffset == null
            ) { highlightMessage(messagePosition) }
            return
        }
        // If the message is not loaded, sync the transcript around it and retry once with
        // fetchIfMissing = false, so a failed lookup after the sync cannot recurse.
        if (fetchIfMissing) {
            ViewBorderUtil.show(loadingLayout)
            val chid = salesIQChat?.chid
            // Without a chid no sync is requested.
            if (chid != null) {
                chatViewModel.syncMessagesTranscript(
                    salesIQChat?.convID,
                    salesIQChat?.visitorid,
                    chid,
                    salesIQChat?.rchatid,
                    messageUniqueID = message.uniqueID,
                    syncSource = TranscriptSync.Source.ScrollToMessage
                ) { isSynced ->
                    if (isSynced) {
                        prepareMessageScroll(message)
                        scrollToMessage(message, false)
                    } else {
                        // On a failed sync the loader is hidden before the message is shown.
                        ViewBorderUtil.hide(loadingLayout)
                        MobilistenUtil.v(r_2.Z2, 0)
                    }
                }
            }
        }
    }

    private fun resetRecordingTimer() {
        recordingDuration = 0L
        isRecordingTimerRunning = false
        // Clears pending what = 0 messages so no queued tick fires after the reset.
        recordingTimerHandler?.removeMessages(0)
    }

    private fun isOptionAvailable(): Boolean {
        return !SessionManager.isBlocked() && ChatConfig.isEnabled() && ChatSettings.isAllowed()
    }

    private fun stopVoiceRecording() {
        resetRecordingTimer()
        isRecording = false
        // The reference is dropped after release, so a second call only resets the flags and
        // timer.
        if (voiceRecorder.isNotNull()) {
            voiceRecorder?.stop()
            voiceRecorder?.release()
            voiceRecorder = null
        }
    }

    private fun captureCameraImage() {
        // File creation runs on the IO dispatcher to keep disk access off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val fileFromDisk = AttachmentFileUtil.getFileFromDisk("photo_" + IdGenerator.newId() + ".jpg")
                // Clear any existing file with this name so the capture writes into a fresh, empty
                // file.
                if (fileFromDisk.exists()) {
                    fileFromDisk.delete()
                }
                fileFromDisk.createNewFile()
                val context = context
                val uri = if (context != null) {
                    // The FileProvider authority must match a provider declared in the manifest,
                    // or getUriForFile throws. With no context the uri stays null.
                    FileProvider.getUriForFile(context, MobilistenUtil.e() + ".siqfileprovider", fileFromDisk)
                } else {
                    null
                }
                // Kept outside this coroutine so the camera result can find the captured file.
                CameraCaptureState.photoUri = uri
                val launcher = cameraLauncher
                val intent = Intent("android.media.action.IMAGE_CAPTURE")
                // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. "output" is
                // MediaStore.EXTRA_OUTPUT.
                intent.flags = 1
                intent.putExtra("output", uri)
                launcher.launch(intent)
            }.onFailure { error ->
                LiveChatUtil.log(error)
                // A SecurityException while the camera permission is not granted (0 is
                // PERMISSION_GRANTED) leads to a permission request. Any other failure shows an
                // error message.
                if (error is SecurityException) {
                    if (activity.isNotNull() && ContextCompat.checkSelfPermission(
                            requireContext(),
                            "android.permission.CAMERA"
                        ) != 0
                    ) {
                        requestCameraPermission()
                    }
                } else {
                    MobilistenUtil.v(r_2.A0, 0)
                }
            }
        }
    }

    internal fun buildMessage(
        chat: SalesIQChat?,
        content: String?,
        time: Long,
        messageType: Message.g_2?,
        status: Message.f_2?
    ): Message? {
        // With no chat there is nothing to attach the message to, so null is returned. The same
        // time value is used for all three timestamps.
        if (chat != null) {
            return Message.e(
                chat.convID,
                chat.visitorid,
                chat.chid,
                messageType,
                status,
                time,
                "",
                content,
                time,
                time,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName()
            )
        }
        return null
    }

    private fun isFromStartChat(): Boolean {
        val bundle = arguments
        // Missing arguments count as not coming from start chat.
        return bundle != null && bundle.getBoolean("is_from_start_chat")
    }
}
