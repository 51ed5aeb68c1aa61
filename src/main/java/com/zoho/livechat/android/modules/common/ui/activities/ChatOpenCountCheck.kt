/*
 * Returns true when at least one open chat of type Chat exists, testing size above zero; the scope
 * goes unused.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal object ChatOpenCountCheck : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        LiveChatUtil.getAllOpenChatIds(SalesIQChat.ChatType.Chat).size > 0
}
