/*
 * Returns true when LiveChatUtil lists any open chat of type Chat; the coroutine scope handed to
 * invoke is never read.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal object ChatOpenPresenceCheck : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        LiveChatUtil.getAllOpenChatIds(SalesIQChat.ChatType.Chat).isNotEmpty()
}
