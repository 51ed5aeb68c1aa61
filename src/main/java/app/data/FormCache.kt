package app.data

import app.database.ChatDatabase
import com.zoho.livechat.android.modules.common.domain.entities.Form
import status.AppStatus

/** Which statuses have a pre-chat form, as [ChatDatabase] keeps them. */
class FormCache(private val database: ChatDatabase) {
    /** The form kept for [appStatus], to check for; null when the status asks none. */
    fun check(appStatus: AppStatus): Result<Form?> = Result.success(database.forms[appStatus])
}
