// Stand-in for the support-chat SDK, which isn't served: its conversations and their messages, kept
// in memory for as long as the app runs. No server answers, so nothing arrives but what is written.
package com.zoho.livechat.android.provider

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLConnection
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The visitor's conversations, by chid, and each conversation's messages, by message id. */
object ConversationStore {
    private val chats = LinkedHashMap<String, SalesIQChat>()
    private val messages = HashMap<String, LinkedHashMap<String, Message>>()
    private val writes = MutableStateFlow(0L)

    /** Counts the writes to the store; collect it to follow them. */
    @JvmStatic
    val changes: StateFlow<Long> = writes

    /** The visitor's open chat (neither missed nor ended), opened now if there is none. */
    @JvmStatic
    @Synchronized
    fun openChat(visitorId: String?): SalesIQChat =
        getOpenChat(visitorId) ?: SalesIQChat(
            UUID.randomUUID().toString(),
            UUID.randomUUID().toString(),
            visitorId,
            System.currentTimeMillis(),
            1,
            SalesIQChat.ChatType.Chat
        ).also {
            chats[it.chid] = it
            changed()
        }

    /** The visitor's latest chat that is neither missed (3) nor ended (4), or null. */
    @JvmStatic
    @Synchronized
    fun getOpenChat(visitorId: String?): SalesIQChat? =
        chats.values.lastOrNull { it.visitorid == visitorId && it.status != 3 && it.status != 4 }

    @JvmStatic
    @Synchronized
    fun getChat(chid: String?): SalesIQChat? = chid?.let { chats[it] }

    @JvmStatic
    @Synchronized
    fun getChatByConvID(convID: String?): SalesIQChat? =
        convID?.let { id -> chats.values.lastOrNull { it.convID == id } }

    /** All chats, the last opened last. */
    @JvmStatic
    @Synchronized
    fun getChats(): List<SalesIQChat> = chats.values.toList()

    /**
     * Keeps [chat] under its chid. A chat of the same conversation kept under another chid (a
     * placeholder such as "temp_chid") is replaced, and its messages move to the new chid.
     */
    @JvmStatic
    @Synchronized
    fun syncChat(chat: SalesIQChat) {
        val chid = chat.chid ?: return
        if (chat.convID != null) {
            val stale = chats.filter { (key, kept) -> kept.convID == chat.convID && key != chid }.keys
            for (old in stale) {
                chats.remove(old)
                messages.remove(old)?.values?.forEach { putMessage(it.copy(chatId = chid)) }
            }
        }
        chats[chid] = chat
        changed()
    }

    /** Forgets the chat [chid], and its messages when [withMessages] is true; false if there was none. */
    @JvmStatic
    @Synchronized
    fun removeChat(chid: String?, withMessages: Boolean): Boolean {
        if (chid == null) return false
        if (withMessages) messages.remove(chid)
        return (chats.remove(chid) != null).also { changed() }
    }

    /** Marks the chat [chid] ended (status 4). */
    @JvmStatic
    @Synchronized
    fun endChat(chid: String?) {
        getChat(chid)?.status = 4
        changed()
    }

    /** Adds [message] to its chat, or replaces the one with the same id; the chat's last message time follows. */
    @JvmStatic
    @Synchronized
    fun putMessage(message: Message) {
        val chid = message.chatId ?: return
        messages.getOrPut(chid) { LinkedHashMap() }[message.id] = message
        chats[chid]?.let { chat -> chat.lastmsgtime = maxOf(chat.lastmsgtime, timeOf(message)) }
        changed()
    }

    @JvmStatic
    @Synchronized
    fun getMessage(chid: String?, id: String?): Message? = messages[chid]?.get(id)

    /** The message [id], in any chat. */
    @JvmStatic
    @Synchronized
    fun getMessageById(id: String?): Message? =
        id?.let { messages.values.firstNotNullOfOrNull { chat -> chat[it] } }

    /** The message whose uniqueID is [uniqueID], in any chat. */
    @JvmStatic
    @Synchronized
    fun getMessageByUniqueID(uniqueID: String?): Message? =
        uniqueID?.let { uid -> messages.values.firstNotNullOfOrNull { chat -> chat.values.firstOrNull { it.uniqueID == uid } } }

    /** Replaces the message [id] of the chat [chid] with what [update] makes of it; null if there is none. */
    @JvmStatic
    @Synchronized
    fun updateMessage(chid: String?, id: String?, update: (Message) -> Message): Message? {
        val old = getMessage(chid, id) ?: return null
        return update(old).also { putMessage(it) }
    }

    /**
     * Keeps the visitor's [rating] of the chat [chid] (and [comment], when given) on the chat's newest
     * feedback message, which the feedback card shows; false if the chat has none.
     */
    @JvmStatic
    @Synchronized
    fun keepFeedback(chid: String?, rating: Int, comment: String?): Boolean {
        val card = getMessages(chid).lastOrNull { it.messageType == Message.Type.Feedback } ?: return false
        val kept = card.attachment ?: Message.Attachment()
        putMessage(card.copy(attachment = kept.copy(rating = rating, ratingMessage = comment ?: kept.ratingMessage,
            feedbackTime = System.currentTimeMillis())))
        return true
    }

    /** The messages of the chat [chid], oldest first (server time, or client time before it has one). */
    @JvmStatic
    @Synchronized
    fun getMessages(chid: String?): List<Message> =
        messages[chid]?.values?.sortedBy { timeOf(it) } ?: emptyList()

    /** Removes the message [id] of the chat [chid]; false if there was none. */
    @JvmStatic
    @Synchronized
    fun removeMessage(chid: String?, id: String?): Boolean =
        (messages[chid]?.remove(id) != null).also { changed() }

    /** Removes the chat's messages of [type]; how many went. */
    @JvmStatic
    @Synchronized
    fun removeMessages(chid: String?, type: Message.Type?): Int {
        val chat = messages[chid] ?: return 0
        val ids = chat.values.filter { it.messageType == type }.map { it.id }
        ids.forEach { chat.remove(it) }
        changed()
        return ids.size
    }

    /** Marks all messages of the chat [chid] read and clears its unread count. */
    @JvmStatic
    @Synchronized
    fun markRead(chid: String?) {
        messages[chid]?.let { chat -> chat.replaceAll { _, message -> message.copy(isRead = true) } }
        getChat(chid)?.unreadCount = 0
        changed()
    }

    /** Forgets everything. */
    @JvmStatic
    @Synchronized
    fun clear() {
        chats.clear()
        messages.clear()
        channel = null
        transfers.value = emptyList()
        attachmentsFolder().deleteRecursively()
        changed()
    }

    // ─── The support channel ─────────────────────────────────────────────────────

    private var channel: Channel? = null

    /**
     * Sets the support channel that chats go to: its departments (each online or offline) and how
     * its pre-chat form is asked. The app (or a test) sets it; null until then.
     */
    @JvmStatic
    @Synchronized
    fun setChannel(channel: Channel?) {
        this.channel = channel
        changed()
    }

    /** The support channel set by [setChannel], or null. */
    @JvmStatic
    @Synchronized
    fun getChannel(): Channel? = channel

    // ─── Attachments ─────────────────────────────────────────────────────────────

    private val transfers = MutableStateFlow<List<MessageProgress>>(emptyList())

    /** The progress (0..100) of the files being sent or downloaded, by message id. */
    @JvmStatic
    val transferProgress: StateFlow<List<MessageProgress>> = transfers

    /** The same progress, writable: a list set here replaces the progress of every transfer. */
    internal val transferProgressMutable: MutableStateFlow<List<MessageProgress>>
        get() = transfers

    /** Sets the transfer progress of the message [messageId]; null ends its transfer. */
    @JvmStatic
    @Synchronized
    fun setTransferProgress(messageId: String?, progress: Int?) {
        if (messageId == null) return
        val others = transfers.value.filter { it.messageId != messageId }
        transfers.value = if (progress == null) others else others + MessageProgress(messageId, progress)
    }

    /** Where the files sent in chats are kept, as the service would keep them. */
    private fun attachmentsFolder(): File =
        File(MobilistenInitProvider.getApplication()?.filesDir ?: File(System.getProperty("java.io.tmpdir")), "siq_attachments")

    /**
     * Keeps a copy of [file], sent with the message [messageId] of the chat [chid], and returns the
     * copy's address (a file: URL) to put in the message's attachment; null when it can't be copied.
     */
    @JvmStatic
    @Synchronized
    fun keepAttachment(chid: String?, messageId: String?, file: File): String? {
        if (!file.isFile) return null
        val kept = File(File(attachmentsFolder(), chid ?: "chat"), "${messageId}_${file.name}")
        return try {
            file.copyTo(kept, overwrite = true)
            kept.toURI().toString()
        } catch (e: IOException) {
            null
        }
    }

    /** The kept file at [address] (as [keepAttachment] gave it), or null when the store keeps none there. */
    @JvmStatic
    @Synchronized
    fun getAttachment(address: String?): File? {
        if (address.isNullOrEmpty()) return null
        val file = runCatching { if (address.startsWith("file:")) File(URI(address)) else File(address) }.getOrNull() ?: return null
        val folder = attachmentsFolder().canonicalPath + File.separator
        return file.takeIf { it.isFile && it.canonicalPath.startsWith(folder) }
    }

    /**
     * Answers a download request [url] for the attachment at [address] from the kept file, as the
     * service would: null when the store keeps no file there (the request is not the store's).
     */
    @JvmStatic
    fun serveAttachment(url: URL, address: String?): HttpURLConnection? =
        getAttachment(address)?.let { KeptFileConnection(url, it) }

    /** A download answered from a kept file: 200 with its bytes while it exists, 404 after. */
    private class KeptFileConnection(url: URL, private val file: File) : HttpURLConnection(url) {
        override fun connect() {
            connected = true
        }

        override fun disconnect() {
            connected = false
        }

        override fun usingProxy(): Boolean = false

        override fun getResponseCode(): Int = if (file.isFile) HTTP_OK else HTTP_NOT_FOUND

        override fun getInputStream(): InputStream {
            connect()
            if (!file.isFile) throw FileNotFoundException(url.toString())
            return FileInputStream(file)
        }

        override fun getContentLengthLong(): Long = if (file.isFile) file.length() else -1L

        override fun getContentLength(): Int = contentLengthLong.let { if (it > Int.MAX_VALUE) -1 else it.toInt() }

        override fun getContentType(): String? = URLConnection.guessContentTypeFromName(file.name)
    }

    private fun changed() {
        writes.value = writes.value + 1
    }

    private fun timeOf(message: Message): Long =
        if (message.serverTime > 0L) message.serverTime else message.clientTime
}
