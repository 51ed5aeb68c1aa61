package app.chat.ui

import android.Manifest
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import com.google.gson.JsonObject
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.r_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import extensions.fromJson
import extensions.isNotNull
import extensions.orFalse
import extensions.orZero
import extensions.parseContent
import fields.VisitorField
import helpers.FileHelper
import helpers.PermissionHelper
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.coroutines.launch
import listeners.ChatCallbackListener
import listeners.ChatEventListener
import listeners.ChatInputListener
import listeners.ChatItemListener
import listeners.ChatMessageListener
import messaging.MessagesAdapter
import messaging.createMessage
import tasks.runTask
import time.TimeUtil
import viewholders.ChatViewHolder
import visitor.updateVisitorField

@Suppress("unused")
class ChatFragment : BaseFragment(), View.OnClickListener,
    TextWatcher, ChatMessageListener, ChatItemListener, View.OnTouchListener, ChatInputListener,
    ChatEventListener, ChatCallbackListener {
    private var chat: SalesIQChat? = null
    private var chatId: Long? = null
    private var chatId2: String? = null
    private var conversationId: String? = null
    private var chatAdapter: MessagesAdapter? = null
    private var activeHeader: Boolean = false
    private var lastMessage: Message? = null
    private var isFirstLoad: Boolean = false
    private lateinit var cameraLauncher: ActivityResultLauncher<String>
    private var attachmentUri: Uri? = null
    private var audioRecorded: Boolean = false
    private var typingCount: Int = 0
    private var overlayView: View? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private lateinit var lazyScrollStack: Lazy<MessageScrollHistory>
    private lateinit var lazyMessageCounter: Lazy<Animation>
    private lateinit var isLoading: Lazy<Boolean>
    private lateinit var keyboardHelper: Lazy<Animation>
    private lateinit var lazyUnreadTracker: Lazy<String>
    private lateinit var lazyResource: Lazy<Any>
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    // Only characters up to and including the space count as blank.
    private fun isInputBlank(): Boolean {
        return chatViewHolder.messageEditText.text.toString().trim { it <= ' ' }.isEmpty()
    }

    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Every message posted to this handler refreshes the view state, whatever its content.
            updateViewState()
        }
    }

    private fun sendAudioRecording(): Boolean {
        // Read before stopRecording() so the check below uses the recording state from before
        // stopping.
        val stopped = audioRecorded
        stopRecording()
        // getPageCount() is typingCount / 10, so nothing is uploaded unless typingCount is at
        // least 10.
        if (stopped && getPageCount() >= 1) {
            // With chat status 4 the recording is dropped without upload, and this is the only
            // path that returns true.
            if (chat.isNotNull() && chat?.status == 4) {
                resetChatView()
                resetTypingState()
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
            val mimeType = MobilistenUtil.b_2.a.b(attachmentUri)
            val originalFileName = FileHelper.getFileNameFromUri(attachmentUri)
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
                uploadFile(
                    null,
                    finalFile,
                    mimeType,
                    finalFile?.length() ?: 0L,
                    sanitizedBaseName,
                    chatId,
                    true
                )
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }
        }
        resetTypingState()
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
        return isLoading.value
    }

    class MessageScrollData(val message: Message, val position: Int)

    // Remembers the most recent scroll positions, dropping the oldest beyond the limit.
    private class MessageScrollHistory {
        private val history: ArrayList<MessageScrollData> by lazy {
            arrayListOf()
        }
        private val maxSize: Int = 3

        /**
         * Capacity is 3. Pushing a, b, c and d leaves b, c, d, and pop() then returns d.
         */
        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        /**
         * Returns the newest entry first, or null when empty.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else null
        }

        fun clear2() {
            history.clear()
        }
    }

    private fun sendContextMessage(s: String?, inputData: Message.g_2?) {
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
                        Message.g_2.VisitorName -> {
                            runTask(
                                updateVisitorField(
                                    VisitorField.VisitorName,
                                    s
                                )
                            )
                        }

                        Message.g_2.VisitorEmail -> {
                            ZohoLiveChat.e_2.f(s)
                        }

                        Message.g_2.VisitorPhone -> {
                            ZohoLiveChat.e_2.e(s)
                        }

                        else -> {}
                    }
                }
            }
        }
        // The input card is cleared before sending. The value always goes out as a Text context
        // message, whatever the card type.
        clearInputCard()
        sendContextMessage(s, Message.g_2.Text)
    }

    /**
     * Returns [typingCount] divided by ten.
     */
    private fun getPageCount():Int {
        // Integer division truncates, so 25 gives 2 and 9 gives 0.
        return typingCount / 10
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
            if (PermissionHelper.shouldShowPermissionDialog(Manifest.permission.CAMERA)) {
                PermissionHelper.showPermissionDialog(activity, 301, activity?.getString(r_2.F1))
                    .setOnDismissListener(this@ChatFragment::onChatDialogDismissed)
            } else cameraLauncher.launch(Manifest.permission.CAMERA)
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
                messageId = s.parseContent(),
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
            Message.g_2.ReopenQuestion,
            Message.f_2.Sending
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

    private fun handleActivityResult(activityResult: ActivityResult) {
        lifecycleScope.launch {
            saveImageToGallery(activityResult)
        }
    }

    companion object {
        private fun onMediaScanned(path: String?, uri: Uri?) {
            // Nothing to do once the scan completes.
        }
    }
}
