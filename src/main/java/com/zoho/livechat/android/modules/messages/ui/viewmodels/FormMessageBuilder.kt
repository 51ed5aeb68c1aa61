/*
 * Builds and syncs the two messages that open a form conversation for [chat]: a text message with
 * hidden input, then an inline-form card copied from it. The sender and subtitle come from the
 * triggered chat's attender when present. Failing that, they come from the department's current
 * form, fetched through the model. The last fallback is default string resources. Both messages go
 * to model.syncMessagesAsync in one list, with the text message first.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.InputCardType
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageStatus
import extensions.GsonExtensions
import extensions.NullExtensions
import extensions.SenderUtil
import json.GsonProvider
import time.TimeUtil

private class FormMessageBuilder(
    private val chat: SalesIQChat,
    private val model: ChatViewModel
) {
    suspend operator fun invoke() {
        val currentTime = TimeUtil.currentTimeMillis()
        // The text message's id and its created, updated and version stamps all use currentTime +
        // 1. For example, a time of 1000 gives 1001 here and 1002 for the card below.
        val chatId = currentTime + 1L
        val convID = chat.convID
        val visitorid = chat.visitorid
        val chid = chat.chid
        val gson = GsonProvider.getGson()
        val metaData = JsonObject()
        // The meta sets hide_input to true on the text message.
        metaData.addProperty("hide_input", true)
        val metaJson = GsonExtensions.fromJsonSafely(gson, metaData, Message.Meta::class.java)
        val chatMessage = Message.create(
            convID, visitorid, chid,
            InputCardType.Text, MessageStatus.Sent, chatId, "",
            null, chatId, chatId, null, null, metaJson, null
        )
        val chatModel = model.getCurrentForm(chat.deptid)
        var attenderName: String? = null
        var isBot = false
        var attenderid: String? = null
        // Attender fields come from the chat only when the chat is triggered. Otherwise they stay
        // null/false and the fallbacks below apply.
        if (chat.isTriggeredChat) {
            attenderName = chat.attenderName
            isBot = chat.isBotAttender
            attenderid = chat.attenderid
        }
        // trim { it <= ' ' } strips spaces and control characters, so a blank id also falls back
        // to form_sender.
        if (attenderid == null || attenderid.trim { it <= ' ' }.isEmpty()) {
            attenderid = "form_sender"
        }
        if ((attenderName == null || attenderName.trim { it <= ' ' }.isEmpty()) && NullExtensions.isNotNull(chatModel)) {
            attenderName = chatModel?.displayName
        }
        if (attenderName == null || attenderName.trim { it <= ' ' }.isEmpty()) {
            attenderName = model.application.getString(com.zoho.livechat.android.InputCardStrings.defaultFormSenderName)
        }
        var resId: Int? = null
        val subTitle: String?
        if (chatModel?.title.isNullOrEmpty()) {
            resId = com.zoho.livechat.android.InputCardStrings.defaultFormTitle
            subTitle = if (resId != null) model.application
                .getString(resId) ?: chatModel?.title
            else
                chatModel?.title
        } else {
            subTitle = chatModel?.title
        }
        val sender = Message.Sender(attenderName, SenderUtil.deriveFromName(attenderName))
        val chatMessageFormatted = chatMessage.copy(
            status = MessageStatus.Sent,
            attenderid = attenderid,
            sender = sender,
            isBot = isBot,
            cardSubTitle = subTitle,
            cardSubTitleRes = resId
        )
        val chatMessages = arrayListOf<Message>()
        chatMessages.add(chatMessageFormatted)

        // The card keeps the text message's sender and attender. It gets the InlineForm type, the
        // inline-form subtitle, and an id and stamps one past chatId.
        val cardMessage = chatMessageFormatted.copy(
            cardId = (chatId + 1).toString(),
            cardSubTitle = model.application.getString(com.zoho.livechat.android.InputCardStrings.inlineFormMessage),
            cardSubTitleRes = com.zoho.livechat.android.InputCardStrings.inlineFormMessage,
            createdAt = chatId + 1,
            updatedAt = chatId + 1,
            version = chatId + 1,
            cardType = InputCardType.InlineForm
        )
        chatMessages.add(cardMessage)
        model.syncMessagesAsync(chatMessages, 1)
    }
}
