package app.chat.ui

import android.net.Uri
import androidx.activity.result.ActivityResult
import app.support.AttachmentFileUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream
import kotlin.jvm.internal.Ref

/**
 * Coroutine that handles an incoming attachment result.
 *
 * Checks the file size; if small enough, opens the file and hands it to the upload on the main
 * dispatcher, otherwise shows a too-large dialog there. Failures are logged.
 *
 * @param activityResult The result containing the attachment URI.
 * @param chatFragment   The owning `ChatFragment`.
 */
internal class HandleAttachmentCoroutine(
    private val activityResult: ActivityResult?,
    private val chatFragment: ChatFragment,
) {

    /**
     * Executes the attachment-handling logic.
     *
     * @param scope The coroutine scope it runs in.
     */
    suspend fun runOn(scope: CoroutineScope) {
        // This is null when the result or its intent is missing. The two lookups below run outside
        // the try, so their exceptions are not caught.
        val data: Uri? = activityResult?.data?.data
        val mimeType = MobilistenUtil.FileUtils.getMimeType(data)
        val fileName = AttachmentFileUtil.getFileNameFromUri(data)
        val inputStream = Ref.ObjectRef<InputStream?>()
        try {
            val fileSize = data?.let { chatFragment.getFileSize(it) }.toSafeNumber()
            // Files at or above this size are never opened; they only get the too-large dialog.
            if (fileSize < 51200000L) {
                // The stream is opened on the calling dispatcher before switching to Main for the
                // upload.
                inputStream.element = chatFragment.openStream(data)
                withContext(Dispatchers.Main) {
                    // The holder is passed, not the stream; the upload reads element when it runs.
                    UploadFileCoroutine(chatFragment, fileName, mimeType, inputStream, data).runOn(scope)
                }
            } else {
                withContext(Dispatchers.Main) {
                    ShowFileTooLargeCoroutine(chatFragment).runOn(scope)
                }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }
}

/** An unknown size counts as 0. */
private fun Long?.toSafeNumber(): Long = this ?: 0L
