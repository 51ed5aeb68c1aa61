/*
 * Runs the multiple-chat restriction check on the IO dispatcher. Its Boolean result goes to the
 * callback in the caller's context.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class RestrictionCheckCoroutine(private val callback: (Boolean) -> Unit) {
    suspend operator fun invoke() {
        val result = withContext(Dispatchers.IO) {
            RestrictionCheckResult()
        }
        callback(result)
    }
}
