package app.data

import app.database.ChatDatabase

/** What the chat fetched and keeps in [ChatDatabase]. */
class ChatRemoteSource(private val database: ChatDatabase) {
    /** Forgets everything fetched, so it is fetched again. */
    fun clear() = database.clear()
}
