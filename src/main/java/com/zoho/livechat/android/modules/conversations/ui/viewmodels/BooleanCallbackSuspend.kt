/*
 * Suspending helper that just passes the given boolean to onResult.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

suspend fun BooleanCallbackSuspend(onResult: (Boolean) -> Unit, value: Boolean) {
    onResult(value)
}
