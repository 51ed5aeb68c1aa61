package app.chat.ui

import base.BaseFragment
import extensions.applyBorder
import extensions.isEqualTo
import extensions.isNotEmpty
import extensions.orZero
import tasks.ChatEventSender
import sync.TranscriptSync
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import forms.InlineFormFragment
import formatting.ChatTextFormatter

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, listeners.CardActionListener, listeners.ReplyListener, View.OnTouchListener, listeners.ChatCallback, listeners.AttachmentListener, listeners.ScrollListener {

    private var chat: SalesIQChat? = null
    private var lastMessage: Message? = null
    private var pendingMessage: Message? = null
    private var chatId: String? = null

    private lateinit var chatViewHolder: holders.ChatViewHolder
    private var handler: Handler? = null

    private var layoutManager: LinearLayoutManager? = null

    private var isLoading = false
    private var scrollReady = false


    private var overlayView: View? = null

    private var draftText: String = ""

    // Recently scrolled messages, created on first use
    private val lazyScrollStack = lazy {
        MessageScrollHistory()
    }

    private val messageScrollStack: MessageScrollHistory
        get() = lazyScrollStack.value


    private lateinit var activityLauncher: ActivityResultLauncher<Intent>

    private lateinit var footerBinding: Lazy<ChatFooterBinding>



    /**
     * Uses h2 unless it is -1, then falls back to l2, and to 0 when the layout manager is null.
     */
    fun findFirstVisiblePosition(): Int {
        return layoutManager?.h2()?.takeIf { it != -1 }
            ?: orZero(layoutManager?.l2())
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            checkEmptyChat()
        }
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Keeps the last three scrolled messages together with their positions.
     */
    internal class MessageScrollHistory {
        private val history: LinkedList<MessageScrollData> by lazy { LinkedList() }
        private val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData) {
            // Capacity is three, so pushing a fourth entry drops the oldest one.
            if (history.size >= maxSize) {
                // Remove the oldest entry from the beginning of the list
                history.removeAt(0)
            }
            // Add the new entry to the end of the list
            history.add(messageScrollData)
        }

        fun clear() {
            history.clear()
        }

        /**
         * Returns the newest entry first, or null when empty.
         */
        fun pop(): MessageScrollData? {
            return history.takeIf { it.isNotEmpty() }?.let { it.removeAt(it.size - 1) }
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
                val lastIndex = this@ChatFragment.layoutManager?.m2()?.takeIf { it != -1 }
                    ?: orZero(this@ChatFragment.layoutManager?.o2()?.takeIf { it != -1 })
                LiveChatUtil.log("$queuePosition ${this@ChatFragment.layoutManager?.m2()} ${this@ChatFragment.layoutManager?.h2()} ${this@ChatFragment.layoutManager?.o2()} ${this@ChatFragment.layoutManager?.l2()} final: $lastIndex $firstVisiblePosition")
                // The queue position counts as reached when it lies between l2 and o2 inclusive,
                // or equals lastIndex. Either case applies the border and clears scrollPosition.
                val inVisibleRange = IntRange(
                    orZero(this@ChatFragment.layoutManager?.l2()),
                    orZero(this@ChatFragment.layoutManager?.o2())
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

            val itemsCount = chatAdapter?.count()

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
                childCount = orZero(this@ChatFragment.layoutManager?.m())
                itemCount = orZero(this@ChatFragment.layoutManager?.Y())
                lastVisiblePosition = orZero(this@ChatFragment.layoutManager?.o2())

                // Sorting ascending and taking first() gives the message with the smallest
                // serverTime. That time is the anchor for the Top sync request below.
                val lastMessage =
                    chatViewModel.messagesStateFlow.value?.sortedBy { it.serverTime }?.first()


                // takeIf yields this listener only when every condition holds, so the apply block
                // runs just then: the top of the history is not fully received, the chat has a
                // visitor id or status 7, the last visible position is childCount - 1 or
                // childCount - 10, and either the oldest message has a server time with a
                // sequenceId that is missing (-1) or above 1, or the queue is hidden. For example,
                // with childCount 12 it fires at position 11 or 2.
                val listener = takeIf {
                    (!chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop) && ((isNotEmpty(chat?.visitorid) || chat?.status == 7) && (childCount - 1 == lastVisiblePosition || childCount - 10 == lastVisiblePosition) && ((isNotEmpty(lastMessage?.serverTime) && (lastMessage?.sequenceId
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
     * Handler to manage UI State of the Fragment.
     *
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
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
            // Always reschedules, so drafts are polled every 3000 ms for as long as the handler
            // lives.
            this.sendEmptyMessageDelayed(0, (3 * 1000).toLong())
        }
    }

    /**
     * Handler to update Timer in View.
     *
     */
    private inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            if (unreadCount <= maxDisplayCount) {
                if (awaitingReply) {
                    val utc = TimeZone.getTimeZone("UTC")
                    // Formatting in UTC keeps the local offset out of the elapsed value. For
                    // example, 65,000 ms shows as 1:05.00.
                    val sdf: DateFormat = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                    sdf.timeZone = utc
                    val elapsed =
                        sdf.format(Date(System.currentTimeMillis() - lastTypingTime))
                    chatViewHolder.timerView.text = elapsed
                    typingCount = unreadCount + 1
                    // Ticks every 100 ms while a reply is awaited and the count stays within the
                    // limit.
                    timerHandler?.sendEmptyMessageDelayed(0, 100)
                }
            }
            // At exactly maxDisplayCount both blocks run. Failures of the synthetic touch are only
            // logged.
            if (unreadCount >= maxDisplayCount) {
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
        u0().setFragmentResultListener(
            CHAT_FRAGMENT_RESULT_LISTENER,
            this
        ) { key, bundle ->
            onProactiveChatResult(key, bundle)
        }
        val arguments = Bundle()
        arguments.putString("chid", chat?.chid)
        arguments.putBoolean("is_inline_form", true)
        inlineForm.o2(arguments)
        if (Z() != null) {
            u0().p().c(R.id.container, inlineForm, InlineFormFragment::class.java.name).addToBackStack(InlineFormFragment::class.java.name).w(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).j()
        }
    }
    
    companion object {
        private const val CHAT_FRAGMENT_RESULT_LISTENER = "chat_fragment_result_listener"
    }

    override fun onBotCardImageClick(message: Message, position: Int) {
        // Any Throwable, including an out-of-range card position, is logged instead of propagated.
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.inputView)
            val intent = Intent(f0(), ViewBotCardImageActivity::class.java)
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

    override fun z1() {
        super.z1()
        restoreChatState()
    }
}
