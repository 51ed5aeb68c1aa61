/*
 * Signals failure to an optional listener; returns null when there is none.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal suspend fun invoke(listener: ((Boolean) -> Unit)?): Unit? {
    return listener?.invoke(false)
}
