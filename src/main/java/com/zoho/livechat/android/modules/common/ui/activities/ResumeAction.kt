/*
 * Invoking this callback resumes the wrapped continuation with Unit; a second invocation throws.
 */
package com.zoho.livechat.android.modules.common.ui.activities

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeAction(private val continuation: Continuation<Unit>) : () -> Unit {
    override fun invoke() {
        continuation.resume(Unit)
    }
}
