package app.data

import app.database.ChatDatabase
import com.zoho.livechat.android.modules.common.domain.entities.Form
import status.AppStatus

/** The pre-chat forms kept in [ChatDatabase]. */
class FormStore(private val database: ChatDatabase) {
    /** The form asked while the chat is [appStatus]; null when there is none. */
    fun getFor(appStatus: AppStatus): Result<Form?> = Result.success(database.forms[appStatus])
}
