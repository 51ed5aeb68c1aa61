// Stand-in for the support-chat SDK's chat view model, which isn't served here: it works on the
// in-memory ConversationStore. No server takes part, so a message sent is kept as sent and nothing
// answers it.
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import actions.MessageAction
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.utils.LiveChatUtil
import debug.DebugInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import statuses.StatusMessages
import sync.TranscriptSync
import java.util.UUID

/**
 * The chat screen's view model: the open conversation's messages as flows, and the actions on
 * them (send, retry, delete, read, drafts), all kept in [ConversationStore].
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var conversationId: String? = null
    private var chatId: String? = null
    private var draft: String? = null
    private var chatOpeningApiInProgress: Boolean? = null
    private var messagesReceivedAfterFirstApi = false

    /** True once the open conversation's transcript was synced (syncMessagesTranscript). */
    internal var isInitialTranscriptCallCompleted = false

    /** The same flag as [isMessagesReceivedAfterFirstApi], for the message collector. */
    internal var isMessagesReceivedAfterFirstApi: Boolean
        @JvmName("getMessagesReceivedAfterFirstApiFlag") get() = messagesReceivedAfterFirstApi
        @JvmName("setMessagesReceivedAfterFirstApiFlag") set(value) {
            messagesReceivedAfterFirstApi = value
        }

    internal val messagesMutableStateFlow = MutableStateFlow<List<Message>?>(null)

    /** The open conversation's messages, oldest first; null while it has none. */
    val messagesStateFlow: StateFlow<List<Message>?> = messagesMutableStateFlow.asStateFlow()

    private val messagesSyncDataMutableStateFlow = MutableStateFlow(MessageSyncData())

    /** How much of the transcript is loaded; the store holds all of it, so all of it always is. */
    val messagesSyncDataStateFlow: StateFlow<MessageSyncData> = messagesSyncDataMutableStateFlow.asStateFlow()

    /** The progress of the files being sent or downloaded, by message id (the store's). */
    val messageDataTransferProgressStateFlow: StateFlow<List<MessageProgress>> = ConversationStore.transferProgress

    /** The same progress, writable: a list set here replaces the store's whole progress list. */
    internal val messageDataTransferProgressMutableStateFlow: MutableStateFlow<List<MessageProgress>> =
        ConversationStore.transferProgressMutable

    /** The application, for texts. */
    @get:JvmName("getApp")
    val application: Application get() = getApplication()

    /** The uniqueID of the message the visitor is replying to, or null. */
    val replyMessageUId = MutableStateFlow<String?>(null)

    /** The message the visitor is editing, or null. */
    val currentEditMessage = MutableStateFlow<Message?>(null)

    /** What the input held before an edit began, restored when the edit is cancelled. */
    val originalMessageContent = MutableStateFlow<String?>(null)

    /** Set by the screen to drop the reply or edit bar with the next list update. */
    var dismissEditReplyLayoutInNextUpdate = false

    /** The pre-chat form's next question; this replacement configures no form, so there is none. */
    val currentFormMessage: Form.Message?
        get() = null

    init {
        // Writes made elsewhere (the fragment's ConversationManager calls) reach the list too.
        scope.launch { ConversationStore.changes.collect { publishMessages() } }
        // Every list the store gives the open conversation also goes through MessagesCollector: a
        // reply or edit whose message was deleted ends there.
        scope.launch {
            ConversationStore.changes
                .mapNotNull { openConversationMessages() }
                .collect(MessagesCollector(this, this@ChatViewModel))
        }
    }

    override fun onCleared() {
        scope.cancel()
    }

    // ─── The open conversation ───────────────────────────────────────────────────

    /** Makes the conversation [convId] (kept under [chid]) the open one and publishes its messages. */
    fun setAndRefreshCurrentConversationData(convId: String?, chid: String?) {
        if (convId != conversationId || chid != chatId) {
            messagesReceivedAfterFirstApi = false
            isInitialTranscriptCallCompleted = false
            messagesSyncDataMutableStateFlow.value = MessageSyncData()
        }
        conversationId = convId
        chatId = chid
        publishMessages()
    }

    /** Follows the chat [chid] of the visitor [visitorId]: it becomes the open conversation. */
    fun join(chid: String, visitorId: String) {
        val chat = ConversationStore.getChat(chid) ?: return
        if (chat.visitorid == null) {
            chat.visitorid = visitorId
            ConversationStore.syncChat(chat)
        }
        setAndRefreshCurrentConversationData(chat.convID, chid)
    }

    /**
     * Brings the transcript of the chat [chid] up to date: the store holds all of it, so the list is
     * republished and marked complete at both ends. [onComplete] hears true unless a message was
     * asked for by [messageUniqueID] and the chat doesn't have it.
     */
    fun syncMessagesTranscript(
        convId: String?,
        visitorId: String?,
        chid: String,
        rchatId: String?,
        serverTime: Long? = null,
        isPolling: Boolean = false,
        direction: TranscriptSync.SyncDirection? = null,
        isReverseOrder: Boolean = false,
        messageUniqueID: String? = null,
        syncSource: TranscriptSync.Source? = null,
        isLocalOpen: Boolean = false,
        shouldRefresh: Boolean = false,
        offset: TranscriptSync.ScrollPosition? = null,
        onComplete: ((Boolean) -> Unit)? = null,
    ) {
        messagesSyncDataMutableStateFlow.value =
            MessageSyncData(isAllMessagesReceivedFromTop = true, hasMoreDataAvailableAtBottom = false)
        publishMessages()
        val found = messageUniqueID == null ||
            ConversationStore.getMessages(storeChid(convId, chid)).any { it.uniqueID == messageUniqueID }
        isInitialTranscriptCallCompleted = true
        // The sync pieces report to onComplete on the main thread: found (with the sync data) or not.
        scope.launch {
            if (found) {
                invoke(onComplete, messagesSyncDataMutableStateFlow.value, messagesSyncDataMutableStateFlow)
            } else {
                invoke(onComplete)
            }
        }
    }

    /** True once a list has been published for the open conversation. */
    fun isMessagesReceivedAfterFirstApi(): Boolean = messagesReceivedAfterFirstApi

    /** Whether a chat is being opened; null until the screen says. */
    fun isChatOpeningApiInProgress(): Boolean? = chatOpeningApiInProgress

    fun setChatOpeningApiInProgress(inProgress: Boolean) {
        chatOpeningApiInProgress = inProgress
    }

    // ─── Adding messages ─────────────────────────────────────────────────────────

    /** Keeps [message] in its chat (replacing one with the same id) and publishes the list. */
    fun addMessage(message: Message?) {
        if (message == null) return
        ConversationStore.putMessage(message)
        publishMessages()
    }

    /** Keeps [message] at once, on the calling thread. */
    fun addMessageBlocking(message: Message?) {
        addMessage(message)
    }

    /**
     * Keeps [message] on the main thread, then calls [onAdded]. [isAtBottom] says whether the list
     * showed its newest row; the screen scrolls itself. The message is kept before this returns, so
     * a send that follows (and marks it Sent) comes after it, as it would over the network.
     */
    fun addMessageAsync(message: Message?, isAtBottom: Boolean, onAdded: (() -> Unit)? = null) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            addMessage(message)
            onAdded?.invoke()
        }
    }

    /** Adds the form's question [formMessage] to [chat]; this replacement has no form, so none comes. */
    fun addFormMessageAsync(chat: SalesIQChat, formMessage: Form.Message, isAtBottom: Boolean, onAdded: (() -> Unit)? = null) {
        LiveChatUtil.log("No form is configured; form message of ${chat.chid} not added")
    }

    /** Adds the inline form card to [chat]; this replacement has no form, so there is none to add. */
    fun addInlineFormMessageAsync(chat: SalesIQChat) {
        LiveChatUtil.log("No form is configured; inline form of ${chat.chid} not added")
    }

    /** True when every question of the department's form has been asked; there is no form. */
    fun isAllFormMessagesReceived(deptId: String?): Boolean = true

    /** True when every question of a triggered chat's form has been asked; there is no form. */
    fun isAllFormMessagesReceivedForTrigger(deptId: String?): Boolean = true

    /** The department's pre-chat form; this replacement configures none. */
    fun getCurrentForm(deptId: String?): Form? = null

    // ─── Sending ─────────────────────────────────────────────────────────────────

    /**
     * Sends a message of the visitor in the chat [chid]: the message [messageId] (made here if the
     * chat doesn't hold it yet) is kept as Sending, then as Sent with a server time and a uniqueID.
     * A [file] is the attachment's local copy, which stays where it is: the store keeps a copy of
     * it as the service would, and the attachment's url names that copy (it can be downloaded back).
     */
    fun sendMessage(
        convId: String?,
        chid: String,
        visitorId: String,
        content: String?,
        messageType: Message.Type?,
        messageId: String,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?,
        file: File? = null,
        showProgress: Boolean = false,
    ) {
        val now = System.currentTimeMillis()
        val message = ConversationStore.getMessage(chid, messageId)?.copy(status = Message.Status.Sending)
            ?: Message(
                conversationId = convId,
                chatId = chid,
                messageType = messageType ?: Message.Type.Text,
                status = Message.Status.Sending,
                id = messageId,
                content = content,
                attachment = attachment,
                extras = extras,
                respondedMessage = respondedMessage,
                clientTime = now,
                sender = LiveChatUtil.getAnnonID(),
                displayName = LiveChatUtil.getVisitorName(),
            )
        val keptUrl = if (file != null && message.attachment != null) ConversationStore.keepAttachment(chid, messageId, file) else null
        val sent = if (keptUrl != null) message.copy(attachment = message.attachment?.copy(url = keptUrl)) else message
        addMessage(sent)
        if (file != null && showProgress) {
            setProgress(messageId, 100)
        }
        markSent(sent, now)
        if (file != null && showProgress) {
            clearProgress(messageId)
        }
    }

    /** Sends [messages] as one: each is kept as sent, in order. */
    fun sendAllAsSingleMessage(convId: String?, chid: String, visitorId: String, messages: List<Message>) {
        val now = System.currentTimeMillis()
        messages.forEach { message ->
            markSent(message.copy(conversationId = message.conversationId ?: convId, chatId = message.chatId ?: chid), now)
        }
    }

    /**
     * Sends the visitor's answer [text] to a question of the chat [chid] (their name, e-mail, phone)
     * as a message of [type]; [onSuccess] runs once it is kept, [onFailure] when there is no such chat.
     */
    fun sendContextMessage(chid: String, text: String, type: Message.Type?, onSuccess: () -> Unit, onFailure: () -> Unit) {
        val chat = ConversationStore.getChat(chid)
        if (chat == null) {
            onFailure()
            return
        }
        val now = System.currentTimeMillis()
        val message = Message.createMessage(
            chat.convID, chat.visitorid, chid, type ?: Message.Type.Text, Message.Status.Sending, now, null,
            text, now, 0L, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName()
        )
        markSent(message, now)
        onSuccess()
    }

    /** Sends the pre-chat form's answer [message] in [chat]; [onResult] hears whether it is kept. */
    fun sendPreChatFormQuestionAsync(chat: SalesIQChat?, message: Message, onResult: (Boolean) -> Unit) {
        scope.launch {
            val chid = message.chatId ?: chat?.chid
            if (chid == null) {
                onResult(false)
                return@launch
            }
            markSent(message.copy(chatId = chid), System.currentTimeMillis())
            onResult(true)
        }
    }

    /**
     * Sends [message] again. [onResult] hears whether the screen should show the error dialog: only
     * when the message's chat is gone.
     */
    fun retrySendingMessage(message: Message, onResult: (Boolean) -> Unit) {
        val chid = message.chatId
        if (chid == null || ConversationStore.getChat(chid) == null) {
            onResult(true)
            return
        }
        addMessage(message.copy(status = Message.Status.Sending))
        markSent(message, System.currentTimeMillis())
        onResult(false)
    }

    /** Stops sending the file of the message [messageId]: it is kept as failed. */
    fun cancelMessageTransfer(chatId: String?, messageId: String?) {
        clearProgress(messageId)
        ConversationStore.updateMessage(chatId, messageId) { it.copy(status = Message.Status.Failure) }
        publishMessages()
    }

    /** Replaces the local extras (file path, size, grouping) of the message [messageId]. */
    fun updateMessageExtras(messageId: String?, extras: Message.Extras?) {
        val message = ConversationStore.getMessageById(messageId) ?: return
        ConversationStore.updateMessage(message.chatId, message.id) { it.copy(extras = extras) }
        publishMessages()
    }

    // ─── Reading messages ────────────────────────────────────────────────────────

    /** The first message of the conversation [convId] (or of the chat [chid]), or null. */
    fun getFirstMessage(convId: String?, chid: String?): Message? =
        ConversationStore.getMessages(storeChid(convId, chid)).firstOrNull()

    /** The last message of the conversation [convId] (or of the chat [chid]), or null. */
    fun getLastMessage(convId: String?, chid: String?): Message? =
        ConversationStore.getMessages(storeChid(convId, chid)).lastOrNull()

    /** Hands [onResult], on the main thread, the open conversation's last message not sent by the visitor. */
    fun getLastOperatorMessage(onResult: (Message?) -> Unit) {
        scope.launch {
            val visitor = LiveChatUtil.getAnnonID()
            onResult(currentMessages().lastOrNull { it.sender != visitor && it.isTyping != true })
        }
    }

    /** The question the chat [chid] was opened with, read off the main thread. */
    suspend fun getQuestion(chid: String?): Message? = withContext(Dispatchers.IO) { getQuestionBlocking(chid) }

    /** The question the chat [chid] was opened with, or null. */
    fun getQuestionBlocking(chid: String?): Message? =
        ConversationStore.getMessages(chid).lastOrNull { it.messageType == Message.Type.Question }

    /** The position of the message [id] in the published list, or -1. */
    fun getMessagePositionById(id: String?): Int = currentMessages().indexOfFirst { it.id == id }

    /** The position of the message whose uniqueID is [uniqueID] in the published list, or -1. */
    fun getMessagePositionUID(uniqueID: String?): Int =
        if (uniqueID == null) -1 else currentMessages().indexOfFirst { it.uniqueID == uniqueID }

    /**
     * Marks the message [uniqueID] read, with every message before it in its chat, and sets the
     * chat's unread count to what stays unread.
     */
    fun readMessage(visitorId: String, uniqueID: String?) {
        val message = ConversationStore.getMessageByUniqueID(uniqueID) ?: return
        val chid = message.chatId ?: return
        val messages = ConversationStore.getMessages(chid)
        val upTo = messages.indexOfFirst { it.id == message.id }
        messages.take(upTo + 1).filter { !it.isRead }.forEach { read ->
            ConversationStore.updateMessage(chid, read.id) { it.copy(isRead = true) }
        }
        updateUnreadCount(chid, ConversationStore.getMessages(chid).count { !it.isRead && it.sender != visitorId })
    }

    /** Sets the unread count of the chat [chid]. */
    fun updateUnreadCount(chid: String?, count: Int) {
        val chat = ConversationStore.getChat(chid) ?: return
        chat.unreadCount = count
        ConversationStore.syncChat(chat)
    }

    /** The status line [type] of the chat [chid] for the title bar. */
    fun getStatusMessage(chid: String?, type: StatusMessages.ChatStatusMessage): String =
        when (type) {
            StatusMessages.ChatStatusMessage.WaitingMessage -> getApplication<Application>().getString(R.string.siq_status_waiting_message)
        }

    // ─── Deleting messages ───────────────────────────────────────────────────────

    /** Deletes the message [messageId] of the chat [chatId]; [isFailedMessage] marks one that was never sent. */
    fun deleteMessage(chatId: String?, messageId: String?, isFailedMessage: Boolean = false) {
        clearProgress(messageId)
        ConversationStore.removeMessage(chatId, messageId)
        publishMessages()
    }

    /** Deletes the messages of [type] (a question, the feedback cards) of the chat [chid]. */
    fun deleteMessage(chid: String?, type: Message.Type) {
        ConversationStore.removeMessages(chid, type)
        publishMessages()
    }

    /** Deletes a sent message, found by its uniqueID; the store is the only copy. */
    fun deleteMessageFromRemote(conversationId: String?, uniqueID: String?) {
        val message = ConversationStore.getMessageByUniqueID(uniqueID) ?: return
        deleteMessage(message.chatId, message.id)
    }

    /** True when the open chat ended more than a day ago, after which it takes no feedback. */
    fun isFeedbackExpired(): Boolean = isFeedbackExpired(ConversationStore.getChat(storeChid(conversationId, chatId)))

    /** Deletes the feedback cards of the chat [chid] once its feedback has expired. */
    fun deleteFeedbackCardsIfExpired(chid: String) {
        if (isFeedbackExpired(ConversationStore.getChat(chid))) {
            deleteMessage(chid, Message.Type.Feedback)
        }
    }

    private fun isFeedbackExpired(chat: SalesIQChat?): Boolean =
        chat != null && chat.status == 4 && System.currentTimeMillis() - chat.lastmsgtime > FEEDBACK_VALIDITY_MS

    // ─── The conversation ────────────────────────────────────────────────────────

    /**
     * Starts the conversation [convId] in the department [deptId]: the chat is kept as waiting for
     * someone to join (status 1), or as joined (2) when an attender is named, and its question is
     * kept as sent.
     */
    fun startNewConversation(
        convId: String?,
        deptId: String,
        status: Int,
        attenderEmail: String?,
        attenderId: String?,
        isBotAttender: Boolean,
    ) {
        val chat = (ConversationStore.getChatByConvID(convId) ?: ConversationStore.getChat(chatId)) ?: return
        // The support gives a chat started from the placeholder its own id.
        if (chat.chid == "temp_chid") chat.chid = UUID.randomUUID().toString()
        chat.deptid = deptId
        if (chat.visitorid == null) chat.visitorid = LiveChatUtil.getAnnonID()
        chat.attenderEmail = attenderEmail
        chat.attenderid = attenderId
        chat.isBotAttender = isBotAttender
        chat.status = if (attenderId.isNullOrEmpty()) 1 else 2
        ConversationStore.syncChat(chat)
        val now = System.currentTimeMillis()
        ConversationStore.getMessages(chat.chid)
            .filter { it.messageType == Message.Type.Question && it.status != Message.Status.Sent }
            .forEach { markSent(it, now) }
        chatOpeningApiInProgress = false
        setAndRefreshCurrentConversationData(chat.convID, chat.chid)
    }

    /**
     * Leaves the conversation as missed (status 3) when nobody joined it: its department and
     * [question] are kept. [customData] is the app's data for the conversation, which nothing here reads.
     */
    fun leaveAsMissedConversation(chid: String?, convId: String?, deptId: String, question: String, customData: Any?) {
        val chat = ConversationStore.getChat(chid) ?: ConversationStore.getChatByConvID(convId) ?: return
        chat.deptid = deptId
        chat.question = question
        chat.status = 3
        ConversationStore.syncChat(chat)
        publishMessages()
    }

    /** Whether the visitor may not open another chat: true while a chat other than the open one is open. */
    fun isMultipleChatRestrictedAsync(onResult: (Boolean) -> Unit) {
        scope.launch {
            // LiveChatUtil.checkMultipleChatRestriction: an open chat other than the one shown.
            onResult(RestrictionCheckResult())
        }
    }

    /** Ends the chat timer of the chat [chid]. */
    fun endChatTimer(chid: String?) {
        val chat = ConversationStore.getChat(chid) ?: return
        chat.timerStartTime = 0L
        chat.timerEndTime = 0
        ConversationStore.syncChat(chat)
    }

    /** Keeps [draft] as the open chat's draft. */
    fun saveDraft(draft: String?) {
        this.draft = draft
        val chat = ConversationStore.getChat(storeChid(conversationId, chatId)) ?: return
        chat.draft = draft
        ConversationStore.syncChat(chat)
    }

    /** Puts the draft kept by [saveDraft] into the open conversation, if it has none of its own. */
    fun loadDraftIntoConversationAsync() {
        scope.launch {
            val chat = ConversationStore.getChat(storeChid(conversationId, chatId)) ?: return@launch
            if (chat.draft.isNullOrEmpty() && !draft.isNullOrEmpty()) {
                chat.draft = draft
                ConversationStore.syncChat(chat)
            }
        }
    }

    /**
     * Runs a bot trigger of the conversation [convId]. Triggers need the chat service, which this
     * replacement doesn't have, so the result is a failure.
     */
    suspend fun initiateTriggerApi(
        actionType: String?,
        convId: String,
        botId: String?,
        language: String?,
        customActionName: String?,
        hasCustomChatId: Boolean,
        shouldUseTriggerCache: Boolean,
        ignoreDelay: Boolean,
        isWidgetInteraction: Boolean?,
    ): TriggerResult = TriggerResult(false, TriggerError(TriggerError.SERVICE_UNAVAILABLE, null))

    /** The acknowledgement key of the chat a bot trigger (sendVTSTrigger) is starting, or null. */
    var acknowledgementKey: String? = null

    /**
     * Sends the trigger of [acknowledgementKey] to the bot [botId]. Triggers need the chat service,
     * which this replacement doesn't have, so the result is a failure.
     */
    suspend fun initiateVTSTrigger(
        botId: String,
        acknowledgementKey: String,
        isPropagate: Boolean,
        shouldSkipAutoReply: Boolean,
    ): com.zoho.livechat.android.modules.common.result.SalesIQResult<String> {
        this.acknowledgementKey = acknowledgementKey
        return com.zoho.livechat.android.modules.common.result.SalesIQResult.failure(
            com.zoho.livechat.android.modules.common.result.SalesIQResult.Error(TriggerError.SERVICE_UNAVAILABLE, "No trigger service")
        )
    }

    /** Tells the app's callback of [acknowledgementKey] that its chat started. */
    suspend fun invokeStartChatCallback(acknowledgementKey: String) {
        val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        acknowledgements.AcknowledgementCallbacks.notifyResult(
            acknowledgementKey, uiresults.ChatResult.success(LiveChatUtil.getVisitorChatObject(chat))
        )
    }

    /** Tells the app's callback of [acknowledgementKey] that the trigger failed (emitChatActionOnFailure). */
    suspend fun invokeStartChatCallbackFailure(
        acknowledgementKey: String,
        error: com.zoho.livechat.android.modules.common.result.SalesIQResult.Error,
    ) {
        LiveChatUtil.log("Trigger of $acknowledgementKey failed: ${error.code}")
        emitChatActionOnFailure(acknowledgementKey)
    }

    /** Tells the app that the chat [convId] started; the app starts chats with Chat.show(), which takes no callback. */
    fun invokeStartChatCallbackAsync(convId: String) {
        LiveChatUtil.log("Chat started: $convId")
    }

    /** Calls the attender of [chat]; calls need a service that this replacement doesn't have. */
    fun startCall(activity: Activity, chat: SalesIQChat) {
        scope.launch { initiateCallSuspend(activity, chat) }
    }

    /** Calls [attenderName] for the visitor [visitorId]; calls need a service that this replacement doesn't have. */
    internal val initiateCallUseCase: (visitorId: String, attenderName: String?, extras: Any?) -> Unit = { _, attenderName, _ ->
        LiveChatUtil.log("Calls are not available; no call to $attenderName")
    }

    /** Publishes the conversation [convId] (chat [chid]) again when it is the open one. */
    fun refreshMessages(convId: String?, chid: String?) {
        if (storeChid(convId, chid) == storeChid(conversationId, chatId)) publishMessages()
    }

    /** Keeps [messages] (shown as being typed when [isTyping]) and publishes the list. */
    fun addMessages(messages: List<Message>, isTyping: Boolean) {
        messages.forEach { ConversationStore.putMessage(it.copy(isTyping = isTyping)) }
        publishMessages()
    }

    /** Shows the message [id] of the chat [chid] as being typed, or ([isTyping] false) as arrived. */
    fun updateMessageTypingStatus(chid: String?, id: String?, isTyping: Boolean = false) {
        ConversationStore.updateMessage(chid, id) { it.copy(isTyping = isTyping) }
        publishMessages()
    }

    /** Keeps a message that arrived, as sent. */
    fun syncMessage(message: Message) {
        markSent(message, System.currentTimeMillis())
    }

    /**
     * Keeps [messages] that arrived, in order, on the main thread: with a [typingDelay] (seconds)
     * each one shows as being typed for its delay first (updateTypingAndSyncMessages).
     */
    fun syncMessagesAsync(messages: List<Message>, typingDelay: Long?) {
        scope.launch { updateTypingAndSyncMessages(typingDelay, messages) }
    }

    // ─── Message actions ─────────────────────────────────────────────────────────

    /** Whether the message action is offered: all but Edit, as a sent message can't be changed here. */
    fun isActionEnabled(action: MessageAction): Boolean = action != MessageAction.Edit

    /** Ends any reply or edit: no target, no saved input. */
    fun resetMessageActionState() {
        replyMessageUId.value = null
        currentEditMessage.value = null
        originalMessageContent.value = null
    }

    /** Writes [info] to the debug log. */
    fun logDebugInfo(info: DebugInfo) {
        LiveChatUtil.log(info.toString())
    }

    // ─── Results ─────────────────────────────────────────────────────────────────

    /** The outcome of [initiateTriggerApi]. */
    class TriggerResult(val isSuccess: Boolean, val error: TriggerError?)

    /** Why a trigger failed; [message] is a text for the visitor, if there is one. */
    class TriggerError(val code: Int, val message: String?) {
        companion object {
            /** The chat service isn't there. */
            const val SERVICE_UNAVAILABLE = 503
        }
    }

    // ─── The store ───────────────────────────────────────────────────────────────

    /** Keeps [message] as sent at [time]: a server time and, for a new one, a uniqueID. */
    private fun markSent(message: Message, time: Long) {
        val chid = message.chatId ?: return
        // The first message that reaches the service starts the chat there: it gets its service id.
        ConversationStore.getChat(chid)?.let { chat -> if (chat.rchatid == null) chat.rchatid = chat.chid }
        addMessage(
            message.copy(
                status = Message.Status.Sent,
                serverTime = if (message.serverTime > 0L) message.serverTime else time,
                uniqueID = message.uniqueID ?: "${chid}_${message.id}",
            )
        )
    }

    private fun setProgress(messageId: String, progress: Int) {
        ConversationStore.setTransferProgress(messageId, progress)
    }

    private fun clearProgress(messageId: String?) {
        ConversationStore.setTransferProgress(messageId, null)
    }

    /** The chid the store keeps the conversation under: a placeholder chid moves once the chat is kept. */
    private fun storeChid(convId: String?, chid: String?): String? =
        ConversationStore.getChatByConvID(convId)?.chid ?: chid

    private fun currentMessages(): List<Message> = messagesMutableStateFlow.value.orEmpty()

    /** The open conversation's messages, or null without an open conversation or messages. */
    private fun openConversationMessages(): List<Message>? =
        if (conversationId == null && chatId == null) null
        else ConversationStore.getMessages(storeChid(conversationId, chatId)).ifEmpty { null }

    private fun publishMessages() {
        if (conversationId == null && chatId == null) return
        messagesMutableStateFlow.value = ConversationStore.getMessages(storeChid(conversationId, chatId)).ifEmpty { null }
        messagesReceivedAfterFirstApi = true
    }

    private companion object {
        /** How long an ended chat takes feedback. */
        const val FEEDBACK_VALIDITY_MS = 24L * 60 * 60 * 1000
    }
}
