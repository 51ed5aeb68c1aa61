/*
 * Declares what the message rows hand to the chat screen: messages, images, files and transfers.
 * Implementers write only the abstract methods, and the default methods at the end forward to
 * them. So a card may call whichever name it uses, and the implementation still handles each
 * action in one place. Overriding a default changes every name that forwards through it. For
 * example, onCardClicked goes through onCardImageClick before reaching openBotCardImage, so
 * overriding onCardImageClick also changes what onCardClicked does.
 */
package app.chat.listeners

import android.widget.ImageView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/** What the rows of the chat's message list ask the chat screen to do with a message. */
interface CardActionListener {
    /** The input card of [message] asks the visitor for a file. */
    fun onFileUploadRequested(message: Message)

    /** The row of [message] offers its action (e.g. a feedback prompt). */
    fun onMessageAction(message: Message)

    /** The row of [message] asks for the message's actions. */
    fun onMessageAction2(message: Message)

    /** The row at [position], showing [message], was long-pressed for its actions. */
    fun onMessageActionsRequested(message: Message, position: Int)

    /** The image at [position] of the bot card [message] was tapped. */
    fun onBotCardImageClick(message: Message, position: Int)

    /** The image of the bot card [message] is to be shown full screen. */
    fun openBotCardImage(message: Message)

    /** The attached image of [message], shown in [imageView], was tapped. */
    fun onImageClick(imageView: ImageView, message: Message)

    /** The attached [file] is to be opened. */
    fun openFile(file: File)

    /** The transfer of message [messageId] of chat [chatId] is to stop. */
    fun cancelTransfer(chatId: String, messageId: String)

    /** The local file size kept with [message] is to be forgotten. */
    fun clearLocalFileSize(message: Message)

    /** [message], which failed, is to be sent again. */
    fun retrySend(message: Message)

    // What the message cards (app.chat.cards) ask, in their words.

    /** The image of the card [message] was tapped: shown full screen. */
    fun onCardImageClick(message: Message) = openBotCardImage(message)

    /**
     * An overload of onImageClick(ImageView, Message) that takes no ImageView; it opens the card's
     * image full screen through openBotCardImage, just as onCardImageClick does.
     */
    fun onImageClick(message: Message) = openBotCardImage(message)

    /**
     * A further name for the same full-screen open; overriding openBotCardImage changes it, but
     * overriding onCardImageClick does not, since it goes straight to openBotCardImage.
     */
    fun onImageClicked(message: Message) = openBotCardImage(message)

    /** The image at [position] of the card [message] (a display card's element) was tapped. */
    fun onImageClick(message: Message, position: Int) = onBotCardImageClick(message, position)

    /**
     * Forwards to onBotCardImageClick with the position unchanged, just as the two-argument
     * onImageClick does; the position is passed on without any check here.
     */
    fun onElementImageClicked(message: Message, position: Int) = onBotCardImageClick(message, position)

    /** The downloaded [file] of an attachment card was tapped: opened. */
    fun onLocalFileClick(file: File) = openFile(file)

    /** The same as [onCardImageClick]. */
    fun onCardClicked(message: Message) = onCardImageClick(message)
}
