/*
 * Builds a plain-text transcript from ConversationStore's messages and hands it, with the
 * addresses, to a mail app through an ACTION_SENDTO intent. start checks the chat, calls onStart,
 * opens the mail app, then calls onSuccess or onError; whether a mail is sent is up to that app.
 */
package requests

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.listeners.ChatActionListener
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.text.DateFormat
import java.util.Date

/**
 * Sends the transcript of chat [chatId] to [emails]: no chat server takes part, so the device's
 * mail app is opened with the transcript written out and those addresses filled in.
 */
class TranscriptRequest(
    private val chatId: String?,
    private val visitorId: String?,
    private val emails: List<String>,
    private val callback: ChatActionListener?,
) {
    /** Opens the mail app; [callback] hears onSuccess once it is open, onError when it can't be. */
    fun start() {
        val app = MobilistenInitProvider.getApplication()
        val chat = ConversationStore.getChat(chatId)
        // The != compare means a null visitorId matches only a chat whose visitorid is also null.
        if (app == null || chat == null || chat.visitorid != visitorId) {
            callback?.onError(chatId, REASON_NO_CHAT, "No chat to send")
            return
        }
        // onStart comes only after the checks pass, so an onError for a missing chat has no
        // onStart before it.
        callback?.onStart()
        // The mailto: scheme with ACTION_SENDTO lets only mail apps answer, and
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application,
        // not from an activity.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, emails.toTypedArray())
            .putExtra(Intent.EXTRA_TEXT, transcript(ConversationStore.getMessages(chatId)))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            app.startActivity(intent)
            // onSuccess means the mail app opened, not that a mail went out.
            callback?.onSuccess()
        } catch (e: ActivityNotFoundException) {
            callback?.onError(chatId, REASON_NO_MAIL_APP, e.message)
        }
    }

    /** One line a message: its time, who wrote it and what it says (or its file's name). */
    private fun transcript(messages: List<Message>): String {
        // The device's locale decides the short date-and-time format.
        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        // Each message gives one line, time then author, a colon, then text, joined by newlines; a
        // chat with no messages gives an empty string.
        return messages.joinToString("\n") { message ->
            val time = if (message.serverTime > 0L) message.serverTime else message.clientTime
            // The author falls back from the display name to the sender, then to empty.
            val author = message.displayName ?: message.sender ?: ""
            // content comes first, then comment, then the attachment's file name, so a file
            // message still shows what it was.
            val text = message.content ?: message.comment ?: message.attachment?.fileName ?: ""
            "${format.format(Date(time))} $author: $text"
        }
    }

    companion object {
        /** onError's reason when the chat is not kept (or not the visitor's). */
        const val REASON_NO_CHAT = 1

        /** onError's reason when no app on the device takes mail. */
        const val REASON_NO_MAIL_APP = 2
    }
}
