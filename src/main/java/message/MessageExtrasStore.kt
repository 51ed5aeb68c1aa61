/*
 * Keeps local facts about message files in two places: extras and types are written into
 * ConversationStore's messages, while extras known only by file name sit in an in-memory map.
 * getExtras prefers that map and otherwise builds extras from the cached file on disk, reading
 * audio and video durations with MediaMetadataRetriever. Download progress goes to
 * ConversationStore by message id.
 */
package message

import android.media.MediaMetadataRetriever
import app.support.AttachmentFileUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationStore
import java.net.URLConnection
import java.util.concurrent.ConcurrentHashMap

/**
 * The local side of the messages' files: their extras (local copy, size, duration), the progress of
 * their downloads, and the extras known for a file before its message has them.
 */
object MessageExtrasStore {

    /** Extras kept by file name, for files whose message doesn't carry them yet. */
    private val extrasByFile = ConcurrentHashMap<String, Message.Extras>()

    /** Sets the extras of the message [messageId] of chat [chatId]; null drops them. */
    @JvmStatic
    fun setExtras(chatId: String?, messageId: String?, extras: Message.Extras?) {
        ConversationStore.updateMessage(chatId, messageId) { it.copy(extras = extras) }
    }

    /** Keeps [extras] for the file [fileKey] (a name in the chat's cache folder). */
    @JvmStatic
    fun putExtras(fileKey: String, extras: Message.Extras) {
        // A later put for the same file name replaces the earlier extras; the concurrent map lets
        // any thread put and read.
        extrasByFile[fileKey] = extras
    }

    /**
     * The extras of the file [fileKey] in the chat's cache folder: those kept for it, else those
     * read from the file itself (path, size, and for audio and video the duration; when that can't
     * be read, the extras say so). Null when neither is there.
     */
    @JvmStatic
    fun getExtras(fileKey: String?): Message.Extras? {
        if (fileKey.isNullOrEmpty()) return null
        // Kept extras win and the file isn't looked at, even if it has changed since.
        extrasByFile[fileKey]?.let { return it }
        val file = AttachmentFileUtil.getFileFromDisk(fileKey)
        // A missing path or a directory gives null.
        if (!file.isFile) return null
        // The type is guessed from the name's extension; an unknown one becomes empty, so the file
        // gets no duration and isn't marked failed.
        val mimeType = URLConnection.guessContentTypeFromName(file.name).orEmpty()
        var duration: Long? = null
        var failed = false
        if (mimeType.startsWith("audio") || mimeType.startsWith("video")) {
            duration = readDuration(file.absolutePath)
            // Marked failed only when an audio or video file gave no duration.
            failed = duration == null
        }
        return Message.Extras(
            localFilePath = file.absolutePath,
            fileName = file.name,
            localFileSize = file.length(),
            duration = duration,
            durationText = duration?.let(::formatDuration),
            attachmentType = Message.Attachment.Type.Attachment,
            isMediaMetaDataRetrieverFailed = failed,
        )
    }

    /**
     * Publishes the download progress (0..100) of the message [messageId]; null ends it. [chatId]
     * names its chat.
     */
    @JvmStatic
    fun setProgress(chatId: String?, messageId: String?, progress: Int?) {
        ConversationStore.setTransferProgress(messageId, progress)
    }

    /** Changes the type of the message [messageId] of chat [chatId] (a media file that can't be played is shown as a file). */
    @JvmStatic
    fun setMessageType(chatId: String?, messageId: String?, type: Message.Type?) {
        ConversationStore.updateMessage(chatId, messageId) { it.copy(messageType = type) }
    }

    private fun readDuration(path: String): Long? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // A missing or non-numeric duration entry gives null, just like a file the retriever
            // can't open.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: RuntimeException) {
            null
        } finally {
            // release runs even after a failure, and its own failure is ignored so it can't
            // replace the result.
            runCatching { retriever.release() }
        }
    }

    /** 125,400 ms gives "02:05". */
    private fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        // Minutes aren't capped at 60 and there is no hours field: 3,725,000 ms is 3725 s and
        // gives "62:05"; leftover milliseconds are dropped by the integer division.
        return "%02d:%02d".format(seconds / 60, seconds % 60)
    }
}
