/*
 * Wraps java.io.File deletion and creation, handling null, missing files and missing parent
 * folders.
 */
package app.support

import java.io.File
import java.io.IOException

/** Makes and removes the chat's files on disk. */
object FileHelper {

    /** Deletes [file] (a folder with what it holds); true when nothing is left of it. */
    @JvmStatic
    fun deleteFile(file: File?): Boolean {
        // A null or missing file counts as already deleted.
        if (file == null || !file.exists()) return true
        // deleteRecursively can delete part of a folder and still give false.
        return file.deleteRecursively()
    }

    /**
     * Makes the empty file [file], with its missing parent folders; an existing file is kept.
     * Throws when it can't be made.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createFile(file: File) {
        file.parentFile?.mkdirs()
        // When the file already exists, createNewFile is skipped, so its contents are left as they
        // are.
        if (!file.exists() && !file.createNewFile()) {
            throw IOException("Can't create $file")
        }
    }
}
