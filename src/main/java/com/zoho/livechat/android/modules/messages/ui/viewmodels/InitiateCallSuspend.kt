package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Application
import android.content.Context
import callconsent.CallConsentController
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import uiresults.SalesIQError

// Starts the call once the chat is ready for it; on the known failure the user gets a message instead.
internal suspend fun ChatViewModel.initiateCallSuspend(context: Context, chat: SalesIQChat) {
    // Without a visitor id there is nobody to call, so nothing is prepared.
    if (chat.visitorid == null) {
        return
    }
    val result = CallConsentController.prepareCall(context, chat, false)
    if (result.isSuccess) {
        initiateCallUseCase(chat.visitorid!!, chat.attenderName, null)
    }
    if (!result.isSuccess) {
        val error = result.error as SalesIQError
        // Only CALL_FAILED shows the user a message; other errors are dropped silently.
        if (error == SalesIQError.CALL_FAILED) {
            CallConsentController.showMessage(getApplication<Application>().getString(R.string.call_failed_message))
        }
    }
}
