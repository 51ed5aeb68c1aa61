package app.data

import app.database.ChatDatabase
import com.zoho.livechat.android.modules.common.domain.entities.Form

/** The form question a conversation is asking, as [ChatDatabase] keeps it. */
class ChatLocalSource(private val database: ChatDatabase) {
    /** The question being asked; fails when none is. */
    fun current(): Result<Form.Message> = database.currentFormMessage?.let { Result.success(it) }
        ?: Result.failure(NoSuchElementException("No form question is being asked"))
}
