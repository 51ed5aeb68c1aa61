package app.data

import app.database.ChatDatabase
import status.AppStatus

/** The channel's feature switches kept in [ChatDatabase]. */
class ChannelStore(private val database: ChatDatabase) {
    /**
     * Whether [feature] is on for [item] while the chat is [appStatus]; [whenUnset] when nothing is
     * kept for it, null when no feature is named.
     */
    fun check(appStatus: AppStatus, feature: String?, item: String?, whenUnset: Boolean): Result<Boolean?> =
        Result.success(feature?.let { database.features["$appStatus:$it:$item"] ?: whenUnset })
}
