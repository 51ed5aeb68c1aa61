package app.chat.ui

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import common.DisplayUtil
import common.SessionManager
import extensions.getAttributeColor
import extensions.isNotNull
import formatting.TextFormatter
import helpers.getDynamicAttributeColor
import helpers.getPendingMessages
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import livechat.ui.ChatLoggerHelper
import sync.TranscriptSync
import viewholders.ChatViewHolder
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatFragment :
        BaseFragment(),
        View.OnClickListener,
        TextWatcher,
        CardActionListener,
        ReplyListener,
        View.OnTouchListener,
        ChatCallback,
        AttachmentListener,
        ScrollListener {

    companion object

    private var chatId: String? = null

    lateinit var viewModel: ChatViewModel
    private var lastMessage: Message? = null
    private var pendingMessage: Message? = null

    private var isEditing = false
    private var isLoading = false

    private lateinit var chatViewHolder: ChatViewHolder

    private var chat: SalesIQChat? = null
    private var anchorView: ImageView? = null
    private var isAttachmentVisible: Boolean = false
    private lateinit var overlayView: View
    private var filePickerLauncher: ActivityResultLauncher<Intent>? = null
    private var isAtBottom = false

    public class MessageScrollData(val message: Message, val position: Int)
    /**
     * A stack bounded at maxSize entries. Pushing a fourth entry drops the oldest one, and popping
     * an empty history returns null.
     */
    private class MessageScrollHistory {

        private val history: MutableList<MessageScrollData> by lazy { arrayListOf() }
        private val maxSize: Int
            get() = 3 // Maximum number of entries kept in the history

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0) // Remove the oldest entry when at the limit
            }
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1) // Remove the most recent entry
            } else null
        }

        fun clear() {
            history.clear()
        }
    }

    // Refreshes the view state whenever a message is posted to the main looper
    private inner class ViewStateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
    }

    private val lazyScrollStack = lazy { MessageScrollHistory() }
    private val messageScrollHistory by lazyScrollStack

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

    fun refreshChatState() {
        chat = LiveChatUtil.getChat(chatId)
        showConsentDialog(chat, LiveChatUtil.getChatConsentConfig())
    }

    override fun syncTranscript(message: Message) {
        // Returns when there is no visitor id, unless the status is 7, which is treated as a
        // closed chat. A null chat also returns here, so chat is non-null below.
        if (!chat?.visitorid.isNotNull() && chat?.status != 7) return
        viewModel
                .syncMessagesTranscript(
                        convId = chat?.convID,
                        visitorId = chat?.visitorid,
                        chatId = chat!!.chid,
                        rChatId = chat?.rchatid,
                        serverTime = message.serverTime,
                        isClosedChat = chat?.status == 7,
                        syncType = TranscriptSync.SyncType.LoadMore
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
        sendContextMessage("-", Message.InputCardType.Skip)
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
}
