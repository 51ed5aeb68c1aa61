/*
 * Asks the fragment to sync the chat identified by the given chat's chid.
 */
package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import kotlinx.coroutines.CoroutineScope

class ChatSyncCoroutine(
    private val fragment: ChatFragment,
    private val chat: SalesIQChat
) {
    suspend fun startOn(scope: CoroutineScope) {
        fragment.syncChat(chat.chid)
    }
}
