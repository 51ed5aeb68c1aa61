package app.chat.ui

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import java.io.InputStream
import kotlin.jvm.internal.Ref

/**
 * Coroutine that hands the opened attachment and its size to the fragment's upload logic.
 *
 * @param chatFragment The [ChatFragment] coordinating the attachment.
 * @param fileName     The attachment's file name.
 * @param mimeType     The MIME type of the file.
 * @param stream       The input stream of the file content.
 * @param uri          The URI of the file.
 */
internal class UploadFileCoroutine(
    private val chatFragment: ChatFragment,
    private val fileName: String?,
    private val mimeType: String?,
    private val stream: Ref.ObjectRef<InputStream?>,
    private val uri: Uri?
) {

    /**
     * Executes the file upload logic.
     *
     * @param scope The coroutine scope it runs in.
     */
    fun runOn(scope: CoroutineScope) {
        // The size is queried again from the uri; a null uri skips that lookup. The stream
        // holder's element may still be null.
        chatFragment.uploadFile(
            fileName,
            mimeType,
            stream.element,
            uri?.let { chatFragment.getFileSize(it) }.toSafeNumberOrNull()
        )
    }
}

/** A size of -1 (unknown) becomes null. */
private fun Long?.toSafeNumberOrNull(): Long? = this?.takeIf { it >= 0L }
