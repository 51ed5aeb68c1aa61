package com.zoho.livechat.android.modules.messages.ui.viewmodels

import W8.c0_2
import kotlinx.coroutines.withContext

private class RestrictionCheckCoroutine(private val callback: (Boolean) -> Unit) {
    suspend operator fun invoke() {
        // The callback runs only after withContext returns, so it runs back in the caller's
        // context.
        val result = withContext(c0_2.b()) {
            RestrictionCheckResult()
        }
        callback(result)
    }
}
