package attachments

import java.io.File

/** The screenshot that waits to be sent in the chat, if any. */
object PendingImage {

    /** True while [file] holds a screenshot that is not sent yet. */
    @Volatile
    @JvmStatic
    var isPending: Boolean = false

    /** The screenshot's file; null once it is sent or dropped. */
    @Volatile
    @JvmStatic
    var file: File? = null

    /** True while the chat is being closed, so a second close request only clears the pending state. */
    @Volatile
    @JvmStatic
    var inProgress: Boolean = false
}
