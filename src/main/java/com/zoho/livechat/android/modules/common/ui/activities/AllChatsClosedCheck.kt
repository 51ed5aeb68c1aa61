/*
 * Returns true only when LiveChatUtil reports no open chat ids; the coroutine scope passed in is
 * ignored.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal object AllChatsClosedCheck : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = LiveChatUtil.getAllOpenChatIds().isEmpty()
}
