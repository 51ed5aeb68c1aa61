/*
 * Reports that no chat is available by calling the callback with null.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

internal suspend fun NullCallbackCoroutine(onChatAvailable: (SalesIQChat?) -> Unit): Unit =
    onChatAvailable(null)
