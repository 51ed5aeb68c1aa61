/*
 * Wraps a no-argument callback so that calling the instance runs it.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

private class CallbackInvokerCoroutine(private val callback: () -> Unit) {
    operator fun invoke() = callback()
}
