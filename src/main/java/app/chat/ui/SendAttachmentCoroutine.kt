/*
 * Sends a file or an input stream as a chat attachment. A stream is cached to a file when no file
 * is given. Image bounds or media duration are read, a message type is chosen, and everything goes
 * to the chat view model. Reloading and focus clearing are switched to the main dispatcher, and
 * the message-action state is reset at the end unless no file could be obtained.
 */
package app.chat.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.extensions.isNotNull
import app.session.SessionManager
import app.support.AttachmentFileUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.sendStream(
    file: File?,
    localTimeInMillis: Long?,
    inputStream: InputStream?,
    fileName: String?,
    fileSize: Long,
    fileType: String?,
    isVoiceNote: Boolean
) {
    // One timestamp names the cached file and also becomes the message content, so the two always
    // match.
    val timestamp = localTimeInMillis ?: SessionManager.currentTime()
    var attachmentFile = file
    // A given file takes precedence, and the stream is written to the cache only when the file is
    // null.
    if (attachmentFile == null && isNotNull(inputStream)) {
        attachmentFile = AttachmentFileUtil.writeFileToCacheDirectory(
            inputStream,
            AttachmentFileUtil.getFileName(fileName, timestamp)
        )
    }

    // Returning here skips both focus clearing and the state reset below.
    if (!isNotNull(attachmentFile)) {
        return
    }

    val chatTimestamp = timestamp.toString()
    val safeFile = attachmentFile ?: return

    // -1 marks an unknown duration and stays so for non-media files or missing metadata.
    var duration: Long = -1L
    var durationDescription: String? = null
    var dataSourceFailed = false

    // Image bounds are only read for files up to 51,200,000 bytes
    val dimension: Message.Attachment.Dimension? =
        if (fileSize > 51200000L || fileType == null || !fileType.startsWith("image")) {
            null
        } else {
            val options = BitmapFactory.Options()
            options.apply {
                // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and
                // allocates no pixels.
                inJustDecodeBounds = true
                inInputShareable = false
                inPurgeable = true
                inPreferredConfig = Bitmap.Config.ALPHA_8
                inDither = true
            }
            BitmapFactory.decodeFile(safeFile.absolutePath, options)
            Message.Attachment.Dimension(options.outWidth, options.outHeight)
        }

    // Audio files are probed for duration too, despite the variable name.
    val videoType = fileType != null && (fileType.startsWith("video") || fileType.startsWith("audio"))
    if (videoType) {
        val safeContext = getContext()
        if (isNotNull(safeContext)) {
            val metadataRetriever = MediaMetadataRetriever()
            // A failed setDataSource is logged and flagged, and a video is then sent with the File
            // type below.
            try {
                metadataRetriever.setDataSource(safeContext, Uri.fromFile(safeFile))
            } catch (e: Throwable) {
                dataSourceFailed = true
                LiveChatUtil.log(e)
            }

            // 9 is METADATA_KEY_DURATION, in milliseconds
            val metaDuration = metadataRetriever.extractMetadata(9)
            val parsedDuration = metaDuration?.toLongOrNull() ?: -1L
            if (parsedDuration != -1L) {
                duration = parsedDuration
                // For example, 125,000 ms gives 125 s, which is 2 min and 5 s, shown as 02:05.
                // Minutes never roll into hours, so 3,700,000 ms shows as 61:40.
                val seconds = parsedDuration / 1000
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                val minutesString = if (minutes < 10) "0" else ""
                val secondsString = if (remainingSeconds < 10) "0" else ""
                durationDescription = "$minutesString$minutes:$secondsString$remainingSeconds"
            }
        }
    }

    val chat = getChat()
    val chid = chat?.chid
    val aid = chat?.visitorid
    val rchatId = chat?.rchatid
    // All three chat ids must be present, otherwise nothing is sent, but the cleanup after this
    // block still runs.
    if (isNotNull(chid) && isNotNull(aid) && isNotNull(rchatId)) {
        val chatViewModel = getChatViewModel()
        val conid = chat?.convID
        val chid2 = chat?.chid!!
        val aid2 = chat?.visitorid!!
        // Checks run in order: image first, video only when the metadata loaded, audio regardless,
        // and a null fileType falls through to File.
        val state: Message.Type =
            if (fileType != null && fileType.startsWith("image")) {
                Message.Type.Image
            } else if (fileType != null && fileType.startsWith("video") && !dataSourceFailed) {
                Message.Type.Video
            } else if (fileType != null && fileType.startsWith("audio")) {
                Message.Type.Audio
            } else {
                Message.Type.File
            }
        val content = chatTimestamp
        // fileType fills two slots, the path points at the local file, and the dimension is null
        // for non-images.
        val attachment = Message.Attachment(
            null,
            null,
            null,
            null,
            null,
            null,
            fileType,
            null,
            fileSize,
            fileName,
            safeFile.absolutePath,
            dimension,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            fileType
        )
        val extras = Message.Extras(
            safeFile.absolutePath,
            safeFile.name,
            fileSize,
            duration,
            durationDescription,
            if (isVoiceNote) Message.Attachment.Type.VoiceNote else Message.Attachment.Type.Attachment
        )
        // Files of at least 51,200,000 bytes are flagged as large
        val showProgressBar = fileSize >= 51200000L
        // Large files reload the chat on the main thread before sending, and the same flag is
        // passed to sendMessage.
        if (showProgressBar) {
            withContext(Dispatchers.Main) {
                ReloadChatCoroutine(this@sendStream).runOn(this)
            }
        }

        chatViewModel.sendMessage(
            conid,
            chid2,
            aid2,
            null,
            state,
            content,
            attachment,
            extras,
            null,
            safeFile,
            showProgressBar
        )
    }
    // Runs whether or not a message was sent, as long as a file existed.
    withContext(Dispatchers.Main) {
        ClearChatFocusCoroutine(this@sendStream).runOn(this)
    }
    getChatViewModel().resetMessageActionState()
}
