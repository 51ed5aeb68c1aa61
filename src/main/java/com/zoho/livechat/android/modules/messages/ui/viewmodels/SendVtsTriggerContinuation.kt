/*
 * Sends a visitor trigger to a matched bot and reports the outcome to the start-chat callbacks for
 * acknowledgementKey; the key's acknowledgement callback is removed on both return paths.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import acknowledgements.AcknowledgementCallbacks
import com.zoho.salesiqembed.android.tracking.UTSUtil
import extensions.isNotNullAndNotEmpty
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import uiresults.SalesIQError

// Without a bot to receive the trigger, a failure result is returned.
internal suspend fun ChatViewModel.sendVTSTrigger(
    eventName: String?,
    acknowledgementKey: String,
    isPropagate: Boolean,
    shouldNotifyAutoReplied: Boolean
): SalesIQResult<String> {
    // A non-empty event name picks a custom_actions bot for that event; a null or empty name falls
    // back to the widget_interaction bot.
    val bot = if (eventName.isNotNullAndNotEmpty()) UTSUtil.getBot("custom_actions", eventName) else UTSUtil.getBot("widget_interaction", null)
    val botId = bot?.id ?: run {
        val result: SalesIQResult<String> = SalesIQResult.failure(SalesIQResult.Error(SalesIQError.BOT_NOT_FOUND.code))
        AcknowledgementCallbacks.remove(acknowledgementKey)
        return result
    }

    // The last flag is inverted, so shouldNotifyAutoReplied = true passes false.
    val result = initiateVTSTrigger(botId, acknowledgementKey, isPropagate, !shouldNotifyAutoReplied)
    if (result.isSuccess) {
        invokeStartChatCallback(acknowledgementKey)
    } else {
        invokeStartChatCallbackFailure(acknowledgementKey, result.error as SalesIQResult.Error)
        this.acknowledgementKey = null
    }
    AcknowledgementCallbacks.remove(acknowledgementKey)

    return result
}
