/*
 * A suspending call that returns LiveChatUtil's multiple-chat restriction result unchanged.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal object RestrictionCheckResult {
    suspend operator fun invoke(): Boolean =
        LiveChatUtil.checkMultipleChatRestriction()
}
