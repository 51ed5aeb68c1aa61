package app.chat.ui

import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.Toast
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.InputCardStrings
import app.locator.ServiceLocator
import app.errors.ChatErrorCode
import app.extensions.isNotNull
import app.listeners.ChatActionListener
import app.support.AttachmentFileUtil
import app.support.CaptureState
import app.time.TimeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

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
            if (context != null) context.contentResolver?.notifyChange(CaptureState.capturedImageUri, null)
            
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
                        val draftMessage = fragment.createMessage(fragment.currentChat, draftText.element)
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


class LoadChatCoroutine(private val fragment: ChatFragment) {
    suspend fun invokeCoroutine(scope: CoroutineScope): Any? =
        LiveChatUtil.getChat(fragment.chatId)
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
                val channel = ServiceLocator.getCurrentChannel()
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
