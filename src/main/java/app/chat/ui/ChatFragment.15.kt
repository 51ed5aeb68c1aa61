package app.chat.ui

import adapters.InputStateStore
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import config.ModulesHelper
import entities.ExtrasType
import entities.MessageAction
import extensions.isNotNull
import extensions.orFalse
import extensions.removeFromParent
import helpers.DepartmentsHelper
import helpers.DimensionsHelper
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import modules.AppModule
import sync.TranscriptSync
import time.ServerTime
import viewholders.ChatViewHolder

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

    private lateinit var chatViewHolder: ChatViewHolder
    private var chat: SalesIQChat? = null
    private var pendingMessage: Message? = null
    private val activityLauncher: ActivityResultLauncher<Intent>
    private var inputFocused = false
    private var isEditing = false
    private var lastMessage: Message? = null
    private val chatController: ActivityResultLauncher<String>
    private var filePickerLauncher: ActivityResultLauncher<String>? = null
    private var layoutManager: LinearLayoutManager? = null
    private var chatAdapter: InputStateStore? = null
    private var isLoading = false

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Bounded stack holding at most the three most recent entries.
     */
    private class MessageScrollHistory {
        private val history by lazy { mutableListOf<MessageScrollData>() }
        private val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            // When full, the oldest entry (index 0) is dropped first, so a fourth push discards
            // the first one and the size stays at 3.
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        /**
         * Returns the most recently pushed entry, or null when the history is empty.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }

        fun clear() {
            history.clear()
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

    private val lazyScrollStack: Lazy<MessageScrollHistory> = lazy { MessageScrollHistory() }
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var overlayView: View? = null
    private var scrollListener: RecyclerScrollListener? = null
    private val messagesHandler by lazy { MessagesHandler() }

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
                    DimensionsHelper.getDimensions(options.outWidth, options.outHeight)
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
                        if (mimeType != null && mimeType.startsWith("image")) {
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
                                    ExtrasType.Attachment,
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
        if (ModulesHelper.isEnabled(AppModule.Chat) &&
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
            val department = DepartmentsHelper.getDepartment(chat.deptid)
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
                    if (ModulesHelper.isEnabled(AppModule.Chat)) {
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
            layoutManager = LinearLayoutManager(activity, 1, true).apply { P2(true) }
            val list = emptyList<Any>()
            // The adapter starts with an empty list. The form listener gets the RecyclerView only
            // while input is enabled and the chat status is 2; otherwise it is detached.
            chatAdapter = InputStateStore(
                list,
                chat,
                layoutManager!!.A2(),
                this,
            ) { chatInputEnabled ->
                if (chatInputEnabled && chat != null && chat!!.status == 2) {
                    getFormListener().setRecyclerView(chatViewHolder.getRecyclerView())
                } else {
                    getFormListener().setRecyclerView(null)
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
            chatViewHolder.getRecyclerView().n(scrollListener)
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

    companion object {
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
