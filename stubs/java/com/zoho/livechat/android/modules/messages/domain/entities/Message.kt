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
    /** True once the message was deleted: the list keeps its row, and a reply to it or an edit of it ends. */
    val isDeleted: Boolean = false,
) {
    /** True when the message asks the visitor for input through a card. */
    val isInputCard: Boolean
        get() = meta?.inputCard != null

    /** True when the message carries a comment: an attachment's or a card's caption. */
    val hasComment: Boolean
        get() = !comment.isNullOrEmpty()

    /**
     * True for the newest message of the list it is shown in: the list marks it when it binds the
     * row (a card's button shows on the newest message only). Not kept.
     */
    @Transient
    var isLastMessage: Boolean = false

    /** True when the message is the form's department question. */
    val isDepartmentForm: Boolean
        get() = meta?.isFormMessage == true && meta.fieldName == "department"

    /** What a message is. */
    enum class Type {
        Text, Question, ReopenQuestion, Image, Video, Audio, File, Article, Feedback, Campaign,
        VisitorName, VisitorEmail, VisitorPhone, Skip, WidgetFileUpload,
        /** An input card asking for a name, an e-mail address, a phone number or options, and the visitor's answer to it. */
        WidgetInputName, WidgetInputEmail, WidgetInputTelephone, WidgetInputDropdown,
        /** A password input card (its answer goes as [WidgetInputName], masked). */
        WidgetInputPassword,
        /** The card that opens the pre-chat form inside the conversation. */
        InlineForm
    }

    /** The types as a form's card messages name them. */
    object InputCardType {
        @JvmField
        val Text = Type.Text

        @JvmField
        val InlineForm = Type.InlineForm
    }

    /** Who a form message goes under: the [name] given and the [displayName] the chat shows. */
    data class Sender(val name: String?, val displayName: String?)

    /** Where a message is on its way out. */
    enum class Status { Sending, Sent, Failure }

    /** The statuses as the message cards name them: an attachment on its way out is uploading. */
    object MessageStatus {
        @JvmField
        val Sent = Status.Sent

        @JvmField
        val Uploading = Status.Sending

        @JvmField
        val Failure = Status.Failure

        /** True when the message could not be sent. */
        @JvmStatic
        fun isFailed(status: Status?): Boolean = status == Status.Failure
    }

    /** The sender of an operator or bot message as the screen shows it. */
    data class User(val name: String? = null, val imageUrl: String? = null, val id: String? = null)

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
        /** The rating given in a feedback message (1 to 3). */
        val rating: Int? = null,
        /** The comment left with a feedback message. */
        val ratingMessage: String? = null,
        /** When the feedback was given, in ms. */
        val feedbackTime: Long? = null,
        /** True once a feedback card can no longer be answered. */
        val isFeedbackCardExpired: Boolean? = null,
        /** A plain attachment or a voice note. */
        val attachmentType: Type? = null,
    ) {
        /**
         * The fields in the order that the chat screen passes them (sendStream): [type] 7th, [size]
         * 9th, [fileName], [url] and [dimensions] 10th to 12th, [contentType] 22nd; the others unused.
         */
        constructor(
            u1: Any?, u2: Any?, u3: Any?, u4: Any?, u5: Any?, u6: Any?, type: String?, u8: Any?, size: Long?,
            fileName: String?, url: String?, dimensions: Dimension?, u13: Any?, u14: Any?, u15: Any?, u16: Any?,
            u17: Any?, u18: Any?, u19: Any?, u20: Any?, u21: Any?, contentType: String?,
        ) : this(type, size, fileName, url, dimensions, contentType = contentType)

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
        /** True when the local copy is audio or video whose length couldn't be read (it is shown as a file). */
        val isMediaMetaDataRetrieverFailed: Boolean = false,
    ) {
        /** A voice note's length in milliseconds. */
        val mediaDuration: Long?
            get() = duration

        /** A voice note's length as the screen shows it (m:ss). */
        val mediaDurationText: String?
            get() = durationText
    }

    /** The option that the visitor chose in answer to a card. */
    data class RespondedMessage(
        val type: Type? = null,
        val value: Any? = null,
        val extra: String? = null,
    ) {
        /** One option of a dropdown card: what is sent ([value]) and what is shown ([label]). */
        data class Value(val value: String? = null, val label: String? = null) {
            companion object {
                /** The labels of [values] (the [Value]s among them), in order. */
                @JvmStatic
                fun getLabels(values: List<*>): List<String?> = values.filterIsInstance<Value>().map { it.label }
            }
        }
    }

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
        @com.google.gson.annotations.SerializedName(value = "hideInput", alternate = ["hide_input"])
        val hideInput: Boolean? = null,
        val allowTyping: Boolean? = null,
        val hideCustomMessage: Boolean = false,
        /** Seconds the message shows as being typed before it appears; null: the default delay. */
        val typingDelay: Long? = null,
        /** A resource message's knowledge-base resource: its id, kind ("article"), title, author and last editor. */
        val resourceId: String? = null,
        val resourceType: String? = null,
        val resourceTitle: String? = null,
        val creator: User? = null,
        val lastModifier: User? = null,
    ) {
        /** The input that a message asks for. */
        data class InputCard(
            val type: Type? = null,
            val placeholder: String? = null,
            val allowedFileExtensions: List<String>? = null,
            val minimumLimit: Int? = null,
            val maximumLimit: Int? = null,
            val maximumLength: Int? = null,
            /** The text of the card's button. */
            val label: String? = null,
            /** The value the card starts with. */
            val value: String? = null,
            /** The texts shown when the input is refused; the first one is used. */
            val error: List<String>? = null,
            /** A phone card's dial code, e.g. "+44". */
            val countryCode: String? = null,
            /** A dropdown card's options: an array of {"value", "label", "selected"} objects. */
            val options: com.google.gson.JsonElement? = null,
            /** True when a dropdown card takes more than one option. */
            val isMultiple: Boolean? = null,
            /** The most options a dropdown card takes; 0 for no limit. */
            val maximumSelection: Int = 0,
            /** The fewest options a dropdown card takes. */
            val minimumSelection: Int = 0,
            /** The text of a dropdown card's submit action. */
            val selectLabel: String? = null,
        )

        /** A card shown in the message, with its image or images. */
        data class DisplayCard(
            val image: String? = null,
            val elements: List<Element>? = null,
            val validation: Validation? = null,
            val title: String? = null,
            val subTitle: String? = null,
            /** The card's buttons. */
            val actions: List<Action>? = null,
        ) {
            /** One page of a display card: an image, a title, a subtitle and its buttons. */
            data class Element(
                val id: String? = null,
                val image: String? = null,
                val title: String? = null,
                val subTitle: String? = null,
                val actions: MutableList<Action>? = null,
            )

            /**
             * A button of a display card: [type] "url" opens [link]; "client_action" hands
             * [clientActionName] to the app's registered handler.
             */
            data class Action(
                val type: String? = null,
                val label: String? = null,
                val name: String? = null,
                val link: String? = null,
                val clientActionName: String? = null,
            )
        }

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

        /**
         * A message of [messageType] in a chat, as a form's messages are made: [messageTime] gives its
         * id, [createdAt] and [updatedAt] its client and server times.
         */
        @JvmStatic
        fun create(
            conversationId: String?,
            visitorId: String?,
            chatId: String?,
            messageType: Type?,
            status: Status?,
            messageTime: Long,
            content: String?,
            acknowledgementKey: String?,
            createdAt: Long,
            updatedAt: Long,
            sender: String?,
            displayName: String?,
            meta: Meta?,
            respondedMessage: RespondedMessage?,
        ): Message = createMessage(
            conversationId, visitorId, chatId, messageType, status, messageTime, acknowledgementKey, content,
            createdAt, updatedAt, sender, displayName, respondedMessage, meta,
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
