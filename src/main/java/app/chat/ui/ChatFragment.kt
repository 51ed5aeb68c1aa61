package app.chat.ui

import app.base.BaseFragment
import app.chat.listeners.AttachmentListener
import app.chat.listeners.CardActionListener
import app.chat.listeners.ChatCallback
import app.chat.listeners.ReplyListener
import app.chat.listeners.ScrollListener
import extensions.orFalse
import app.dialogs.DialogBuilder
import app.listeners.ChatActionListener
import livechat.sending.MessageSender
import app.session.SessionManager
import access.ChatAccess
import actions.ChatActions
import actions.MessageAction
import adapters.MessagesAdapter
import adapters.OptionsAdapter
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DepartmentAdapter
import app.ui.departments.DepartmentPickerSheet
import app.chat.cards.BaseMessageViewHolder
import app.chat.viewholder.ChatViewHolder
import app.common.DisplayUtil
import app.core.TimeUtil
import app.data.WaitingChatStore
import app.extensions.ObjectUtil
import app.extensions.hide
import app.extensions.isGreaterThan
import app.extensions.isNotNull
import app.extensions.isNotNullOrEmpty
import app.extensions.isNullOrEmpty
import app.extensions.isValid
import app.extensions.isValidString
import app.extensions.toAttenderAvatar
import app.extensions.toFormattedDateTime
import app.models.ChatResult
import app.network.NetworkUtils
import app.requests.VisitorRequest
import app.scope.AppScopes
import app.support.AttachmentFileUtil
import app.support.AudioPlayer
import app.support.ChatStateUtil
import app.support.ContextColorUtil
import app.support.DepartmentHelper
import app.support.PermissionRequester
import app.support.ThemeColors
import app.support.VoiceRecorder
import app.text.ChatTextFormatter
import app.utils.getAlertTextColor
import app.utils.getPrimaryColor
import app.views.CallTimer
import attachments.PendingImage
import availability.ChatAvailability
import callbacks.ChatCallbackHelper
import callconsent.CallConsentController
import calls.CallFeature
import channels.ChannelRepository
import channels.ChannelStore
import chatview.AttachmentViewHolder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.InputCardStrings
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.models.d_2
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.getReplyPreviewText
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ProviderContract
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import config.ChatConfig
import config.LoggerHelper
import conversations.ConversationHelper
import conversations.ConversationRepository
import core.AppState
import customization.CustomStrings
import viewbinding.LoadingBinding
import debug.DebugInfo
import dialogs.showAlert
import enums.ModuleType
import app.errors.ChatErrorCode
import events.ConversationEvent
import events.ConversationEventType
import extensions.DrawableUtil
import extensions.ViewBorderUtil
import extensions.animateIn
import extensions.applyBorder
import extensions.collapse
import extensions.fromJson
import extensions.getAttributeColor
import extensions.hasValue
import extensions.isEqualTo
import extensions.isNotEmpty
import extensions.isNotNullAndNotEmpty
import extensions.isPresent
import extensions.makeVisible
import app.extensions.orZero
import extensions.removeFromParent
import fields.VisitorField
import forms.FormsUtil
import forms.InlineFormFragment
import helpers.CameraCaptureState
import helpers.ChatUtils
import helpers.ColorUtil
import helpers.CustomTypefaceSpan
import helpers.WaitingTimer
import helpers.getDynamicAttributeColor
import helpers.getPendingMessages
import ids.IdUtil
import imageloader.ImageLoader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livechat.analytics.SessionAnalyticsManager
import livechat.results.ChatErrorType
import livechat.ui.ChatLoggerHelper
import actions.MessageOperationData
import m5.ChatMode
import messaging.createMessage
import modules.ModuleUtil
import p5.ChatModeHelper
import paging.ChatPaginator
import paging.PaginationConfig
import preferences.PreferenceKey
import requests.ChatCloseRequest
import requests.ChatDetailCallback
import requests.ChatDetailsRequest
import requests.TranscriptRequest
import results.handleResult
import settings.ChatSettings
import status.AppStatus
import statuses.StatusMessages
import storage.PreferenceStore
import sync.TranscriptSync
import app.tasks.ChatEventSender
import tasks.ProactiveQuestionThread
import tasks.runTask
import utils.ActivityUtil
import utils.FileUtil
import viewholders.ConversationViewHolder
import views.ChatCountDownTimer
import views.CountdownTimer
import visitor.updateVisitorField
import app.support.CaptureState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import app.common.getTimestamp
import app.connectivity.NetworkChecker
import config.DeviceConfig
import config.TimeProvider
import dialogs.DialogHelper
import formatting.TextFormatter
import livechat.common.ObjectUtils
import session.SessionState
import session.TimeUtils
import support.SupportConfig
import tasks.VisitorTask
import time.ServerTime
import waiting.WaitingChatHelper
import app.tracking.Tracker

/**
 * The chat screen: the conversation list, the input bar and the dialogs around them.
 * Joined from the 24 ChatFragment slices (app/chat/ui/ChatFragment.2..23.kt, app/app/chat/ui/ChatFragment.kt
 * and .2.kt); see /tmp/chatmerge/NOTES.md for where each member came from.
 */
@Suppress("unused")
class ChatFragment : BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    View.OnTouchListener,
    CardActionListener,
    ReplyListener,
    ChatCallback,
    AttachmentListener,
    ScrollListener {

   private   var audioRecorded: Boolean = false

    private var chatId2: String? = null

    private var departmentId: String? = null

    private var departmentName: String? = null

    private var conversationId: String? = null

    private var binding: Job? = null

    private var lastMessage: Message? = null

    private var pendingMessage2: Message? = null

    private var isFirstLoad = false

    private var isLoading: Boolean = false

    internal lateinit var chatViewHolder: ChatViewHolder

    private var chat: SalesIQChat? = null

    private var overlayView: View? = null

    private var filePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onAttachmentResult(result) }

    /**
     * Each global layout pass scrolls the list to the bottom for as long as this listener stays
     * registered.
     */
    private val layoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { scrollToBottom() }

    private val lazyScrollStack = lazy { MessageScrollHistory() }

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

        }
    }

    internal var chatId: String? = null

    private var isHandOffAvailable = false

    private var handOffText: String? = null

    private var handOffAcknowledgement: String? = null

    private var layoutManager: LinearLayoutManager? = null

    private var actionBar: ActionBar? = null

    private var toolbar: Toolbar? = null

    private var handler2: Handler? = null

    private var isAtBottom = false

    private var lastEnable = false

    private var lastLineCount: Int? = null

    private var cachedWidth: Int? = null

    private var draft: String = ""

    private var inputView: View? = null

    private var countdownTimer: android.os.CountDownTimer? = null

    private val scrollStack: MessageScrollHistory by lazyScrollStack

    private val attachmentAdapter: OptionsAdapter by lazy {
        OptionsAdapter()
    }

    private var activeDialog: AlertDialog? = null

    lateinit var chatViewModel: ChatViewModel

    private var composeViewHolder: ChatCountDownTimer? = null

    private var attachmentHolder: CountdownTimer? = null

    private var mediaRecorder: VoiceRecorder? = null

    private var callTimer: CallTimer? = null

    private var alertDialog: AlertDialog? = null

    private var isEditing = false

    private val maxDisplayCount = 0

    private var pendingRetries: Int = 0

    private var lastPosition = 0

    private var pendingRequestCode: Int? = null

    private var isAttachmentVisible: Boolean = false

    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onCameraPermissionResult(granted)
        }

    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { it ->
            onMediaScanCompleted(it)
        }

    /**
     * Bound on first access, so chatViewHolder must be initialised by then or the lateinit read
     * throws.
     */
    private val footerBinding = lazy { ChatFooterBinding.bind(chatViewHolder.footerContainer) }

    private var pendingMessage: Message? = null

    private var handler: Handler? = null

    private var scrollReady = false

    private var draftText: String = ""

    private val messageScrollStack: MessageScrollHistory
        get() = lazyScrollStack.value

    private var editListenerAttached: Boolean = false

    private var isBotTriggerPending: Boolean = false

    private var recordingTimerRunning = false

    private var recordingTicks: Int = 0

    private var recordingStartTime: Long = 0L

    private var editingMessage: Message? = null

    private var draftMessage: String? = null

    private var inputHidden: Boolean = false

    private var isAtBottom2 = false

    private val gsonLazy = lazy { Gson() }

    private var gdprConsentGiven: Boolean? = null

    /**
     * The `!!` throws if this is first read before the view exists or without a bottom_layout. The
     * layout found on first read is kept for every later read.
     */
    private val bottomLayoutLazy = lazy { view?.findViewById<ConstraintLayout>(R.id.bottom_layout)!! }

    private val chatViewModelLazy2 =
        lazy { ViewModelProvider(requireActivity())[ChatViewModel::class.java] }

    private var attachmentUri: Uri? = null

    private var anchorView: ImageView? = null

    private val messageScrollHistory by lazyScrollStack

    private var isNetworkAvailable: Boolean? = null

    private val delegate by lazy { Delegate() }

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

    private var attachmentName: String? = null

    private var attachmentPath: String? = null

    private var attachmentType: String? = null

    private var isViewRestored = false

    private var isChatOpened = false

    private var confirmationDialog: AlertDialog? = null

    private var typingJob: Job? = null

    private var replyMessage: Message? = null

    private var isPaused = false

    private var isLoadingMore = false

    private var hasNewMessages = false

    private var toolbarImage: ImageView? = null

    private var isTypingSent = false

    private var typingHandler: Handler? = null

    private var emptyView: View? = null

    private var statusHandler: Handler? = null

    private var initialTopPosition: Int? = null

    private var initialBottomPosition: Int? = null

    private var wasConnected: Boolean? = null

    private var isOperatorOnline: Boolean? = null

    private var attachmentViewHolder: AttachmentViewHolder? = null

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

    private val pendingMessages: MutableList<Message> by lazy { mutableListOf() }

    private var cameraLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCameraResult(result)
        }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onChatLayoutChanged() }

    private var isFirstLayout = true

    private val paginator: ChatPaginator by lazy {
        ChatPaginator(PaginationConfig(0, if (MobilistenUtil.isRtl()) 4 else 8, ::loadMoreMessages))
    }

    /**
     * If there is no context on first access, lazy caches null for the fragment's lifetime.
     */
    private val showAnimation: Animation? by lazy {
        if (context != null) {
            AnimationUtils.loadAnimation(context, R.anim.b)
        } else {
            null
        }
    }

    private val hideAnimation: Animation? by lazy {
        if (context != null) {
            AnimationUtils.loadAnimation(context, R.anim.a)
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

    private val scrollHistory: MessageScrollHistory by lazyScrollStack

    // Inflated on first use and attached on top of the fragment's view.
    val loadingLayout: ConstraintLayout by lazy {
        // Inflated without attaching, then added to the fragment's view by hand. If that view is
        // not a ViewGroup, the layout is returned but never shown. Being lazy, it is added only
        // once.
        val binding = LoadingBinding.inflate(layoutInflater, view as? ViewGroup, false)
        // Assumes the loader background is a GradientDrawable; any other drawable throws
        // ClassCastException here.
        val drawable = binding.content.background as GradientDrawable
        drawable.setColor(ThemeColors.getColor(context, R.attr.M1))
        binding.content.background = drawable
        binding.root.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.a, context?.theme))
        val layout = binding.root
        (view as? ViewGroup)?.addView(layout)
        layout
    }

    private var chatAdapter: MessagesAdapter? = null

    private var activeHeader: Boolean = false

    private lateinit var lazyMessageCounter: Lazy<Animation>

    private lateinit var keyboardHelper: Lazy<Animation>

    private var lazyUnreadTracker: Lazy<String> = lazy { LiveChatUtil.getSID() ?: "" }

    private lateinit var lazyResource: Lazy<Any>

    private var inputFocused: Boolean = false

    private var audioPermissionPending: Boolean = false

    private var autoScrollEnabled: Boolean = false

    private val lazyUnread: Lazy<*> = lazy { chat?.unreadCount ?: 0 }

    private var mainHandler: Handler? = null

    private var timerHandler: TimerHandler? = null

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

    private var startTime: Long? = null

    private var conversationViewHolder: ConversationViewHolder? = null

    private lateinit var chatController: ActivityResultLauncher<Intent>

    private var lastLoadedMessage: Message? = null

    private var keyboardShown: Boolean = false

    private val messagesHandler by lazy { MessagesHandler() }

    private var acknowledgementKey: String? = null

    private var latestMessage: Message? = null

    private var isScrollPending = false

    private var keyboardVisible: Boolean? = null

    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> handleActivityResult(result) }

    private val lazyValue: Lazy<*> = lazy { chatViewModel }

    private var conversationid: String? = null

    private var isRecyclerViewReady = false

    private var scrollRequested = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so the same ChatViewModel instance is shared with other
        // fragments of that activity and outlives this fragment's view.
        setViewModel(ViewModelProvider(requireActivity())[ChatViewModel::class.java])
        if (activity != null) {
            // Paired with the unregister in onDestroyView, so the receiver is registered once per
            // created view.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(networkReceiver, IntentFilter("receivelivechat"))
        }
        val view = inflater.inflate(R.layout.A, container, false)
        chatViewHolder = ChatViewHolder(view)
        chatViewHolder.messageInput?.onFocusChangeListener = View.OnFocusChangeListener { view: View, b: Boolean ->
            onInputFocusChanged(view, b)
        }
        chatViewHolder.messageInput?.setOnClickListener { view: View -> onBackClicked(view) }
        if (arguments != null) {
            chatId2 = arguments?.getString("chid", null)
            // "acknowledgement_key" is read only when "convID" is absent.
            conversationId = arguments?.getString("convID", null) ?: arguments?.getString("acknowledgement_key", null)
            departmentId = arguments?.getString("department_id", null)
            departmentName = arguments?.getString("department_name", null)
            lastPickedId = arguments?.getInt("unreadCount", 0)
            if (!conversationId.isNullOrEmpty() && arguments?.getBoolean("is_triggered_chat") == true) {
                // The chat id falls back to the conversation id, then to the fixed
                // "trigger_temp_chid".
                chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId2 ?: conversationId ?: "trigger_temp_chid")
            }

            if (!conversationId.isNullOrEmpty() && arguments?.getBoolean("initiate_trigger_api", false) == true) {
                lifecycleScope.launch {
                    val customActionName = arguments?.getString("custom_action_name", null)
                    val response = chatViewModel.initiateTriggerApi(
                        arguments?.getString("action_type", null) ?: "clicked",
                        conversationId!!,
                        arguments?.getString("bot_id", null),
                        LiveChatUtil.getLanguage(),
                        customActionName,
                        arguments?.getBoolean("has_custom_chat_id") == true,
                        arguments?.getBoolean("should_use_trigger_cache") == true,
                        arguments?.getBoolean("ignore_delay") == true,
                        arguments?.getBoolean("is_widget_interaction", false) == true
                    )
                    // "is_from_start_chat" is removed on both the success and the failure branch.
                    if (response.isSuccess) {
                        arguments?.remove("is_from_start_chat")
                    }
                    if (!response.isSuccess) {
                        // The error code decides whether the visitor is told.
                        val triggerError = response.error?.code
                        val error = response.error!!

                        val waitingChatDetails = WaitingChatStore.getWaitingChatDetails(conversationId)
                        // The toast is shown only when the waiting chat already has an attender
                        // and the chat service was reachable.
                        if (waitingChatDetails?.attenderId != null && triggerError != ChatViewModel.TriggerError.SERVICE_UNAVAILABLE) {
                            if (!error.message.isNullOrEmpty()) {
                                MobilistenUtil.showToast(error.message!!)
                            } else { MobilistenUtil.showToast(R.string.Z2) }
                        }

                        arguments?.remove("is_from_start_chat")
                        // On failure the screen returns to a temporary chat: placeholder id, no
                        // conversation, input enabled at full opacity, job cancelled and no picked
                        // files.
                        chatId2 = "temp_chid"
                        conversationId = null
                        chatViewHolder.messageInput?.setEnabled(true)
                        chatViewHolder.messageInputLayout.alpha = 1f
                        binding?.cancel()
                        onFilesPicked(listOf())
                    }
                    if (arguments?.getBoolean("should_update_to_vts_socket") == true && !customActionName.isNullOrEmpty()) {
                        UTSUtil.performCustomAction(customActionName)
                    }
                }
            }
            // Runs whether or not the trigger call was made. The three steps run in order in one
            // coroutine, so the ids passed to resolveChatSuspended are read only after
            // checkWaitingChat returns.
            lifecycleScope.launch {
                checkWaitingChat()
                resolveChatSuspended(conversationId, chatId2)
                refreshLayout()
            }
        }
        return view
    }

    override fun onFileUploadRequested(message: Message) {
        // Nothing is launched when the card carries no allowed extensions.
        message.meta?.inputCard?.allowedFileExtensions?.let { allowedFileExtensions ->
            filePickerLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).apply {
                putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypes(allowedFileExtensions))
                if (message.meta?.inputCard?.maximumLimit!! > 1) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                // With EXTRA_MIME_TYPES set, the generic type lets the extra decide which files
                // are offered.
                type = "*/*"
                // Limits the picker to content that can be opened as a stream.
                addCategory(Intent.CATEGORY_OPENABLE)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed only if it was added on first load; clearing the flag stops a
        // second removal.
        if (isFirstLoad) {
            chatViewHolder.rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            isFirstLoad = false
        }
        DisplayUtil.setChatActive(false, "temp_chid")

        AppScopes.getIoScope().launch {
            if (!LiveChatUtil.isConversationAllowedFromSalesIQ()) {
                val chat = LiveChatUtil.getChat(chatId2)
                // Runs on the IO scope, off the main thread, after the fragment is gone.
                if (chat != null && (chat.status == 4 || chat.status == 3)) {
                    ConversationManager.deleteConversation(MobilistenInitProvider.getApplication()?.contentResolver, chat.visitorid, chat.chid, true, false)
                }
            }
        }
        AudioPlayer.release()
    }

    override fun showQueueStatus() {
        chatViewHolder.statusText.text = requireContext().getString(R.string.m)
        chat?.queueStartTime = SessionManager.getCurrentTime()
        ConversationManager.syncConversation(chat)
        // Fires once after 2000 ms on the Timer's own thread, so the UI update is posted back with
        // runOnUiThread. Example: queue position 3 and queueEndTime 60 give 180.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (activity != null && chat != null) {
                    activity?.runOnUiThread { updateSessionState(chat!!.queueStartTime, LiveChatUtil.getInteger(chat!!.queuePosition * chat!!.queueEndTime).toInt()) }
                }
            }
        }, 2000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.cancel()
        handler2?.removeMessages(0)
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(networkReceiver)
        }
    }

    override fun onMessageAction(message: Message) {
        lifecycleScope.launch {
            feedbackPrompt(message)
        }
    }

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
                actionBar?.setSubtitle(title)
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
                actionBar?.setSubtitle(R.string.F)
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
                actionBar?.setSubtitle(chatViewModel.getStatusMessage(chat?.chid, StatusMessages.ChatStatusMessage.WaitingMessage))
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
                actionBar?.setSubtitle(formatter.format(attenderName))
                return
            }
        }
        updateOnlineStatusText()
    }

    fun refreshChatState() {
        // The elvis applies only to the else branch. When chat is non-null its chid is passed even
        // if null, and "temp_chid" is used only when both chat and chatId are null.
        val chid = if (ObjectUtil.isNotNull(chat)) chat?.chid else chatId ?: "temp_chid"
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
        lifecycleScope.launch(Dispatchers.IO) {
            sendStream(
                file = attachmentfile,
                localTimeInMillis = null,
                inputStream = inputStream,
                fileName = fileName,
                fileSize = fileSize,
                fileType = mimeType,
                isVoiceNote = isDuplicate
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
            val pending = PendingImage.file
            if (PendingImage.isPending && pending != null) {
                PendingImage.isPending = false
                val fileName: String = pending.name
                val file: File = AttachmentFileUtil.putImageInSdcard(pending, fileName)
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
        // The field is prefilled only when ZohoLiveChat.Visitor.getEmail() is non-null.
        if (ObjectUtil.isNotNull(ZohoLiveChat.Visitor.getEmail())) {
            setDraftText(editText, ZohoLiveChat.Visitor.getEmail())
        }
        linearLayout.addView(editText)
        builder?.setView(linearLayout)
        builder?.setTitle(R.string.C0)
        builder?.setPositiveButton(R.string.E0) { dialog, which ->
            onEmailConfirmed(editText, dialog, which)
        }
        val dialog: AlertDialog? = builder?.create()
        if (dialog != null) {
            // Focus is cleared on dismiss so the field no longer holds focus once the dialog is
            // gone.
            DialogBuilder.doOnDismiss(dialog) { editText.clearFocus() }
        }
        // The show listener is set before show() so it runs for this showing.
        dialog?.setOnShowListener { dialogInterface -> onEmailDialogShow(dialog, linearLayout, editText, dialogInterface) }
        dialog?.show()
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        setHasOptionsMenu(true)
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            // actionBar stays null when the host is not an AppCompatActivity, and the setup block
            // below is then skipped.
            actionBar = (fragmentActivity as? AppCompatActivity)?.supportActionBar
        }
        toolbar = (activity as? ChatActivity)?.getToolbar()
        actionBar?.let { bar ->
            if (ObjectUtil.isNotNull(context)) {
                bar.setBackgroundDrawable(ColorDrawable(ContextColorUtil.getAttrColor(context, R.attr.j3)))
            }
            bar.setDisplayShowHomeEnabled(true)
            bar.setDisplayShowTitleEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setHomeAsUpIndicator(null as Drawable?)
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
            val lastMessage: Message? = messages.lastOrNull()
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
        if (isHandOffAvailable) {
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
            val messageBottom: Int? = layoutManager?.findViewByPosition(chatViewModel.getMessagePositionUID(message.uniqueID))?.bottom
            // Remember the offset so the list can scroll back after jumping to the replied message
            getScrollHistory().push(MessageScrollData(message, editTextHeight - ObjectUtil.orZero(messageBottom)))
            scrollToMessage(message.replyTo)
            return
        }
        // Without a target UID nothing is pushed, so the scroll history is left unchanged.
        LiveChatUtil.log("Replied message UID must be non-null")
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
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
                    val title = SpannableString(context?.getString(R.string.A2))
                    title.setSpan(typefaceSpan, 0, title.length, 33)
                    menu.add(0, 2, 0, title)
                }
            } else if (ObjectUtil.isNotNull(chat) && (chat?.status == 4 || chat?.status == 3)) {
                if (!TextUtils.isEmpty(chat?.visitorid)
                    && LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()) {
                    val title = SpannableString(context?.getString(R.string.G0))
                    title.setSpan(typefaceSpan, 0, title.length, 33)
                    menu.add(0, 1, 0, title)
                }
            }
            if (CallFeature.isAvailable() && LoggerHelper.isCallEnabled()) {
                if (chat?.isCallEnabledForAttender == true && chat?.isBotAttender != true && chat?.status == 2) {
                    val title = SpannableString(getString(R.string.R3))
                    title.setSpan(typefaceSpan, 0, title.length, 33)
                    val item = menu.add(0, 3, 1, title)
                    item.icon = DrawableUtil.getTintedDrawable(
                        requireContext(),
                        R.drawable.O,
                        DrawableUtil.getColorWithAlpha(
                            requireContext(),
                            R.attr.k3,
                            if (isFeatureEnabled()) 100.0f else 38.0f
                        )
                    )
                    item.isEnabled = isFeatureEnabled()
                    item.setShowAsAction(2)
                }
            }
            if (ObjectUtil.isNotNull(context)) {
                actionBar?.setBackgroundDrawable(ColorDrawable(ContextColorUtil.getAttrColor(context, R.attr.j3)))
            }
            updateSubtitle()
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    private inner class ViewStateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    override fun onDepartmentClick(department: Channel.Department) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            // When consent is required, the department change waits for the dialog answer instead
            // of happening here.
            showConsentDialog("") { di, which -> onDepartmentSelected(this, department, di, which) }
        } else {
            changeDepartment(department)
        }
    }

    override fun clearLocalFileSize(message: Message) {
        // A null extras counts as zero, so the message is only updated when a positive size is
        // stored.
        if (ObjectUtil.orZero(message.extras?.localFileSize) > 0) {
            getChatViewModel().updateMessageExtras(message.id, message.extras?.copy(localFileSize = 0))
        }
    }

    override fun onClick(v: View) {
        when (v) {
            chatViewHolder.attachButton -> {
                if (!LiveChatUtil.isFileSharingEnabled()) {
                    return
                }

                val dialogContext = activity
                val dialogBuilder = dialogContext?.let(DialogBuilder::builderFor)
                val options = OptionsAdapter()

                // Screenshot is offered only when no image is already pending. The list index
                // passed to onOptionSelected therefore depends on which options were added.
                if (LiveChatUtil.canShowScreenshotOption() && !PendingImage.isPending) {
                    options.addOption(
                        d_2(
                            getString(R.string.a1),
                            R.drawable.ic_close_chat,
                        ),
                    )
                }
                options.addOption(
                    d_2(
                        getString(R.string.Z0),
                        R.drawable.ic_camera,
                    ),
                )
                if (LiveChatUtil.showFileShare()) {
                    options.addOption(
                        d_2(
                            getString(R.string.Y0),
                            R.drawable.ic_file,
                        ),
                    )
                }

                val recyclerView = RecyclerView(requireContext()).apply {
                    layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                    layoutManager = LinearLayoutManager(this@ChatFragment.context)
                    adapter = options
                }

                dialogBuilder?.setView(recyclerView)
                options.setOnItemClick { index -> onOptionSelected(options, this, index) }
                // With no activity there is no builder, so nothing is shown and activeDialog
                // becomes null.
                activeDialog = dialogBuilder?.create().apply { this?.show() }
            }

            chatViewHolder.sendButton -> {
                ConversationHelper.markConversationRead(chatId)
                // Trimming every char up to space also removes control characters, so
                // whitespace-only input sends nothing. The conversation is still marked read
                // above.
                val inputText = chatViewHolder.user_input.text.toString().trim { it <= ' ' }
                if (inputText.isNotEmpty()) {
                    lifecycleScope
                        .launch {
                            if (
                                LiveChatUtil.isFormContextStarted() ||
                                (
                                    ModuleUtil.isEnabled(ModuleType.Chat) &&
                                        !getChatViewModel().isAllFormMessagesReceived(chat?.deptid)
                                    )
                            ) {
                                if (LiveChatUtil.requireChatGDPRConsent()) {
                                    showConfirmDialog(inputText) { _, _ ->
                                        ViewBorderUtil.resetBorder(inputView)
                                        clearInputAfterSend()
                                        onChatIdChanged(inputText)
                                    }
                                } else {
                                    onChatIdChanged(inputText)
                                }
                                // Skips onVisitorNameChanged once the form path has taken the
                                // input.
                                return@launch
                            }

                            onVisitorNameChanged(inputText)
                        }
                }
            }

            else -> {}
        }
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int,
    ) {
        updateInputState(isChatActive())

        // Only a non-empty edit while offline triggers the load.
        if (count > 0 && !NetworkUtils.isOnline()) {
            lifecycleScope
                .launch(Dispatchers.IO) {
                    SessionManager.reconnect()
                }
        } else if (ObjectUtil.isNotNull(chat) &&
            chat?.status == 2 &&
            draft.length == 0 &&
            ObjectUtil.isNotNull(handler2)
        ) {
            // Removing the pending message first keeps at most one updateViewState queued.
            handler2?.removeMessages(0)
            handler2?.sendEmptyMessage(0)
        }

        val lineCount = chatViewHolder.user_input.lineCount
        if (lastLineCount == null || lineCount != lastLineCount) {
            // cachedWidth holds findFirstVisiblePosition() from the previous edit. The input
            // scrolls only when the line count changes while that position was 0. It is null on
            // the first edit, so that edit never scrolls.
            if (cachedWidth != null && cachedWidth == 0) {
                scrollToBottom()
            }
        }

        lastLineCount = lineCount
        cachedWidth = findFirstVisiblePosition()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshLayoutSize()
        // Posted so the adapter width is read after the new configuration is laid out.
        chatViewHolder.rootLayout.post { updateAdapterWidth(this) }
    }

    fun updateQueueLayout() {
        if (ObjectUtil.isNotNull(chat) && chat?.canShowQueueLayout() == true) {
            // Read before the layout becomes visible, so the posted refresh sees the list position
            // from before the queue bar appeared.
            val isFirstVisibleOne = (findFirstVisiblePosition() == 0)
            chatViewHolder.queue_layout.setVisibility(View.VISIBLE)
            chatViewHolder.queue_layout.post { onResumeRefresh(isFirstVisibleOne, this) }
            if (!ChatLoggerHelper.isRightToLeft() && ChatLoggerHelper.isCenteredQueue()) {
                chatViewHolder.queue_text.layoutParams =
                    (chatViewHolder.queue_text.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = 1 // Gravity.CENTER_HORIZONTAL
                    }

                val context = chatViewHolder.queue_text.context

                chatViewHolder.queue_text.setTextColor(
                    ColorUtil.getAttributeColor(context, R.attr.g1),
                )

                ViewBorderUtil.resetBorder(chatViewHolder.queue_divider)
            } else if (!ChatLoggerHelper.isRightToLeft()) {
                chatViewHolder.queue_text.layoutParams =
                    (chatViewHolder.queue_text.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = 8388611 // Gravity.START
                    }

                val context = chatViewHolder.queue_text.context

                chatViewHolder.queue_text.setTextColor(
                    ColorUtil.getAttributeColor(context, R.attr.l1),
                )

                ViewBorderUtil.resetBorder(chatViewHolder.queue_divider)
            } else {
                chatViewHolder.queue_text.layoutParams =
                    (chatViewHolder.queue_text.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = 8388611 // Gravity.START
                    }

                val context = chatViewHolder.queue_text.context

                chatViewHolder.queue_text.setTextColor(
                    ColorUtil.getAttributeColor(context, R.attr.l1),
                )

                // Pads to at least two digits: 7 shows as "07", and 123 stays "123".
                val formatter: NumberFormat = DecimalFormat("00")
                chatViewHolder.queue_number.text =
                    formatter.format(
                        LiveChatUtil.getLong(chat?.queuePosition),
                    )

                ViewBorderUtil.highlightBorder(chatViewHolder.queue_divider)
            }

            // The countdown runs only when both times and the position are positive; otherwise the
            // bar is hidden and any timer stopped.
            if (chat!!.queueStartTime > 0 &&
                chat!!.queueEndTime > 0 &&
                chat!!.queuePosition > 0
            ) {
                startCountdown2(
                    chat!!.queueStartTime,
                    LiveChatUtil.getInteger(
                        chat!!.queuePosition.toLong() *
                            chat!!.queueEndTime,
                    ).toInt(),
                )
            } else {
                // 8 is View.GONE.
                chatViewHolder.queue_layout.setVisibility(8)

                if (ObjectUtil.isNotNull(countdownTimer)) {
                    countdownTimer?.cancel()
                }
            }
        } else {
            chatViewHolder.queue_layout.setVisibility(View.GONE)
            if (ObjectUtil.isNotNull(countdownTimer)) {
                countdownTimer?.cancel()
            }
        }

        // Runs on every path so the menu reflects the new queue state.
        activity?.invalidateOptionsMenu()
    }

    override fun onTick(msecs: Int) {
        if (chat != null) {
            // A zero end time leaves the timer bar untouched.
            if (chat?.timerEndTime == 0) {
                return
            }

            val isFirstVisibleOne = (findFirstVisiblePosition() == 0)

            // Computed before the bar is shown, so scrolling happens only on the tick that first
            // reveals it while the list is at position 0.
            val shouldScroll = isFirstVisibleOne && chatViewHolder.timer_layout.visibility != View.VISIBLE

            chatViewHolder.timer_layout.visibility = View.VISIBLE
            var timePattern = getResources().getString(R.string.J0)
            // The placeholder index is taken from the unformatted pattern. It marks where the
            // count starts only if no other specifier comes before it, and the resource must
            // contain %1$s.
            val start = timePattern.indexOf("%1\$s")
            timePattern = String.Companion.format(timePattern, msecs.toString())

            val ss = SpannableString(timePattern)

            // Colour the text from the inserted count to the end
            val color =
                ColorUtil.getAttributeColor(
                    chatViewHolder.headerView.context,
                    R.attr.w1,
                )
            val colorSpan = ForegroundColorSpan(color)

            // INCLUSIVE_INCLUSIVE also colours text later inserted at either edge of the span.
            ss.setSpan(colorSpan, start, ss.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            // Set the formatted text to the countdown text view
            chatViewHolder.timer_text.text = ss
            if (shouldScroll) {
                scrollToBottom()
            }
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
                        if (PermissionRequester.shouldShowRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                            PermissionRequester.showPermissionDialog(
                                activity,
                                305,
                                resources.getString(R.string.H1)
                            )?.setOnDismissListener { onDialogDismissed2(this@ChatFragment, it) }
                        }
                        else{
                            audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    } else {
                        chatViewHolder.recordingLayout.visibility = View.VISIBLE
                        chatViewHolder.recordIcon.setColorFilter(
                            ThemeColors.getColor(chatViewHolder.recordIcon.context, R.attr.F0),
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
                    val isRtl = MobilistenUtil.isRtl()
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
                                endVoiceNote()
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
            sendContextMessage(text, Message.Type.Text)
        } else {
            Toast.makeText(context, R.string.s, Toast.LENGTH_SHORT).show()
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

            R.id.V -> {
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

    override fun onPause() {
        super.onPause()
        LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
        chatViewHolder.inputField.clearFocus()
        // Teardown always hides the keyboard, cancels the timers and saves the draft before
        // deciding how to handle audio.
        DisplayUtil.setBooleanValue(false, "temp_chid")
        callTimer?.cancel()
        composeViewHolder?.cancel()
        attachmentHolder?.cancel()
        saveDraft()
        // When leaving for good, playback is stopped rather than paused.
        if (isRemoving || !isAdded || activity?.isFinishing == true) {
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
                request.execute()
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
                val resolvedChat = withContext(Dispatchers.IO) {
                    loadChat()
                }
                setChat(resolvedChat)

                if (isNotNull(getChat()))
                    visitorId = getChat()?.convID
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

    /**
     * Uses h2 unless it is -1, then falls back to l2, and to 0 when the layout manager is null.
     */
    fun findFirstVisiblePosition(): Int {
        return layoutManager?.findFirstCompletelyVisibleItemPosition()?.takeIf { it != -1 }
            ?: orZero(layoutManager?.findFirstVisibleItemPosition())
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            checkEmptyChat()
        }
    }

    /**
     * Tracks the visible range of the chat list, updates the queue banner and the scroll control,
     * and requests older messages when the list is scrolled far enough.
     */
    inner class ChatScrollListener : RecyclerView.OnScrollListener() {
        private var lastVisiblePosition: Int = 0
        private var childCount: Int = 0
        private var itemCount: Int = 0


        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstVisiblePosition = findFirstVisiblePosition()
            // Reaching position 0 empties the scroll history and replays a deferred scroll exactly
            // once.
            if (firstVisiblePosition == 0) {
                this@ChatFragment.messageScrollStack.clear()
                if (pendingScroll) {
                    onRecyclerAttached(recyclerView)
                    pendingScroll = false
                }
            }
            // Runs once per form display: clearing scrollReady stops the listener from being
            // removed again.
            if (scrollReady && isFormDisplayed) {
                chatViewHolder.inputView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
                inputEnabled=false
                scrollReady=false
            }
            if (queuePosition != null) {
                // Uses m2 unless it is -1, then o2 unless it is -1, and otherwise 0.
                val lastIndex = this@ChatFragment.layoutManager?.findLastCompletelyVisibleItemPosition()?.takeIf { it != -1 }
                    ?: orZero(this@ChatFragment.layoutManager?.findLastVisibleItemPosition()?.takeIf { it != -1 })
                LiveChatUtil.log("$queuePosition ${this@ChatFragment.layoutManager?.findLastCompletelyVisibleItemPosition()} ${this@ChatFragment.layoutManager?.findFirstCompletelyVisibleItemPosition()} ${this@ChatFragment.layoutManager?.findLastVisibleItemPosition()} ${this@ChatFragment.layoutManager?.findFirstVisibleItemPosition()} final: $lastIndex $firstVisiblePosition")
                // The queue position counts as reached when it lies between l2 and o2 inclusive,
                // or equals lastIndex. Either case applies the border and clears scrollPosition.
                val inVisibleRange = IntRange(
                    orZero(this@ChatFragment.layoutManager?.findFirstVisibleItemPosition()),
                    orZero(this@ChatFragment.layoutManager?.findLastVisibleItemPosition())
                )

                val position = queuePosition
                if (position != null && inVisibleRange.contains(position)) {
                    bottomLayout.applyBorder()
                    scrollPosition = null
                }else if(queuePosition==lastIndex){
                    bottomLayout.applyBorder()
                    scrollPosition = null
                }
            }

            val itemsCount = chatAdapter?.itemCount

            // The control is shown only when the adapter is empty, the list is scrolled off
            // position 0 and isAudioPermissionLocked is set. If it is not set, nothing changes.
            if (itemsCount.isEqualTo(0) && firstVisiblePosition > 0) {
                if(isAudioPermissionLocked) {
                    keyboardShownFlag = false
                    chatViewHolder.scrollControl.show()
                }
            } else {
                keyboardShownFlag = true
                chatViewHolder?.scrollControl?.hide()
            }

            if (chatViewModel.isMessagesReceivedAfterFirstApi()) {
                childCount = orZero(this@ChatFragment.layoutManager?.childCount)
                itemCount = orZero(this@ChatFragment.layoutManager?.itemCount)
                lastVisiblePosition = orZero(this@ChatFragment.layoutManager?.findLastVisibleItemPosition())

                // Sorting ascending and taking firstOrNull() gives the message with the smallest
                // serverTime, or null for an empty list. That time is the anchor for the Top sync
                // request below.
                val lastMessage =
                    chatViewModel.messagesStateFlow.value?.sortedBy { it.serverTime }?.firstOrNull()


                // takeIf yields this listener only when every condition holds, so the apply block
                // runs just then: the top of the history is not fully received, the chat has a
                // visitor id or status 7, the last visible position is itemCount - 1 or
                // itemCount - 10, and either the oldest message has a server time with a
                // sequenceId that is missing (-1) or above 1, or the queue is hidden. For example,
                // with itemCount 12 it fires at position 11 or 2.
                val listener = takeIf {
                    (!chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop) && ((isNotEmpty(chat?.visitorid) || chat?.status == 7) && (itemCount - 1 == lastVisiblePosition || itemCount - 10 == lastVisiblePosition) && (((lastMessage?.serverTime ?: 0L) > 0L && (lastMessage?.sequenceId
                        ?: -1L).let { it == -1L || it > 1L }) || !isQueueVisible))
                }
                listener?.apply {
                    chatViewModel.syncMessagesTranscript(
                        chat?.convID,
                        chat?.visitorid,
                        chat!!.chid!!,
                        chat?.rchatid,
                        serverTime = lastMessage?.serverTime,
                        isPolling = chat?.status == 7,
                        direction = TranscriptSync.SyncDirection.Top,
                        isReverseOrder = !isQueueVisible
                    )

                    autoScrollEnabled = true
                }
            }

            keyboardShown =  findFirstVisiblePosition() == 0
        }
    }

    /**
     * Handler to manage Draft messages.
     *
     */
    private inner class DraftSaveHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            if (chat == null) {
                // Without a chat nothing is sent; the check retries every 3 s.
                this.sendEmptyMessageDelayed(0, (3 * 1000).toLong())
                return
            }
            val text = chatViewHolder.inputView.text.toString().trim()
            // A draft is sent only when the trimmed text differs, ignoring case, from the last
            // sent draft, no message is being edited, and it differs from the chat's stored draft.
            // draftText advances only after a send.
            if (!draftText.equals(
                    text,
                    true
                ) && chatViewModel.currentEditMessage.value == null
            ) {
                if (text != chat?.draft?.trim()) {
                    ChatEventSender(chat?.visitorid, text, LiveChatUtil.getSID(), chat?.chid).send()
                    draftText = text
                }
            }
            // Always reschedules, so drafts are polled every 3000 ms until the view is destroyed.
            this.sendEmptyMessageDelayed(0, (3 * 1000).toLong())
        }
    }

    /**
     * Handler to update Timer in View.
     *
     */
    private inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            if (unreadCount <= maxRecordingDuration) {
                if (recordingTimerRunning) {
                    val utc = TimeZone.getTimeZone("UTC")
                    // Formatting in UTC keeps the local offset out of the elapsed value. For
                    // example, 65,000 ms shows as 1:05.00.
                    val sdf: DateFormat = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                    sdf.timeZone = utc
                    val elapsed =
                        sdf.format(Date(System.currentTimeMillis() - recordingStartTime))
                    chatViewHolder.timerView.text = elapsed
                    recordingTicks = unreadCount + 1
                    // Ticks every 100 ms while a reply is awaited and the count stays within the
                    // limit.
                    this.sendEmptyMessageDelayed(0, 100)
                }
            }
            // At exactly maxRecordingDuration both blocks run. Failures of the synthetic touch are
            // only logged.
            if (unreadCount >= maxRecordingDuration) {
                try {
                    val motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0)
                    chatViewHolder.chatList.dispatchTouchEvent(motionEvent)
                } catch (e: Exception) {
                    LiveChatUtil.log(e)
                }
            }
        }
    }

    override fun showInlineForm() {
        val inlineForm = InlineFormFragment()
        // The listener is registered before the form is added, so its result reaches
        // onProactiveChatResult.
        parentFragmentManager.setFragmentResultListener(
            CHAT_FRAGMENT_RESULT_LISTENER,
            this
        ) { key, bundle ->
            onProactiveChatResult(key, bundle)
        }
        val arguments = Bundle()
        arguments.putString("chid", chat?.chid)
        arguments.putBoolean("is_inline_form", true)
        inlineForm.arguments = arguments
        if (context != null) {
            parentFragmentManager.beginTransaction().add(R.id.container, inlineForm, InlineFormFragment::class.java.name).addToBackStack(InlineFormFragment::class.java.name).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit()
        }
    }

    override fun onBotCardImageClick(message: Message, position: Int) {
        // Any Throwable, including an out-of-range card position, is logged instead of propagated.
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.inputView)
            val intent = Intent(activity, ViewBotCardImageActivity::class.java)
            intent.putExtra("IMAGEDNAME", ChatTextFormatter.getInstance().format(message.displayName).toString())
            intent.putExtra("IMAGETIME", message.serverTime)
            intent.putExtra("IMAGEID", message.id)
            intent.putExtra("IMAGEURI", message.meta?.displayCard?.elements?.get(position)?.image)
            intent.putExtra("position", position)
            intent.putExtra("id", message.meta?.displayCard?.elements?.get(position)?.id)
            startActivity(intent)
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    override fun onResume() {
        super.onResume()
        restoreChatState()
    }

    private fun startRecordingTimer() {
        recordingStartTime = System.currentTimeMillis()
        recordingTicks = 0
        recordingTimerRunning = true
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
        val firstVisibleItemPosition = layoutManager?.findFirstCompletelyVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition()

        layoutManager?.scrollToPosition(0)
        val lastVisibleItem = layoutManager?.findFirstVisibleItemPosition()
        val firstVisibleItem = layoutManager?.findFirstCompletelyVisibleItemPosition()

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
        startRecordingTimer()
        // A fresh id per note gives each recording its own file name.
        val noteId = IdUtil.generateId()
        val audioFile = File(
            FileUtil.getCacheDirectory(),
            "Voice_note_$noteId.mp3"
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
            chatViewHolder.getRecordingView(), context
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

    override fun onSendMessage(message: String, status: Message.Type?, list: Any?, extra: String?) {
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
                    val consentText = SpannableString(getString(R.string.U))
                    var privacyPolicyText = getString(R.string.i0)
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
                            ForegroundColorSpan(ContextColorUtil.getAccentColor(context)),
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
                        activity, getString(R.string.Z),
                        finalConsentText, getString(R.string.V),
                        { _, _ ->
                            if (respondedMessage != null) {
                                handleQuestionSend(message, respondedMessage)
                            } else {
                                handleNewChatRequest(message)
                            }
                            updateQueueLayout()
                        },
                        negativeButtonText = getString(R.string.W),
                        positiveButtonColor = ContextColorUtil.getAttributeColor(activity, R.attr.w1),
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
                withContext(Dispatchers.IO) {
                    unreadCount.element = chat?.unreadCount ?: 0
                }
                LiveChatUtil.updateBadgeListener(unreadCount.element)
            }
            LiveChatUtil.hideKeyboard(view)
        }
        catch (e: Throwable) {
            LiveChatUtil.log(e)
        } }
        // This runs without waiting for the launched block, so it may run before the badge update.
        // closeChat always returns false.
        return false
    }

    override fun cancelTransfer(chatId: String, messageId: String) {
        getChatViewModel().cancelMessageTransfer(chatId, messageId)
    }

    override fun onSuggestionClick(
        suggestionsLayout: View, message: String, status: Message.Type?, list: String?, extra: String?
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
                        val consentText = SpannableString(getString(R.string.U))
                        var privacyPolicyText = getString(R.string.i0)
                        val privacyPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
                        val finalConsentText: SpannableString
                        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                            finalConsentText = SpannableString("$consentText $privacyPolicyText")
                            finalConsentText.setSpan(
                                ColoredLinkSpan(privacyPolicyUrl, this@ChatFragment), consentText.length + 1,
                                finalConsentText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            finalConsentText.setSpan(
                                ForegroundColorSpan(ContextColorUtil.getAccentColor(context)), consentText.length + 1,
                                finalConsentText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        } else {
                            finalConsentText = consentText
                        }
                        DialogBuilder.showDialog(
                            activity, getString(R.string.Z),
                            finalConsentText, getString(R.string.V),
                            { _, _ ->
                                if (respondedMessage != null) {
                                    handleQuestionSend(message, respondedMessage)
                                } else {
                                    handleNewChatRequest(message)
                                }
                                updateQueueLayout()
                            },
                            negativeButtonText = getString(R.string.W),
                            positiveButtonColor = ContextColorUtil.getAttributeColor(activity, R.attr.w1)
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
                        MobilistenUtil.showToast(
                            R.string.Z2,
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

    override fun updateElapsedTime(elapsed: Long) {
        if (!ChatLoggerHelper.isTimerDisabled()) {
            // Worked example: 3,725,000 ms gives hours 1, minutes 2, seconds 5 and the text
            // "01:02". Seconds are dropped whenever hours is nonzero, and 65,000 ms gives "01:05".
            val dft = DecimalFormat("00")
            val hours = elapsed / (1000 * 60 * 60)
            val minutes = ((elapsed) / (1000 * 60)) % 60
            val seconds = (elapsed / 1000) % 60
            var time = ""
            if (hours != 0L) {
                time += dft.format(hours)
            }
            if (minutes != 0L) {
                if (hours != 0L) time += ":"
                time += dft.format(minutes)
            }
            if (seconds != 0L) {
                if (hours == 0L) {
                    if (minutes != 0L) time += ":"
                    time += dft.format(seconds)
                }
            }
            val application = ZohoLiveChat.getApplicationManager()?.getContext()?.applicationContext

            // The unit label follows the largest nonzero unit. When all three are zero, the method
            // returns and leaves the previous timer text untouched.
            time +=
                    if (hours != 0L) {
                        " " + application?.getString(R.string.livechat_message_timer_hours)
                    } else if (minutes != 0L) {
                        " " + application?.getString(R.string.livechat_message_timer_minutes)
                    } else if (seconds != 0L) {
                        " " + application?.getString(R.string.livechat_message_timer_seconds)
                    } else return

            val spannableStringBuilder = SpannableStringBuilder()
            if (time.isNotEmpty() && application != null) {
                spannableStringBuilder.append(
                        application.resources.getString(R.string.livechat_text_chat_wait_timer, time)
                )
                val timerText = spannableStringBuilder.toString()
                // The bold span starts at the first place the time string appears in the formatted
                // sentence.
                val start = timerText.indexOf(time)
                spannableStringBuilder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        start + time.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The colour span always covers the last time.length characters of the sentence,
                // whatever the formatted string puts there.
                spannableStringBuilder.setSpan(
                        ForegroundColorSpan(
                                chatViewHolder
                                        .getContainerView()
                                        .context
                                        .getAttributeColor(R.attr.siq_group_name_fg)
                        ),
                        spannableStringBuilder.length - time.length,
                        spannableStringBuilder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                chatViewHolder.getSelectableItemsText().text = spannableStringBuilder
                chatViewHolder
                        .getSelectableItemsText()
                        .setTextColor(
                                chatViewHolder
                                        .getSelectableItemsText()
                                        .context
                                        .getDynamicAttributeColor(R.attr.siq_group_name_fg)
                        )
            }
        }
    }

    override fun syncTranscript(message: Message) {
        // Returns when there is no visitor id, unless the status is 7, which is treated as a
        // closed chat. A null chat also returns here, so chat is non-null below.
        if (!chat?.visitorid.isNotNull() && chat?.status != 7) return
        chatViewModel
                .syncMessagesTranscript(
                        convId = chat?.convID,
                        visitorId = chat?.visitorid,
                        chid = chat!!.chid,
                        rchatId = chat?.rchatid,
                        serverTime = message.serverTime,
                        isPolling = chat?.status == 7
                )
    }

    override fun endChat() {
        // The connectivity check comes first, so that nothing is cleared or synced while offline.
        if (!DisplayUtil.isInternetAvailable()) {
            Toast.makeText(context, R.string.mobilisten_text_turn_on_internet, Toast.LENGTH_SHORT).show()
            return
        }
        if (chatViewHolder.getMessageEditText().isNotNull()) {
            LiveChatUtil.hideKeyboard(chatViewHolder.getMessageEditText())
        }
        // The draft is cleared and the last message time stamped before the sync, so the synced
        // conversation carries both changes.
        chat?.run {
            draft = ""
            lastmsgtime = SessionManager.getCurrentTime()
        }
        ConversationManager.syncConversation(chat)
        chatViewHolder.getMessageEditText().setText("")
        // Ending is signalled by sending "-" as a Skip input card.
        sendContextMessage("-", Message.Type.Skip)
    }

    fun updateAttachButton() {
        // The attach button is only given width while waiting for an agent. Otherwise its width is
        // set to 0 and its click handling is removed.
        if (isWaitingForAgent()) {
            chatViewHolder
                    .getMessageEditText()
                    .setPadding(
                            DisplayUtil.dpToPx(12F),
                            chatViewHolder.getMessageEditText().paddingTop,
                            chatViewHolder.getMessageEditText().paddingEnd,
                            chatViewHolder.getMessageEditText().paddingBottom
                    )
            chatViewHolder.getAttachmentLayout().layoutParams.width = DisplayUtil.dpToPx(50F)
            val inputEnabled = isInputEnabled()
            // Disabled input keeps the button visible but unclickable, dimmed to 0.38 alpha and
            // tinted with the inactive colour.
            if (inputEnabled) {
                chatViewHolder.getAttachmentLayout().setOnClickListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.getAttachmentLayout())
                chatViewHolder.getAttachmentIcon().alpha = 1f
            } else {
                chatViewHolder.getAttachmentLayout().apply {
                    setOnClickListener(null)
                    isClickable = false
                    setBackgroundResource(0)
                }
                chatViewHolder.getAttachmentIcon().alpha = .38f
            }
            if (context.isNotNull()) {
                chatViewHolder
                        .getAttachmentIcon()
                        .drawable
                        .setColorFilter(
                                context
                                        .getDynamicAttributeColor(
                                                if (inputEnabled) R.attr.siq_chat_image_item_icon_color
                                                else R.attr.siq_image_icon_inactive_color
                                        ),
                                PorterDuff.Mode.SRC_ATOP
                        )
            }
        } else {
            chatViewHolder
                    .getMessageEditText()
                    .setPadding(
                            DisplayUtil.dpToPx(16F),
                            chatViewHolder.getMessageEditText().paddingTop,
                            chatViewHolder.getMessageEditText().paddingEnd,
                            chatViewHolder.getMessageEditText().paddingBottom
                    )
            chatViewHolder.getAttachmentLayout().layoutParams.width = DisplayUtil.dpToPx(0F)
            chatViewHolder.getAttachmentLayout().requestLayout()
            chatViewHolder.getAttachmentLayout().apply {
                setOnClickListener(null)
                isClickable = false
                setBackgroundResource(0)
            }
        }
    }

    override fun loadPendingMessages() {
        // Pending messages are read on the IO dispatcher. sendLogs is then switched onto the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Pending messages are only resent when the chat status is 2.
                if (chat.isNotNull() && chat?.status == 2) {
                    val list = getPendingMessages()
                    withContext(Dispatchers.Main.immediate) { sendLogs(this@ChatFragment, list) }
                }
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
    }

    override fun openFile(file: File) {

        val intent =
                Intent(Intent.ACTION_VIEW).apply {
                    // Grants the receiving app read access to the content URI. Without it, the
                    // viewer cannot open the file.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val uri =
                            activity?.let {
                                // The authority must match a FileProvider declared by the app, or
                                // getUriForFile throws IllegalArgumentException. With no attached
                                // activity, the URI is null.
                                FileProvider.getUriForFile(
                                        it,
                                        "${MobilistenUtil.getPackageName()}.siqfileprovider",
                                        file
                                )
                            }
                    val mime =
                            MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.name))
                                    ?: "*/*"
                    setDataAndType(uri, if (mime.startsWith("text/")) "text/*" else mime)
                }
        try {
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                            activity,
                            R.string.livechat_unable_to_open_file_clear_x_cache,
                            Toast.LENGTH_SHORT
                    )
                    .show()
        }
    }

    override fun onImageClick(imageView: ImageView, message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.getMessageEditText())
            val args = Bundle()
            args.putString("chat_id", chat?.chid)
            args.putString("message_id", message.id)
            args.putString("file_path", message.extras?.localFilePath)
            args.putLong(
                    "time",
                    (message.serverTime?.takeIf { it > 0L } ?: message.clientTime)
            )

            // Senders whose id starts with "$" are shown under the bot name rather than their own
            // display name.
            if (message.sender?.startsWith("$") == true && context.isNotNull()) {
                context?.resources?.getString(R.string.mobilisten_chat_bot_name)?.let {
                    args.putString("display_name", it)
                }
            } else args.putString("display_name", TextFormatter.getInstance().format(message.displayName).toString())
            message.attachment?.fileName?.let { args.putString("file_name", it) }

            isAttachmentVisible = true
            val clipRect = Rect()
            // Clip the image to its visible area for the shared-element transition
            imageView.getLocalVisibleRect(clipRect)
            // The same rect is passed to the viewer as "clip_rect", so both sides animate from the
            // visible part of the image.
            imageView.clipBounds = clipRect

            anchorView = imageView
            this.activity?.let { activity ->
                val intent = Intent(activity, MobilistenImageViewerActivity::class.java)
                intent.putExtras(args)
                intent.putExtra("clip_rect", clipRect)
                // The transition name "chatImageTransition" must match the shared element name in
                // the viewer for the animation to link the two views.
                val options =
                        ActivityOptions.makeSceneTransitionAnimation(
                                activity,
                                imageView,
                                "chatImageTransition"
                        )
                activity.startActivity(intent, options.toBundle())
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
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
                chatViewHolder.sendIcon.setImageResource(R.drawable.h)
                gdprConsentGiven = true
            }
            if (isPresent(context)) {
                if (canSend) {
                    chatViewHolder.sendIcon.drawable.setColorFilter(
                            PorterDuffColorFilter(
                                    ThemeColors.getColor(
                                            context,
                                            R.attr.J0
                                    ), PorterDuff.Mode.SRC_ATOP)
                    )
                } else {
                    chatViewHolder.sendIcon.drawable.setColorFilter(
                            PorterDuffColorFilter(
                                    ThemeColors.getColor(
                                            context,
                                            R.attr.I0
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
                                R.drawable.B3,
                                ThemeColors.getColor(context, R.attr.A2)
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
                            chatViewHolder.msgEditText.setText("")
                            chatViewHolder.msgEditText.setHint(R.string.k)
                        } else {
                            val inputCard = message?.meta?.inputCard
                            if (isPresent(inputCard)) {
                                val type = inputCard?.type
                                if (isPresent(type)) {
                                    chatViewHolder.msgEditText.setText("")
                                    chatViewHolder.msgEditText.setHint(R.string.l)
                                }
                            }
                        }
                    }
                    updateAttachButton()
                }
            } else {
                val waitingChatDetails: WaitingChatDetails? = WaitingChatStore.getWaitingChatDetails(conversationId)
                // Because && binds tighter than ||, this means: no attender AND either (opening
                // call done or not a start request, with chat null or messages present) OR the
                // last message is a non-department Campaign form. Otherwise input is allowed only
                // for status 1 or 2 with a visitor id.
                val isInputEnabled = if (waitingChatDetails?.attenderId == null &&
                        ((!isStartChatRequest() || chatViewModel.isChatOpeningApiInProgress() == false) &&
                                (chat == null || !chatViewModel.messagesStateFlow.value.isNullOrEmpty()) ||
                                chatViewModel.messagesStateFlow.value?.lastOrNull()?.let { message ->
                                    message.meta?.isFormMessage == true && message.meta?.fieldName != "department" &&
                                            message.meta?.inputCard?.type == Message.Type.Campaign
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

    // ─── Conversation sync ───────────────────────────────────────────────────────
    private fun syncConversation() {
        lifecycleScope.launch {
            ConversationManager.syncConversation(currentChat)
        }
    }

    private fun notifyChatCancelled(conversationId: String) {
        lifecycleScope.launch {
            // Posting and clearing run in order in one coroutine, so the clear never comes before
            // the cancelled result.
            SessionAnalyticsManager.postChatResult(conversationId, ChatResult.failure(ChatErrorType.Cancelled))
            SessionAnalyticsManager.clear(conversationId)
        }
    }

    // ─── findVisitorChat ─────────────────────────────────────────────────────────
    private suspend fun findVisitorChat(): VisitorChat? =
        withContext(Dispatchers.IO) {
            LiveChatUtil.getChatWithAnyId(currentChat?.convID)?.let { salesIQChat ->
                LiveChatUtil.getVisitorChatObject(salesIQChat)
            }
        }

    private suspend fun fetchChat(chid: String): SalesIQChat? =
        withContext(Dispatchers.IO) {
            LiveChatUtil.getChat(chid)
        }

    // ─── sendMessage ─────────────────────────────────────────────────────────────
    private fun sendMessage(message: Message) {
        // The input is emptied as soon as sending starts, before the outcome is known.
        setEditTextValue(chatViewHolder.msgEditText, "")
        MessageSender(
            message.content,
            currentChat?.visitorid,
            message.id,
            currentChat?.chid,
            object : ChatActionListener {
                override fun onStart() {
                    // The opening flag is reset before the start callback runs.
                    chatViewModel.setChatOpeningApiInProgress(false)

                    // Falls back to the message's acknowledgement key while no conversation id exists yet
                    val convId = currentChat?.convID ?: (message.acknowledgementKey ?: "")
                    chatViewModel.invokeStartChatCallbackAsync(convId)
                }

                override fun onError(errorMessage: String?, code: Int, reason: String?) {
                    // A failure result is recorded only once a conversation id exists.
                    // onSendFailed runs in either case.
                    if (currentChat?.convID != null) {
                        lifecycleScope.launch {
                            SessionAnalyticsManager.postChatResult(
                                currentChat?.convID!!, ChatResult.failure(ChatErrorType.Unknown(code, reason))
                            )
                        }
                    }
                    onSendFailed(errorMessage, code)
                }

                override fun onSuccess() {
                    lifecycleScope.launch {
                        val chat = findVisitorChat()
                        // A success is posted only when a visitor chat could be built from the
                        // current conversation.
                        if (chat != null) {
                            SessionAnalyticsManager.postChatResult(currentChat?.convID!!, ChatResult.success(chat))
                        }
                    }
                }
            }
        ).send()
    }

    private fun attachRecyclerView() {
        lifecycleScope.launch {
            chatViewHolder.recyclerView.adapter = chatAdapter
        }
    }

    /**
     * Null messages and messages with a null serverTime sort last, because nulls compare lower
     * than any time. For example, times 5, null and 9 come out as 9, 5, null.
     */
    private fun sortByServerTimeDescending(messages: List<Message?>): List<Message?> =
        messages.sortedByDescending { it?.serverTime }

    // ─── Attachment options ──────────────────────────────────────────────────────
    private fun isVoiceMessageEnabled(): Boolean = LiveChatUtil.isVoiceMessageEnabled()

    private fun isFileSharingEnabled(): Boolean = LiveChatUtil.isFileSharingEnabled()

    // ─── Message actions ─────────────────────────────────────────────────────────
    private fun onMessageActionSelected(messageOperationData: MessageOperationData) {
        when (messageOperationData.action) {
            MessageAction.Copy -> {
                // The content is copied if present, and the comment otherwise. If both are null,
                // nothing reaches the clipboard.
                val text = messageOperationData.message?.content ?: messageOperationData.message?.comment
                if (text != null) {
                    LiveChatUtil.copyText(text)
                }
            }

            MessageAction.Edit, MessageAction.Reply -> handleMessageAction(messageOperationData)

            MessageAction.Delete -> {
                if (activity != null) {
                    // The activity check comes first so that requireActivity cannot throw. The
                    // dialog body depends on whether the message already has a uniqueID.
                    alertDialog = DialogBuilder.createAlertDialog(
                        requireActivity(),
                        getString(R.string.S2),
                        getString(
                            if (ObjectUtils.isNotEmpty(messageOperationData.message?.uniqueID)) R.string.P2 else R.string.O2
                        ),
                        getString(R.string.R2),
                        { dialog, _ ->
                            dialog.dismiss()
                            val message = messageOperationData.message
                            // Failed messages only exist locally; sent ones are deleted on the server
                            if (message?.conversationId != null) {
                                if (message.status == Message.Status.Failure) {
                                    chatViewModel.deleteMessage(message.chatId, message.id, true)
                                } else {
                                    // A sent message is removed by its conversation id and
                                    // uniqueID, not by its local chat id and message id.
                                    chatViewModel.deleteMessageFromRemote(message.conversationId, message.uniqueID)
                                }
                            } else if (message != null) {
                                // A message with no conversation id is deleted locally through the
                                // two-argument call, whatever its status.
                                chatViewModel.deleteMessage(message.chatId, message.id)
                            }
                        },
                        ThemeColors.getColor(activity, R.attr.w1),
                        getString(R.string.Q2),
                        { dialog, _ -> dialog.dismiss() },
                        isCancelable = true,
                    )
                }
            }

            MessageAction.Retry -> messageOperationData.message?.let { retryMessage(it) }

            else -> LiveChatUtil.log("Unhandled message action: " + messageOperationData.action)
        }
    }

    private fun onReplyMessageSelected(message: Message?) {
        if (message != null) {
            // The reply target's uniqueID is stored before the reply action is handled.
            chatViewModel.replyMessageUId.value = message.uniqueID
            handleMessageAction(MessageOperationData.reply().copy(message = message))
        }
    }

    // ─── Chat availability ───────────────────────────────────────────────────────

    /**
     * Closes the screen after informing the user when the chat can no longer be found.
     */
    private fun validateChatExists() {
        lifecycleScope.launch {
            val chat = withContext(Dispatchers.IO) {
                // The chat is looked up by conversation id first, then by chid. Both lookups run
                // off the main thread.
                LiveChatUtil.getChatFromConvID(conversationId) ?: LiveChatUtil.getChat(chatId2)
            }
            if (ObjectUtils.isNull(chat)) {
                val title = getString(R.string.N2)
                val message = getString(R.string.C2)
                // The fragment's view may already be gone when this coroutine resumes, so the
                // keyboard is hidden only while a view exists.
                if (ObjectUtils.isNotNull(view)) {
                    LiveChatUtil.hideKeyboard(view)
                }
                // Both callbacks finish the host activity, so the screen closes however the dialog
                // ends.
                showAlertDialog(title, message, { _, _ -> activity?.finish() }, { activity?.finish() })
            }
        }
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
                        ViewBorderUtil.hide(loadingLayout)
                        prepareMessageScroll(message)
                        scrollToMessage(message, false)
                    } else {
                        // On a failed sync the loader is hidden before the message is shown.
                        ViewBorderUtil.hide(loadingLayout)
                        MobilistenUtil.showToast(R.string.Z2, 0)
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
        return ChatConfig.isEnabled() && ChatSettings.isAllowed()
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
                val fileFromDisk = AttachmentFileUtil.getFileFromDisk("photo_" + IdUtil.generateId() + ".jpg")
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
                    FileProvider.getUriForFile(context, MobilistenUtil.getPackageName() + ".siqfileprovider", fileFromDisk)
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
                    MobilistenUtil.showToast(R.string.A0, 0)
                }
            }
        }
    }

    internal fun buildMessage(
        chat: SalesIQChat?,
        content: String?,
        time: Long,
        messageType: Message.Type?,
        status: Message.Status?
    ): Message? {
        // With no chat there is nothing to attach the message to, so null is returned. The same
        // time value is used for all three timestamps.
        if (chat != null) {
            return Message.createMessage(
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

    // Only characters up to and including the space count as blank.
    private fun isInputBlank(): Boolean {
        return chatViewHolder.messageEditText.text.toString().trim { it <= ' ' }.isEmpty()
    }

    private fun sendAudioRecording(): Boolean {
        // Read before stopRecording() so the check below uses the recording state from before
        // stopping.
        val stopped = audioRecorded
        stopRecording()
        // getRecordedSeconds() is recordingTicks / 10, so nothing is uploaded unless recordingTicks
        // is at least 10.
        if (stopped && getRecordedSeconds() >= 1) {
            // With chat status 4 the recording is dropped without upload, and this is the only
            // path that returns true.
            if (chat.isNotNull() && chat?.status == 4) {
                resetChatView()
                endVoiceNote()
                return true
            }
            val recordedFile: File? =
                if (attachmentUri?.path.isNotNull()) {
                    val file = attachmentUri?.path?.let { File(it) }
                    MediaScannerConnection.scanFile(activity, arrayOf(file?.absolutePath), null) { path, uri ->
                        onMediaScanned(path, uri)
                    }
                    file
                } else {
                    null
                }
            val mimeType = MobilistenUtil.FileUtils.getMimeType(attachmentUri)
            val originalFileName = attachmentUri?.let { FileUtil.getFileNameFromUri(it) }.orEmpty()
            // The upload name is the original name up to its first underscore plus ".mp3", so
            // "voice_123.aac" becomes "voice.mp3". A name without an underscore keeps its full
            // text, so "clip.m4a" becomes "clip.m4a.mp3".
            val sanitizedBaseName = originalFileName.substringBefore("_").plus(".mp3")
            try {
                val finalFile =
                    recordedFile?.let { File("${it.parentFile?.absolutePath}/$originalFileName") }
                finalFile?.createNewFile()
                // The rename only runs when the recorded file still exists; otherwise the new,
                // empty file is uploaded.
                if (finalFile.isNotNull() && recordedFile != null && recordedFile.exists()) {
                    recordedFile.renameTo(finalFile)
                }
                if (finalFile != null) uploadFile(
                    null,
                    finalFile,
                    mimeType,
                    finalFile.length(),
                    sanitizedBaseName,
                    null,
                    true
                )
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }
        }
        endVoiceNote()
        resetChatView()
        return false
    }

    private fun getRootView(): View? {
        return activity?.window?.decorView?.rootView
    }

    private fun getSlideOutAnimation(): Animation {
        return lazyMessageCounter.value
    }

    private fun getSlideInAnimation(): Animation {
        return keyboardHelper.value
    }

    private fun getSessionId(): String {
        return lazyUnreadTracker.value
    }

    private fun getKeyboardVisible(): Boolean {
        return isLoading
    }

    private fun sendContextMessage(s: String?, inputData: Message.Type?) {
        // Both the chat ID and the text are required. The log text names only the chat ID, even
        // when the text is null.
        if (chat?.chid != null && s != null) {
            chatViewModel.sendContextMessage(chat?.chid!!, s, inputData, {
                updateAtBottom()
            }, {
                retryPendingAction()
            })
        } else {
            LiveChatUtil.log("Chat ID is null")
        }
    }

    /**
     * Sends the value entered for the last message's input card.
     *
     * A visitor name, email or phone value is also stored for the visitor before the value
     * is sent as a text context message.
     */
    private fun sendInputCardValue(s: String?) {
        lastMessage?.apply {
            meta?.inputCard?.let {
                it.type?.let { inputCardType ->
                    when (inputCardType) {
                        Message.Type.VisitorName -> {
                            runTask(
                                updateVisitorField(
                                    VisitorField.VisitorName,
                                    s
                                )
                            )
                        }

                        Message.Type.VisitorEmail -> {
                            ZohoLiveChat.Visitor.setEmail(s)
                        }

                        Message.Type.VisitorPhone -> {
                            ZohoLiveChat.Visitor.setContactNumber(s)
                        }

                        else -> {}
                    }
                }
            }
        }
        // The input card is cleared before sending. The value always goes out as a Text context
        // message, whatever the card type.
        clearInputCard()
        sendContextMessage(s, Message.Type.Text)
    }

    /**
     * Returns [recordingTicks] divided by ten.
     */
    private fun getRecordedSeconds():Int {
        // Integer division truncates, so 25 gives 2 and 9 gives 0.
        return recordingTicks / 10
    }

    /**
     * Adds [layoutListener] to the chat layout's view tree once.
     */
    private fun registerLayoutListener() {
        // The flag prevents the same listener from being added more than once.
        if (!isFirstLoad) {
            val rootView = chatViewHolder.rootLayout
            rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            isFirstLoad = true
        }
    }

    private fun openInputStream(uri: Uri?): InputStream? {
        return runCatching {
            val inputStream = if (uri.toString().startsWith("content://")) {
                activity?.contentResolver?.openInputStream(uri!!)
            } else {
                FileInputStream(uri?.path)
            }
            inputStream
        }.getOrElse {
            LiveChatUtil.log(it)
            null
        }
    }

    /**
     * Resets the chat to a default state:
     * - Clears the `question` argument, `chat` object, chat ID, and conversation ID.
     * - Shows an empty message list.
     */
    private fun resetChat() {
        arguments?.remove("question")
        chat = null
        // chatId2 is set to the placeholder "temp_chid" rather than null, and chatId is left
        // unchanged.
        chatId2 = "temp_chid"
        conversationId = null
        showMessages(emptyList())
    }

    private fun requestCameraPermission() {
        activity?.let {
            // When the rationale dialog is shown, the camera launcher is not started here.
            // Dismissal is handled by onChatDialogDismissed.
            if (PermissionRequester.shouldShowRationale(activity, Manifest.permission.CAMERA)) {
                PermissionRequester.showPermissionDialog(activity, 301, activity?.getString(R.string.F1))
                    ?.setOnDismissListener(this@ChatFragment::onChatDialogDismissed)
            } else cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun sendReplyMessage(s: String?, responseDetails: Message.RespondedMessage? = null) {
        if (s.isNotNull()) {
            // Preparation for a new message is skipped while a message is being edited.
            if (chatViewModel.currentEditMessage.value == null) {
                prepareForNewMessage()
            }
            val currentTime: Long = TimeUtil.currentTime()
            val appContent =
                responseDetails?.let {
                    val jsonObject  = JsonObject()
                    jsonObject.add("card_data", getGson().toJsonTree(responseDetails))
                    fromJson(
                        getGson(), jsonObject, Message.Meta::class.java)
                }
            var message = createMessage(
                chat,
                s,
                currentTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName()
            )

            message = message?.copy(
                meta = appContent,
                respondedMessage = responseDetails,
            )
            // The second argument is true only when the list is scrolled to position 0.
            message?.let { chatViewModel.addMessageAsync(it, getScrollPosition() == 0) }
            // The chat's last message time is updated before the message is sent.
            chat?.lastmsgtime = currentTime
            message?.let {
                sendMessageToChat(chat, it)
            }
        }
    }

    private fun sendMessageToChat(chat: SalesIQChat?, message: Message) {
        // Both chid and visitorid are required; otherwise the message is only added locally and
        // never sent.
        if (chat?.chid.isNotNull() && chat?.visitorid.isNotNull()) {
            chatViewModel.sendMessage(
                chat!!.convID,
                chat.chid,
                chat.visitorid!!,
                message.content,
                message.messageType,
                message.id,
                message.attachment,
                message.extras,
                message.respondedMessage
            )
        }
    }

    private fun addReopenQuestion(s: String?): Long {
        val currentTime = TimeUtil.currentTime()
        val message = createMessage(
            chat,
            s,
            currentTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            null,
            Message.Type.ReopenQuestion,
            Message.Status.Sending
        )
        if (message != null) {
            chatViewModel.addMessageAsync(message, getScrollPosition() == 0)
        }
        // Returns the timestamp even when no message could be created.
        return currentTime
    }

    // Checks the input against the validation of the latest message's display card.
    private fun validateInput(
        input: String?,
        sendOnSuccess: Boolean = false,
        onValidationResult: ((String?) -> Unit)? = null
    ) {
        // With no messages this returns without invoking onValidationResult.
        val latestMessage = chatViewModel.messagesStateFlow.value?.lastOrNull() ?: return
        var isValid = true
        var errorMessage: String? = null
        // Input with no display-card validation, or null input, counts as valid.
        latestMessage.meta?.displayCard?.validation?.let { validation ->
            if (input != null) {
                isValid = validation.validate(input)
                errorMessage = validation.error
            }
        }
        lifecycleScope.launch {
            if (isValid && sendOnSuccess) {
                sendReplyMessage(input)
            }
            // Runs after any send, passing null on success and the validation error otherwise.
            onValidationResult?.invoke(if (isValid) null else errorMessage)
        }
    }

    private fun isImeVisible(): Boolean {
        // False when there is no root view or no window insets.
        return getRootView()?.let {
            ViewCompat.getRootWindowInsets(it)?.isVisible(WindowInsetsCompat.Type.ime())
        }.orFalse()
    }

    private fun hasMessages(): Boolean {
        return chatAdapter?.itemCount.orZero() > 0
    }

    private fun showMessages(list: List<Message>) {
        chatAdapter?.let { adapter ->
            val isSameChat = adapter.getChat() != null && chat?.chid == adapter.getChat()?.chid
            if (!isSameChat && chat != null) {
                adapter.setChat(chat)
            }
            // Read before the list changes, so it reflects whether the first item was fully
            // visible under the old data.
            val isScrollToBottomEnabled =
                layoutManager?.findFirstCompletelyVisibleItemPosition() == 0
            val modifiedList = sortByServerTimeDescending(list).toMutableList()
            val currentStatus = chat?.status
            // Statuses 1, 5 and 6 skip the loader placeholders and may show the waiting message
            // instead.
            if (currentStatus.isNotNull() && currentStatus != 1 && currentStatus != 6 && currentStatus != 5) {
                // Null entries act as loader placeholders at the top and the bottom of the list
                val hasOlderMessages =
                    list.isNotEmpty() &&
                        !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop &&
                        list.sortedBy { it.sequenceId }.firstOrNull()?.sequenceId != 1L
                if (hasOlderMessages) {
                    modifiedList.add(null)
                }
                // An empty list that can still grow at the bottom gets a single null at index 0.
                if (list.isEmpty() && chatViewModel.messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom) {
                    modifiedList.add(0, null)
                }
            } else {
                // Show the attender's pending message while the conversation has no messages yet
                val currentMessages = chatViewModel.messagesStateFlow.value
                if (currentMessages != null && currentMessages.isEmpty() && conversationId.isNotNullOrEmpty() &&
                    WaitingChatStore.getWaitingChatDetails(conversationId) != null
                ) {
                    // The id comes from the current time, so each rebuild makes a new temporary
                    // entry rather than reusing one.
                    val details = WaitingChatStore.getWaitingChatDetails(conversationId)
                    val currentTime = TimeUtil.currentTime()
                    val attenderName = details?.attenderName
                    val attenderId = details?.attenderId ?: "bot"
                    val attender = Message.User(attenderName, attenderName.toAttenderAvatar())
                    val formattedTime = currentTime.toFormattedDateTime()
                    val canShowOperatorImageInChat = LiveChatUtil.canShowOperatorImageInChat()
                    val waitingMessage =
                        Message(
                            conversationId = conversationId,
                            acknowledgementKey = null,
                            chatId = "temp_chid",
                            messageType = Message.Type.Text,
                            status = Message.Status.Sending,
                            id = currentTime.toString(),
                            content = "",
                            attachment = null,
                            meta = null,
                            respondedMessage = null,
                            clientTime = currentTime,
                            serverTime = currentTime,
                            sender = attenderId,
                            displayName = attenderName,
                            attender = attender,
                            isBot = true,
                            isTyping = false,
                            canShowOperatorImage = canShowOperatorImageInChat,
                            isFirstMessage = true,
                            formattedClientTime = formattedTime,
                        )
                    // Inserted at index 0 as a temporary copy; the attender is hidden for
                    // intelligent triggers.
                    modifiedList.add(
                        0,
                        waitingMessage.copy(
                            showAttender = !(details != null && details.isIntelligentTrigger),
                            isTemporary = true,
                        ),
                    )
                }
            }
            // One-shot flag: cleared before the reset so the action state is reset only on this
            // update.
            if (chatViewModel.dismissEditReplyLayoutInNextUpdate) {
                chatViewModel.dismissEditReplyLayoutInNextUpdate = false
                chatViewModel.resetMessageActionState()
            }
            // Saved before the new list is applied so the prior scroll position can be restored
            // below.
            val listState: Parcelable? = chatViewHolder.recyclerView.layoutManager?.onSaveInstanceState()
            val position = findFirstVisiblePosition()
            // With pending messages the list is submitted without the forced refresh and scroll of
            // the else branch.
            if (hasPendingMessages()) {
                adapter.submitList(modifiedList)
            } else {
                adapter.setMessages(modifiedList)
                chatAdapter?.notifyDataSetChanged()
                scrollToBottom()
            }
            if (position == 0) {
                scrollToBottom()
            }
            if (isScrollToBottomEnabled) {
                chatViewHolder.recyclerView.layoutManager?.onRestoreInstanceState(listState)
            }
            val emptyView = chatViewHolder.emptyView
            // The temporary chat id and start-chat requests never show the empty view, even with
            // no items.
            val isEmptyChat = chatId2 != "temp_chid" && !isStartChatRequest() && chatAdapter != null && chatAdapter?.itemCount == 0
            if (isEmptyChat) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }
        updateViewState()
        updateHandOffOptions(list)
    }

    private fun sendFormMessage(message: Message?) {
        // Only a message with content is sent, as a copy marked Sending.
        if (message?.content != null) {
            // Send the form question through the pre-chat form API
            chatViewModel.sendPreChatFormQuestionAsync(
                chat,
                message.copy(status = Message.Status.Sending)
            ) { success ->
                if (success) {
                    onKeyboardStateChanged(chat?.isTriggeredChat() == true)
                    restoreDraft(chatViewHolder.msgEditText, chat?.draft)
                } else {
                    LiveChatUtil.log("Form message sending failed")
                }
            }
        } else {
            LiveChatUtil.log("Form message or question content is null")
        }
    }

    private fun onChatDialogDismissed(di: DialogInterface) {
        // A dismissed dialog is reported as a cancelled result for request code 302.
        onActivityResult(302, Activity.RESULT_CANCELED, null)
    }

    private fun setupAdvertiseBadge() {
        // A chat with status 3 or 4 falls through to the hide branch, because chat is non-null
        // there.
        if (chat != null && chat?.status != 4) {
            if (chat?.status != 3 && LiveChatUtil.canShowAdvertiseBadge()) {
                chatViewHolder.advertiseBadge.visibility = View.VISIBLE
                chatViewHolder.closeButton.setOnClickListener { onWebsiteClick(it) }
                if (chatViewHolder.recyclerView.isNotNull()) {
                    scrollToBottom()
                }
                return
            }
        }
        if (chat != null || !LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.advertiseBadge.hide()
            return
        }
        // Reached only with no chat and the badge allowed; the close button then uses the
        // advertise handler.
        chatViewHolder.advertiseBadge.visibility = View.VISIBLE
        chatViewHolder.closeButton.setOnClickListener { onAdvertiseBadgeClick(it) }
        if (chatViewHolder.recyclerView.isNotNull()) {
            scrollToBottom()
        }
    }

    private fun applyInitialQuestion(): String? {
        val question = arguments?.getString("question", null)
            ?: ZohoLiveChat.Visitor.getQuestion()
        if (question.isNotNull())
            setDraftText(chatViewHolder.msgEditText, question)

        // A start-chat request leaves the input visible but dimmed and disabled, with its click,
        // touch and background removed.
        if (isStartChatRequest()) {
            chatViewHolder.inputBox.setOnClickListener(null)
            chatViewHolder.inputBox.setOnTouchListener(null)
            chatViewHolder.inputBox.setBackgroundResource(0)

            chatViewHolder.inputContainer.alpha = 0.52f
            chatViewHolder.msgEditText?.apply {
                isEnabled = false
                alpha = 0.52f
            }
            chatViewHolder.sendButton?.alpha = 0.38f
        }
        return question
    }

    private fun showConsentDialog(
        chatID: String,
        onDismiss: DialogInterface.OnClickListener,
    ) {
        val consentText = SpannableString(getString(R.string.U))
        val policyLink = getString(R.string.i0)
        val privacyUrl = LiveChatUtil.getChatConsentPolicyUrl()

        // When a policy URL is set, append a clickable link after the consent text
        val consentTextSpannable = if (!TextUtils.isEmpty(privacyUrl)) {
            val linkText = "$consentText $policyLink"
            SpannableString(linkText).apply {
                // The link starts one character past the consent text; with a 40-character text it
                // spans from index 41 to the end.
                val linkStartIndex = consentText.length + 1 // Adjust for the space between text and link
                setSpan(PlainLinkSpan(privacyUrl), linkStartIndex, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ThemeColors.getAccentColor(requireContext())), linkStartIndex, linkText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        } else {
            consentText
        }
        val dialogContext = context
        val title = getString(R.string.Z)
        val positiveText = getString(R.string.V)
        val negativeText = getString(R.string.W)
        val gdprDialogButtonLabel = ThemeColors.getColor(context, R.attr.w1)
        DialogBuilder.showAlert(
            context = dialogContext,
            title = title,
            message = consentTextSpannable,
            positiveText = positiveText,
            onPositiveListener = onDismiss,
            negativeText = negativeText,
            linkColor = gdprDialogButtonLabel,
            onNegativeListener = { di, which -> onConsentDeclined(chatID, di, which) },
            onDismissListener = { di -> onConsentCancelled(chatID, di) },
        )
    }

    private suspend fun loadChatById(conversationId0: String?) {
        // Removed before loading, so this argument is read at most once per fragment.
        arguments?.remove("is_from_start_chat")
        // Lookups run on the IO dispatcher; chat is assigned there and read only after withContext
        // returns.
        withContext(Dispatchers.IO) {
            // Resolve the chat locally by conversation id, then by chat id
            var loadedChat = LiveChatUtil.getChatFromConvID(conversationId0)
            if (loadedChat == null) {
                // Without a conversation id the lookup falls back to the "trigger_temp_chid" chat.
                loadedChat = LiveChatUtil.getChat(conversationId0 ?: "trigger_temp_chid")
            }
            chat = loadedChat
        }

        // Sync the loaded chat to the adapter, the fragment state and the ViewModel
        chat?.let { loadedChat ->
            chatAdapter?.setChat(loadedChat)
            conversationId = loadedChat.convID
            chatId2 = loadedChat.chid

            chatViewModel.setAndRefreshCurrentConversationData(
                conversationId0,
                conversationId0 ?: "trigger_temp_chid",
            )

            restoreChatState()

            // Logging needs a conversation id; the chat is logged as sent before its log entry is
            // cleared.
            if (conversationId0 != null) {
                val chatResult = ChatResult.from(LiveChatUtil.getVisitorChatObject(loadedChat))
                ChatLoggerHelper.logChatSent(conversationId0, chatResult)
                ChatLoggerHelper.clearChat(conversationId0)
            }
        }
    }

    private fun acceptGdprConsent() {
        // The consent flag is written before the conversation is synced.
        DisplayUtil.getSharedPreferences()?.edit()?.apply {
            putBoolean("chat_gdpr_consent", true)
            apply()
        }
        chat?.let { chat ->
            ConversationManager.syncConversation(chat)
        }
    }

    private class PlainLinkSpan(
        private val url: String,
    ) : ClickableSpan() {
        /**
         * An empty URL makes the click do nothing.
         */
        override fun onClick(widget: View) {
            if (url.isNotEmpty()) {
                LiveChatUtil.openUrl(url)
            }
        }

        /**
         * Not calling super skips the default link color, so the ForegroundColorSpan alone sets
         * the color and only the underline is added here.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

    private fun onWebsiteClick(view: View) {
        LiveChatUtil.openUrl("https://sdk-vendor.example/")
    }

    private fun setDraftText(text: EditText, draft:String?) {
        text.setText(draft)
        // The cursor is placed after the restored text. For a null draft the field is empty and
        // the cursor sits at 0.
        text.setSelection(text.length())
        updateInputState(false)
    }

    private fun scheduleProactiveQuestion(chat: SalesIQChat?) {
        // Only chats with a department schedule a proactive question.
        if (chat != null && chat.deptid != null) {
            val preferences = DisplayUtil.getPreferences()
            val questionTime = preferences?.getString("proactive_question_time", "")
            val task = ProactiveQuestionThread(chat.question, questionTime, chat.chid, chat.convID)
            if (NetworkUtils.isInternetAvailable()) {
                task.start()
                return
            }
            // Without a connection the task is queued until it can be sent
            SessionManager.clearPendingTasks()
            SessionManager.addPendingTask(task)
        }
    }

    private fun onAttachmentResult(activityResult: ActivityResult) {
        val message = lastMessage
        if (activityResult.resultCode == Activity.RESULT_OK && message != null && message.messageType == Message.Type.WidgetFileUpload) {

            if (activityResult.data?.clipData == null && activityResult.data?.data == null) {
                MobilistenUtil.showToast(InputCardStrings.fileSelectionError, 0)
            } else {
                // A multi-file pick arrives in clipData and a single pick in data. The check above
                // ensures one of them is set, so the fallback's !! has a value.
                val uris: List<Uri> = activityResult.data?.clipData
                    ?.let { clipData ->
                        (0 until clipData.itemCount).map { i -> clipData.getItemAt(i).uri }
                    }
                    ?: listOf(activityResult.data?.data!!)


                // A missing minimum defaults to -1, which accepts any count. A missing maximum
                // also defaults to -1, so no count passes and the maximum-limit branch runs. With
                // minimum 2 and maximum 5, three files pass.
                if (message.meta?.inputCard?.minimumLimit?:-1 <= uris.size && uris.size <= (message.meta?.inputCard?.maximumLimit ?: -1)) {
                    // Each URI takes the next id in turn, including URIs that fail, so starting at
                    // 40 three files get 40, 41 and 42.
                    var messageId = SessionManager.nextMessageId()
                    var isValid = true

                    val tempMessages = mutableListOf<Message>()
                    val tempFiles = mutableListOf<File>()
                    uris.forEach { uri ->

                        kotlin.runCatching {
                            val fileSize = getFileSize(uri)
                            // Attachments are limited to 10 MB each
                            if (fileSize <= 10485760L) {
                                if (uri.path != null) {

                                    val inputStream = openInputStream(uri)
                                    val fileName2 =  AttachmentFileUtil.getFileNameFromUri(uri)
                                    val fileName = AttachmentFileUtil.getFileName(fileName2, messageId)
                                    val file = AttachmentFileUtil.writeFileToCacheDirectory(inputStream, fileName)!!
                                    tempFiles.add(file)
                                    createAttachmentMessage(
                                        file,
                                        context?.contentResolver?.getType(uri),
                                        fileSize,
                                        fileName2,
                                        messageId
                                    )?.let { tempMessages.add(it) }

                                } else {
                                    MobilistenUtil.showToast(InputCardStrings.fileSelectionError, 0)
                                    isValid = false
                                }
                            } else {
                                showFileSizeDialog(true) { di, which ->
                                    onResendConfirmed(message, di, which)
                                }
                                isValid = false
                            }
                        }.onFailure {
                            LiveChatUtil.log(it)
                            isValid = false
                        }

                        messageId++

                    }

                    val currentChat = chat
                    // Nothing is sent unless every URI was read and written successfully.
                    if (currentChat != null && isValid) {
                        if (currentChat.chid.isNotNull() && currentChat.visitorid.isNotNull() && currentChat.rchatid.isNotNull()) {
                            // Every message carries the ids of the whole batch in groupedMessages,
                            // so they are sent together as one grouped message.
                            val messageIds =
                                tempMessages.map { it.id }
                            chatViewModel.sendAllAsSingleMessage(
                                currentChat.convID,
                                currentChat.chid,
                                currentChat.visitorid!!,
                                tempMessages.map { message ->
                                    message.copy(
                                        extras = message.extras?.copy(
                                        groupedMessages = messageIds
                                    )
                                    )
                                }
                            )
                        }
                    }
                } else {
                    // Too few files reopens the picker. Otherwise there were too many, and the
                    // dialog leads to deleting the message.
                    if (message.meta?.inputCard?.minimumLimit?:-1 > uris.size) {
                        showCountDialog(message.meta?.inputCard?.minimumLimit?:-1) { di, which ->
                            onResendMessageClick(message, di, which)
                        }
                    } else {
                        showErrorDialog(message.meta?.inputCard?.maximumLimit?:-1) { di, which ->
                            onDeleteConfirmed(message, di, which)
                        }
                    }
                }
            }
        }
    }

    private fun hideInputArea(force: Boolean = false) {
        // Does nothing unless the input is marked hidden or force is set.
        if (!inputHidden && !force) {
            return
        }
        chatViewHolder.inputContainer.visibility = View.GONE
        chatViewHolder.inputCardContainer.visibility = View.GONE
        // The hidden field is detached so it no longer triggers text-change callbacks or editor
        // actions.
        chatViewHolder.msgEditText.removeTextChangedListener(this)
        chatViewHolder.msgEditText.setOnEditorActionListener(null)
        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
    }

    private fun onResendMessageClick(
        message: Message,
        di: DialogInterface,
        which: Int,
    ) {
        di.dismiss()
        openFilePicker(message)
    }

    private fun onRecordAudioPermissionResult(result: Boolean) {
        if (!result) {
            // After a denial, a true rationale means the user can still be asked again, so a toast
            // is enough. Otherwise the settings dialog is the only way left to grant access.
            if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                MobilistenUtil.showToast(InputCardStrings.audioPermissionDenied, 0)
                return
            }
            PermissionRequester.showPermissionDialog(activity, 305, resources.getString(InputCardStrings.permissionSettingsMessage))
        }
    }

    private fun getMimeTypes(extensions: List<String>): Array<String> {
        val mimeTypes = ArrayList<String>()
        for (extension in extensions) {
            // Extensions without a known MIME type are dropped, so an empty list or only unknown
            // extensions gives an empty array.
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mimeType != null) {
                mimeTypes.add(mimeType)
            }
        }
        return mimeTypes.toTypedArray()
    }

    private fun restoreDraftAndDismiss(
        editText: String?,
        di: DialogInterface,
        which: Int,
    ) {
        arguments?.remove("is_from_start_chat")
        // The draft is written back only when no overlay is present. With an overlay, only the
        // input state is refreshed.
        if(overlayView==null) {
            val text: EditText = chatViewHolder.msgEditText
            setDraftText(text,editText)
        } else {
            updateInputState(false)
        }
        di.dismiss()
    }

    private fun onRestoreDialogDismiss(editText: String?, di: DialogInterface) {
        if(overlayView==null) {
            val text: EditText = chatViewHolder.msgEditText
            setDraftText(text,editText)
        }
    }

    private fun updateOnlineStatusText() {
        val deptId = chat?.deptid ?: departmentId

        // The offline text is shown unless availability is Online or the chat's status is 2.
        if (ChatAvailability.getStatus(
                chat?.convID ?: conversationId,
                deptId,
                chat?.isTriggeredChat().orFalse()
            ) != AppStatus.Online && !(chat?.status == 2)
        ) {
            val goalStatus = CustomStrings.getOfflineStatusText()
            // A non-empty custom status text takes precedence over the default string.
            if (goalStatus.isNullOrEmpty()) actionBar?.setSubtitle(InputCardStrings.offlineStatus)
            else {
                actionBar?.setSubtitle(CustomStrings.getOfflineStatusText())
            }
        } else {
            val goalStatus = CustomStrings.getOnlineStatusText()
            if (goalStatus.isNullOrEmpty())  actionBar?.setSubtitle(InputCardStrings.onlineStatus)
            else {
                actionBar?.setSubtitle(CustomStrings.getOnlineStatusText())
            }
        }
    }

    private suspend fun leaveMissedChatAsync(sessionID: String?) {
        // Only the lookup runs on the IO dispatcher. The view and view model calls below run back
        // on the caller's context.
        val chatResult = withContext(Dispatchers.IO) {
            LiveChatUtil.getChat(sessionID)
        }

        // Only a chat with a department and a status other than 7 is left as missed. In any other
        // case the queue layout is refreshed and the waiting timer stops.
        if (chatResult.isNotNull() && chatResult.deptid.isNotNull() && chatResult.status != 7) {
            chatViewHolder.msgEditText.setText("")
            chatViewModel.leaveAsMissedConversation(
                chatResult.chid,
                chatResult.convID,
                chatResult.deptid!!,
                chatResult.question ?: "",
                null
            )
        } else {
            updateQueueLayout()
            WaitingTimer.stop()
        }
    }

    private fun isOfflineState(isChatEnabled: Boolean): Boolean {
        // Checks run in order: chat disabled, status 2 or 7, or no running timer or a waiting time
        // of -1 all mean the message is not shown. Only after that do availability and the
        // department decide.
        if (!isChatEnabled) return false

        val status = chat?.status

        if (status == 2 || status == 7) return false

        if (!WaitingTimer.isRunning() || LiveChatUtil.getChatWaitingTime() == -1L) {
            return false
        }

        val liveStatus = ChatAvailability.getStatus(
            chat?.convID ?: conversationId,
            chat?.deptid ?: departmentId,
            chat?.isTriggeredChat() ?: false
        )

        if (liveStatus == AppStatus.Offline) return true

        // Otherwise the department's own online flag decides
        val department = DepartmentHelper.findDepartmentById(chat?.deptid)

        // A department that cannot be found counts as online, so no offline message is shown.
        return !(department?.isOnline ?: true)
    }

    private fun updateOfflineMessage() {
        val chatEnabled = LiveChatUtil.isChatEnabled()
        val shouldShowOfflineMessage = isOfflineState(chatEnabled)
        // The offline message is never shown while the queue layout can be shown.
        if (shouldShowOfflineMessage && !(chat != null && chat!!.canShowQueueLayout())) {
            // inputFocused guards against restarting the animation while one is running. The
            // animation's end callback clears it.
            if(!inputFocused) {
                inputFocused = true
                updateAtBottom()
                chatViewHolder.offlineMessageView.makeVisible()
                chatViewHolder.offlineMessageView.animateIn(300L) {
                    inputFocused = false
                }
            }
        } else {
            chatViewHolder.offlineMessageView.collapse(animate = false)
        }
    }

    // The dialog is dismissed before the retry starts.
    private fun onDeleteConfirmed(message: Message,di: DialogInterface, i: Int) { di.dismiss(); onRetryRequested(message) }

    private fun onOptionSelected(dialogAdapter: OptionsAdapter,position: Int) {

        val item = dialogAdapter.getItem(position)
        when {
            item.id == R.drawable.ic_close_chat -> {

                // The inProgress flag is set before endChat runs, so a second close tap takes the
                // clearPending branch and does not end the chat twice.
                if(PendingImage.inProgress) ChatActions.clearPending()
                else{
                    PendingImage.inProgress=true
                    endChat()

                    // requireActivity() throws when the fragment is detached, so closing only
                    // happens while the activity is active.
                    if (ActivityUtil.isActive(activity)) {
                        ChatActions.close(requireActivity())
                        LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", chat)
                    }
                }

            }
            item.id == R.drawable.ic_camera -> launchCameraCapture()

            item.id == R.drawable.ic_file -> openFilePicker()
        }
        // Runs for every option, including ids that match no branch.
        activeDialog?.dismiss()
    }

    private fun onResendConfirmed(message: Message, dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onRetryRequested(message)
    }

    // The width is stored before notifyDataSetChanged, so rebound rows read the new value.
    private fun updateAdapterWidth() {
        MessagesAdapter.setChatViewWidth(chatViewHolder.getMessageList().measuredWidth)
        chatAdapter?.notifyDataSetChanged()
    }

    private fun showFilePreview(name: String,mimeType:String?,stream: InputStream,size:Long) {
        // Every failure while building or showing the preview is logged and the preview is
        // dropped.
        lifecycleScope.launch {
            runCatching {

                val v: View =layoutInflater.inflate(R.layout.file_preview, null)

                val image=v.requireViewById<ZoomableImageView>(R.id.preview_image)
                val cancel=v.requireViewById<ImageView>(R.id.preview_cancel)
                val overlay=v.requireViewById<FrameLayout>(R.id.preview_action)
                overlay.background=ColorUtil.createShapeDrawable(1,
                    ColorUtil.getAttrColor(overlay.context, R.attr.preview_action_background))

                val cancelIcon=v.requireViewById<ImageView>(R.id.preview_action_icon)
                cancelIcon.setImageDrawable( ViewBorderUtil.getTintedDrawable(overlay.context,
                    R.drawable.ic_preview_action,Color.WHITE)
                )

                val text=v.requireViewById<TextView>(R.id.preview_text)

                val f = DisplayUtil.getTypeface()
                var spannableStringBuilder: SpannableString
                var typefaceSpan: CustomTypefaceSpan =CustomTypefaceSpan(f)

                spannableStringBuilder = SpannableString(text.context.getString(R.string.preview_title_initial))
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers the whole title.
                spannableStringBuilder.setSpan(typefaceSpan, 0, spannableStringBuilder.length, 33)
                text.text = spannableStringBuilder

                var file: File? = null
                var timestamp: Long = SessionManager.getCurrentTime()
                val f2 = DisplayUtil.getTypeface()
                var spannableStringBuilder2 = SpannableString("")
                var typefaceSpan2 =CustomTypefaceSpan(f2)


                // The stream is written on the IO dispatcher. file stays null if writeFile returns
                // null.
                withContext(Dispatchers.IO) {
                    file = writeFile(stream,name,timestamp)
                }

                var processable = true

                // Any throwable here, including one from a null path, marks the file as not
                // processable.
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mediaMetadataRetriever.setDataSource(file?.absolutePath)
                }catch (th:Throwable){
                    processable=false
                    LiveChatUtil.log(th)
                }

                // && binds tighter than ||, so any image MIME type takes the media preview even
                // when the retriever failed; only video also needs processable to be true.
                if(mimeType?.startsWith("image") == true ||
                    mimeType?.startsWith("video") == true && processable){
                    spannableStringBuilder2 = SpannableString(text.context.getString(R.string.preview_title_media))
                    spannableStringBuilder2.setSpan(
                        typefaceSpan2,
                        0,
                        spannableStringBuilder2.length,
                        33
                    )
                    text.text = spannableStringBuilder2

                    val path =file?.absolutePath

                    ImageLoader.loadImage(
                        image, path,
                        onImageLoaded = { image.invalidate() },
                        placeholderColor = ResourcesCompat.getColor(
                            resources, R.color.preview_placeholder, context?.theme
                        )
                    )
                    image.setZoomEnabled(true)

                }else{
                    spannableStringBuilder2 = SpannableString(text.context.getString(R.string.preview_title_file))
                    spannableStringBuilder2.setSpan(
                        typefaceSpan2,
                        0,
                        spannableStringBuilder2.length,
                        33
                    )
                    text.text = spannableStringBuilder2
                    image.setZoomEnabled(true)
                    image.setImageDrawable( ViewBorderUtil.getTintedDrawable(requireContext(),
                        R.drawable.ic_file,Color.parseColor("#333333"))
                    )
                }

                // The window covers the whole screen. It never takes focus, and touches outside it
                // pass to the windows behind.
                val params = WindowManager.LayoutParams().apply {
                    this.height = WindowManager.LayoutParams.MATCH_PARENT
                    this.width = WindowManager.LayoutParams.MATCH_PARENT
                    this.type = WindowManager.LayoutParams.TYPE_APPLICATION
                    this.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                }

                // With no activity, wm is null, so the preview is never shown and both removals do
                // nothing.
                val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager


                wm?.addView(v, params)

                cancel.setOnClickListener {
                    // removeViewImmediate detaches the view synchronously, before the listener
                    // returns.
                    wm?.removeViewImmediate(v)
                }
                // Example: with timestamp 100, "report_100.pdf" becomes "report_250.pdf" once the
                // time is 250. replace() swaps every occurrence of the old digits, not only the
                // timestamp.
                overlay.setOnClickListener {
                    // The file name carries the timestamp; refresh it before sending.
                    var newName = ""
                    val currentName = file?.name
                    if (currentName != null) {
                        val oldTime = timestamp.toString()
                        timestamp = SessionManager.getCurrentTime()
                        newName = currentName.replace(oldTime, timestamp.toString())
                    }
                    val currentFile = file
                    // When the file name is null, newName stays empty but the rename is skipped,
                    // because currentFile is null too. The timestamp is updated before the rename,
                    // whether or not the rename succeeds.
                    if (currentFile != null && FileUtil.rename(currentFile, newName)) {
                        file = File(file?.parent, newName)
                    }
                    wm?.removeViewImmediate(v)
                    // A send failure is logged here; it is outside the outer runCatching, because
                    // this listener runs after that block has finished.
                    runCatching {
                        sendFile(stream, file, mimeType, size, name, timestamp)
                    }.onFailure { LiveChatUtil.log(it) }
                }

            }.onFailure { LiveChatUtil.log(it) }
        }
    }

    // Order matters: a grant opens the camera, a denial that can still be explained shows a toast,
    // and otherwise a dialog is shown.
    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) launchCameraCapture()
        else if (shouldShowRequestPermissionRationale(
                android.Manifest.permission.CAMERA)) MobilistenUtil.showToast(
                    R.string.camera_permission_toast, 0)
        else PermissionRequester.showPermissionDialog(activity, 305,
            resources.getString(R.string.camera_permission_dialog_message))
    }

    private fun showAgentBanner(existing: Boolean,name:String? ) {
        lifecycleScope.launch {
            // When the chat is ready, the attender is set without the timed banner animation.
            if (isChatReadyFlag() ) {
                val value:String?=name?:chat?.attenderName
                if(value!=null){
                    prepareAttenderBanner()
                    val h:ChatViewHolder=chatViewHolder
                    // getAttender runs on the IO dispatcher; setAttender runs back on the main
                    // thread.
                    h.setAttender(withContext(Dispatchers.IO){
                        getAttender(value)
                    })

                }
                return@launch
            }

            if (!existing) {
                chatViewHolder.getAttenderBanner().visibility= View.GONE
                return@launch
            }

            val banner=chatViewHolder.getAttenderBanner()
            val value:String?=name?:chat?.attenderName
            if(value!=null){
                prepareAttenderBanner()
                val h:ChatViewHolder=chatViewHolder
                h.setAttender(withContext(Dispatchers.IO){
                    getAttender(value)
                })

            }
            // The flag stays true for the whole visible period: 4000 ms shown, then 300 ms for the
            // exit animation, after which the banner is hidden.
            this@ChatFragment.setFormContextStarted(true)
            banner.setVisibility(View.VISIBLE)
            val enter=getEnterAnimation()
            if(enter!=null)banner.startAnimation(enter)
            delay(4000)
            val exit=getExitAnimation()
            if(exit!=null)banner.startAnimation(exit)
            delay(300)
            banner.visibility=View.GONE
            this@ChatFragment.setFormContextStarted(false)
        }
    }

    private fun onInputFocusChanged(v:View, hasFocus: Boolean) {
        // checkEmptyChat only runs after the list has a layout manager.
        if (hasFocus && layoutManager != null) checkEmptyChat()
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
        // Input is only enabled while no message is being edited, on a phone as on a tablet.
        if (getChatViewModel().currentEditMessage.value == null) {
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
                (message.meta!!.fieldName == "department" || message.meta!!.inputCard?.type == Message.Type.Campaign ||
                        message.sender == LiveChatUtil.getAnnonID() && message.status == Message.Status.Sending)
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
                        "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    }
                } else {
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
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

    /**
     * Takes a percentage from 0 to 100, so 40 becomes a constraint fraction of 0.4. Reassigning
     * layoutParams is what makes the new percentage take effect.
     */
    private fun setChatHeightPercent(percent: Float) {
        val layoutParams = chatViewHolder.containerView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentHeight = percent / 100f
        chatViewHolder.containerView.layoutParams = layoutParams
        // At zero the height is also forced to 0 on params that were already assigned. Changing
        // them in place does not schedule a layout, hence the explicit requestLayout.
        if (percent == 0f) {
            chatViewHolder.containerView.layoutParams.height = 0
            chatViewHolder.containerView.requestLayout()
        }
    }

    /**
     * Replaces every existing input filter with one length filter. Only a form message with a
     * positive maximumLength limits input: 50 caps the field at 50 characters. Anything else
     * leaves Int.MAX_VALUE, which is effectively unlimited.
     */
    private fun updateInputMaxLength(lastMessage: Message?) {
        val editText = chatViewHolder.inputField ?: return

        val isForm = lastMessage?.meta?.isFormMessage == true

        val desiredMax = if (isForm) {
            val maxFromType = lastMessage?.meta?.inputCard?.maximumLength
            if (maxFromType != null && maxFromType.isGreaterThan(0)) maxFromType else Int.MAX_VALUE
        } else {
            Int.MAX_VALUE
        }

        editText.filters = arrayOf(InputFilter.LengthFilter(desiredMax))
    }

    private fun showDepartmentListDialog(
        chat: SalesIQChat? = null,
        question: String?,
        respondedMessage: Message.RespondedMessage? = null
    ) {
        // Logs the current call stack. The Throwable is only created, never thrown.
        LiveChatUtil.log("showDepartmentListDialog " + Log.getStackTraceString(Throwable()))
        // The chat is resolved in this order: the argument, the "temp_chid" chat, then chatId2 or
        // "trigger_temp_chid".
        var currentChat = chat ?: LiveChatUtil.getChat("temp_chid")
        this.chat = currentChat
        if (currentChat == null) {
            this.chat = LiveChatUtil.getChat(chatId2 ?: "trigger_temp_chid")
        }
        if (this.chat.isValid()) {
            this.chat?.question = question
            val isConsentRequired = LiveChatUtil.requireChatGDPRConsent()
            if (!isConsentRequired) {
                ConversationManager.syncConversation(this.chat)
            }
            // Statuses 5 and 6 both count as trigger chats for the department lookup.
            val isTrigger = this.chat?.status == 6 || this.chat?.status == 5


            val departments =
                DepartmentHelper.getAvailableDepartments(isTrigger, null, this.chat?.convID)

            // A chat that already has a department skips selection. Status 6 is moved to 5 and
            // synced before the question goes out.
            if (this.chat?.deptid.isValid() && this.chat?.deptid?.isNotEmpty() == true) {
                if (this.chat?.status == 6) {
                    this.chat?.status = 5
                    ConversationManager.syncConversation(this.chat)
                }

                sendQuestionMessage(
                    chat = this.chat,
                    question = this.chat?.question,
                    consentConfig = LiveChatUtil.getChatConsentConfig(),
                        department = DepartmentHelper.findDepartmentById(this.chat?.deptid)?.isOnline
                        ?: false,
                    respondedMessage = respondedMessage
                )

                return
            }

            // A single available department is chosen without asking.
            if (departments.size == 1) {
                this.chat?.deptid = departments.first().id
                this.chat?.departmentName = departments.first().name
                // Syncs when consent is not required, or when the chat has status 6, which is
                // first moved to 5. Otherwise no sync happens here.
                if (!(isConsentRequired && (this.chat == null || this.chat!!.status != 6))) {
                    if (this.chat?.status == 6) {
                        this.chat?.status = 5
                    }
                    ConversationManager.syncConversation(this.chat)
                }


                sendQuestionMessage(
                    chat = this.chat,
                    question = this.chat?.question,
                    consentConfig = LiveChatUtil.getChatConsentConfig(),
                        department = DepartmentHelper.findDepartmentById(
                        departments.first().id
                    )?.isOnline
                        ?: false,
                    respondedMessage = respondedMessage
                )

                return
            } else if (departments.isNotEmpty()) {
                // The department picked from the sheet or from the dialog.
                fun pickDepartment(department: Channel.Department) {
                    this.chat?.deptid = department.id
                    this.chat?.departmentName = department.name
                    // Same sync rule as the single-department case.
                    if (!(isConsentRequired && this.chat?.status != 6)) {
                        if (this.chat?.status == 6) {
                            this.chat?.status = 5
                        }
                        ConversationManager.syncConversation(this.chat)
                    }
                    sendQuestionMessage(
                        chat = this.chat,
                        question = this.chat?.question,
                        consentConfig = LiveChatUtil.getChatConsentConfig(),
                        department = department.isOnline == true,
                        respondedMessage = respondedMessage
                    )
                }
                // The department sheet lists the departments with their online status; the dialog
                // below stays for a fragment that can't show a sheet now.
                if (isAdded && !childFragmentManager.isStateSaved) {
                    var picked = false
                    val sheet = DepartmentPickerSheet { department, dismiss ->
                        picked = true
                        pickDepartment(department)
                        dismiss()
                    }
                    sheet.setDepartments(departments)
                    // Closing the sheet without a choice is the dialog's cancel.
                    sheet.show(childFragmentManager, "departments", null) {
                        if (!picked) sheet.dialog?.let { onDialogDismissed(it) }
                    }
                    return
                }
                val departmentAdapter = DepartmentAdapter(activity, departments)
                var builder = activity?.let { DialogBuilder.createBuilder(it) }
                val relativeLayout = RelativeLayout(activity)
                relativeLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(10f))
                val layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


                val deptListView = ListView(activity)
                deptListView.layoutParams = layoutParams
                deptListView.adapter = departmentAdapter
                deptListView.setDivider(null)

                relativeLayout.addView(deptListView)
                val mTitle = TextView(activity)
                mTitle.setText(R.string.B0)
                mTitle.setPadding(
                    DisplayUtil.dpToPx(10f),
                    DisplayUtil.dpToPx(20f),
                    DisplayUtil.dpToPx(10f),
                    0
                )
                mTitle.gravity = Gravity.CENTER
                mTitle.textSize = 20F

                builder?.setCustomTitle(mTitle)
                builder?.setView(relativeLayout)

                // The click listener captures dialog so the chosen item can close it after
                // sending.
                var dialog = builder?.create()
                deptListView.setOnItemClickListener { _, _, position, _ ->
                    pickDepartment(deptListView.getItemAtPosition(position) as Channel.Department)
                    dialog?.dismiss()
                }

                dialog?.setOnCancelListener { di ->
                    onDialogDismissed(this, di)
                }


                dialog?.show()
                return
            } else {
                // With no departments, a trigger chat is kept but reset to status 6, with its
                // question cleared and its question message deleted. Any other chat has its row
                // deleted and the active chat cleared.
                if (this.chat?.status == 5 || this.chat?.status == 6) {
                    this.chat?.question = ""
                    this.chat?.status = 6
                    ConversationManager.syncConversation(this.chat)
                    this.chat?.chid?.let { chatViewModel.deleteMessage(it, Message.Type.Question) }
                } else {
                    ConversationManager.delete(
                        activity?.contentResolver,
                        ProviderContract.Conversations.CONTENT_URI,
                        "CHATID=?",
                        arrayOf(this.chat?.chid)
                    )
                    this.chat = null
                    LiveChatUtil.removeActiveChatPKID()
                }

                refreshChatState2()
            }
        }
    }

    /**
     * The question message is built from the fragment's chat field. The chat argument is what gets
     * sent or fetched.
     */
    private fun sendQuestionMessage(
        chat: SalesIQChat?,
        question: String?,
        consentConfig: Int,
        department: Boolean,
        respondedMessage: Message.RespondedMessage? = null
    ) {
        // This is null when shared preferences are unavailable. The consent check below is then
        // false, and no consent dialog appears.
        var gdprConsent = DisplayUtil.getSharedPreferences()?.getBoolean(
            "chat_gdpr_consent", false
        )

        var questionMessage: Message? = null
        val timestamp = getTimestamp()
        val currentChat = this.chat
        if (currentChat != null) {
            questionMessage = Message.createMessage(
                currentChat.convID,
                currentChat.visitorid, currentChat.chid, Message.Type.Question, Message.Status.Sending,
                timestamp, "", question, timestamp, timestamp, LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(), respondedMessage
            )

            // Consent is asked only when consentConfig is 1 and the stored consent flag is false.
            if (consentConfig == 1 && gdprConsent == false) {
                var consentContent = SpannableString(LiveChatUtil.getChatConsentContent())
                if (consentContent.isEmpty()) {
                    consentContent = SpannableString(getString(R.string.U))
                }

                var content = getString(R.string.i0)
                val url = LiveChatUtil.getChatConsentPolicyUrl()
                var message = if (!TextUtils.isEmpty(url)) {
                    // The policy text follows the consent text after one space, so both spans
                    // start at consentContent.length + 1. With 20 characters of consent text, they
                    // cover index 21 to the end, which is only the policy text.
                    var spannableString = SpannableString("$consentContent $content")
                    spannableString.setSpan(
                        LinkColorSpan(
                            url,
                            this@ChatFragment
                        ), consentContent.length + 1, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            getPrimaryColor(
                                activity
                            )
                        ),
                        consentContent.length + 1,
                        spannableString.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString
                } else {
                    consentContent
                }

                // Configured button labels fall back to bundled strings when null or empty.
                var positiveButtonText = LiveChatUtil.getChatConsentPositiveButtonContent()
                var negativeButtonText = LiveChatUtil.getChatConsentNegativeButttonContent()
                if (positiveButtonText.isNullOrEmpty()) {
                    positiveButtonText = activity?.getString(R.string.V)
                }
                if (negativeButtonText.isNullOrEmpty()) {
                    negativeButtonText = activity?.getString(R.string.W)
                }
                DialogBuilder.showDialog(
                    context = context,
                    title = getString(R.string.Z),
                    message = message,
                    positiveButton = positiveButtonText,
                    positiveClickListener = { di: DialogInterface, which: Int ->
                        onQuestionConfirmed(
                            fragment = this,
                            questionMessage = questionMessage,
                            currentChat = currentChat,
                            sendChat = chat,
                            isOnline = department,
                            di = di,
                            which = which
                        )
                    },
                    negativeButton = negativeButtonText,
                    negativeClickListener = { di: DialogInterface, which: Int ->
                        onDialogConfirmed(
                            fragment = this,
                            question = question,
                            di = di,
                            which = which
                        )
                    },
                    negativeTextColor = getAlertTextColor(
                        context,
                        R.attr.w1
                    ),
                    cancelListener = { di ->
                        prefillMessageText(
                            fragment = this,
                            question = question,
                            di = di
                        )
                    }
                )
                // On this path nothing is added or sent until a dialog button or cancel runs its
                // handler.
                return
            } else {
                // The question is added locally before any send, so it shows even when the chat
                // argument is null and nothing is sent.
                getChatViewModel().addMessageBlocking(questionMessage)
                updateQueueLayout()
                if (chat != null) {
                    // For an offline department with a positive waiting time, chat details are
                    // fetched in a coroutine tied to the fragment's lifecycle.
                    // requestConsentAndSend is not called on that branch.
                    if (!department && LiveChatUtil.getChatWaitingTime() > 0) {
                        lifecycleScope.launch {
                            fetchChatDetails(chat.chid)
                        }
                    } else {
                        requestConsentAndSend(chat, questionMessage,false)
                    }
                }
            }
        }
    }

    /**
     * Hint precedence: non-form messages get the default hint. Then a form sent by this visitor, a
     * campaign card and a department field are checked in that order, before the card's
     * placeholder.
     */
    private fun updateInputHint(lastMessage: Message?) {
        val input = chatViewHolder.inputField ?: return

        val isForm = lastMessage?.meta?.isFormMessage == true
        val hint = when {
            !isForm -> getString(R.string.o0)

            lastMessage?.sender == LiveChatUtil.getAnnonID() -> getString(R.string.t4)

            else -> {
                val card = lastMessage?.meta?.inputCard

                when {
                    card?.type == Message.Type.Campaign -> {
                        getString(R.string.l)
                    }

                    lastMessage?.meta?.fieldName == "department" -> {
                        getString(R.string.B0)
                    }

                    else -> {
                        val ph = card?.placeholder
                        // Falls back to the default hint when the card has no valid placeholder.
                        if (ph.isValidString()) ph else getString(R.string.o0)
                    }
                }
            }
        }

        input.hint = hint
    }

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

     private fun handleNewChatRequest(question: String?, extraValue: Int? = null) {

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
        val currentFormMessage = chatViewModel.currentFormMessage
        val currentForm = chatViewModel.getCurrentForm(chat.getDeptid())
        // A display name that is empty after trimming falls back to the default title.
        val title = when {
            currentFormMessage != null -> currentFormMessage.displayName
                ?.takeUnless { name -> name.trim { it <= ' ' }.isEmpty() } ?: getString(R.string.m1)
            currentForm != null -> currentForm.displayName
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
            LiveChatUtil.getVisitorName()
        )

        // Conversation-type forms take the first available department, sync, clear the input and
        // send the question as a form message. The rest of the method is skipped.
        if (ChannelRepository.getCurrentChannel()?.getFormType() == Form.Type.Conversation) {
            // The !! throws if the department lookup returns null. An empty list leaves the
            // department unchanged.
            val department = DepartmentHelper.getAvailableDepartments(chat.isTriggeredChat(), departmentId, chat.getConvID())!!.firstOrNull()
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
        val availableDept = DepartmentHelper.getAvailableDepartments(false, null, chat.getConvID()).get(0)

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
            val department = DepartmentHelper.findDepartmentById(chat?.getDeptid())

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

    private fun bindMessageActions(actionData: MessageOperationData) {
        val chatHolder = chatViewHolder

        // The draft is saved only when no edit is in progress, so switching from one edit to
        // another keeps the first draft.
        if (chatViewModel.currentEditMessage.value == null) {
            chatViewModel.originalMessageContent.value = chatViewHolder.msgEditText.text.toString()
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
                    actionData.action == MessageAction.Edit -> {
                        ViewBorderUtil.hide(chatHolder.replyIcon)
                        ViewBorderUtil.hide(chatHolder.replyThumbnail)
                        chatViewModel.replyMessageUId.value = null
                        chatViewModel.currentEditMessage.value = message
                        chatHolder.replyTitle.text = getString(R.string.k3)
                        chatHolder.replyMessage.text = getReplyPreviewText(
                            message, chatHolder.replyMessage.textSize
                        )

                        chatHolder.msgEditText.apply {
                            setText(message.content)
                            // Places the cursor after the loaded content.
                            setSelection(length())
                        }
                    }

                    actionData.action == MessageAction.Reply -> {
                        chatViewModel.currentEditMessage.value = null
                        chatViewModel.replyMessageUId.value = message.uniqueID
                        chatHolder.replyTitle.text =
                            if (!LiveChatUtil.showVisitorName()) {
                                val sender = message.sender
                                // A null sender or one starting with "$" gets the generic title
                                // rather than a display name.
                                if (sender == null || sender.startsWith("$")) requireContext().getString(R.string.A1)
                                else ChatTextFormatter.getInstance().format(message.displayName, chatHolder.replyTitle.textSize - DisplayUtil.dpToPx(4f))
                            } else
                                ChatTextFormatter.getInstance()
                                    .format(message.displayName, chatHolder.replyTitle.textSize - DisplayUtil.dpToPx(4f))
                        chatHolder.replyMessage.text = getReplyPreviewText(
                            message, chatHolder.replyMessage.textSize
                        )

                        val drawable = when (message.messageType) {
                            Message.Type.Image -> R.drawable.v3
                            Message.Type.Video -> R.drawable.I1
                            Message.Type.Article -> R.drawable.o
                            Message.Type.File -> R.drawable.C
                            Message.Type.Audio -> {
                                if (message.attachment?.attachmentType ==  Message.Attachment.Type.VoiceNote) R.drawable.h else R.drawable.F1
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
        if (getBottomMargin() != 0f) loadAttachmentPreview(message, chatHolder)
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
            if (actionData.action == MessageAction.Reply ||  actionData.action == MessageAction.Edit) focusMessageInput()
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
            loadAttachmentPreview(message, chatHolder)
        }
    }

    // Drops the local conversation when the server reports it as invalid and tells the user
    private fun handleConversationError(chatId: String?, errorCode: Int) {
        // Only errors for the chat currently shown are handled. Local deletion happens only for an
        // invalid conversation id.
        if (ObjectUtil.isNotNull(chat) && chat?.chid == chatId) {
            if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
                ConversationManager.deleteConversation(
                    ZohoLiveChat.getApplicationManager()?.context?.contentResolver,
                    LiveChatUtil.getString(chat?.visitorid),
                    chatId,
                    true,
                    false
                )
            }
            // Dialog and view work runs on the UI thread; if the fragment has no activity, nothing
            // is shown.
            activity?.runOnUiThread {
                var title = ""
                var message = ""
                if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
                    title = getString(InputCardStrings.invalidConversationTitle)
                    message = getString(InputCardStrings.invalidConversationMessage)
                    chat?.status = 4
                }
                // Other error codes leave both strings empty, so no dialog appears for them.
                if (title.isNotEmpty() && message.isNotEmpty()) {
                    if (ObjectUtil.isNotNull(view)) LiveChatUtil.hideKeyboard(view)
                    showAlertDialog(
                        title,
                        message,
                        { _, _ -> activity?.finish() },
                        { d -> onInvalidConversationDialogDismissed(this, d) }
                    )
                }
            }
        }
    }

    private fun showChatInput() {
        inputHidden = false
        // With no network, a session reconnect is started before the input is shown again.
        if (!NetworkUtils.isNetworkAvailable()) {
            SessionManager.reconnect()
        }

        with(chatViewHolder) {
            inputDisabledView.visibility = View.GONE
            refreshInputLayout()
            inputContainer.visibility = View.VISIBLE
            inputActionView.visibility = View.VISIBLE
            inputActionView.alpha = 1f
            messageEditText.isEnabled = true
            messageEditText.addTextChangedListener(this@ChatFragment)
            messageEditText.setOnEditorActionListener { v, actionId, event ->
                onEditorSendAction(
                    this@ChatFragment,
                    v,
                    actionId,
                    event
                )
            }
            messageEditText.setHint(InputCardStrings.messageInputHint)
            updateInputState(false)
            refreshFooter()
            messageEditText.requestFocus()
            LiveChatUtil.showKeyboard(messageEditText)
        }
    }

    private fun startMessageObservers() {

        // collectLatest cancels handling of an older value when a newer one arrives, so only the
        // latest list, sync data or progress is applied.
        lifecycleScope.launch {
            chatViewModel.messagesStateFlow.collectLatest(ListUpdateCoroutine(this@ChatFragment))
        }

        lifecycleScope.launch {
            chatViewModel.messagesSyncDataStateFlow.collectLatest(SyncMessagesCoroutine(this@ChatFragment))
        }

        lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collectLatest(
                ProgressUpdateCoroutine(
                    this@ChatFragment
                )
            )
        }

        observeChatEvents()
    }

    // Marks the first unread, non-bot message from the other side as read
    private fun markMessageAsRead() {
        // Runs in the app scope, so the read receipt can still be sent after the fragment is gone.
        // Only the first matching message in list order is marked.
        AppScopes.getIoScope().launch {
            val message = chatViewModel.messagesStateFlow.value?.firstOrNull {
                it?.sender != LiveChatUtil.getAnnonID() &&
                    it?.isRead != true &&
                    (it != null && !it.isBot) &&
                    ObjectUtil.isNotNull(it.uniqueID) &&
                    it.uniqueID.orEmpty().contains("_")
            }
            var canMarkAsRead = false
            if (ObjectUtil.isNotNull(message) && ObjectUtil.isNotNull(chat)) {
                // A receipt goes out only when chat status is 2, a visitor id exists and the
                // session is connected.
                if (chat?.status == 2) {
                    if (ObjectUtil.isNotNull(chat?.visitorid) && SessionState.isConnected()) {
                        canMarkAsRead = true
                    }
                }
            }
            if (canMarkAsRead) {
                val visitorId = chat?.visitorid
                chatViewModel.readMessage(visitorId!!, message!!.uniqueID)
            }
        }
    }

    private fun openFilePicker() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, of any
        // MIME type.
        val attachmentIntent = Intent(Intent.ACTION_GET_CONTENT)
        attachmentIntent.type = "*/*"
        attachmentIntent.addCategory(Intent.CATEGORY_OPENABLE)
        activityLauncher.launch(attachmentIntent)
    }

    private fun requestConsentAndSend(chat: SalesIQChat?, message: Message?, z1: Boolean) {
        // When consent is required, sending waits until the consent dialog is accepted; otherwise
        // the message goes out at once.
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showConsentDialog(message?.content ?: "", { d, which ->
                onConsentAccepted(this, chat, message, z1, d, which)
            })
        } else {
            sendChatMessage(chat, message, z1)
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one countdown reports to this fragment. A
     * negative remaining time fires onTimerFinish at once and still starts a zero-length timer;
     * otherwise seconds become milliseconds, e.g. 5 s gives 5000 ms with a tick every 1000 ms.
     */
    private fun startCountdown2(millis: Long, type: Int) {
        val countDown =
            LiveChatUtil.getTimeRemaining(millis, type)
        if (ObjectUtil.isNotNull(attachmentHolder)) {
            attachmentHolder?.cancel()
        }
        if (countDown < 0) {
            onTimerFinish()
        }
        attachmentHolder =
            CountdownTimer(if (countDown * 1000 >= 0) countDown * 1000L else 0L, 1000L).apply {
                setListener(this@ChatFragment)
            }
        attachmentHolder?.start()
    }

    // This function sends the text input
    private fun sendMessage(enteredTextMessage: String) {
        // inputHidden is only ever set to true here.
        if (!inputHidden) {
            inputHidden = true
        }

        // The draft is cleared before any branch, including the ones that return without sending.
        draft = ""

        if (chat == null) {
            sendWhenUnassigned(enteredTextMessage)
            updateQueueLayout()
            updateViewState()
            return
        }
        if (chat?.status == 2) {
            // Returning here makes the send wait for the dialog. Either button clears the input,
            // and only the positive one sends the masked text.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(
                    enteredTextMessage
                )
            ) {
                alertDialog =
                    DialogBuilder.showAlertDialog(
                        context,
                        title = getString(InputCardStrings.card_mask_dialog_message),
                        positiveButton = getString(InputCardStrings.card_mask_dialog_positive),
                        positiveButtonAction = { di, which -> sendMaskedMessage(this, enteredTextMessage, di, which) },
                        negativeButtonText = getString(InputCardStrings.card_mask_dialog_negative),
                        negativeButtonAction = { di, which -> sendUnmaskedMessage(this, enteredTextMessage, di, which) },
                    )
                return
            }
            sendWithConsent(enteredTextMessage)
            return
        }
        if (chat?.status == 7) {
            sendWhenEnded(enteredTextMessage)
            updateQueueLayout()
            updateViewState()
            return
        }
        if (chat?.status == 6) {
            // Status 6 clears the input field before sending. Status 7 does not clear it here.
            chatViewHolder.getMsgEditText().setText("")
            sendWhenWaiting(enteredTextMessage)
            updateQueueLayout()
            updateViewState()
            return
        }
        // Null and statuses 2, 7 and 6 were handled above. Of the rest, only 1 and 5 fall through
        // to a normal send. Statuses 3 and 4 take the reopen path, and any other status returns
        // without sending.
        if (chat?.status != 1 && chat?.status != 5) {
            if (chat?.status != 4 && chat?.status != 3) {
                return
            }
            // A message in a status 3 or 4 chat is sent only when reopen is enabled. Otherwise the
            // text is not sent here.
            if (LiveChatUtil.isReopenEnabled()) {
                updateOnlineStatusText()
                chat?.draft = ""
                chat?.attenderName = ""
                chat?.attenderEmail = ""
                chat?.attenderid = ""
                chat?.attenderImgkey = ""
                chatViewHolder.getMsgEditText().setText("")
                val reopenTime = createReopenMessage(enteredTextMessage)
                // The reopen time is written and the status set to 1 before the sync, so the
                // stored conversation and the refresh broadcast both see the reopened chat.
                chat?.lastmsgtime = reopenTime
                chat?.status = 1
                ConversationManager.syncConversation(chat)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                intent.putExtra("chid", chat?.chid)
                ZohoLiveChat.getApplicationManager()?.getApplication()?.let {
                    // The refresh broadcast is sent only when an application instance is
                    // available.
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
                // The feedback card is removed and the question handled only when both the chat
                // and its chid are non-null.
                chat?.let { chat ->
                    chat.chid?.let { chid ->
                        getChatViewModel().deleteMessage(
                            chid,
                            Message.Type.Feedback,
                        )
                        handleQuestionResponse(
                            chid,
                            enteredTextMessage,
                            reopenTime.toString(),
                        )
                    }
                }
            }
            return
        }
        if (LiveChatUtil.isFormContextStarted()) {
            sendWithConsent(enteredTextMessage, true)
            return
        }
        chat?.draft = ""
        chat?.question = enteredTextMessage
        ConversationManager.syncConversation(chat)
        chatViewHolder.getMsgEditText().setText("")
        val now = SessionManager.getCurrentTime()
        val message = Message.createMessage(
            chat!!.convID,
            chat?.visitorid,
            chat!!.chid,
            Message.Type.Text,
            Message.Status.Sending,
            now,
            "",
            enteredTextMessage,
            now,
            now,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
        )

        // Only a chat with a real chid (not "temp_chid", in any letter case) that was not
        // triggered is sent directly. A placeholder or triggered chat goes through the consent
        // request first.
        if (!chat?.chid.equals("temp_chid", true) && chat?.isTriggeredChat == false) {
            sendMessageToChat(chat, message)
            return
        }
        requestConsentAndSend(chat, message, true)
    }

    private fun sendMaskedMessage(
        chatFragment: ChatFragment,
        enteredTextMessage: String,
        di: DialogInterface,
        which: Int
    ) {
        chatFragment.chatViewHolder.getMsgEditText().setText("")
        chatFragment.handleQuestionSend(LiveChatUtil.getMaskedMessage(enteredTextMessage))
    }

    private fun sendUnmaskedMessage(
        chatFragment: ChatFragment,
        enteredTextMessage: String,
        di: DialogInterface,
        which: Int
    ) {
        chatFragment.chatViewHolder.getMsgEditText().setText("")
        chatFragment.handleQuestionSend(enteredTextMessage)
    }

    private fun observeMessageState() {
        // Both collectors run in lifecycleScope, so they stop when the fragment's lifecycle ends.
        lifecycleScope.launch {
            chatViewModel.replyMessageUId.collect { }
        }

        lifecycleScope.launch {
            chatViewModel.currentEditMessage.collect { }
        }
    }

    private fun restoreChatState() {
        anchorView?.clipBounds = null

        // The window is marked open synchronously, before the coroutine below runs.
        DisplayUtil.setChatWindowOpen(true)

        lifecycleScope.launch {
            updateQueueLayout()
            updateViewState()

            withContext(Dispatchers.IO) {
            }

            // The current chat is set for every status except 4. With no chat, the draft text is
            // used as the id, falling back to "temp_chid".
            if (chat == null || chat?.status != 4) {
                val chid =
                    if (ObjectUtil.isNotNull(chat)) {
                        chat?.chid
                    } else {
                        getDraftText(this@ChatFragment) ?: "temp_chid"
                    }

                DisplayUtil.setCurrentChat(true, chid)
            }

            // Every step below needs a chat. With none, the coroutine stops after the window has
            // been marked open.
            val chat = chat ?: return@launch

            onSyncRequested(this@ChatFragment)

            withContext(Dispatchers.IO) {
            }

            if (chat.status == 2) {
                // For status 2 the timer is driven from timerStartTime and timerEndTime.
                val interval = chat.timerEndTime
                updateTimer(
                    chat.timerStartTime,
                    interval
                )
            }

            if (chat.status == 1 ||
                chat.status == 5 ||
                chat.status == 2
            ) {
                if (chat.canShowQueue()) {
                    val start = chat.queueStartTime
                    // The limit is queuePosition times queueEndTime. For example, position 3 with
                    // end time 60 gives 180, which is passed on as an Int.
                    val limit = LiveChatUtil.getInteger(chat.queuePosition * chat.queueEndTime)
                    updateSessionState(this@ChatFragment, start, limit.toInt())
                } else if (chat.status != 2 &&
                    chat.waitingTimerStartTime > 0L &&
                    LiveChatUtil.getChatWaitingTime() > 0L
                ) {
                    startRemainingTimer(
                        chat.waitingTimerStartTime,
                        LiveChatUtil.getChatWaitingTime()
                    )
                }
            }

            // A saved draft is restored only when no reply or edit is in progress.
            if (ObjectUtil.isNotNull(chat.draft) && chat.draft.isNotEmpty()) {
                if (getChatViewModel().replyMessageUId.value.isNullOrEmpty() &&
                    getChatViewModel().currentEditMessage.value?.uniqueID.isNullOrEmpty()
                ) {
                    restoreDraft(
                        this@ChatFragment,
                        chatViewHolder.getMsgEditText(),
                        chat.draft,
                    )
                }
            }

            retryPendingAction(this@ChatFragment)
        }
    }

    private fun removeLayoutListener() {
        // isFirstLoad makes removal happen at most once, so a second call does nothing.
        if (isFirstLoad) {
            chatViewHolder.containerView.viewTreeObserver.removeOnGlobalLayoutListener(
                layoutListener
            )
            isFirstLoad = false
        }
    }

    private fun showEndChatDialog() {
        DialogBuilder.showAlertDialog(
            context,
            title = getString(InputCardStrings.end_chat_dialog_message),
            positiveButton = getString(InputCardStrings.end_chat_dialog_positive),
            positiveButtonAction = { di, which -> dismissAndGoBack(this, di, which) },
        )
    }

    private fun showFileSizeDialog(isHoronePicked: Boolean = false, listener: DialogInterface.OnClickListener? = null) {
        /**
         * Nothing is shown while the fragment has no activity.
         */
        activity?.let {
            val builder =
                DialogBuilder.showAlertDialog(
                    it,
                    title = if (isHoronePicked)
                        getString(InputCardStrings.file_size_limit_message, android.text.format.Formatter.formatShortFileSize(it, 10485760L))
                    else
                        getString(InputCardStrings.file_size_limit_message_large, android.text.format.Formatter.formatShortFileSize(it, 50000000L)),
                    positiveButton = getString(InputCardStrings.file_size_dialog_positive),
                    positiveButtonAction = listener,
                    negativeButtonText = getString(InputCardStrings.file_size_dialog_negative),
                )
            // The field always holds the most recently shown dialog, replacing any earlier one.
            alertDialog = builder
        }
    }

    private fun onResendConfirmed(
        responseMessage: Message.RespondedMessage?,
        messageText: String,
        di: DialogInterface,
        which: Int
    ) {
        resetInputState()
        val message = messageText

        // With a responded message the text is sent as a reply to it. Otherwise it goes through
        // the waiting send.
        if (responseMessage != null) {
            handleQuestionSend(message, responseMessage)
        } else {
            sendWhenWaiting(message)
        }
        updateQueueLayout()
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
                SalesIQChat.ChatType.Chat
            ).apply {
                deptid = this@ChatFragment.departmentId
                departmentName = this@ChatFragment.departmentName
                isTopSyncCompleted = true
                this.question = question
                lastmsgtime = SessionManager.getCurrentTime()
                // When GDPR consent is required, the chat is only kept on this fragment and is not
                // synced yet. Otherwise it is synced right away.
                if (!LiveChatUtil.requireChatGDPRConsent()) {
                    ConversationManager.syncConversation(this)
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
                        message = getString(R.string.a0),
                        positiveButtonText = getString(R.string.c0),
                        positiveButtonListener = { _, _ ->
                            chatViewHolder.msgEditText.setText("")
                            handleQuestionSend(LiveChatUtil.getMaskedMessage(question))
                        },
                        negativeButtonText = getString(R.string.b0),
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
                    ConversationManager.syncConversation(chat)
                }
                val time = SessionManager.getCurrentTime()
                // The message is null when the chat has no chid. In that case only the question
                // field changes and nothing is sent.
                val message = chat?.chid?.let { chid ->
                    Message.createMessage(
                        chat!!.convID,
                        chat?.visitorid,
                        chid,
                        Message.Type.Question,
                        Message.Status.Sending,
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
                        ConversationManager.syncConversation(this@ChatFragment.chat)
                        val intent = Intent("receivelivechat")
                        intent.putExtra("message", "refreshchat")
                        intent.putExtra("chid", chid)
                        ZohoLiveChat.getApplicationManager()?.getApplication()?.let { app ->
                            LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
                        }
                        chid?.let {
                            // Feedback messages from the closed session are deleted before the
                            // reopen question is handled.
                            chatViewModel.deleteMessage(it, Message.Type.Feedback)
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
                ConversationManager.syncConversation(chat)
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
                                DepartmentHelper.getAvailableDepartments(true, deptid, convID)[0]

                            deptid = departmentDetails.id
                            departmentName = departmentDetails.name
                        }
                        setQuestion(question)
                        status = 5
                        ConversationManager.syncConversation(chat)
                        val time = SessionManager.getCurrentTime()
                        val newVisitorMessage = Message.createMessage(
                            convID,
                            visitorid,
                            chid!!,
                            Message.Type.Question,
                            Message.Status.Sending,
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

                    ConversationManager.syncConversation(chat)
                    val questionMessage = createMessage(
                        chat,
                        question,
                        SessionManager.getCurrentTime(),
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(),
                        null,
                        Message.Type.Question,
                        Message.Status.Sent
                    )?.copy(
                        respondedMessage = options
                    )
                    when {
                        ChannelRepository.getCurrentChannel()?.formType == Form.Type.Conversation -> {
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
        MessageSender(feedback, chat?.visitorid, IdUtil.generateId(), chat?.chid, object : ChatActionListener {
            override fun onStart() {
                //Ignored in fragment
            }

            override fun onError(message: String?, inputCardType: Int, visitorMessage: String?) {
                showErrorFor(this@ChatFragment, message, inputCardType)
            }

            override fun onSuccess() {
                //Ignored in fragment
            }
        }, Message.Type.Feedback).send()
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
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                if (isKeyboardShown()) {
                    endVoiceNote()
                    registerLayoutListener()
                    ViewCompat.setOnApplyWindowInsetsListener(getRootView()!!, null)
                }
                ViewCompat.onApplyWindowInsets(view!!, insets!!)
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
        recordingStartTime = 0L
        recordingTicks = 0
        chatViewHolder.typingTextView.setText("")
    }

    private fun showErrorDialog(count: Int, listener: DialogInterface.OnClickListener) {
        val context = requireContext()
        // The count fills the placeholder of the b3 string, so a count of 2 is formatted into that
        // text as "2".
        val message = String.format(getString(R.string.b3), count)
        alertDialog = DialogBuilder.showAlertDialog(
            context = context,
            message = message,
            positiveButtonText = getString(R.string.W2),
            positiveButtonListener = listener,
            negativeButtonText = getString(R.string.V2),
        )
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
                    val lastMessageW: Message? = messageList?.let { it.lastOrNull() }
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
                        val department = DepartmentHelper.findDepartmentById(chat?.deptid)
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
                        type = Message.Type.Question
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
                        SessionManager.getCurrentTime(), type = Message.Type.ReopenQuestion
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
                        withContext(Dispatchers.IO) {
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
                } else if (FormsUtil.isFormEnabled(ModuleType.Chat)) {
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

    /**
     * Runs on the main looper and ignores the message contents, so every message sent to it
     * triggers onHandlerMessage.
     */
    private inner class MessagesHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            onHandlerMessage()
        }
    }

    private fun createAttachmentMessage(
            file: File,
            mimeType: String?,
            fileSize: Long,
            blurImage: String?,
            time: Long?,
    ): Message? {
        // Without an explicit time, the message is stamped with the server time.
        val messageTime = time ?: ServerTime.getCurrentTime()
        // Only the bounds of the image are decoded to read its dimensions
        val dimensions =
                if (fileSize <= 51200000L && mimeType != null && mimeType.startsWith("image")) {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    options.inInputShareable = false
                    options.inPurgeable = true
                    options.inPreferredConfig = Bitmap.Config.ALPHA_8
                    options.inDither = true
                    BitmapFactory.decodeFile(file.absolutePath, options)
                    Message.Attachment.Dimension(options.outWidth, options.outHeight)
                } else {
                    null
                }
        val hasMetadataError: Boolean
        val durationText: String?
        var duration: Long
        // Duration is read only for video or audio, and only while the fragment has a context.
        if ((mimeType != null && mimeType.startsWith("video") ||
                        mimeType != null && mimeType.startsWith("audio")) &&
                        context.isNotNull()
        ) {
            val retriever = MediaMetadataRetriever()
            // A data source failure is logged and recorded instead of thrown, so the message is
            // still built.
            val dataSourceError =
                    runCatching { retriever.setDataSource(context, Uri.fromFile(file)) }
                            .exceptionOrNull()
            if (dataSourceError != null) {
                LiveChatUtil.log(dataSourceError)
                hasMetadataError = true
            } else {
                hasMetadataError = false
            }
            // Duration is in milliseconds; a missing or non-numeric value becomes -1, which marks
            // it as unknown.
            duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?.toLongOrNull() ?: -1L
            if (duration != -1L) {
                // Formats the duration as mm:ss
                val totalSeconds = duration / 1000
                val minutes = totalSeconds / 60
                val seconds = totalSeconds % 60
                // For example, 125000 ms is 125 s and gives "02:05". Minutes are not wrapped into
                // hours, so 3725000 ms gives "62:05".
                durationText =
                        "${if (minutes < 10L) "0" else ""}$minutes" + ":" +
                                "${if (seconds < 10L) "0" else ""}$seconds"
            } else {
                durationText = null
                duration = -1L
            }
        } else {
            hasMetadataError = false
            durationText = null
            duration = -1L
        }
        // Image is checked first. Video falls back to File when the data source failed, while
        // audio stays Audio either way.
        val message =
                createMessage(
                        chat,
                        null,
                        messageTime,
                        type = if (mimeType != null && mimeType.startsWith("image")) {
                            Message.Type.Image
                        } else if (mimeType != null && mimeType.startsWith("video") && !hasMetadataError) {
                            Message.Type.Video
                        } else if (mimeType != null && mimeType.startsWith("audio")) {
                            Message.Type.Audio
                        } else {
                            Message.Type.File
                        },
                )
        // If createMessage yields null, no attachment message is produced.
        return if (message != null) {
            val attachment =
                    Message.Attachment(
                            type = mimeType,
                            size = fileSize,
                            blurImage = blurImage,
                            url = file.absolutePath,
                            dimensions = dimensions,
                            contentType = mimeType,
                    )
            message.copy(
                    attachment = attachment,
                    extras =
                            Message.Extras(
                                    file.absolutePath,
                                    file.name,
                                    fileSize,
                                    duration,
                                    durationText,
                                    Message.Attachment.Type.Attachment,
                            ),
            )
        } else {
            null
        }
    }

    private fun handleFormConfirm(message: String, dialog: DialogInterface, which: Int) {
        // The overlay is removed and consent accepted before anything is sent.
        overlayView.removeFromParent()
        acceptGdprConsent()
        // While the chat module is enabled and the department's form messages are incomplete, the
        // text is sent as a message; otherwise it is sent as a question.
        if (ModuleUtil.isEnabled(ModuleType.Chat) &&
                        !getChatViewModel().isAllFormMessagesReceived(chat?.deptid)
        ) {
            sendMessage(message)
        } else {
            sendQuestion(message)
        }
    }

    private fun showChatForm(
            chat: SalesIQChat,
            initialMessage: Message?,
            showChatForm: Boolean
    ) {
        // Any earlier overlay is detached and dropped before the coroutine starts.
        overlayView?.removeFromParent()
        overlayView = null
        lifecycleScope.launch {
            // The input is cleared on every call, even when the coroutine returns early.
            chatViewHolder.getMessageInput().setText("")
            if (!chat.isNotNull()) {
                return@launch
            }
            var messageToShow = initialMessage
            val department = DepartmentHelper.findDepartmentById(chat.deptid)
            if (messageToShow == null) {
                messageToShow = getChatViewModel().getFirstMessage(null, chat.chid)
            }
            // Proceeds when the department is online or unknown, or when there is no waiting time.
            // Otherwise the offline path below runs.
            if (department?.isOnline != false || LiveChatUtil.getChatWaitingTime() <= 0) {
                if (messageToShow != null) {
                    // With a department set, the form is marked completed only if the last message
                    // did not fail. The coroutine returns either way.
                    if (chat.deptid != null) {
                        val lastChatMessage = getChatViewModel().getLastMessage(null, chat.chid)
                        if (lastChatMessage?.status != Message.Status.Failure) {
                            LiveChatUtil.setFormContextCompleted()
                            onChatUpdated(chat)
                        }
                        return@launch
                    }
                    // While a form message is pending, the message is re-added only when
                    // showChatForm is true.
                    if (getChatViewModel().currentFormMessage != null) {
                        if (showChatForm) {
                            getChatViewModel().addMessage(messageToShow)
                        }
                        onKeyboardStateChanged(chat.isTriggeredChat)
                        return@launch
                    }
                    if (ModuleUtil.isEnabled(ModuleType.Chat)) {
                        LiveChatUtil.syncFormConfiguration(
                                this@ChatFragment.chat?.isTriggeredChat.orFalse()
                        ) { _ -> onChatUpdated(chat) }
                    }
                }
                return@launch
            }
            // Offline path: the form is marked completed and chat details are fetched even when
            // there is no message to add.
            if (showChatForm && messageToShow != null) {
                getChatViewModel().addMessage(messageToShow)
            }
            LiveChatUtil.setFormContextCompleted()
            fetchChatDetails(chat.chid)
        }
    }

    private suspend fun setupChat(
            convId: String?,
            chatId: String?
    ) {
            // Orientation 1 is vertical, and reverse layout makes the list grow from the bottom.
            layoutManager = LinearLayoutManager(activity, 1, true).apply { stackFromEnd = true }
            val list = emptyList<Message?>()
            // The adapter starts with an empty list. The form listener gets the RecyclerView only
            // while input is enabled and the chat status is 2; otherwise it is detached.
            chatAdapter = MessagesAdapter(
                list,
                chat,
                layoutManager!!.reverseLayout,
                this,
            ) { chatInputEnabled ->
                if (chatInputEnabled && chat != null && chat!!.status == 2) {
                    getFormListener()?.setRecyclerView(chatViewHolder.getRecyclerView())
                } else {
                    getFormListener()?.setRecyclerView(null)
                }
            }
            // The height is held in an IntRef so the layout change listener can read and update it
            // between callbacks. It starts at 0 if the view has not been measured yet.
            val recyclerViewCurrentHeight = Ref.IntRef()
            recyclerViewCurrentHeight.element = chatViewHolder.getRecyclerView().measuredHeight
            chatViewHolder
                .getRecyclerView()
                .addOnLayoutChangeListener { v, l, t, r, b, ol, ot, or, ob ->
                    onChatLayoutChange(this, recyclerViewCurrentHeight, v, l, t, r, b, ol, ot, or, ob)
                }
            // Posted so the width is read after the RecyclerView has been laid out.
            chatViewHolder.getRecyclerView().post { updateCachedWidth(this) }
            chatAdapter?.setCallback(this)
            chatViewHolder.getRecyclerView().layoutManager = layoutManager
            chatViewHolder.getRecyclerView().adapter = chatAdapter
            chatViewHolder.getRecyclerView().addOnScrollListener(scrollListener)
            // The chat lookup runs off the main thread. A conversation id takes precedence over a
            // chat id.
            withContext(Dispatchers.IO) {
                chat =
                    if (convId.isNotNull()) {
                        LiveChatUtil.getChatFromConvID(convId)
                    } else {
                        LiveChatUtil.getChat(chatId)
                    }
                // Both checks fail for a null chat, so chat is non-null inside. Status 7 is passed
                // on as isLocalOpen.
                if (chat?.visitorid.isNotNull() || chat?.status == 7) {
                    getChatViewModel().syncMessagesTranscript(
                        chat?.convID,
                        chat?.visitorid,
                        chid = chat!!.chid,
                        chat?.rchatid,
                        isLocalOpen = chat?.status == 7,
                        shouldRefresh = true,
                        offset = TranscriptSync.ScrollPosition.Bottom,
                    )
                    setAutoScrollEnabled(true)
                }
                if (getChatViewModel().isActionEnabled(MessageAction.Reply)) {
                    // Adapter notifications must run on the main thread.
                    withContext(Dispatchers.Main) { chatAdapter?.notifyDataSetChanged() }
                }
            }
            // Conversation data is set only once the chat has been loaded.
            if (chat != null) {
                getChatViewModel().setAndRefreshCurrentConversationData(chat!!.convID, chat!!.chid)
            }
            chatViewHolder.getScrollToBottomView().setOnClickListener { view ->
                onScrollToBottomClick(this, view)
            }
        }

    private fun onLayoutAnimationUpdate(
        layoutChat: ConstraintLayout,
        animatedValue: Int,
        oldHeight: Int,
        holder: ChatViewHolder,
        animation: ValueAnimator
    ) {
        val intValue = animation.animatedValue as Int
        val layoutParams = layoutChat.layoutParams
        layoutParams.height = intValue
        layoutChat.layoutParams = layoutParams
        // The bottom is scrolled to on every frame while the target value is 0, so the list stays
        // pinned while the layout height changes.
        if (animatedValue == 0) {
            scrollToBottom()
        }
        if (getBottomMargin() == 0.0f && oldHeight != layoutChat.measuredHeight) {
            setChatHeightPercent(0.1f)
            holder.inputOptionsLayout.hide()
        }
    }

    // Config 1 means the visitor has to accept the chat consent before the chat starts
    private fun showConsentDialog(chat: SalesIQChat?, config: Int) {
        val preferences = DeviceConfig.getPreferences()
        val consentGiven = preferences?.getBoolean("chat_gdpr_consent", false)
        // If preferences are unavailable, consentGiven is null rather than false, so no dialog is
        // shown and the chat proceeds as if consent were given.
        if (config == 1 && consentGiven == false) {
            val consentText = SpannableString(getString(R.string.U))
            val policyLabel = getString(R.string.i0)
            val chatConsentPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
            val dialogMessage: SpannableString
            if (!TextUtils.isEmpty(chatConsentPolicyUrl)) {
                dialogMessage = SpannableString("$consentText $policyLabel")
                dialogMessage.setSpan(
                    ConsentPolicySpan(chatConsentPolicyUrl),
                    consentText.length + 1,
                    dialogMessage.length,
                    33
                )
                dialogMessage.setSpan(
                    ForegroundColorSpan(ThemeColors.getAccentColor(context)),
                    consentText.length + 1,
                    dialogMessage.length,
                    18
                )
            } else {
                dialogMessage = consentText
            }
            DialogHelper.showAlertDialog(
                context,
                getString(R.string.Z),
                dialogMessage,
                getString(R.string.V),
                { _, _ -> onChatConsentAccepted(chat) },
                negativeButtonText = getString(R.string.W),
                negativeButtonListener = { dialog, which -> onConsentDismissed(chat, dialog, which) },
                negativeButtonTextColor = ThemeColors.getColor(context, R.attr.w1)
            )
            // When the dialog is shown, the chat continues only from its buttons, so the direct
            // call below must not run as well.
            return
        }
        onChatConsentAccepted(chat)
    }

    private fun startFormFlow(isTriggered: Boolean) {
        chatViewHolder.msgEditText.setText("")
        val formMessage = getChatViewModel().currentFormMessage
        // Stamped one past the current time so this form message orders after a message created at
        // the current time, such as the question added just before in sendQuestionMessage.
        val messageTime = TimeProvider.currentTime() + 1L
        val context = context
        val meta = if (context != null) {
            formMessage?.meta?.let { it }
        } else {
            null
        }
        val updatedMeta = meta?.copy(isFormMessage = true)
        // Both convID and chid are read with !!, so this flow throws if salesIQChat is null.
        val convID = salesIQChat!!.convID
        val visitorId = salesIQChat?.visitorid
        val chid = salesIQChat!!.chid
        val newMessage = Message.createMessage(
            convID, visitorId, chid, Message.Type.Text, Message.Status.Sent, messageTime, "",
            formMessage?.text, messageTime, messageTime, null, null, meta = updatedMeta, stringResourceId = formMessage?.stringResourceId
        )
        val isAllFormMessagesReceived = if (!isTriggered) {
            getChatViewModel().isAllFormMessagesReceived(salesIQChat?.deptid)
        } else {
            getChatViewModel().isAllFormMessagesReceivedForTrigger(salesIQChat?.deptid)
        }
        if (isAllFormMessagesReceived) {
            showChatForm(chat!!, if (formMessage != null) newMessage else null, formMessage != null)
        } else {
            if (formMessage != null) {
                // A chat in status 7 does not set the form context here. The inline-form branch
                // below always sets it.
                if (salesIQChat?.status != 7) {
                    LiveChatUtil.setFormContextStarted()
                }
                if (salesIQChat != null) {
                    getChatViewModel().addFormMessageAsync(
                        salesIQChat!!,
                        formMessage,
                        findFirstVisiblePosition() == 0
                    ) {
                        getChatViewModel().loadDraftIntoConversationAsync()
                        val key = PreferenceKey.OngoingConversationContextRequestedMessages
                        val requestedTypes = (PreferenceStore.getValue(key, null) as? HashSet<String?>) ?: HashSet()
                        requestedTypes.add(
                            formMessage.meta?.inputCard?.type?.let { it.name }
                        )
                        // Merges this input card's type into the stored set of requested types
                        // rather than replacing the set. If nothing is stored yet, it starts from
                        // an empty set.
                        PreferenceStore.putValue(key, requestedTypes).handleResult()
                    }
                }
            } else {
                LiveChatUtil.setFormContextStarted()
                if (salesIQChat != null) {
                    getChatViewModel().addInlineFormMessageAsync(salesIQChat!!)
                }
            }
            val channel = ChannelStore.getChannel()
            if (channel?.formType != Form.Type.Conversation) {
                lifecycleScope.launch {
                    val currentChatId = chatId
                    if (currentChatId != null) {
                        ConversationRepository.sendConversationEvent(
                            currentChatId,
                            ConversationEvent.from(ConversationEventType.ChatStarted)
                        )
                    }
                }
            }
        }
        // Cleared so that a later form flow does not see this fragment as freshly opened from
        // start chat.
        arguments?.remove("is_from_start_chat")
    }

    private fun onFragmentResult(
        requestKey: String,
        bundle: Bundle
    ) {
        // A proactive join takes precedence and ignores any chid in the same bundle.
        if (bundle.getBoolean("join_proactive_chat")) {
            joinProactiveChat()
            return
        }
        val newChatId = bundle.getString("chid")
        if (newChatId != null) {
            // The key is overwritten, possibly with null, before the new chat's data loads. A
            // bundle without chid changes nothing.
            acknowledgementKey = bundle.getString("acknowledgement_key")
            chatId = newChatId
            loadConversationData()
        }
    }

    private fun onEditCancelClick(holder: ChatViewHolder, v: View?) {
        holder.messageActionLayout.elevation = 0f
        setupAdvertiseBadge()
        setChatHeightPercent(0.0f)
        holder.inputOptionsLayout.visibility = View.VISIBLE
        // The original text is restored, with the cursor at its end, only when an edit was in
        // progress. The action state is reset either way.
        if (getChatViewModel().currentEditMessage.value != null) {
            val input = chatViewHolder.msgEditText
            input.setText(getChatViewModel().originalMessageContent.value.toString())
            input.setSelection(input.length())
        }
        getChatViewModel().resetMessageActionState()
    }

    // Restores the text into the input only while no overlay view is shown
    private fun prefillMessageText(text: String, dialogInterface: DialogInterface?) {
        if (overlayView == null) {
            val input: EditText = chatViewHolder.msgEditText
            setDraftText(input, text)
        }
    }

    /**
     * Hint, max length and input type all derive from latestMessage, so they must be refreshed
     * together after it changes.
     */
    private fun refreshMessageViews(isMessageSent: Boolean) {
        updateInputHint(latestMessage)
        updateInputMaxLength(latestMessage)
        updateInputType(latestMessage)
        latestMessage?.let { onMessageUpdated(isMessageSent, it) }
    }

    private fun sendQuestionMessage(text: String?, initialSuggestionId: Int?) {
        // While a form context is active, typed text is handed to the form instead of being sent
        // as a question.
        if (LiveChatUtil.isFormContextStarted() && FormsUtil.isFormEnabled(ModuleType.Chat)) {
            handleFormContextStarted()
            return
        }
        val currentTime = TimeProvider.currentTime()
        val question: CharSequence? = salesIQChat?.question
        val isNewQuestion = question.isNullOrEmpty()
        // Only the first question of a chat records its time and becomes the chat's question.
        // Later texts are sent as plain Text messages.
        if (isNewQuestion) {
            DeviceConfig.getPreferences()?.edit()?.let { editor ->
                editor.putString("proactive_question_time", currentTime.toString())
                editor.apply()
            }
            salesIQChat?.question = text
        }
        val message = createMessage(
            salesIQChat,
            text,
            currentTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            "",
            if (isNewQuestion) Message.Type.Question else Message.Type.Text,
            Message.Status.Sent,
        )
        // Forms are enabled but not every form message has arrived yet
        if (FormsUtil.isFormEnabled(ModuleType.Chat) &&
            !getChatViewModel().isAllFormMessagesReceived(salesIQChat?.deptid)
        ) {
            val convID = salesIQChat?.convID ?: acknowledgementKey
            val skipForm = FormsUtil.shouldSkipForm(
                convID,
                salesIQChat?.deptid,
                (salesIQChat?.isTriggeredChat).orFalse()
            )
            salesIQChat?.draft = ""
            // Status 1 starts the chat directly; status 7 keeps it waiting for the form.
            salesIQChat?.status = if (skipForm) 1 else 7
            ConversationManager.syncConversation(salesIQChat)
            if (skipForm) {
                chatViewHolder.msgEditText.setText("")
                if (message != null) {
                    getChatViewModel().addMessageBlocking(message)
                }
                // Takes the first department returned, which throws if the list is empty.
                val department = DepartmentHelper.getAvailableDepartments(false, null, chat?.convID)[0]
                salesIQChat?.deptid = department.id
                salesIQChat?.departmentName = department.name
                ConversationManager.syncConversation(salesIQChat)
                chat?.let { startConversation(it) }
                return
            }
            if (LiveChatUtil.isProActiveFormContextStarted() && text.isNotNullAndNotEmpty()) {
                // The input is cleared only after the input card is confirmed as sent, so failed
                // text stays editable.
                submitInputCard(text, true) { isSent ->
                    if (isSent) {
                        chatViewHolder.msgEditText.setText("")
                    }
                }
                return
            }
            chatViewHolder.msgEditText.setText("")
            val sentMessage = message?.copy(status = Message.Status.Sent)
            LiveChatUtil.setProActiveFormContextStarted()
            // With conversation-type forms, a first question goes through the form message path
            // instead of being added and starting the form flow.
            if (isNewQuestion && ChannelStore.getChannel()?.formType == Form.Type.Conversation) {
                sendFormMessage(sentMessage)
                return
            }
            if (sentMessage != null) {
                getChatViewModel().addMessageBlocking(sentMessage)
            }
            startFormFlow(false)
            return
        }
        chatViewHolder.msgEditText.setText("")
        salesIQChat?.draft = ""
        salesIQChat?.status = 1
        if (message != null) {
            getChatViewModel().addMessageBlocking(message)
        }
        // Reached when no form is pending. Status is 1 and the message is already added before
        // consent is asked.
        showConsentDialog(salesIQChat, LiveChatUtil.getChatConsentConfig())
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
        val message = createMessage(
            chat, question, TimeUtils.currentTime(), LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null,
            Message.Type.Question, Message.Status.Sent
        )
        val conversationId = chat?.convID ?: conversationid
        if (FormsUtil.shouldSkipForm(conversationId, chat?.deptid, chat?.isTriggeredChat.orFalse())) {
            // Fills a missing department before the sync so the synced conversation carries one.
            if (chat?.deptid == null || chat?.departmentName == null) {
                val department = DepartmentHelper.getAvailableDepartments(true, null, chat?.convID)[0]
                chat?.deptid = department.id
                chat?.departmentName = department.name
            }
            chat?.question = question
            chat?.status = 5
            ConversationManager.syncConversation(chat)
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
            ConversationManager.syncConversation(chat)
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
    internal fun getFileSize(uri: Uri): Long {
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
            ConversationManager.syncConversation(chat)
            sendMessage(department.name, Message.Type.Text)
            return
        }
        Toast.makeText(context, R.string.s, Toast.LENGTH_SHORT).show()
    }

    private fun chatLayoutParamsValue(): Float {
        val layoutParams = chatViewHolder.chatLayout.layoutParams
        return (layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight
    }

    // ---- members that the slices and the helper files call but no slice wrote ----

    /** The visitor id of the conversation this screen shows, once it is known. */
    private var visitorId: String? = null

    /** The list position of the queue banner's message, while one is waiting to be reached. */
    private var queuePosition: Int? = null

    /** A position the list still has to scroll to; cleared once the queue banner is reached. */
    private var scrollPosition: Int? = null

    /** Set when a scroll was asked for before the list could take it. */
    private var pendingScroll = false

    /** True while an inline form is on screen. */
    private var isFormDisplayed = false

    /** Tracks the keyboard while a form is displayed. */
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { isKeyboardVisible = isImeVisible() }

    /** Whether the input takes typing while a form is displayed. */
    private var inputEnabled = true

    /** Set while the scroll-to-bottom control must stay hidden for an empty list. */
    private var isAudioPermissionLocked = false

    /** False while the scroll-to-bottom control is shown. */
    private var keyboardShownFlag = true

    /** True while the queue banner is visible. */
    private val isQueueVisible: Boolean
        get() = chatViewHolder.queue_layout.visibility == View.VISIBLE

    /** The count the recording timer compares with [maxRecordingDuration]. */
    private val unreadCount: Int
        get() = recordingTicks

    /** The options offered for a long-pressed message. */
    private val messageActionsBottomSheet by lazy { MessageActionsSheet() }

    /** The chat this screen shows, for the helper classes. */
    internal val currentChat: SalesIQChat?
        get() = chat

    internal fun getChat(): SalesIQChat? = chat

    private fun setChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    /** The conversation id of the chat. */
    private fun getChatId(): String? = conversationId

    /** The chid the screen was opened with (null before one is known). */
    private fun getDraftText(): String? = chatId2

    internal fun setCurrentChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    internal fun currentChid(): String? = chat?.chid ?: chatId2

    internal fun hostActivity(): FragmentActivity? = activity

    internal fun hideKeyboard() {
        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
    }

    internal fun openCamera() = captureCameraImage()

    internal fun openStream(uri: Uri?): InputStream? = openInputStream(uri)

    /** Shows an error the chat service reported; a null message falls back to the generic text. */
    internal fun showError(message: String?, code: Int) {
        LiveChatUtil.log("Chat error $code: $message")
        val context = context ?: return
        Toast.makeText(context, message ?: getString(InputCardStrings.requestFailed), Toast.LENGTH_SHORT).show()
    }

    /** Writes the chat with this chid back to the store. */
    internal fun syncChat(chid: String?) {
        ConversationManager.syncConversation(if (chat?.chid == chid) chat else LiveChatUtil.getChat(chid))
    }

    /** Restarts the chat timer from the chat's timer start time and length. */
    internal fun updateTimer(startTime: Long, endTime: Int) {
        startCountdown(startTime, endTime)
    }

    /** Sends typed text the way the send button does. */
    internal fun sendText(text: String) = sendMessage(text)

    /** Sends typed text as the answer to the running form. */
    internal fun sendMessageText(text: String) = sendQuestionMessage(text, null)

    internal fun getMessageCount(): Int = chatViewModel.messagesStateFlow.value?.size ?: 0

    internal fun addFormMessage(message: Message?) = sendFormMessage(message)

    internal fun startTriggeredChat(isTriggered: Boolean) = startFormFlow(isTriggered)

    /** The file-size dialog; the listener runs for either button. */
    internal fun showConfirm(isHoronePicked: Boolean, onClickListener: DialogInterface.OnClickListener? = null) =
        showFileSizeDialog(isHoronePicked, onClickListener)

    /** Forgets the attachment being prepared. */
    internal fun clearAttachmentState() {
        attachmentUri = null
        attachmentName = null
        attachmentPath = null
        attachmentType = null
        selectedFileUri = null
    }

    /** Shows a picked file in the preview, from where it is sent. */
    internal fun uploadFile(fileName: String?, mimeType: String?, inputStream: InputStream?, fileSize: Long?) {
        if (inputStream != null) showFilePreview(fileName ?: "file", mimeType, inputStream, fileSize ?: 0L)
    }

    /** The send button's path for a chat without a running form. */
    private fun onVisitorNameChanged(text: String) = sendMessage(text)

    /** The send button's path while a form collects the visitor's answers. */
    private fun onChatIdChanged(text: String) = sendQuestionMessage(text, null)

    /** Clears the input once its text has been taken for sending. */
    private fun clearInputAfterSend() {
        chatViewHolder.msgEditText.setText("")
    }

    private fun clearInputCard() {
        chatViewHolder.msgEditText.setText("")
        chatViewHolder.inputCardContainer.visibility = View.GONE
    }

    private fun resetInputState() {
        chatViewHolder.msgEditText.setText("")
        updateInputState(false)
    }

    /** Sends in a chat that has an operator: after consent when it is required, as a reply or as the form's answer. */
    private fun sendWithConsent(text: String, isFormAnswer: Boolean = false) {
        val send = {
            chatViewHolder.msgEditText.setText("")
            if (isFormAnswer) sendInputCardValue(text) else sendReplyMessage(text)
        }
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showConsentDialog(chat?.chid ?: "temp_chid") { _, _ ->
                acceptGdprConsent()
                send()
            }
        } else {
            send()
        }
    }

    /** Without a chat the text starts one as its question. */
    private fun sendWhenUnassigned(text: String) = sendQuestion(text)

    /** A chat waiting for its form takes the text as the form's answer. */
    private fun sendWhenEnded(text: String) = sendQuestionMessage(text, null)

    /** A withdrawn question (status 6) is asked again. */
    private fun sendWhenWaiting(text: String) = handleQuestionSend(text)

    private fun sendWhenQueued(question: String) = handleQuestionSend(question)

    private fun sendWhenClosed(question: String) = sendQuestion(question)

    private fun sendMessageWithListener(question: String) = sendReplyMessage(question)

    private fun sendChatMessage(chat: SalesIQChat?, message: Message?, isNew: Boolean) {
        // A chat without a visitor has not started: its question (asked before the department was
        // picked) starts it. Any other message goes on the chat.
        if (chat != null && chat.visitorid == null && message?.messageType == Message.Type.Question) startConversation(chat)
        else if (message != null) sendMessageToChat(chat, message)
    }

    /** Sends the messages that were still waiting to go out. */
    private fun sendLogs(messages: List<Message>) {
        messages.filter { it.chatId == chat?.chid }.forEach { sendMessageToChat(chat, it) }
    }

    private fun retryPendingAction() = loadPendingMessages()

    private fun handleQuestion(chat: SalesIQChat?, message: Message?, addToList: Boolean) {
        if (chat == null || message == null) return
        if (addToList) onQuestionConfirmed(message, chat, chat, false) else requestConsentAndSend(chat, message, false)
    }

    /** Asks the reopened chat's question again; the time is the question's id. */
    private fun handleQuestionResponse(chid: String, question: String?, time: String) {
        val message = buildMessage(chat?.takeIf { it.chid == chid }, question, time.toLongOrNull() ?: TimeUtil.currentTime(),
            Message.Type.Question, Message.Status.Sending)
        requestConsentAndSend(chat, message, false)
    }

    private fun forwardQuestion(chat: SalesIQChat?, question: String, options: Message.RespondedMessage?) =
        handleQuestionSend(question, options)

    private fun resumeConversation(chat: SalesIQChat?) {
        chat?.let { requestConsentAndSend(it, chatViewModel.getQuestionBlocking(it.chid), false) }
    }

    private fun openChat(chat: SalesIQChat?) {
        this.chat = chat
        refreshChatState()
    }

    private fun openConversationForm(message: Message?) = sendFormMessage(message)

    private fun startChat(question: String?) = handleNewChatRequest(question, null)

    private fun startFormChat(question: String?) = sendQuestionMessage(question, null)

    private fun submitFormMessage(isQuestionAdded: Boolean) = startFormFlow(chat?.isTriggeredChat == true)

    /** Validates the text against the last card and sends it; the callback hears whether it went out. */
    private fun submitInputCard(text: String?, sendOnSuccess: Boolean, onSent: (Boolean) -> Unit) {
        validateInput(text, sendOnSuccess) { error -> onSent(error == null) }
    }

    private fun handleFormContext() = sendInputCardValue(chatViewHolder.msgEditText.text.toString())

    /** Marks the chat as started and refreshes the screen for it. */
    private fun handleChatStarted(started: Boolean) {
        isChatOpened = started
        refreshChatState()
    }

    private fun handleMessageAction(data: MessageOperationData) = bindMessageActions(data)

    private fun joinProactiveChat() = showConsentDialog(chat, LiveChatUtil.getChatConsentConfig())

    private fun showGdprConsentDialog(question: String?, onAccept: DialogInterface.OnClickListener) =
        showConsentDialog(chat?.chid ?: "temp_chid", onAccept)

    private fun onChatConsentAccepted(chat: SalesIQChat?) {
        acceptGdprConsent()
        chat?.let { ConversationManager.syncConversation(it) }
        refreshChatState()
    }

    private fun onConsentDeclined(chatID: String, di: DialogInterface, which: Int) {
        di.dismiss()
        updateQueueLayout()
    }

    private fun onConsentCancelled(chatID: String, di: DialogInterface) {
        updateQueueLayout()
    }

    private fun dismissAndGoBack(di: DialogInterface, which: Int) {
        di.dismiss()
        activity?.finish()
    }

    private fun onInvalidConversationDialogDismissed(di: DialogInterface) {
        activity?.finish()
    }

    private fun showAlertDialog(
        title: String,
        message: String,
        onPositive: DialogInterface.OnClickListener,
        onDismiss: DialogInterface.OnDismissListener
    ) {
        alertDialog = DialogBuilder.showAlertDialog(
            context = context,
            title = title,
            message = message,
            positiveButtonText = getString(android.R.string.ok),
            positiveButtonListener = onPositive,
            dismissListener = onDismiss
        )
    }

    private fun showConnectionError() {
        context?.let { Toast.makeText(it, R.string.mobilisten_text_turn_on_internet, Toast.LENGTH_SHORT).show() }
    }

    private fun onEmailDialogShow(dialog: AlertDialog, layout: LinearLayout, editText: EditText, di: DialogInterface) {
        editText.requestFocus()
        LiveChatUtil.showKeyboard(editText)
    }

    /** The list can take a send from the input when it holds more than blanks. */
    private fun canSendOrEdit(): Boolean = !isInputBlank()

    /** True when the send button shows the send icon rather than the microphone. */
    private fun isAgentWaitingIdle(): Boolean = !isInputBlank() || !isVoiceMessageEnabled()

    private fun isChatReadyFlag(): Boolean = isMessagesLoaded

    private fun isFeatureEnabled(): Boolean = NetworkUtils.isConnected()

    private fun isLargeLayout(): Boolean = DisplayUtil.isTablet()

    /** The attach button shows while the chat is open and file sharing is on. */
    private fun isWaitingForAgent(): Boolean =
        chat != null && (chat?.status == 1 || chat?.status == 2) && isFileSharingEnabled()

    private fun hasPendingMessages(): Boolean = pendingMessages.isNotEmpty()

    private fun hideChatInput(hideKeyboard: Boolean) {
        if (hideKeyboard) LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
        hideInputArea(true)
    }

    private fun checkEmptyChat() {
        chatViewHolder.emptyView.visibility = if (hasMessages() || isFromStartChat()) View.GONE else View.VISIBLE
    }

    /** Stamps the current draft as gone once a new message is typed. */
    private fun prepareForNewMessage() {
        draft = ""
        isAtBottom = true
    }

    private fun prepareForQuestion() {
        chatViewHolder.msgEditText.setText("")
        chatViewHolder.statusLayout.visibility = View.GONE
    }

    private fun prepareMessageScroll(message: Message) {
        messageToHighlight = message
    }

    private fun prepareAttenderBanner() {
        chatViewHolder.getAttenderBanner().clearAnimation()
    }

    /** Tells the visitor that a retried message could not be sent. */
    private fun showErrorDialog(canRetry: Boolean) {
        showError(getString(InputCardStrings.requestFailed), 0)
    }

    /** Shows [chat] in the screen: the list's chat and every view that depends on it. */
    private fun bindChat(chat: SalesIQChat?) {
        this.chat = chat
        chatAdapter?.setChat(chat)
        refreshChatState()
    }

    private fun getAttender(name: String): String = LiveChatUtil.unescapeHtml(name).toString()

    /** Marks that the attender banner is on screen. */
    private fun setFormContextStarted(started: Boolean) {
        activeHeader = started
    }

    private fun getEnterAnimation(): Animation? = showAnimation

    private fun getExitAnimation(): Animation? = hideAnimation

    private fun getBottomMargin(): Float =
        (chatViewHolder.chatLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?.toFloat() ?: 0f

    private fun getFormListener(): MessagesAdapter? = chatAdapter

    private fun getQuickActionsAdapter(): OptionsAdapter = attachmentAdapter

    @JvmName("scrollHistoryOf")
    private fun getScrollHistory(): MessageScrollHistory = lazyScrollStack.value

    private fun pendingScrollPosition(): Int = pendingRequestCode ?: 0

    private fun scrollToPendingPosition() {
        layoutManager?.scrollToPosition(pendingScrollPosition())
        pendingRequestCode = null
    }

    /** Scrolls the list to a position (the bottom by default), calling back once it is visible. */
    private fun scrollToPosition(
        recyclerView: RecyclerView,
        position: Int = 0,
        offset: Int? = null,
        reverse: Boolean = true,
        onScrolled: (() -> Unit)? = null
    ) {
        ScrollToPositionCoroutine(recyclerView, position, reverse, onScrolled, offset).runOn(lifecycleScope)
    }

    private fun onReachedBottom() {
        messageScrollStack.clear()
        chatViewHolder.getScrollToBottomView().visibility = View.GONE
    }

    private fun onRecyclerAttached(recyclerView: RecyclerView) = scrollToBottom()

    private fun updateCachedWidth() {
        cachedWidth = findFirstVisiblePosition()
    }

    private fun refreshFooter() = updateAttachButton()

    private fun refreshInputLayout() = updateInputType(lastMessage)

    private fun refreshLayoutSize() = updateChatViewWidth()

    private fun refreshMessages(scrollToBottom: Boolean) {
        showMessages(chatViewModel.messagesStateFlow.value ?: emptyList())
        if (scrollToBottom) scrollToBottom()
    }

    /** Restores the chat's draft into an empty input. */
    private fun updateDraftVisibility() {
        val draft = chat?.draft
        if (!draft.isNullOrEmpty() && chatViewHolder.msgEditText.text.isNullOrEmpty()) {
            setDraftText(chatViewHolder.msgEditText, draft)
        }
    }

    /** Ends a voice note: the recording bar goes and the input comes back. */
    private fun endVoiceNote() {
        audioRecorded = false
        recordingTimerRunning = false
        chatViewHolder.recordingLayout.visibility = View.GONE
        chatViewHolder.recordButton.visibility = View.VISIBLE
        chatViewHolder.chatContainer.x = 0f
        chatViewHolder.chatContainer.alpha = 1f
    }

    private fun onTimerFinish() {
        chatViewHolder.timer_layout.visibility = View.GONE
    }

    private fun onKeyboardStateChanged(isTriggered: Boolean) {
        if (!isTriggered) focusMessageInput()
    }

    private fun onReopenClick() {
        chatViewHolder.reopenView.visibility = View.GONE
        showChatInput()
    }

    private fun onReopenQuestionReady() {
        chatViewHolder.reopenView.visibility = View.GONE
    }

    private fun onHandOffClicked(view: View) {
        chatViewHolder.getHandOffLayout().visibility = View.GONE
        handOffAcknowledgement?.let { sendReplyMessage(it) }
    }

    private fun onAdvertiseBadgeClick(view: View) = onWebsiteClick(view)

    private fun onSyncRequested() {
        ConversationManager.syncConversation(chat)
    }

    internal fun onChatUpdated(chat: SalesIQChat?) {
        if (chat != null) this.chat = chat
        refreshChatState()
    }

    /** Picked files are handled like a picker result, one at a time. */
    private fun onFilesPicked(uris: List<Uri>) {
        uris.forEach { uri -> handleActivityResult(ActivityResult(Activity.RESULT_OK, Intent().setData(uri))) }
    }

    private fun onCameraResult(result: ActivityResult) {
        lifecycleScope.launch { SaveImageToGalleryCoroutine(result, this@ChatFragment).invokeCoroutine(this) }
    }

    private suspend fun processActivityResult(result: ActivityResult) {
        coroutineScope { HandleAttachmentCoroutine(result, this@ChatFragment).runOn(this) }
    }

    /** Results that come back through onActivityResult refresh the input and the attach button. */
    private suspend fun onActivityResultReceived(requestCode: Int) {
        LiveChatUtil.log("ChatFragment: activity result for $requestCode")
        updateInputState(isChatActive())
        updateAttachButton()
    }

    /** A "refreshchat" broadcast for this chat reloads it from the store. */
    private suspend fun handleBroadcast(intent: Intent) {
        if (intent.getStringExtra("message") != "refreshchat") return
        val chid = intent.getStringExtra("chid") ?: return
        if (chid != currentChid()) return
        chat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chid) } ?: chat
        refreshChatState()
    }

    /** Follows the refresh broadcasts while the view exists. */
    private fun observeChatEvents() {
        val context = context ?: return
        val broadcasts = LocalBroadcastManager.getInstance(context)
        broadcasts.registerReceiver(chatBroadcastReceiver, IntentFilter("receivelivechat"))
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) broadcasts.unregisterReceiver(chatBroadcastReceiver)
        })
    }

    private suspend fun feedbackPrompt(message: Message) {
        coroutineScope { FeedbackPromptCoroutine(message, this@ChatFragment).startOn(this) }
    }

    private suspend fun endChatTimer(chat: SalesIQChat?) {
        if (chat != null) coroutineScope { EndChatTimerCoroutine(this@ChatFragment, chat).startOn(this) }
    }

    /** Reads the chat again from the store and refreshes the screen for it. */
    private suspend fun fetchChatDetails(chid: String?) {
        chat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chid) } ?: chat
        refreshChatState()
    }

    private fun loadChat(): SalesIQChat? = LiveChatUtil.getChatFromConvID(conversationId) ?: LiveChatUtil.getChat(chatId2)

    private suspend fun loadChatSuspended() = resolveChatSuspended(getChatId(), getDraftText())

    /** Looks the chat up by conversation id, then by chid, and makes it the view model's conversation. */
    private suspend fun resolveChatSuspended(convId: String?, chid: String?) {
        val resolved = withContext(Dispatchers.IO) {
            LiveChatUtil.getChatFromConvID(convId) ?: LiveChatUtil.getChat(chid)
        } ?: return
        chat = resolved
        conversationId = resolved.convID
        chatId2 = resolved.chid
        chatViewModel.setAndRefreshCurrentConversationData(resolved.convID, resolved.chid)
    }

    /** Loads older messages when the list is scrolled to its top. */
    private fun loadMoreMessages() {
        chatViewModel.messagesStateFlow.value?.firstOrNull()?.let { syncTranscript(it) }
    }

    private fun startChatWaitingTimer(chid: String?) {
        WaitingTimer.start(LiveChatUtil.getChatWaitingTime())
    }

    private fun writeFile(stream: InputStream, name: String, timestamp: Long): File? =
        AttachmentFileUtil.writeFileToCacheDirectory(stream, AttachmentFileUtil.getFileName(name, timestamp))

    private fun sendFile(stream: InputStream, file: File?, mimeType: String?, size: Long, name: String, timestamp: Long) {
        if (file != null) uploadFile(stream, file, mimeType ?: "*/*", size, name)
    }

    /** Builds the chat screen once its view exists: the list, the chat, the observers and the input. */
    private fun initChatView() {
        lifecycleScope.launch {
            setupChat(conversationId, chatId2)
            initializeChat()
            startMessageObservers()
            observeMessageState()
            refreshChatState()
        }
    }

    /** The options for a long-pressed message, shown as a list dialog. */
    private inner class MessageActionsSheet {
        private var chat: SalesIQChat? = null
        private var message: Message? = null

        fun setChat(chat: SalesIQChat?) {
            this.chat = chat
        }

        fun setMessage(message: Message?) {
            this.message = message
        }

        fun showActions(manager: FragmentManager, tag: String, edit: Boolean, delete: Boolean, reply: Boolean, input: View) {
            val context = context ?: return
            val actions = listOfNotNull(
                MessageAction.Copy,
                MessageAction.Reply.takeIf { reply },
                MessageAction.Edit.takeIf { edit },
                MessageAction.Delete.takeIf { delete }
            )
            AlertDialog.Builder(context)
                .setItems(actions.map { it.name }.toTypedArray()) { dialog, which ->
                    dialog.dismiss()
                    onMessageActionSelected(MessageOperationData(actions[which], message))
                }
                .show()
        }
    }

    /** Shows each new message list. */
    private class ListUpdateCoroutine(private val fragment: ChatFragment) : suspend (List<Message>?) -> Unit {
        override suspend fun invoke(list: List<Message>?) {
            fragment.isMessagesLoaded = true
            onMessagesLoaded(fragment, list ?: emptyList())
        }
    }

    /** Redraws the list's loaders when the sync state changes. */
    private class SyncMessagesCoroutine(private val fragment: ChatFragment) : suspend (MessageSyncData) -> Unit {
        override suspend fun invoke(syncData: MessageSyncData) {
            fragment.showMessages(fragment.chatViewModel.messagesStateFlow.value ?: emptyList())
        }
    }

    /** Redraws the rows when a transfer's progress changes. */
    private class ProgressUpdateCoroutine(private val fragment: ChatFragment) : suspend (Any?) -> Unit {
        override suspend fun invoke(progress: Any?) {
            fragment.chatAdapter?.notifyDataSetChanged()
        }
    }

    /** Counts a voice note's length while it records. */
    private inner class RecordingTimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            recordingDuration += 1000L
            sendEmptyMessageDelayed(0, 1000L)
        }
    }

    /** Holds the fragment-wide helpers that have no view. */
    private class Delegate


    /** Sends a captured image that has been resized into the cache. */
    internal fun sendFileMessage(file: File?, mimeType: String?, fileSize: Long, fileName: String?, imageId: Long) {
        if (file != null) uploadFile(null, file, mimeType ?: "image/jpeg", fileSize, fileName)
    }

    // ---- other names the slices use for the members above (one thing, one member; these only forward) ----

    private fun setViewModel(viewModel: ChatViewModel) {
        chatViewModel = viewModel
    }

    @JvmName("chatViewModelFunction")
    internal fun getChatViewModel(): ChatViewModel = chatViewModel

    internal fun chatViewModel(): ChatViewModel = chatViewModel

    private val vm: ChatViewModel
        get() = chatViewModel

    private val viewModel: ChatViewModel
        get() = chatViewModel

    private var salesIQChat: SalesIQChat?
        get() = chat
        set(value) {
            chat = value
        }

    private var voiceRecorder: VoiceRecorder?
        get() = mediaRecorder
        set(value) {
            mediaRecorder = value
        }

    internal fun currentChat(): SalesIQChat? = chat

    internal fun chatViewHolder(): ChatViewHolder = chatViewHolder

    /** The context whose theme gives the chat's link colour. */
    internal fun chatColor(): Context? = context

    private fun hasUnsavedEdit(): Boolean = hasUnsavedEdit

    private fun onProactiveChatResult(key: String, bundle: Bundle) = onFragmentResult(key, bundle)

    private fun setupQuestion(): String? = applyInitialQuestion()

    private fun isStartChatRequest(): Boolean = isFromStartChat()

    private fun launchCameraCapture() = captureCameraImage()

    private fun updateAtBottom() = updateIsAtBottom()

    private fun onChatLayoutChanged() = updateIsAtBottom()

    private fun getScrollPosition(): Int = findFirstVisiblePosition()

    private fun firstVisiblePosition(): Int = findFirstVisiblePosition()

    private fun isKeyboardShown(): Boolean = isImeVisible()

    private fun updateHandOffOptions(messages: List<Message>) = updateHandOffView(messages)

    private fun changeDepartment(department: Channel.Department) = onDepartmentSelected(department)

    private fun createReopenMessage(question: String?): Long = addReopenQuestion(question)

    private fun resetViews() = resetChatView()

    private fun setDraft(editText: EditText, draft: String?) = setDraftText(editText, draft)

    private fun setEditTextValue(editText: EditText, value: String) = setDraftText(editText, value)

    private fun retryMessage(message: Message) = retrySend(message)

    private fun onRetryRequested(message: Message) = retrySend(message)

    private fun updateSessionState(startTime: Long, limit: Int) = startCountdown2(startTime, limit)

    private fun updateSessionState(fragment: ChatFragment, startTime: Long, limit: Int) = startCountdown2(startTime, limit)

    private fun refreshChatState2() = refreshChatState()

    private fun refreshLayout() = refreshChatState()

    private fun onRefresh2() = refreshChatState()

    private fun onHandlerMessage() = updateViewState()

    internal fun updateChatUi() = updateViewState()

    private fun stopRecording() = stopVoiceRecording()

    private fun handleFormContextStarted() = handleFormContext()

    private fun showErrorFor(fragment: ChatFragment, message: String?, code: Int) = showError(message, code)

    private fun onSendFailed(message: String?, code: Int) = showError(message, code)

    internal fun showErrorMessage(message: String?, code: Int) = showError(message, code)

    internal fun showStatusError(message: String?, code: Int) = showError(message, code)

    internal fun showClosedError(message: String?, code: Int) = showError(message, code)

    internal fun clearFileInput() = clearAttachmentState()

    internal fun onChatResolved(chat: SalesIQChat?) = onChatUpdated(chat)

    private fun markMessagesRead() = markMessageAsRead()

    private fun onAudioPermissionResult(granted: Boolean) = onRecordAudioPermissionResult(granted)

    private fun onFileResult(result: ActivityResult) = handleActivityResult(result)

    private fun onGalleryResult(result: ActivityResult) = handleActivityResult(result)

    private fun onMediaScanCompleted(result: ActivityResult) = handleActivityResult(result)

    private fun onChatLayoutChange(
        fragment: ChatFragment, recyclerViewCurrentHeight: Ref.IntRef, v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) = onChatLayoutChange(recyclerViewCurrentHeight, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)

    private fun updateCachedWidth(fragment: ChatFragment) = updateCachedWidth()

    private fun updateAdapterWidth(fragment: ChatFragment) = updateAdapterWidth()

    private fun onOptionSelected(dialogAdapter: OptionsAdapter, fragment: ChatFragment, position: Int) =
        onOptionSelected(dialogAdapter, position)

    private fun onScrollToBottomClick(fragment: ChatFragment, view: View) = onScrollToBottomClick(view)

    private fun onDialogDismissed(fragment: ChatFragment, di: DialogInterface) = onDialogDismissed(di)

    private fun onEditCancelClick(holder: ChatViewHolder, fragment: ChatFragment, v: View?) = onEditCancelClick(holder, v)

    private fun getDraftText(fragment: ChatFragment): String? = getDraftText()

    private fun sendLogs(fragment: ChatFragment, messages: List<Message>) = sendLogs(messages)

    private suspend fun endChatTimer(fragment: ChatFragment, chat: SalesIQChat?) = endChatTimer(chat)

    private fun onSyncRequested(fragment: ChatFragment) = onSyncRequested()

    private fun retryPendingAction(fragment: ChatFragment) = retryPendingAction()

    private fun dismissAndGoBack(fragment: ChatFragment, di: DialogInterface, which: Int) = dismissAndGoBack(di, which)

    private fun onInvalidConversationDialogDismissed(fragment: ChatFragment, di: DialogInterface) = onInvalidConversationDialogDismissed(di)

    private fun onBackClicked(view: View) = onBackClicked(this, view)

    private fun onEmailConfirmed(editText: EditText, dialog: DialogInterface, which: Int) = onEmailConfirmed(editText, this, dialog, which)

    private fun showConfirmDialog(message: String?, confirmer: DialogInterface.OnClickListener) =
        showConfirmDialog(null, message, confirmer, null)

    @get:JvmName("bottomLayoutView")
    private val bottomLayout: ConstraintLayout
        get() = getBottomLayout()

    private fun Int?.isEqualTo(other: Int): Boolean = this == other

    private fun openFilePicker(message: Message) = onFileUploadRequested(message)

    private fun scrollToFullBottom(recyclerView: RecyclerView, bottom: Int) = Companion.scrollToFullBottom(recyclerView, bottom)

    private fun scrollToBottom(recyclerView: RecyclerView, bottom: Int) = Companion.scrollToBottom(recyclerView, bottom)

    private fun setAutoScrollEnabled(enabled: Boolean) = setAutoScrollEnabled(this, enabled)

    private fun onConsentDismissed(chat: SalesIQChat?, dialog: DialogInterface, which: Int) = onConsentDismissed(chat, this, dialog, which)

    private fun restoreDraft(text: EditText, value: String?) = setDraftText(text, value)

    private fun sendMessage(text: String, type: Message.Type?) = sendContextMessage(text, type)

    private fun onQuestionConfirmed(
        fragment: ChatFragment,
        questionMessage: Message?,
        currentChat: SalesIQChat,
        sendChat: SalesIQChat?,
        isOnline: Boolean,
        di: DialogInterface,
        which: Int
    ) {
        if (questionMessage != null) onQuestionConfirmed(questionMessage, currentChat, sendChat, isOnline)
    }

    private fun onDialogConfirmed(fragment: ChatFragment, question: String?, di: DialogInterface, which: Int) =
        onDialogConfirmed(question ?: "", di, which)

    private fun prefillMessageText(fragment: ChatFragment, question: String?, di: DialogInterface?) =
        prefillMessageText(question ?: "", di)

    // ---- nested types repeated across slices, one each ----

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

    /**
     * Every message posted to this handler runs updateViewState() on the main thread, whatever its
     * what value.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    companion object {
        private var lastPickedId: Int? = null

        private const val CHAT_FRAGMENT_RESULT_LISTENER = "chat_fragment_result_listener"

        /**
         * Stored in the companion, so the value is shared across fragment instances for the life
         * of the process.
         */
        private var lastKeyboardHeight: Int? = null

        private fun onMediaScanned(path: String?, uri: Uri?) {
            // Nothing to do once the scan completes.
        }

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
            if (NetworkUtils.isConnected()) {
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

        /** Shows the edited or replied message's preview once its bar has opened. */
        @JvmStatic
        fun dispatchMessageAction(message: Message?, holder: ChatViewHolder) = loadAttachmentPreview(message, holder)

        /** Keeps the list on its newest row after the bar above the input opened. */
        @JvmStatic
        fun resetChatState(fragment: ChatFragment) = fragment.scrollToBottom()

        /** The transcript dialog's other button only closes it. */
        private fun onConfirmClick(fragment: ChatFragment, di: DialogInterface, which: Int) {
            di.dismiss()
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
                object : ChatActionListener {
                    override fun onSuccess() {

                    }

                    override fun onStart() {}

                    override fun onError(chid: String?, reason: Int, res: String?) {
                        fragment.showError(res, reason)
                    }
                }
            ).start()
        }

        @JvmStatic
        private fun loadAttachmentPreview(message: Message?, viewHolder: ChatViewHolder) {
            // Preview source priority is the local file, then the display card image, then the
            // card data image. A local file is used only when its length is above zero;
            // File.length() returns 0 for a missing file, so that also falls through.
            val previewFile: Any? =
                message?.extras?.localFilePath?.let {
                    val file = File(it)
                    if (file.length() > 0) file else null
                } ?: message?.meta?.displayCard?.image
                ?: message?.meta?.cardData?.value?.image

            if (previewFile != null) {
                ImageLoader.loadImage(
                    viewHolder.editOrReplyAttachmentPreviewImageView,
                    previewFile,
                    requestListener = object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            ViewBorderUtil.show(viewHolder.editOrReplyAttachmentPreviewImageView)
                            // Returning false lets Glide place the loaded drawable into the view.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            ViewBorderUtil.hide(viewHolder.editOrReplyAttachmentPreviewImageView)
                            // Returning true marks the failure as handled, so Glide leaves the
                            // view unchanged and only the border is hidden.
                            return true
                        }
                    }
                )
                return
            }

            // Without a loadable image, the Base64 blur image is decoded into a bitmap instead;
            // when there is none, the preview border is hidden.
            val imageString: String? = message?.attachment?.blurImage

            if (ObjectUtil.isNotEmpty(imageString)) {
                val imageByte = Base64.decode(message?.attachment?.blurImage, Base64.DEFAULT)
                val bm = WeakReference(
                    BitmapFactory.decodeByteArray(
                        imageByte,
                        0,
                        imageByte.size
                    )
                )
                viewHolder.editOrReplyAttachmentPreviewImageView.setImageBitmap(bm.get())
                ViewBorderUtil.show(viewHolder.editOrReplyAttachmentPreviewImageView)
            } else {
                ViewBorderUtil.hide(viewHolder.editOrReplyAttachmentPreviewImageView)
            }
        }

        private fun onConsentDismissed(chat: SalesIQChat?, f: ChatFragment, d: DialogInterface, x: Int) {
            // Dismissing consent sets status 7, clears the pending question and syncs the chat.
            chat?.status = 7
            chat?.question = ""
            ConversationManager.syncConversation(f.chat)
            d.dismiss()

        }

        private fun onResponseDialogConfirmed(
            f: ChatFragment,
            r: Message.RespondedMessage?,
            q: String,
            d: DialogInterface,
            n: Int
        ) {
            // Consent is recorded before the question is sent, either as a reply to r or as a
            // plain question.
            f.acceptGdprConsent()
            if (r != null)
                f.handleQuestionSend(q, r)
            else
                f.sendQuestionMessage(q, null)

            f.updateQueueLayout();
        }

        private fun onDialogDismissed2(f: ChatFragment, d: DialogInterface) {
            // Dismissal is reported as a cancelled result for request code 305.
            f.onActivityResult(305, Activity.RESULT_CANCELED, null)
        }

        private fun onConsentAccepted(
            f: ChatFragment,
            chat: SalesIQChat?,
            message: Message?,
            z1: Boolean,
            d: DialogInterface,
            which: Int
        ) {
            // The overlay is hidden and consent recorded before the message is sent.
            ViewBorderUtil.hide(f.overlayView)
            f.acceptGdprConsent()
            f.sendChatMessage(chat, message, z1)
        }

        // Hides the keyboard on the IME "done" action or a hardware enter key press

        private fun onEditorSendAction(f: ChatFragment, view: TextView, actionId: Int, event: KeyEvent): Boolean {
            // Triggers on the IME done action alone, or on an enter key-down; && binds tighter
            // than ||.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                ObjectUtil.isNotNull(event) && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                val manager = f.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                manager?.hideSoftInputFromWindow(f.chatViewHolder.messageEditText.windowToken, 0)
            }
            // Returning false leaves the editor's default action handling in place.
            return false
        }

        fun getInputViewHolder(fragment: ChatFragment) = fragment.attachmentHolder

        fun setAutoScrollEnabled(fragment: ChatFragment, enabled: Boolean) { fragment.autoScrollEnabled = enabled }

        fun getMaxDisplayCount(fragment: ChatFragment) = fragment.maxDisplayCount
        // This writes isAtBottom2.

        fun setKeyboardShown(fragment: ChatFragment, shown: Boolean) { fragment.isAtBottom2 = shown }

        private fun getHandler(fragment: ChatFragment) = fragment.handler

        fun restoreDraft(fragment: ChatFragment, text: EditText, value: String) = fragment.setDraftText(text, value)
        // The position is stored in pendingRequestCode.

        fun setScrollPosition(fragment: ChatFragment, position: Int?) { fragment.pendingRequestCode = position }
        // This returns recordingTicks.

        fun getUnreadCount(fragment: ChatFragment) = fragment.recordingTicks

        private fun finishOnDismiss(fragment: ChatFragment, di: DialogInterface) { fragment.activity?.finish() }

        private fun onResumeRefresh(shouldRefresh: Boolean, fragment: ChatFragment) { if (shouldRefresh) fragment.scrollToBottom() }

        private fun onMessagesLoaded(fragment: ChatFragment, list: List<Message>) {
            val wasEmpty = fragment.lastMessage == null
            // wasEmpty must be read before lastMessage is overwritten here.
            fragment.lastMessage = list.lastOrNull() as Message?
            fragment.refreshMessageViews(wasEmpty)
            fragment.showMessages(list)
            fragment.markMessagesRead()
            fragment.pendingMessage?.let { message ->
                fragment.scrollToMessage(message, false)
            }
            // Opens the keyboard once when the arguments ask for it.
            val arguments = fragment.arguments
            if (arguments != null && arguments.getBoolean("should_open_keyboard")) {
                fragment.focusMessageInput()
                // The flag is removed after use, so later loads do not open the keyboard again.
                fragment.arguments?.remove("should_open_keyboard")
            }
            fragment.lastLoadedMessage = list.lastOrNull() as Message?
        }

        private fun scrollToBottom(
                recyclerView: RecyclerView,
                bottom: Int,
        ) {
            // scrollBy is relative, so bottom is a pixel offset from the current position, not an
            // absolute position.
            recyclerView.scrollBy(0, bottom)
            LiveChatUtil.log("ChatRecyclerView: Scrolling to bottom(Item count 1)")
        }

        private fun scrollToFullBottom(
                recyclerView: RecyclerView,
                bottom: Int,
        ) {
            recyclerView.scrollBy(0, bottom)
            LiveChatUtil.log("ChatRecyclerView: Scrolling to full bottom(Item count 1)")
        }

    }
}

object AnonIdProvider {
    fun fetchAnonId(): String = LiveChatUtil.getAnnonID()
}


/**
 * SendMessageCoroutine — converts [value] through Message.Converter.
 */
class SendMessageCoroutine(private val value: String) {
    suspend fun invokeCoroutine(scope: CoroutineScope): Any? =
        Message.Converter.fromString(value)
}

/**
 * SendMessageCoroutineFallback — same conversion as [SendMessageCoroutine], used on the fallback path.
 */
class SendMessageCoroutineFallback(private val value: String) {
    suspend fun invokeCoroutine(scope: CoroutineScope): Any? =
        Message.Converter.fromString(value)
}


/**
 * SaveImageToGalleryCoroutine — handles the result of an image capture:
 * registers the captured file with the media scanner, resizes it and sends it
 * when the current chat allows it.
 */
class SaveImageToGalleryCoroutine(
    private val result: ActivityResult?,
    private val fragment: ChatFragment
) {
    private fun onMediaScanCompleted(path: String?, uri: Uri?) {}

    suspend fun invokeCoroutine(scope: CoroutineScope) {
        // -1 is Activity.RESULT_OK, so cancelled or failed captures, and captures with no stored
        // URI, do nothing.
        if (result != null && result.resultCode == -1 && isNotNull(CaptureState.capturedImageUri)) {
            
            
            val context = fragment.context
            // This notifies observers of the captured URI that its content changed.
            if (context != null) CaptureState.capturedImageUri?.let { context.contentResolver?.notifyChange(it, null) }
            
            val file = withContext(Dispatchers.IO) {
                AttachmentFileUtil.getFileFromDisk(AttachmentFileUtil.getFileNameFromUri(CaptureState.capturedImageUri))
            }
            // This registers the captured file with the media scanner so it shows in the gallery.
            // The scan callback does nothing.
            MediaScannerConnection.scanFile(fragment.requireContext(), arrayOf(file?.absolutePath), null) { path, uri ->
                onMediaScanCompleted(path, uri)
            }
            try {
                val mimeType = MobilistenUtil.FileUtils.getMimeType(CaptureState.capturedImageUri)
                val imageNameInMBP = TimeUtil.currentTime()
                var resizedFile: File? = null
                var fileSize: Long = 0L
                val fileName = file?.name
                
                // Resizing and reading the size both run on the IO dispatcher. withContext returns
                // only after the block finishes, so both values are set before they are read
                // below.
                withContext(Dispatchers.IO) {
                    resizedFile = AttachmentFileUtil.checkImageDimension(file, AttachmentFileUtil.getFileName(fileName, imageNameInMBP))
                    
                    fileSize = resizedFile?.length() ?: 0L
                }
                
                // Files of 51,200,000 bytes or more are deleted and reported by a toast instead of
                // being sent. A missing resized file counts as size 0.
                if (fileSize < 51200000L) {
                    if (fragment.currentChat == null) {
                        val errorStringId = InputCardStrings.fileShareUnavailable
                        val errorMessage = fragment.getString(errorStringId)
                        fragment.showErrorMessage(errorMessage, errorStringId)
                        fragment.clearFileInput()
                        fragment.updateChatUi()
                    } else {
                        
                        
                        val status = fragment.currentChat?.getStatus()
                        
                        // Status 7 returns at once. Status 6 gets its own closed-chat error, and
                        // every other status sends the file.
                        if (status == 7) {
                            val errorStringId = InputCardStrings.fileShareUnavailable
                            val errorMessage = fragment.getString(errorStringId)
                            fragment.showStatusError(errorMessage, errorStringId)
                            fragment.clearFileInput()
                            fragment.updateChatUi()
                            // This returns from the whole function, not just from the try block.
                            return
                        }
                        
                        
                        if (status == 6) {
                            val errorStringId = InputCardStrings.fileShareUnavailable
                            val errorMessage = fragment.getString(errorStringId)
                            fragment.showClosedError(errorMessage, errorStringId)
                            fragment.clearFileInput()
                            fragment.updateChatUi()
                        } else {
                            fragment.updateChatUi()
                            fragment.sendFileMessage(
                                file = resizedFile,
                                mimeType = mimeType,
                                fileSize = fileSize,
                                fileName = fileName,
                                imageId = imageNameInMBP
                            )
                        }
                    }
                } else {
                    resizedFile?.delete()
                    
                    val toastStringId = InputCardStrings.fileSizeExceeded
                    Toast.makeText(ZohoLiveChat.getApplicationManager()?.getApplication(), toastStringId, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Failures while resizing or sending are only logged, and the file input is not
                // cleared.
                LiveChatUtil.log(e)
            }
        }
    }
}


/**
 * SendDraftCoroutine — finishes a send: reports the outcome, clears the draft,
 * syncs the conversation and sends the pending text.
 */
class SendDraftCoroutine(
    private val onCompletion: ((Boolean) -> Unit)?,
    private val success: Ref.BooleanRef,
    private val fragment: ChatFragment,
    private val isFormSend: Boolean,
    private val draftText: Ref.ObjectRef<String?>,
    private val errorMessage: Ref.ObjectRef<String?>
) {
    suspend fun invokeCoroutine(scope: CoroutineScope) {
        // The caller always hears the outcome first, even on failure.
        onCompletion?.invoke(success.element)
        // On failure the draft is kept. An error appears only if a message was set.
        if (!success.element) {
            errorMessage.element?.let { MobilistenUtil.showMessage(it) }
            return
        }
        
        // The draft is cleared only after a successful send.
        fragment.currentChat?.setDraft("")
        if (isFormSend) {
            
            val currentForm = fragment.chatViewModel.currentFormMessage
            val chatForForm = fragment.currentChat
            // The department substitution applies only when the pending form belongs to the
            // current conversation.
            val chatPendingForm = Form.Message.belongsTo(currentForm, chatForForm?.getConvID())
            if (chatPendingForm) {
                val chatForDept = fragment.currentChat
                val deptCheck = isNotNull(chatForDept?.getDepartmentName())
                if (deptCheck) {
                    val chatForDept2 = fragment.currentChat
                    val deptName = chatForDept2?.getDepartmentName()
                    // With a department name present, the typed text is added to the list as a
                    // message. The department name then replaces the draft, and that is what gets
                    // sent below.
                    if (deptName != null && deptName.length > 0) {
                        // Show the typed text, then send the department name in its place
                        val draftMessage = createMessage(fragment.currentChat, draftText.element)
                        if (draftMessage != null) {
                            val viewModel = fragment.chatViewModel
                            // This passes true only when the list has no messages yet.
                            val isFirst = fragment.getMessageCount() == 0
                            viewModel.addMessageAsync(draftMessage, isFirst)
                        }
                        draftText.element = fragment.currentChat?.getDepartmentName()
                    }
                }
            }
        }
        
        // The conversation is synced off the main thread before the input box is cleared and the
        // text is sent.
        withContext(Dispatchers.IO) {
            val chat = fragment.currentChat
            ConversationManager.syncConversation(chat)
        }

        val chatHolder = fragment.chatViewHolder
        val messageInput = chatHolder.getMessageInput()
        messageInput.setText("")

        // Form sends go through sendMessageText and plain sends through sendText. A null draft
        // sends nothing.
        if (isFormSend) {
            draftText.element?.let { fragment.sendMessageText(it) }
        }
        else {
            draftText.element?.let { fragment.sendText(it) }
        }
    }
}


class SendFormOrMessageAction(
    private val fragment: ChatFragment,
    private val withMessage: Boolean,
    private val message: Ref.ObjectRef<Message>,
    private val chat: SalesIQChat
) : () -> Unit {
    /**
     * With no current form message this does nothing.
     */
    fun sendPendingForm() {
        if (fragment.chatViewModel.currentFormMessage != null) {
            val currentForm = fragment.chatViewModel.currentFormMessage
            val chatForForm = fragment.currentChat
            // A form from another conversation is not resolved here. It is shown as a form message
            // on Conversation-type channels, otherwise a triggered chat is started.
            if (!Form.Message.belongsTo(currentForm, chatForForm?.getConvID())) {
                val channel = ChannelRepository.getCurrentChannel()
                if (channel?.formType == Form.Type.Conversation) {
                    fragment.addFormMessage(message.element)
                } else {
                    fragment.startTriggeredChat(chat.isTriggeredChat())
                }
                return
            }
            
            // The message is added only when withMessage is set, and it is added before the chat
            // is resolved.
            if (withMessage) {
                fragment.chatViewModel.addMessageBlocking(message.element)
            }
            
            fragment.onChatResolved(chat)
        }
    }
    
    override fun invoke() {
        sendPendingForm()
    }
}

class ChatStatusCallback(private val fragment: ChatFragment) : ChatActionListener {
    override fun onSuccess() {}
    override fun onStart() {}
    override fun onError(chid: String?, reason: Int, res: String?) {
        // This runs on the fragment's lifecycleScope, so it is cancelled once that lifecycle is
        // destroyed.
        fragment.lifecycleScope.launch {
            // Unknown reason codes fall back to the generic request-failed text.
            val msg = when (reason) {
                ChatErrorCode.NO_ONLINE_USER_IN_DEPARTMENT.code -> fragment.getString(InputCardStrings.noOnlineUserInDepartment)
                ChatErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code -> fragment.getString(InputCardStrings.chatTransferInProgress)
                else -> fragment.getString(InputCardStrings.requestFailed)
            }
            MobilistenUtil.showToast(msg, 0)
        }
    }
}
