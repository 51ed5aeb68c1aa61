package app.chat.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.a_2
import availability.ChatAvailability
import base.BaseFragment
import com.zoho.livechat.android.InputCardStrings
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.InputCardType
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import customization.CustomStrings
import extensions.animateIn
import extensions.collapse
import extensions.isNotNull
import extensions.makeVisible
import extensions.orFalse
import app.support.AttachmentFileUtil
import app.support.DepartmentHelper
import app.support.PermissionRequester
import helpers.WaitingTimer
import holders.ChatViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.CardActionListener
import listeners.ChatCallback
import listeners.ReplyListener
import listeners.ScrollListener
import network.NetworkUtils
import session.DisplayUtil
import session.SessionManager
import status.AppStatus
import tasks.ProactiveQuestionThread
import java.io.File

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener, ReplyListener, View.OnTouchListener, ChatCallback, AttachmentListener, ScrollListener {
    private var audioRecorded = false
    private var isFirstLoad = false
    private var isLoading = false
    private var isEditing = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var inputFocused: Boolean = false
    private var dialog: a_2? = null
    private var cachedWidth: Int? = null
    private var conversationId: String? = null
    private var departmentId: String? = null
    private var pendingMessage: Message? = null
    private var lastMessage: Message? = null
    private var inputHidden:Boolean=false
    private var audioPermissionPending: Boolean = false
    private var autoScrollEnabled: Boolean = false

    private fun onWebsiteClick(view: View) {
        LiveChatUtil.openUrl("https://sdk-vendor.example/")
    }

    private var chat: SalesIQChat? = null
    private var overlayView: View? = null

    companion object{
    }

    private fun setDraftText(text: EditText, draft:String?) {
        text.setText(draft)
        // The cursor is placed after the restored text. For a null draft the field is empty and
        // the cursor sits at 0.
        text.setSelection(text.length())
        updateInputState(false)
    }

    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private class MessageScrollHistory {
        private val history by lazy { arrayListOf<MessageScrollData>() }
        /**
         * Pushing a fourth entry drops the oldest one.
         */
        private val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            // Only the most recent entries are kept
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

    class MessageScrollData(private val message: Message, private val position: Int) {
        fun getMessage(): Message {
            return message
        }

        fun getPosition(): Int {
            return position
        }
    }

    private var pendingRequestCode: Int? = null

    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every posted message, whatever its content, just refreshes the view state on the main
         * thread.
         */
        override fun handleMessage(msg: android.os.Message) {
            updateViewState()
        }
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
        if (activityResult.resultCode == Activity.RESULT_OK && message != null && message.messageType == InputCardType.WidgetFileUpload) {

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
            PermissionRequester.showPermissionSettingsDialog(activity, 305, resources.getString(InputCardStrings.permissionSettingsMessage))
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
            if (goalStatus.isNullOrEmpty()) dialog?.A(InputCardStrings.offlineStatus)
            else {
                dialog?.B(CustomStrings.getOfflineStatusText())
            }
        } else {
            val goalStatus = CustomStrings.getOnlineStatusText()
            if (goalStatus.isNullOrEmpty())  dialog?.A(InputCardStrings.onlineStatus)
            else {
                dialog?.B(CustomStrings.getOnlineStatusText())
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
                DisplayUtil.getCustomData()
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

}
