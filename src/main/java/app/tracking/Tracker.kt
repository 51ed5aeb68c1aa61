package app.tracking

import com.zoho.livechat.android.models.SalesIQChat

/** The visitor's tracking; the chat's replacement has no server to track to. */
object Tracker {
    /** Would report that [chat] is showing; nothing, as there is no tracking service. */
    @JvmStatic
    fun track(chat: SalesIQChat?) {}
}
