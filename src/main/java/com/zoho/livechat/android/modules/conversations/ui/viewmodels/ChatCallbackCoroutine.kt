/*
 * Passes the given non-null chat straight to the callback, as a suspend function.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

internal suspend fun ChatCallbackCoroutine(
    onChatAvailable: (SalesIQChat?) -> Unit,
    chat: SalesIQChat
): Unit = onChatAvailable(chat)
