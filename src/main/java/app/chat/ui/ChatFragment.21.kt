package app.chat.ui

import W8.c0_2
import adapters.OptionsAdapter
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import attachments.PendingImage
import base.BaseFragment
import chatview.ChatViewHolder
import chatview.QueueCountDownTimer
import com.zoho.livechat.android.j_2
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.models.d_2
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.n_2
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import conversations.ConversationHelper
import dialogs.DialogBuilder
import livechat.ui.ChatLoggerHelper
import kotlinx.coroutines.launch
import listeners.ChatActionListener
import listeners.DepartmentListener
import listeners.FileActionListener
import listeners.MessageActionListener
import listeners.TimerTickListener
import moduletypes.ModuleType
import modules.ModuleUtil
import network.NetworkUtils
import utils.ColorUtil
import utils.ObjectUtil
import utils.ViewBorderUtil
import java.text.DecimalFormat
import java.text.NumberFormat

class ChatFragment :
    BaseFragment(),
    View.OnClickListener,
    TextWatcher,
    MessageActionListener,
    ChatActionListener,
    View.OnTouchListener,
    DepartmentListener,
    TimerTickListener,
    FileActionListener {

    companion object {
    }

    private lateinit var chatViewHolder: ChatViewHolder

    // Keeps the last few scroll positions, dropping the oldest once full
    private class MessageScrollHistory {

        private val history = mutableListOf<MessageScrollData>()
        private val maxSize = 3
        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            // Returns null instead of throwing when the stack is empty.
            return if (history.isNotEmpty()) history.removeAt(history.size - 1) else null
        }

        fun clear() {
            history.clear()
        }
    }

    class MessageScrollData(val message: Message, val position: Int)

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
                            getString(r_2.a1),
                            n_2.A3,
                        ),
                    )
                }
                options.addOption(
                    d_2(
                        getString(r_2.Z0),
                        n_2.q3,
                    ),
                )
                if (LiveChatUtil.showFileShare()) {
                    options.addOption(
                        d_2(
                            getString(r_2.Y0),
                            n_2.C,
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
                .launch(c0_2.b()) {
                    LoadDataCoroutine()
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

    private var handler2: Handler? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshLayoutSize()
        // Posted so the adapter width is read after the new configuration is laid out.
        chatViewHolder.rootLayout.post { updateAdapterWidth(this) }
    }

    private var isAtBottom = false
    private var lastEnable = false

    private var lastLineCount: Int? = null
    private var cachedWidth: Int? = null

    /**
     * Every message on this handler, whatever its what, runs updateViewState on the main thread.
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: android.os.Message) {
            updateViewState()
        }
    }

    private var chat: SalesIQChat? = null
    private var draft: String = ""
    private var chatId: String? = null
    private var inputView: View? = null
    private var countdownTimer: QueueCountDownTimer? = null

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
                    ColorUtil.getAttributeColor(context, j_2.g1),
                )

                ViewBorderUtil.resetBorder(chatViewHolder.queue_divider)
            } else if (!ChatLoggerHelper.isRightToLeft()) {
                chatViewHolder.queue_text.layoutParams =
                    (chatViewHolder.queue_text.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = 8388611 // Gravity.START
                    }

                val context = chatViewHolder.queue_text.context

                chatViewHolder.queue_text.setTextColor(
                    ColorUtil.getAttributeColor(context, j_2.l1),
                )

                ViewBorderUtil.resetBorder(chatViewHolder.queue_divider)
            } else {
                chatViewHolder.queue_text.layoutParams =
                    (chatViewHolder.queue_text.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = 8388611 // Gravity.START
                    }

                val context = chatViewHolder.queue_text.context

                chatViewHolder.queue_text.setTextColor(
                    ColorUtil.getAttributeColor(context, j_2.l1),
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
            var timePattern = getResources().getString(r_2.J0)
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
                    j_2.w1,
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

    private val scrollStack: MessageScrollHistory by lazy {
        MessageScrollHistory()
    }

    private val attachmentAdapter: OptionsAdapter by lazy {
        OptionsAdapter()
    }

    private var activeDialog: AlertDialog? = null
    private var audioRecorded: Boolean = false
}
