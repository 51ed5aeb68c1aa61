/*
 * Reports a failed submission: onSuccess receives null, then onResult receives the code
 * ErrorFormatter derives for the Conversations source.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import errors.ErrorFormatter

suspend fun PreChatFormCompletionCallback(onSuccess: (SalesIQChat?) -> Unit, onResult: (Int) -> Unit, response: SalesIQResult.Error) {
    onSuccess(null)
    onResult(ErrorFormatter.format(response, ErrorFormatter.ErrorSource.Conversations).code)
}
