/*
 * A single instance per process holds the state that the app.data store classes read and write
 * directly through internal access. The maps are ConcurrentHashMaps, and the form question is
 * @Volatile, so each single read or write is seen across threads.
 */
package app.database

import android.app.Application
import com.zoho.livechat.android.modules.common.domain.entities.Form
import status.AppStatus
import java.util.concurrent.ConcurrentHashMap

/**
 * The chat's local data about its forms: the pre-chat form kept for each status, the form question
 * being asked, and the features switched on. The replacement keeps it in memory for as long as the
 * app runs; the chat service that would fill it isn't part of this app.
 */
class ChatDatabase private constructor(val application: Application) {

    /** The pre-chat form for each status (Online: before a chat; Offline: the leave-a-message form). */
    internal val forms = ConcurrentHashMap<AppStatus, Form>()

    /** When the forms of each status were last refreshed (ms). */
    internal val refreshedAt = ConcurrentHashMap<AppStatus, Long>()

    /** The form question being asked in a conversation, if one is. */
    @Volatile
    internal var currentFormMessage: Form.Message? = null

    /** Switches kept by "status:feature:item". */
    internal val features = ConcurrentHashMap<String, Boolean>()

    /** Forgets everything kept. */
    internal fun clear() {
        forms.clear()
        refreshedAt.clear()
        currentFormMessage = null
        features.clear()
    }

    companion object {
        @Volatile
        private var instance: ChatDatabase? = null

        /** The database of [application], made on first use. */
        @JvmStatic
        fun getInstance(application: Application): ChatDatabase =
            instance ?: synchronized(this) { instance ?: ChatDatabase(application).also { instance = it } }
    }
}
