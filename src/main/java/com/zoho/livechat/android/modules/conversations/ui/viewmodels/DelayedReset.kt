/*
 * Calls stopCall blocking new calls, waits six seconds, then calls it again allowing them.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import calls.stopCall
import kotlinx.coroutines.delay

internal suspend fun PreChatFormViewModel.delayedReset() {
        stopCall(allowNewCalls = false)
        delay(6000L)
        stopCall(allowNewCalls = true)
    }
