// Stand-in for the support-chat SDK, which isn't served: a chat message as the chat screen and the
// in-memory conversation store keep it.
package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.Gson

/** One message of a conversation; [chatId] names the chat it belongs to and [id] is its key there. */
data class Message(
    val conversationId: String? = null,
    val acknowledgementKey: String? = null,
    val chatId: String? = null,
    val messageType: Type? = null,
    val status: Status? = null,
    val id: String = "",
    /** The id the server gives a sent message; null while it is only local. */
    val uniqueID: String? = null,
    val messageId: String? = null,
    val content: String? = null,
    /** The text of a message whose content is not plain text (a card's or an attachment's caption). */
    val comment: String? = null,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val meta: Meta? = null,
    val respondedMessage: RespondedMessage? = null,
    /** The message this one replies to. */
    val replyTo: Message? = null,
    val clientTime: Long = 0L,
    val serverTime: Long = 0L,
    val sequenceId: Long? = null,
    val sender: String? = null,
    val displayName: String? = null,
    val attender: User? = null,
    val isBot: Boolean = false,
    /** Non-null only for the typing indicator row. */
    val isTyping: Boolean? = null,
    val isRead: Boolean = false,
    /** True for a card that the chat screen can't show. */
    val isUnImplementedCard: Boolean = false,
    val canShowOperatorImage: Boolean = false,
    val isFirstMessage: Boolean = false,
    val formattedClientTime: String? = null,
    val showAttender: Boolean = true,
    /** True for a row that the screen shows but the store doesn't keep. */
    val isTemporary: Boolean = false,
    /** The string resource of a form message's text, if it has one. */
    val stringResourceId: Int? = null,
) {
    /** True when the message asks the visitor for input through a card. */
    val isInputCard: Boolean
        get() = meta?.inputCard != null

    /** True when the message is the form's department question. */
    val isDepartmentForm: Boolean
        get() = meta?.isFormMessage == true && meta.fieldName == "department"

    /** What a message is. */
    enum class Type {
        Text, Question, ReopenQuestion, Image, Video, Audio, File, Article, Feedback, Campaign,
        VisitorName, VisitorEmail, VisitorPhone, Skip, WidgetFileUpload
    }

    /** Where a message is on its way out. */
    enum class Status { Sending, Sent, Failure }

    /** The sender of an operator or bot message as the screen shows it. */
    data class User(val name: String? = null, val imageUrl: String? = null)

    /** A file sent with a message. */
    data class Attachment(
        /** The MIME type. */
        val type: String? = null,
        val size: Long? = null,
        val fileName: String? = null,
        val url: String? = null,
        val dimensions: Dimension? = null,
        /** A small preview of an image, Base64 encoded. */
        val blurImage: String? = null,
        val contentType: String? = null,
        /** The rating given in a feedback message. */
        val rating: String? = null,
        /** A plain attachment or a voice note. */
        val attachmentType: Type? = null,
    ) {
        /** A plain attachment or a recorded voice note. */
        enum class Type { Attachment, VoiceNote }

        data class Dimension(val width: Int = 0, val height: Int = 0)
    }

    /** What only this device knows about a message: its local file and grouping. */
    data class Extras(
        val localFilePath: String? = null,
        val fileName: String? = null,
        val localFileSize: Long? = null,
        val duration: Long? = null,
        val durationText: String? = null,
        val attachmentType: Attachment.Type? = null,
        /** The ids of the messages sent together as one. */
        val groupedMessages: List<String>? = null,
    )

    /** The option that the visitor chose in answer to a card. */
    data class RespondedMessage(
        val type: Type? = null,
        val value: Any? = null,
        val extra: String? = null,
    )

    /** What a bot or form message asks of the screen. */
    data class Meta(
        val inputCard: InputCard? = null,
        val displayCard: DisplayCard? = null,
        val cardData: CardData? = null,
        val canHandOff: Boolean? = null,
        val handOffConfiguration: HandOffConfiguration? = null,
        val isFormMessage: Boolean? = null,
        val fieldName: String? = null,
        /** The form field's format ("phone", "email", ...). */
        val format: String? = null,
        /** "pending" while the bot works on an action. */
        val action: String? = null,
        /** "wait_for_user_input" when the bot waits for the visitor. */
        val behaviour: String? = null,
        val hideInput: Boolean? = null,
        val allowTyping: Boolean? = null,
        val hideCustomMessage: Boolean = false,
    ) {
        /** The input that a message asks for. */
        data class InputCard(
            val type: Type? = null,
            val placeholder: String? = null,
            val allowedFileExtensions: List<String>? = null,
            val minimumLimit: Int? = null,
            val maximumLimit: Int? = null,
            val maximumLength: Int? = null,
        )

        /** A card shown in the message, with its image or images. */
        data class DisplayCard(
            val image: String? = null,
            val elements: List<Element>? = null,
            val validation: Validation? = null,
        )

        data class Element(val id: String? = null, val image: String? = null)

        /** The card's data. */
        data class CardData(val value: Element? = null)

        /** The text of the hand-off button and of its acknowledgement. */
        data class HandOffConfiguration(val text: String? = null, val acknowledgement: String? = null)

        /** Checks what the visitor types against [regex]; [error] is shown when it doesn't match. */
        data class Validation(val regex: String? = null, val error: String? = null) {
            /** True when there is no pattern or [input] matches it. */
            fun validate(input: String): Boolean = regex.isNullOrEmpty() || Regex(regex).matches(input)
        }
    }

    /** Reads a message from JSON. */
    object Converter {
        @JvmStatic
        fun fromString(value: String?): Message? =
            if (value.isNullOrEmpty()) null else Gson().fromJson(value, Message::class.java)
    }

    companion object {
        /**
         * A message of [messageType] in a chat; [messageTime] gives its id. [visitorId] is the chat's
         * visitor, which the chat keeps, not the message.
         */
        @JvmStatic
        @JvmOverloads
        fun createMessage(
            conversationId: String?,
            visitorId: String?,
            chatId: String?,
            messageType: Type?,
            status: Status?,
            messageTime: Long,
            acknowledgementKey: String?,
            content: String?,
            clientTime: Long,
            serverTime: Long,
            sender: String?,
            displayName: String?,
            respondedMessage: RespondedMessage? = null,
            meta: Meta? = null,
            stringResourceId: Int? = null,
        ): Message = Message(
            conversationId = conversationId,
            acknowledgementKey = acknowledgementKey,
            chatId = chatId,
            messageType = messageType,
            status = status,
            id = messageTime.toString(),
            content = content,
            meta = meta,
            respondedMessage = respondedMessage,
            clientTime = clientTime,
            serverTime = serverTime,
            sender = sender,
            displayName = displayName,
            stringResourceId = stringResourceId,
        )
    }
}

/** The text that the reply or edit bar shows for [message]: its content, else its file's name or kind. */
fun getReplyPreviewText(message: Message, textSize: Float): CharSequence =
    message.content?.takeIf { it.isNotBlank() }
        ?: message.comment?.takeIf { it.isNotBlank() }
        ?: message.attachment?.fileName
        ?: message.extras?.fileName
        ?: message.messageType?.name
        ?: ""
