// Stand-in for the support-chat SDK, which isn't served: a form's card messages in the fields of the
// replacement's Message.
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * A copy of a form message in the names the form's card messages use: [attenderid] is the sender's
 * id ([Message.sender]) and [sender] gives the name shown ([Message.displayName]); the card's
 * [cardId] is the copy's id, [cardSubTitle] and [cardSubTitleRes] its caption ([Message.comment],
 * [Message.stringResourceId]), [createdAt] and [updatedAt] its client and server times, [version]
 * its sequence id and [cardType] its type.
 */
internal fun Message.copy(
    status: Message.Status? = this.status,
    attenderid: String? = this.sender,
    sender: Message.Sender? = null,
    isBot: Boolean = this.isBot,
    cardId: String = this.id,
    cardSubTitle: String? = this.comment,
    cardSubTitleRes: Int? = this.stringResourceId,
    createdAt: Long = this.clientTime,
    updatedAt: Long = this.serverTime,
    version: Long? = this.sequenceId,
    cardType: Message.Type? = this.messageType,
): Message = copy(
    status = status,
    sender = attenderid,
    displayName = sender?.let { it.displayName ?: it.name } ?: displayName,
    isBot = isBot,
    id = cardId,
    comment = cardSubTitle,
    stringResourceId = cardSubTitleRes,
    clientTime = createdAt,
    serverTime = updatedAt,
    sequenceId = version,
    messageType = cardType,
)
