package app.chat.ui

import app.support.AttachmentFileUtil
import kotlinx.coroutines.CoroutineScope
import java.io.InputStream
import kotlin.jvm.internal.Ref

/**
 * Coroutine that writes the contents of a stream to the cache directory.
 *
 * @param result   Holder to receive the result of the write.
 * @param stream   Input stream of the file contents.
 * @param fileName Base name of the file.
 * @param valueRef Holder for the number passed on to [AttachmentFileUtil.getFileName].
 */
internal class WriteFileToCacheCoroutine(
    private val result: Ref.ObjectRef<String?>,
    private val stream: InputStream,
    private val fileName: String,
    private val valueRef: Ref.LongRef
) {

    /**
     * Executes writing the file.
     *
     * @param scope The coroutine scope it runs in.
     */
    fun runOn(scope: CoroutineScope) {
        // The cache name is built from the base name and the holder's value as read at run time,
        // not at construction.
        val cacheFile = AttachmentFileUtil.getFileName(fileName, valueRef.element)
        // The caller reads the outcome through the result holder after runOn returns.
        result.element = AttachmentFileUtil.writeFileToCacheDirectory(stream, cacheFile)?.absolutePath
    }
}
