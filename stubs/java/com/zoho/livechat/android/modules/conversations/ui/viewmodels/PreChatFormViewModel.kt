// Stand-in for the support-chat SDK's pre-chat form view model, which isn't served here: the
// conversations it starts, the messages it leaves and the calls it tries are kept in the in-memory
// ConversationStore. No server takes part.
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import action.ActionType
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import app.support.DepartmentHelper
import availability.ChatAvailability
import channels.ChatType
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.activities.PreChatFormActivity
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import errors.ErrorCode
import errors.ErrorMessageMapper
import formtypes.FormType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import media.MediaType
import mode.ConversationMode
import status.AppStatus
import types.ConversationType

/**
 * Starts the visitor's conversation once the pre-chat form is filled (see submit), leaves a message
 * when nobody can take it (PreChatFormSubmitFlow), and starts calls (invokeWithScope).
 */
class PreChatFormViewModel(application: Application) : AndroidViewModel(application) {

    /** The application, for texts and the content resolver. */
    @get:JvmName("getApp")
    val application: Application get() = getApplication()

    internal val _appContext: Context get() = getApplication()

    /** Runs the form's submissions and calls; cancelled with the view model. */
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCleared() {
        viewModelScope.cancel()
    }

    /** False while a failed call keeps new calls blocked (calls.stopCall). */
    var isNewCallAllowed: Boolean = true

    /** The last error the form reported to the visitor, or null. */
    private val lastErrorMutableStateFlow = MutableStateFlow<ErrorCode?>(null)

    /** Whether someone was there to answer, by mode, as the last attempt found it. */
    private val chatStatusMutableStateFlow = MutableStateFlow<Map<ConversationMode, AppStatus>>(emptyMap())

    // ─── Messages ────────────────────────────────────────────────────────────────

    /** Reads the messages of one type of a conversation. */
    inner class MessageRepository {
        /** The messages of [type] of the chat [chid] (or the conversation [convId]), as one list. */
        suspend fun getMessages(convId: String?, chid: String?, type: Message.Type): SalesIQResult<Flow<List<Message>>> {
            val storeChid = ConversationStore.getChatByConvID(convId)?.chid ?: chid
            val messages = ConversationStore.getMessages(storeChid).filter { it.messageType == type }
            return SalesIQResult.success(flowOf(messages))
        }

        suspend operator fun invoke(convId: String?, chid: String?, type: Message.Type) = getMessages(convId, chid, type)
    }

    val messageRepository = MessageRepository()
    val messageUseCase = messageRepository

    /** Keeps messages. */
    inner class MessageStore {
        fun insertMessage(message: Message) {
            ConversationStore.putMessage(message)
        }

        suspend fun saveMessage(message: Message) = insertMessage(message)

        suspend operator fun invoke(message: Message) = insertMessage(message)
    }

    val liveChatDB = MessageStore()
    val syncMessageUseCase = liveChatDB
    val saveMessageUseCase = liveChatDB

    /** Deletes messages. */
    inner class MessageDeleter {
        fun deleteMessages(chid: String?, type: Message.Type) {
            ConversationStore.removeMessages(chid, type)
        }

        fun delete(chid: String?, type: Message.Type) = deleteMessages(chid, type)
    }

    val auxiliaryAgentRepository = MessageDeleter()
    val deleteMessagesUseCase = auxiliaryAgentRepository

    // ─── Conversations ───────────────────────────────────────────────────────────

    /**
     * Starts the conversation [convId] with the [question] in the department [deptId]: it fails with
     * [ErrorCode.NoOperatorsOnline] when nobody of the department is online, with
     * [ErrorCode.ChatNotFound] when the chat isn't kept; otherwise the chat waits for an operator
     * (status 1) and its question messages are sent.
     */
    inner class CreateConversationUseCase {
        suspend operator fun invoke(
            convId: String?,
            question: String,
            deptId: String,
            chatType: ChatType,
            isTriggeredChat: Boolean,
            isAutoStart: Boolean,
            attenderId: String?,
            customChatId: String?,
            resolution: String,
        ): SalesIQResult<Unit> {
            val chat = ConversationStore.getChatByConvID(convId)
                ?: return SalesIQResult.failure(SalesIQResult.Error(ErrorCode.ChatNotFound.code))
            if (ChatAvailability.getStatus(convId, deptId, isTriggeredChat) == AppStatus.Offline) {
                return SalesIQResult.failure(SalesIQResult.Error(ErrorCode.NoOperatorsOnline.code))
            }
            chat.deptid = deptId
            DepartmentHelper.findDepartmentById(deptId)?.let { chat.departmentName = it.name }
            if (chat.visitorid == null) chat.visitorid = LiveChatUtil.getAnnonID()
            chat.question = question
            chat.status = 1
            ConversationStore.syncChat(chat)
            val now = System.currentTimeMillis()
            ConversationStore.getMessages(chat.chid)
                .filter { it.messageType == Message.Type.Question && it.status != Message.Status.Sent }
                .forEach { message ->
                    ConversationStore.putMessage(
                        message.copy(
                            status = Message.Status.Sent,
                            serverTime = if (message.serverTime > 0L) message.serverTime else now,
                            uniqueID = message.uniqueID ?: "${chat.chid}_${message.id}",
                        )
                    )
                }
            return SalesIQResult.success(Unit)
        }
    }

    val createConversationUseCase = CreateConversationUseCase()

    /** Starts a call conversation: the chat as a conversation of [mediaType]; calls need [isNewCallAllowed]. */
    inner class StartChatUseCase {
        suspend fun startChat(
            convId: String?,
            question: String?,
            deptId: String,
            mediaType: MediaType,
            isTriggeredChat: Boolean,
            isAutoStart: Boolean,
            attenderId: String?,
            customChatId: String?,
            visitorId: String,
            extras: Map<String, Any?>?,
        ): SalesIQResult<Unit> {
            if (mediaType == MediaType.Audio && !isNewCallAllowed) {
                return SalesIQResult.failure(SalesIQResult.Error(ErrorCode.CallUnavailable.code))
            }
            val chat = ConversationStore.getChatByConvID(convId)
            if (chat != null && chat.visitorid == null) chat.visitorid = visitorId
            return createConversationUseCase(
                convId, question ?: chat?.question ?: "", deptId, ChatType.Call, isTriggeredChat, isAutoStart,
                attenderId, customChatId, display.DisplayUtil.getResolution()
            )
        }
    }

    val startChatUseCase = StartChatUseCase()

    /** Re-reads the visitor's conversations of a type; the store is the only copy, so they are current. */
    inner class RefreshConversationsUseCase {
        suspend operator fun invoke(type: ConversationType) {
            LiveChatUtil.log("Conversations of type $type: ${ConversationStore.getChats().size}")
        }
    }

    val refreshConversationsUseCase = RefreshConversationsUseCase()

    /** Leaves messages for the support when nobody can take the conversation. */
    inner class ConversationsRepository {
        /**
         * Keeps [content] as the message left in the chat [chatId] of the department [deptId]: the
         * chat is kept as missed (status 3). Fails with [ErrorCode.ChatNotFound] without the chat.
         */
        suspend fun leaveMessage(
            chatId: String,
            convId: String?,
            deptId: String,
            content: String,
            language: String,
            formType: FormType,
        ): SalesIQResult<LeaveMessageResponse> {
            val chat = ConversationStore.getChat(chatId) ?: ConversationStore.getChatByConvID(convId)
                ?: return SalesIQResult.failure(SalesIQResult.Error(ErrorCode.ChatNotFound.code))
            chat.deptid = deptId
            chat.question = content
            chat.status = 3
            if (chat.visitorid == null) chat.visitorid = LiveChatUtil.getAnnonID()
            ConversationStore.syncChat(chat)
            return SalesIQResult.success(LeaveMessageResponse(chat.chid))
        }
    }

    val conversationsRepository = ConversationsRepository()

    /** Keeps the chat of the conversation [convId] under the id [chatId] the support gave it. */
    fun updateConversationIds(chatId: String, convId: String?, isTriggeredChat: Boolean) {
        val chat = ConversationStore.getChatByConvID(convId) ?: return
        if (chat.chid != chatId) {
            chat.chid = chatId
            ConversationStore.syncChat(chat)
        }
    }

    /** Records that a conversation of [type] found nobody to answer it. */
    fun createEvent(type: ConversationType, extras: Any?, isTriggeredChat: Boolean) {
        LiveChatUtil.log("No operator online for a $type (triggered: $isTriggeredChat)")
    }

    /** Records whether someone is there to answer conversations of [mode]: after a failed start, nobody is. */
    fun updateChatStatus(mode: ConversationMode, extras: Any?, isTriggeredChat: Boolean) {
        chatStatusMutableStateFlow.value = chatStatusMutableStateFlow.value + (mode to
            if (mode == ConversationMode.Call) AppStatus.CallOffline else AppStatus.Offline)
    }

    /** Opens the chat [chid] in the chat window. */
    fun openChat(chid: String?, convId: String?, fromForm: Boolean) {
        LiveChatUtil.setCurrentChatID(chid)
        LiveChatUtil.triggerChatListener("CHAT_OPENED", ConversationStore.getChat(chid) ?: ConversationStore.getChatByConvID(convId))
    }

    // ─── Forms ───────────────────────────────────────────────────────────────────

    /** True when [fields] has a field shown for [status] or [other]. */
    fun isFormApplicable(fields: List<*>?, status: AppStatus, other: AppStatus): Boolean =
        fields.orEmpty().filterIsInstance<PreChatFormField<*>>().any { status in it.statuses || other in it.statuses }

    fun containsForms(forms: List<*>?, status: AppStatus, other: AppStatus): Boolean = isFormApplicable(forms, status, other)

    fun hasPreChatForm(fields: List<PreChatFormField<*>?>?, status: AppStatus, other: AppStatus): Boolean =
        isFormApplicable(fields, status, other)

    /**
     * Sends the filled form of a conversation nobody can take as a message left for the support
     * (PreChatFormSubmitFlow); [onResult] hears whether it was left, [listener] the error code if not.
     */
    fun submitForm(
        context: Context,
        chat: SalesIQChat,
        question: Message?,
        fields: List<*>,
        chatType: ChatType,
        onResult: (Boolean, SalesIQChat?) -> Unit,
        listener: (Any?) -> Unit,
    ) {
        val formType = if (chatType == ChatType.Call) FormType.Call else FormType.Chat
        viewModelScope.launch {
            PreChatFormSubmitFlow(chat, question, formType, { left -> onResult(left != null, left) }, fields, { code -> listener(code) }, context)
        }
    }

    /** Shows the form again, now as the offline form: the message left for the support. */
    fun showOfflineForm(
        context: Context,
        chat: SalesIQChat,
        message: Message?,
        forms: List<*>,
        onChatAvailable: (SalesIQChat?) -> Unit,
        onResult: (Int) -> Unit,
    ) {
        context.startActivity(formIntent(context, chat, AppStatus.Offline))
    }

    /** Opens the form of a [mediaType] conversation of [chat]. */
    fun openPreChatForm(
        context: Context,
        chat: SalesIQChat,
        message: Message?,
        fields: List<PreChatFormField<*>?>?,
        mediaType: MediaType,
        onChatAvailable: (SalesIQChat?) -> Unit,
        onChatError: (SalesIQChat?) -> Unit,
    ) {
        val status = if (mediaType == MediaType.Audio) AppStatus.CallOnline else AppStatus.Online
        context.startActivity(formIntent(context, chat, status))
    }

    private fun formIntent(context: Context, chat: SalesIQChat, status: AppStatus): Intent =
        Intent(context, PreChatFormActivity::class.java)
            .putExtra("chid", chat.chid)
            .putExtra("convID", chat.convID)
            .putExtra(EXTRA_APP_STATUS, status.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // ─── Calls ───────────────────────────────────────────────────────────────────

    /** Starts the visitor's [actionType] again after a failure; a call waits until calls are allowed. */
    fun startCall(actionType: ActionType, extras: Any?, isTriggeredChat: Boolean) {
        LiveChatUtil.log("Start $actionType requested; new calls allowed: $isNewCallAllowed")
    }

    /** Starts the call of [chat] once the visitor agreed (invokeWithScope). */
    fun initiateCall(
        context: Context,
        chat: SalesIQChat,
        message: Message,
        fields: List<PreChatFormField<*>?>?,
        onChatError: (SalesIQChat?) -> Unit,
        onChatAvailable: (SalesIQChat?) -> Unit,
    ) {
        viewModelScope.launch {
            invokeWithScope(viewModelScope, this@PreChatFormViewModel, chat, message, onChatAvailable, fields, context, onChatError)
        }
    }

    // ─── Errors ──────────────────────────────────────────────────────────────────

    /** Tells the visitor why the conversation of [status] couldn't start. */
    fun handleConversationCreationFailure(status: AppStatus, error: SalesIQResult.Error) {
        val message = ErrorMessageMapper.from(error, ErrorMessageMapper.Module.Conversations)
        lastErrorMutableStateFlow.value = message.errorCode
        MobilistenUtil.showToast(application.getString(message.messageResId))
    }

    fun onSubmitError(status: AppStatus, error: SalesIQResult.Error) = handleConversationCreationFailure(status, error)

    fun handleFormError(status: AppStatus, error: SalesIQResult.Error) = handleConversationCreationFailure(status, error)

    companion object {
        /** The form's extra: the name of the status.AppStatus whose form is shown. */
        const val EXTRA_APP_STATUS = "app_status"

        @JvmStatic
        fun invokeCallback(callback: ((Boolean, SalesIQChat?) -> Unit)?, success: Boolean, chat: SalesIQChat?) {
            callback?.invoke(success, chat)
        }

        @JvmStatic
        fun notifyChat(onChatAvailable: (SalesIQChat?) -> Unit, chat: SalesIQChat?) {
            onChatAvailable(chat)
        }

        /** Tells the visitor that the chat has no department to go to. */
        @JvmStatic
        fun e(model: PreChatFormViewModel) {
            model.lastErrorMutableStateFlow.value = ErrorCode.DepartmentMissing
            MobilistenUtil.showToast(model.application.getString(R.string.chat_department_missing))
        }
    }
}
