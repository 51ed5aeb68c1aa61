/*
 * Works on files for the chat using the application context from App. It resolves the display
 * names of picked uris, keeps a chat folder under the cache directory, and renames files within
 * their folder.
 */
package utils

import android.net.Uri
import android.provider.OpenableColumns
import com.ixtera.controller.multiwiiremote.App
import java.io.File

/** The chat's files: names of picked files, the cache folder for recordings, renames. */
object FileUtil {

    /**
     * The name that [uri]'s provider gives its file, else the uri's last path segment; "file" when
     * neither is known.
     */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri): String {
        val displayName = if (uri.scheme == "content") {
            // A query that throws, such as one the provider refuses, becomes null, so the name
            // falls back to the uri's path.
            runCatching {
                App.getAppContext().contentResolver
                    .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            }.getOrNull()
        } else {
            null
        }
        // An empty display name counts as missing, and only the text after the last slash is kept,
        // so a segment "a/b.jpg" becomes "b.jpg".
        return displayName?.takeIf { it.isNotEmpty() } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    }

    /** The folder in the app's cache where the chat keeps its recordings and captures, made if missing. */
    @JvmStatic
    fun getCacheDirectory(): File =
        File(App.getAppContext().cacheDir, "chat").apply { mkdirs() }

    /** Renames [file] to [newName] in its folder; false when that fails. */
    @JvmStatic
    fun rename(file: File, newName: String): Boolean = file.renameTo(File(file.parentFile, newName))
}
