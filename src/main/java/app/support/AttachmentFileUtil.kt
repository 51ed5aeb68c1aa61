/*
 * Attachments pass through here on their way to sending. They get a file name built from the
 * message id and a copy in FileUtil's cache folder, and images are downscaled so their longest
 * side is no more than MAX_IMAGE_SIDE. putImageInSdcard keeps a separate copy in the app's
 * external Pictures folder.
 */
package app.support

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import com.ixtera.controller.multiwiiremote.App
import com.zoho.livechat.android.utils.LiveChatUtil
import utils.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/** The files the visitor attaches: their names and copies in the chat's folders. */
object AttachmentFileUtil {

    /** The longest side, in pixels, that a sent image keeps; larger images are scaled down to it. */
    private const val MAX_IMAGE_SIDE = 1920

    /** A file name unique to message [id]: the id, then [fileName] (the id alone without a name). */
    @JvmStatic
    fun getFileName(fileName: String?, id: Long): String =
        if (fileName.isNullOrEmpty()) id.toString() else "${id}_$fileName"

    /** The file [fileName] in the chat's cache folder (it need not exist). */
    @JvmStatic
    fun getFileFromDisk(fileName: String?): File = File(FileUtil.getCacheDirectory(), fileName.orEmpty())

    /**
     * Copies [stream] into the chat's cache folder as [fileName] and closes it; null when there is
     * no stream or the copy fails.
     */
    @JvmStatic
    fun writeFileToCacheDirectory(stream: InputStream?, fileName: String): File? {
        if (stream == null) return null
        val file = getFileFromDisk(fileName)
        return try {
            // use closes both streams even when the copy throws.
            stream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            file
        } catch (e: IOException) {
            LiveChatUtil.log(e)
            // The partial file is deleted, so a failed copy leaves no truncated file under that
            // name.
            file.delete()
            null
        }
    }

    /**
     * Keeps a copy of the image [file] as [fileName] in the app's Pictures folder (the cache folder
     * when there is no external storage) and returns the copy.
     */
    @JvmStatic
    fun putImageInSdcard(file: File, fileName: String): File {
        // getExternalFilesDir gives null when external storage is unavailable, hence the fallback
        // to the cache folder.
        val folder = App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: FileUtil.getCacheDirectory()
        folder.mkdirs()
        val copy = File(folder, fileName)
        // When the target path is the source itself, copying would write the file onto itself, so
        // the original is returned.
        if (copy.absolutePath == file.absolutePath) return file
        return file.copyTo(copy, overwrite = true)
    }

    /**
     * The image [file] ready to send: when its longest side exceeds [MAX_IMAGE_SIDE] pixels, a
     * scaled-down JPEG copy named [fileName] in the cache folder; otherwise [file] itself. Null
     * without a file.
     */
    @JvmStatic
    fun checkImageDimension(file: File?, fileName: String): File? {
        if (file == null || !file.exists()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode reads the dimensions without allocating pixels. An unreadable file
        // leaves both at -1, so it is returned unchanged.
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longest = maxOf(bounds.outWidth, bounds.outHeight)
        if (longest <= MAX_IMAGE_SIDE) return file
        var sample = 1
        // The sample size doubles while the halved side still reaches the limit. For example, 5000
        // gives sample 2, because 5000/4 = 1250 falls below 1920. The decoded longest side
        // therefore stays at or above the limit.
        while (longest / (sample * 2) >= MAX_IMAGE_SIDE) sample *= 2
        // When the full decode fails, the original file is returned.
        val decoded = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return file
        // For example, a decode of 2500x1875 gives a scale of 0.768 and a result of 1920x1440.
        val scale = MAX_IMAGE_SIDE.toFloat() / maxOf(decoded.width, decoded.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else {
            decoded
        }
        val resized = getFileFromDisk(fileName)
        // The output is always a JPEG at quality 90, whatever the source format was.
        FileOutputStream(resized).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // scaled is recycled only when it is a separate bitmap, so decoded is never recycled
        // twice.
        if (scaled !== decoded) scaled.recycle()
        decoded.recycle()
        return resized
    }

    /** The same as [FileUtil.getFileNameFromUri]; null without a [uri]. */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri?): String? = uri?.let(FileUtil::getFileNameFromUri)
}
