/*
 * Base row for all the message cards. It reads the row's side from a tag set by inflate and looks
 * up the shared views by id each time they are asked for. It offers binding helpers for the
 * sender, time, status, comment, thumbnails and attachment actions, which subclasses call from
 * their own bind. Its state is the last bound chat and message, plus the card layout and two
 * listeners set after construction; the constructor's listener receives image taps, retries,
 * transfer cancels and long presses. Many members are alternative names forwarding to one
 * implementation, and sizes come from the row's density or, in the static helpers, the whole
 * screen's.
 */
package app.chat.cards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import api.ApiHelper
import app.chat.listeners.CardActionListener
import app.chat.listeners.ChatCallback
import app.listeners.ChatActionListener
import app.support.ImageDownloadTracker
import app.support.ThemeColors
import com.bumptech.glide.Glide
import com.zoho.livechat.android.DrawableIds
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ThemeAttributes
import com.zoho.livechat.android.ViewIds
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import okhttp3.HttpUrl
import java.io.File

/**
 * A row of the chat's message list, the base of the message cards. A row is laid out from the card's
 * own layout, inflated by [inflate] for the side the message shows on (operator and bot messages on
 * the left, the visitor's on the right); the card layout given by setParentLayout and its synonyms
 * is moved to that side. The base finds the views the rows share by the ids of [ViewIds] (message*):
 * the message text, the time, the status icon, the sender, the footer, the header, the icon and the
 * list of cards; a row that lacks one of them doesn't show it. [bind] binds a message; cards override
 * it or [bindMessage], which it calls, and call the super method first.
 */
open class BaseMessageViewHolder @JvmOverloads constructor(
    itemView: View,
    private val listener: CardActionListener? = null,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Null until setChatCallback is called; the chat list sets it on every holder it creates.
     */
    private var chatCallback: ChatCallback? = null
    private var chatActionListener: ChatActionListener? = null
    /**
     * Null until setParentLayout is called; until then getBubbleView falls back to the whole row.
     */
    private var cardLayout: ViewGroup? = null
    private var chat: SalesIQChat? = null
    /**
     * Written by bindMessage, setCurrentMessage and updateStatus; read by the long press and the
     * thumbnail check.
     */
    private var currentMessage: Message? = null

    /** True when the row shows an operator's or a bot's message, on the left; fixed by [inflate]. */
    private val leftAligned: Boolean = itemView.getTag(ViewIds.messageRowLeft) != false

    // ---- what the row is wired to ----

    /** [layout] is the card's own layout in the row: it is moved to the row's side. */
    fun setParentLayout(layout: ViewGroup?) {
        // Recorded even when its params aren't ConstraintLayout ones, in which case the layout
        // isn't moved.
        cardLayout = layout
        val params = layout?.layoutParams as? ConstraintLayout.LayoutParams ?: return
        // A bias of 0 pins the layout to the start of its constraints, and 1 pins it to the end.
        params.horizontalBias = if (leftAligned) 0f else 1f
        // Reassigning the params makes the view lay out again with the new bias.
        layout.layoutParams = params
    }

    /**
     * All six names forward to setParentLayout, and each call replaces the layout recorded before.
     */
    fun setMessageLayout(layout: ViewGroup?) = setParentLayout(layout)
    fun setContainer(layout: ViewGroup?) = setParentLayout(layout)
    fun setBubbleRootContainer(layout: ViewGroup?) = setParentLayout(layout)
    fun setOppositeLayout(layout: ViewGroup?) = setParentLayout(layout)
    fun setMessageContainer(layout: ViewGroup?) = setParentLayout(layout)
    fun setMessageOptionLayout(layout: ViewGroup?) = setParentLayout(layout)

    /** The chat-level actions the card's buttons ask for. */
    fun setChatCallback(callback: ChatCallback?) {
        chatCallback = callback
    }

    fun getChatCallback(): ChatCallback? = chatCallback

    /** Hears the send of a message the card starts. */
    fun setChatActionListener(listener: ChatActionListener?) {
        chatActionListener = listener
    }

    fun getChatActionListener(): ChatActionListener? = chatActionListener

    /** The message actions the card's taps ask for (the chat screen). */
    fun getActionListener(): CardActionListener? = listener

    fun getItemClickListener(): CardActionListener? = listener

    // ---- the bound chat and message ----

    /** Binds [message] of [chat]; calls [bindMessage]. */
    open fun bind(chat: SalesIQChat?, message: Message) = bindMessage(chat, message)

    /** Binds what every row shows: the sender, the time and, on the visitor's side, the status. */
    open fun bindMessage(chat: SalesIQChat?, message: Message) {
        // The chat and message are recorded first, so getters and later taps see this bind.
        this.chat = chat
        currentMessage = message
        // The message's display name wins over its attender's name.
        val name = message.displayName ?: message.attender?.name
        val sender = getSenderTextView()
        val title = getTitleView()
        // By default the title view is the sender view, so distinct keeps it from being handled
        // twice; a subclass that overrides getTitleView gets both views set.
        for (view in listOfNotNull(sender, title).distinct()) {
            view.text = name
            // The name shows only on the left and only when there is one, so the visitor's own
            // rows never show it.
            view.visibility = if (leftAligned && !name.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        val time = formatTime(message)
        for (view in listOfNotNull(getTimeTextView(), getSubtitleView()).distinct()) view.text = time
        // Delivery status is shown only on the visitor's side.
        if (!leftAligned) bindStatusIcon(message)
    }

    fun getChat(): SalesIQChat? = chat

    /** The message bound last (null before the first bind). */
    fun getCurrentMessage(): Message? = currentMessage

    fun getBoundMessage(): Message? = currentMessage

    fun getMessage(): Message? = currentMessage

    /** Replaces the bound message without binding it (e.g. after its attachment was acted on). */
    fun setCurrentMessage(message: Message?) {
        // No view is changed here.
        currentMessage = message
    }

    fun isLeftAligned(): Boolean = leftAligned

    /** True for an operator's or a bot's message. */
    fun isReceived(): Boolean = leftAligned

    fun getContext(): Context = itemView.context

    fun getItemContext(): Context = itemView.context

    // ---- the shared views ----

    /** The message's text (or an attachment's comment). */
    open fun getMessageTextView(): TextView? = itemView.findViewById(ViewIds.messageText)

    open fun getCommentView(): TextView? = getMessageTextView()

    /** The part of the row around the message's text. */
    open fun getMessageContentView(): View? = itemView.findViewById(ViewIds.messageContent) ?: getMessageTextView()

    open fun getTimeTextView(): TextView? = itemView.findViewById(ViewIds.messageTime)

    open fun getSenderTextView(): TextView? = itemView.findViewById(ViewIds.messageSender)

    /** The card's title line; the sender's name by default. */
    open fun getTitleView(): TextView? = getSenderTextView()

    /** The card's second line, which shows the time; none by default. */
    open fun getSubtitleView(): TextView? = null

    open fun getStatusIconView(): ImageView? = itemView.findViewById(ViewIds.messageStatus)

    fun getStatusView(): ImageView? = getStatusIconView()

    open fun getFooterView(): View? = itemView.findViewById(ViewIds.messageFooter)

    open fun getHeaderView(): View? = itemView.findViewById(ViewIds.messageHeader)

    open fun getIconView(): ImageView? = itemView.findViewById(ViewIds.messageIcon)

    open fun getIconContainer(): View? = itemView.findViewById(ViewIds.messageIconContainer)

    /** The row's horizontal list of cards (a display card's elements). */
    open fun getCardsList(): RecyclerView? = itemView.findViewById(ViewIds.messageCardsList)

    /** The card's own layout, or the whole row before one is set. */
    fun getBubbleView(): View = cardLayout ?: itemView

    // ---- the time, the status and the comment ----

    /** Binds the comment of an attachment message and the time: the text shows only with a comment. */
    fun bindCommonViews(message: Message) {
        getMessageTextView()?.text = message.comment
        updateCommentVisibility(message)
        getTimeTextView()?.text = formatTime(message)
    }

    fun bindComment(message: Message) = bindCommonViews(message)

    /** Shows the message's text only when it has a comment. */
    open fun updateCommentVisibility(message: Message) {
        // Both the content wrapper and the text are toggled, because getMessageContentView falls
        // back to the text view itself.
        val visibility = if (message.hasComment) View.VISIBLE else View.GONE
        getMessageContentView()?.visibility = visibility
        getMessageTextView()?.visibility = visibility
    }

    /** Shows in the status icon where [message] is on its way out: sending, sent or failed. */
    fun bindStatusIcon(message: Message) {
        // A row without a status icon is left alone.
        val icon = getStatusIconView() ?: return
        setStatusIcon(icon, message)
    }

    fun showStatus(message: Message) = bindStatusIcon(message)

    /** True while the row is in the list and bound to a message. */
    fun canUpdateStatus(): Boolean = currentMessage != null && bindingAdapterPosition != RecyclerView.NO_POSITION

    /**
     * [message] (the bound one, sent on) has a new status: it becomes the bound message and [icon],
     * if given, shows the status. [moreThanOne] tells that several messages changed at once.
     */
    open fun updateStatus(message: Message, moreThanOne: Boolean, icon: ImageView?) {
        // The new message replaces the bound one even when no icon is given, so later taps act on
        // the latest status.
        currentMessage = message
        if (icon != null) setStatusIcon(icon, message)
    }

    /** [statusView] shows the time and the message's status when [show], else it is hidden. */
    fun bindStatusText(message: Message?, show: Boolean, statusView: TextView?) {
        statusView ?: return
        // Hidden when there is no message as well as when asked to hide.
        if (!show || message == null) {
            statusView.visibility = View.GONE
            return
        }
        statusView.visibility = View.VISIBLE
        // The text is the formatted time, which may be null.
        statusView.text = formatTime(message)
    }

    /** [view] shows the message's time when [visible], else it is hidden. */
    fun bindFooter(message: Message, visible: Boolean, view: View?) {
        view ?: return
        view.visibility = if (visible) View.VISIBLE else View.GONE
        // A view that isn't a TextView only has its visibility changed.
        if (view is TextView) view.text = formatTime(message)
    }

    fun bindTimeView(message: Message, visible: Boolean, view: View?) = bindFooter(message, visible, view)

    fun bindTimeText(message: Message, visible: Boolean, view: View?) = bindFooter(message, visible, view)

    // ---- attachments ----

    /** True when the bound message's attachment is an image, which has a thumbnail. */
    fun isThumbnailSupported(): Boolean =
        currentMessage?.attachment?.type?.startsWith("image/") == true ||
            currentMessage?.attachment?.contentType?.startsWith("image/") == true

    /**
     * Shows in [imageView] (none: nothing) the image of [message]'s attachment: its local copy if
     * there is one, else its small preview, else the image at its url. [isPreview] shows the small
     * preview only.
     */
    open fun bindThumbnail(message: Message, isPreview: Boolean, imageView: ImageView?) {
        imageView ?: return
        // The local copy counts only if its file still exists.
        val local = message.extras?.localFilePath?.let(::File)?.takeIf { it.exists() }
        // The blur preview is Base64 text decoded into an image; a failed decode gives no preview
        // rather than an error.
        val blur = message.attachment?.blurImage?.let {
            runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull()
        }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Clearing first cancels any load still pending for this view from a previous bind, so
        // that load can't overwrite the new image.
        Glide.with(imageView).clear(imageView)
        // The order is local file, then blur, then url, and a preview uses only the blur. For
        // example, a non-preview message with a blur but no local file shows the blur and never
        // loads the url.
        when {
            !isPreview && local != null -> Glide.with(imageView).load(local).into(imageView)
            blur != null -> imageView.setImageBitmap(blur)
            !isPreview && message.attachment?.url != null -> Glide.with(imageView).load(message.attachment.url).into(imageView)
            else -> imageView.setImageDrawable(null)
        }
        // A tap on the picture opens it in the image viewer.
        if (!isPreview) imageView.setOnClickListener { listener?.onImageClick(imageView, message) }
    }

    /** The address [attachment] of [chat]'s visitor is downloaded from (null if none can be built). */
    fun getAttachmentUrl(chat: SalesIQChat?, attachment: Message.Attachment): HttpUrl.Builder? = try {
        // The screen name and the chat's visitor id fill the two path slots; a null chat passes
        // null as the visitor id.
        ApiHelper.buildUrl("visitor/v2/%1\$s/conversations/%2\$s/download", LiveChatUtil.getScreenName(), chat?.visitorid)?.apply {
            // The attachment's url, size and name are passed as query parameters for the download.
            addQueryParameter("url", attachment.url)
            addQueryParameter("file_size", attachment.size.toString())
            addQueryParameter("file_name", attachment.fileName.toString())
        }
    } catch (e: Exception) {
        // Any failure while building is logged and reported as null rather than thrown.
        LiveChatUtil.log(e)
        null
    }

    /**
     * The tap on an attachment's action: a failed message is sent again, one that is uploading has
     * its upload stopped, a download in flight is stopped, else the attachment is downloaded.
     * [callback] then gets whether the row is to be bound again and the message (the same one).
     */
    fun handleAttachmentAction(
        chat: SalesIQChat?,
        message: Message?,
        actionIcon: ImageView?,
        listener: CardActionListener?,
        callback: (Any?, Any?) -> Any?,
    ) = onAttachmentActionClick(chat, message, actionIcon, listener) { rebind, m -> callback(rebind, m) }

    fun onAttachmentActionClick(
        chat: SalesIQChat?,
        message: Message?,
        actionIcon: ImageView?,
        listener: CardActionListener?,
        callback: (Boolean, Message) -> Any?,
    ) {
        // Without a message nothing happens and the callback isn't called.
        message ?: return
        val attachment = message.attachment
        val tracker = ImageDownloadTracker.getInstance()
        // The checks run in order: a failed send is retried first, then an upload is cancelled,
        // then a download in flight is cancelled and forgotten, and only otherwise does a new
        // download start. For example, a failed message that also has an attachment is retried,
        // not downloaded.
        when {
            Message.MessageStatus.isFailed(message.status) -> listener?.retrySend(message)
            message.status == Message.MessageStatus.Uploading ->
                listener?.cancelTransfer(message.chatId.orEmpty(), message.id)
            tracker.isPending(message.id) -> {
                listener?.cancelTransfer(message.chatId.orEmpty(), message.id)
                tracker.removePending(message.id)
            }
            attachment != null -> {
                // The saved name is built from the attachment's name and the message id read as a
                // number.
                val name = app.support.AttachmentFileUtil.getFileName(attachment.fileName, LiveChatUtil.getLong(message.id))
                // A missing size is passed as 0.
                tracker.startDownload(message.chatId, message.id, getAttachmentUrl(chat, attachment), name, attachment.size ?: 0L)
                // The icon turns to cancel as soon as the download is requested.
                actionIcon?.setImageResource(DrawableIds.ic_cancel)
            }
        }
        // Every handled tap asks for a rebind with the same message.
        callback(true, message)
    }

    /** The download icon of an attachment, coloured for the row's side and for a comment's border. */
    fun getDownloadIcon(received: Boolean, hasComment: Boolean): Drawable? {
        // When the attachment has a comment, the comment border colour wins over the side's action
        // colour.
        val attr = if (received) ThemeAttributes.action_icon_color_left else ThemeAttributes.action_icon_color_right
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_download,
            ThemeColors.getColor(getContext(), if (hasComment) ThemeAttributes.comment_border_color else attr))
    }

    /** Stops (false) and lets again (true) the list scroll, while a control of the row is dragged. */
    fun getParentScrollCallback(): (Boolean) -> Unit = { canScroll ->
        itemView.parent?.requestDisallowInterceptTouchEvent(!canScroll)
    }

    /** Long-pressing the row asks the chat screen for the message's actions. */
    fun getLongClickListener(): View.OnLongClickListener = View.OnLongClickListener {
        val message = currentMessage
        val position = bindingAdapterPosition
        // With nothing bound, or with the row already off the list, the long press is left
        // unconsumed.
        if (message == null || position == RecyclerView.NO_POSITION) return@OnLongClickListener false
        listener?.onMessageActionsRequested(message, position)
        true
    }

    // ---- sizes and looks ----

    fun getCommentTopMargin(): Int = dp(6f)

    fun getBubblePadding(): Int = dp(8f)

    fun getBubbleRadius(): Float = getCornerRadius()

    /** The narrowest a card is: two thirds of the screen, at most 280dp. */
    fun getMinCardWidth(): Int = minOf(getParentWidth() * 2 / 3, dp(280f))

    /**
     * The same as getMinCardWidth; for example, a 900 px list at density 2 gives min(600, 560) =
     * 560.
     */
    fun getMinWidth(): Int = getMinCardWidth()

    /** The corners of a card: the one next to the sender is sharp. */
    fun getCornerRadii(): FloatArray {
        // GradientDrawable reads the eight values as x and y radii for the top-left, top-right,
        // bottom-right and bottom-left corners, so the top-left corner is sharp on the left side
        // and the top-right corner on the right side.
        val r = getCornerRadius()
        return if (leftAligned) floatArrayOf(0f, 0f, r, r, r, r, r, r) else floatArrayOf(r, r, 0f, 0f, r, r, r, r)
    }

    /** Gives [view] the card's rounded background in the colour of theme attribute [attr]. */
    fun setLayoutBackground(view: View, attr: Int) {
        // A new drawable is made on each call, so cards never share one background instance.
        view.background = GradientDrawable().apply {
            cornerRadii = getCornerRadii()
            // The colour is resolved against the theme of the view's own context.
            setColor(ThemeColors.getColor(view.context, attr))
        }
    }

    /**
     * Unlike setLayoutBackground, this gives every corner the same radius.
     */
    fun applyRoundedBackground(view: View, radius: Float, attr: Int) {
        view.background = GradientDrawable().apply {
            cornerRadius = radius
            setColor(ThemeColors.getColor(view.context, attr))
        }
    }

    /**
     * A flat colour with no rounding.
     */
    fun applyBackgroundColor(view: View, attr: Int) {
        view.setBackgroundColor(ThemeColors.getColor(view.context, attr))
    }

    /** The width of the list the row is in (the screen's before it is laid out). */
    fun getParentWidth(): Int = (itemView.parent as? View)?.width?.takeIf { it > 0 } ?: Resources.getSystem().displayMetrics.widthPixels

    /** The space at the start of a left card, where an operator's picture would be. */
    fun getStartOffset(): Int = getStartSpacerWidth()

    /** True when a left card leaves room for the operator's picture. */
    fun hasWideStartMargin(): Boolean = leftAligned && currentMessage?.canShowOperatorImage == true

    /** Operator and bot messages are formatted (bold, italic, links); the visitor's are shown as typed. */
    fun isFormattingEnabled(): Boolean = leftAligned

    /** Makes [textView]'s links tappable. */
    fun configureTextView(textView: TextView) {
        // Needed for taps on link spans to open them; without it a TextView only draws the links.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setLinkTextColor(ThemeColors.linkColor(textView.context))
    }

    /** Gives an input card's field the theme's text colours. */
    fun styleInputField(field: EditText) {
        field.setTextColor(ThemeColors.getColor(field.context, android.R.attr.textColorPrimary))
        field.setHintTextColor(ThemeColors.getColor(field.context, android.R.attr.textColorHint))
        // Resets any bold or custom typeface that the layout gave the field.
        field.typeface = Typeface.DEFAULT
    }

    fun applyInputStyle(field: EditText) = styleInputField(field)

    /** Focuses an input card's field and opens the keyboard for it. */
    fun setupInputField(field: EditText) {
        // Focus comes first so the keyboard opens for this field.
        field.requestFocus()
        LiveChatUtil.showKeyboard(field)
    }

    fun setActiveInput(field: EditText) = setupInputField(field)

    /** Tells the visitor to pick at least [minimum] options. */
    fun showMinimumSelectionError(minimum: Int) {
        // minimum picks the plural form and also fills in the message's number.
        Toast.makeText(getContext(), getContext().resources.getQuantityString(R.plurals.siq_minimum_selection, minimum, minimum), Toast.LENGTH_SHORT).show()
    }

    private fun setStatusIcon(icon: ImageView, message: Message) {
        // Failure is checked first. Sent or a missing status shows the read or sent icon,
        // depending on isRead, and any other status, such as still sending, shows the sending
        // icon.
        val drawable = when {
            Message.MessageStatus.isFailed(message.status) -> DrawableIds.ic_failed
            message.status == Message.Status.Sent || message.status == null -> if (message.isRead) DrawableIds.ic_status_read else DrawableIds.ic_status_sent
            else -> DrawableIds.ic_status_sending
        }
        icon.setImageResource(drawable)
    }

    /**
     * A preformatted time wins; otherwise the server time is used if stamped, else the client
     * time. A time of 0 or less gives null, so a message with neither time leaves the time view
     * blank.
     */
    private fun formatTime(message: Message): String? = message.formattedClientTime
        ?: (if (message.serverTime > 0L) message.serverTime else message.clientTime).takeIf { it > 0L }
            ?.let { android.text.format.DateFormat.getTimeFormat(getContext()).format(java.util.Date(it)) }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 12dp at density 2.625
     * is 31.5, which gives 32.
     */
    private fun dp(value: Float): Int = (value * itemView.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Flashes the row in the theme's accent colour, fading out over a second, to point the visitor
     * to it; only while the row still shows the item at [position].
     */
    fun highlight(position: Int) {
        // Skips a row that was rebound to another item since the highlight was requested.
        if (bindingAdapterPosition != position) return
        // The current background is saved here and put back when the flash ends.
        val background = itemView.background
        // 96 of 255 is roughly 38% opacity at the start.
        val flash = ColorDrawable(ThemeColors.getAccentColor(itemView.context)).apply { alpha = FLASH_ALPHA }
        itemView.background = flash
        // The alpha steps from 96 down to 0 over one second on the same drawable, so the flash
        // fades in place.
        ValueAnimator.ofInt(FLASH_ALPHA, 0).apply {
            duration = 1000L
            addUpdateListener { flash.alpha = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    itemView.background = background
                }
            })
            start()
        }
    }

    companion object {
        /** The flash's opacity at its start, out of 255. */
        private const val FLASH_ALPHA = 96

        /**
         * Uses the whole screen's density, so static sizes can be had without a view.
         */
        private fun dpOfScreen(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

        /** The corner radius of cards, in pixels. */
        @JvmStatic
        fun getCornerRadius(): Float = dpOfScreen(12f).toFloat()

        /** The room at the start of a left card, in pixels. */
        @JvmStatic
        fun getStartSpacerWidth(): Int = dpOfScreen(12f)

        /**
         * The paddings, radius and spacer all come from the screen's density, not the row's
         * resources.
         */
        @JvmStatic
        fun getHorizontalPadding(): Int = dpOfScreen(12f)

        @JvmStatic
        fun getVerticalPadding(): Int = dpOfScreen(8f)

        /** True for a message the visitor sent: it carries no attender and is no bot's. */
        @JvmStatic
        fun isFromVisitor(message: Message): Boolean = !message.isBot && message.attender == null

        /**
         * Inflates card layout [layoutId] as a row of list [parent], on the left ([leftAligned]: an
         * operator's or a bot's message) or the right; the holder built on it reads the side.
         */
        @JvmStatic
        fun inflate(parent: ViewGroup, layoutId: Int, leftAligned: Boolean): View =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false).apply {
                // The side travels as a view tag that the constructor reads; a row without the tag
                // counts as left, since only an explicit false makes it a right-side row.
                setTag(ViewIds.messageRowLeft, leftAligned)
            }

        /** The card layout of a row inflated by [inflate] (ViewIds.messageLayout), for the card's constructor. */
        @JvmStatic
        fun messageLayoutOf(row: View): ConstraintLayout = row.findViewById<ConstraintLayout>(ViewIds.messageLayout)!!
    }
}
