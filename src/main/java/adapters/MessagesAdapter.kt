/*
 * Holds a private copy of the chat's messages and maps each one to a row type that encodes both
 * the card kind and the side it is drawn on. After every list change, markNewest flags the newest
 * message in place on the Message objects, so only that card takes input. updateInputState then
 * tells the screen whether the chat's input should be open. submitList diffs the old list against
 * the new one, rebinds the row that lost the newest mark, and keeps the view pinned to the newest
 * message when that message was showing. Row creation decodes the side from the type, and binding
 * dispatches by holder class.
 */
package adapters

import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.ActionCardViewHolder
import app.chat.cards.AttachmentViewHolder
import app.chat.cards.AttachmentViewHolder2
import app.chat.cards.BaseMessageViewHolder
import app.chat.cards.BouncingDotsViewHolder
import app.chat.cards.DisplayCardHolder2
import app.chat.cards.DropdownInputViewHolder
import app.chat.cards.EmailInputViewHolder
import app.chat.cards.FeedbackViewHolder
import app.chat.cards.InputCardHolder
import app.chat.cards.NameInputViewHolder
import app.chat.cards.PasswordInputViewHolder
import app.chat.cards.PhoneInputHolder
import app.chat.cards.ResourceMessageViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.ChatCallback
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.getReplyPreviewText
import java.util.Date
import java.util.Hashtable

/**
 * The chat's message list: one row a message, the visitor's on the right, and a spinner for each
 * null item (a page that is still loading). A message with an input card (name, e-mail, phone,
 * password, dropdown, or another that opens its own form) shows the card, which takes input while it
 * is the newest message; a feedback message shows the visitor's rating, a resource message the
 * knowledge-base article it shares (tapped: opened); display, action and
 * attachment cards (a voice note's with its player) and the typing dots show as their cards. What the
 * visitor types into an input card is kept here ([InputStateStore]) and the answer goes to the chat screen
 * ([ChatCallback], the [callback] when it is one). Reports through [onInputStateChanged] whether the newest
 * message leaves the chat's input open. [isReverseLayout] tells that the list is laid out from the
 * bottom, so an item's earlier message is the one after it.
 */
class MessagesAdapter(
    messages: List<Message?>,
    private var chat: SalesIQChat?,
    private val isReverseLayout: Boolean,
    private var callback: CardActionListener?,
    private val onInputStateChanged: (Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), InputStateStore {

    /**
     * A copy, so later changes to the caller's list reach the adapter only through setMessages or
     * submitList.
     */
    private var messages: List<Message?> = messages.toList()
    /**
     * Only setInputState changes it; replacing the list doesn't clear it.
     */
    private var inputState: Hashtable<String, String>? = null
    /**
     * Null until the first report, so the report made from init always goes out; after that only
     * changes are reported.
     */
    private var isInputEnabled: Boolean? = null
    private var recyclerView: RecyclerView? = null

    /**
     * The constructor already marks the newest message and calls onInputStateChanged, so that
     * callback must be ready before the adapter is built.
     */
    init {
        markNewest()
        updateInputState()
    }

    override fun getInputState(): Hashtable<String, String>? = inputState

    override fun setInputState(state: Hashtable<String, String>?) {
        inputState = state
    }

    /** The chat whose messages are listed. */
    fun getChat(): SalesIQChat? = chat

    /**
     * Rows pick up the new chat only when they are next bound; nothing is notified here.
     */
    fun setChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    /** [callback] hears the rows' taps from now on. */
    fun setCallback(callback: CardActionListener?) {
        this.callback = callback
    }

    /**
     * The list that shows the messages while the chat's input is open (null while it is closed): a
     * submitted list then keeps it at the newest message if it was there.
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /** Replaces the list without telling the view; the caller calls notifyDataSetChanged. */
    fun setMessages(messages: List<Message?>) {
        // Does the same marking and input report as submitList, without diffing.
        this.messages = messages.toList()
        markNewest()
        updateInputState()
    }

    /** Replaces the list and updates only the rows that changed. */
    fun submitList(messages: List<Message?>) {
        // Whether the newest message was in view is read before anything changes, using the old
        // list's size.
        val list = recyclerView
        val old = this.messages
        val wasAtNewest = (list?.layoutManager as? LinearLayoutManager)?.let {
            // For example, with 20 old items laid out top-down, a last visible position of 19
            // counts as at the newest; with reverse layout only position 0 does.
            if (isReverseLayout) it.findFirstVisibleItemPosition() == 0 else it.findLastVisibleItemPosition() == old.size - 1
        } == true
        val new = messages.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val a = old[oldPosition]
                val b = new[newPosition]
                // Loader items match only other loaders, and messages match on the pair of chat id
                // and message id, so a message whose content changed is updated in place rather
                // than removed and added again.
                return if (a == null || b == null) a == b else a.chatId == b.chatId && a.id == b.id
            }
            // Compared with equals inside calculateDiff, which runs before markNewest below, so
            // the newest mark set afterwards is never part of this comparison.
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == new[newPosition]
        })
        this.messages = new
        // Found by the mark still on the old objects, before markNewest moves it.
        val oldNewest = old.filterNotNull().firstOrNull { it.isLastMessage }
        markNewest()
        // Dispatched after marking, so the rows the diff rebinds already see the new mark.
        diff.dispatchUpdatesTo(this)
        // The row of the message that was the newest closes its card's input (its content is unchanged).
        if (oldNewest != null) {
            // Looked up by ids in the new list, since its position may have shifted; it is rebound
            // only if it is still present and no longer the newest.
            val position = new.indexOfFirst { it != null && it.chatId == oldNewest.chatId && it.id == oldNewest.id }
            if (position >= 0 && new[position]?.isLastMessage != true) notifyItemChanged(position)
        }
        // Laid out from the bottom, the newest message is the first item; otherwise the last.
        if (wasAtNewest && new.isNotEmpty()) list?.scrollToPosition(if (isReverseLayout) 0 else new.size - 1)
        updateInputState()
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        // A null item is a page still loading; it always gets the loader type and never a side.
        val message = messages[position] ?: return TYPE_LOADER
        val inputCard = message.meta?.inputCard
        val attachment = message.attachment
        // The branches are tried in order: a typing message with a display card is drawn as typing
        // dots, and a resource id wins over any input card.
        val card = if (message.isTyping == true) {
            TYPE_TYPING
        } else if (!message.meta?.displayCard?.elements.isNullOrEmpty()) {
            TYPE_DISPLAY_CARD
        } else if (message.meta?.resourceId != null) {
            TYPE_RESOURCE
        } else if (inputCard != null && inputCard.type == null) {
            // A card with no input of its own: its button opens a sheet of the card's options.
            TYPE_ACTION_CARD
        } else if (attachment != null && inputCard == null && message.messageType != Message.Type.Feedback) {
            // Not a feedback message: its attachment holds the rating, which the feedback card shows.
            val voiceNote = Message.Attachment.Type.VoiceNote
            // Either the attachment's own type or the type in the message extras can mark a voice
            // note.
            if (attachment.attachmentType == voiceNote || message.extras?.attachmentType == voiceNote) TYPE_VOICE_NOTE else TYPE_ATTACHMENT
        } else when (inputCard?.type) {
            Message.Type.WidgetInputName -> TYPE_NAME_INPUT
            Message.Type.WidgetInputEmail -> TYPE_EMAIL_INPUT
            Message.Type.WidgetInputTelephone -> TYPE_PHONE_INPUT
            Message.Type.WidgetInputPassword -> TYPE_PASSWORD_INPUT
            Message.Type.WidgetInputDropdown -> TYPE_DROPDOWN_INPUT
            // The chat's own input answers the pre-chat form's fields; any other card, a bot's file
            // request too, opens its own form.
            null -> when {
                // A message with neither a card nor an attachment is a feedback card when it is
                // typed as feedback, else a plain message; plain rows return without the side
                // offset and set their side by gravity when bound.
                message.messageType == Message.Type.Feedback -> TYPE_FEEDBACK
                else -> return TYPE_MESSAGE
            }
            else -> if (message.meta?.isFormMessage == true) return TYPE_MESSAGE else TYPE_INPUT_CARD
        }
        // A card's row is laid out for its side when it is made, so each side is a type of its own.
        return if (BaseMessageViewHolder.isFromVisitor(message)) card + RIGHT_SIDE else card
    }

    /**
     * For example, a visitor's e-mail card has view type 3 + 100 = 103: 103 % 100 picks the e-mail
     * holder, and since 103 is not below 100 the row is inflated for the right.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Null when the listener isn't also a ChatCallback; it is fixed per holder at creation, so
        // a later setCallback reaches only rows made afterwards.
        val chatCallback = callback as? ChatCallback
        val left = viewType < RIGHT_SIDE
        fun row(layout: Int) = BaseMessageViewHolder.inflate(parent, layout, left)
        val holder: BaseMessageViewHolder = when (viewType % RIGHT_SIDE) {
            // Only the name, e-mail, phone and password holders get this adapter as their input
            // store; the other cards keep no typed text here.
            TYPE_NAME_INPUT -> row(LayoutIds.nameInput).let {
                NameInputViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, this, callback)
            }
            TYPE_EMAIL_INPUT -> row(LayoutIds.emailInput).let {
                EmailInputViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, this, callback)
            }
            TYPE_PHONE_INPUT -> row(LayoutIds.phoneInput).let {
                PhoneInputHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, this, callback)
            }
            TYPE_PASSWORD_INPUT -> row(LayoutIds.passwordInput).let {
                PasswordInputViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, this, callback)
            }
            TYPE_DROPDOWN_INPUT -> row(LayoutIds.dropdownInput).let {
                DropdownInputViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, callback)
            }
            TYPE_TYPING -> row(LayoutIds.typingIndicator).let { BouncingDotsViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it)) }
            TYPE_DISPLAY_CARD -> row(LayoutIds.displayCardPager).let {
                DisplayCardHolder2(it, BaseMessageViewHolder.messageLayoutOf(it), callback)
            }
            TYPE_ACTION_CARD -> row(LayoutIds.actionCard).let {
                ActionCardViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, callback)
            }
            TYPE_VOICE_NOTE -> row(LayoutIds.voiceNoteCard).let {
                AttachmentViewHolder2(it, BaseMessageViewHolder.messageLayoutOf(it), callback, null)
            }
            TYPE_ATTACHMENT -> row(LayoutIds.attachmentCard).let {
                AttachmentViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), callback)
            }
            TYPE_RESOURCE -> row(LayoutIds.resourceMessage).let {
                ResourceMessageViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, callback)
            }
            TYPE_INPUT_CARD -> row(LayoutIds.inputCard).let {
                InputCardHolder(it, BaseMessageViewHolder.messageLayoutOf(it), chatCallback, callback)
            }
            TYPE_FEEDBACK -> row(LayoutIds.feedback).let { FeedbackViewHolder(it, BaseMessageViewHolder.messageLayoutOf(it)) }
            else -> return createPlainViewHolder(parent, viewType)
        }
        // Set on every card holder, including those that already took it in their constructor.
        holder.setChatCallback(chatCallback)
        return holder
    }

    /** A spinner row for [TYPE_LOADER], else a plain message row. */
    private fun createPlainViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_LOADER) {
            // The loader row is built in code: full width, with a platform spinner centred in it.
            val frame = FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(ProgressBar(parent.context), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            LoaderViewHolder(frame)
        } else {
            // Type 0 lands here; the side of a plain message comes from its bind.
            MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.siq_message_row, parent, false))
        }

    /**
     * The when takes the first match, so the specific holders, MessageViewHolder included, are
     * tested before the BaseMessageViewHolder branch they also fall into; a loader holder matches
     * none.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loader items have nothing to bind.
        val message = messages[position] ?: return
        // The field's watcher is off while the card is filled in, so only the visitor's typing is kept.
        when (holder) {
            is MessageViewHolder -> holder.bind(message, isFirstOfSender(position, message))
            is NameInputViewHolder -> { holder.detachInputWatcher(); holder.bind(chat, message); holder.attachInputWatcher() }
            is EmailInputViewHolder -> { holder.detachInputWatcher(); holder.bind(chat, message); holder.attachInputWatcher() }
            is PasswordInputViewHolder -> { holder.detachInputWatcher(); holder.bind(chat, message); holder.attachInputWatcher() }
            is PhoneInputHolder -> { holder.detachWatcher(); holder.bind(chat, message); holder.attachWatcher() }
            is BaseMessageViewHolder -> holder.bind(chat, message)
        }
    }

    /** Marks the newest message as the one whose card takes input, and no other. */
    private fun markNewest() {
        // A serverTime of 0 or less means not yet stamped, so clientTime stands in. For example, a
        // message with server time 900 against an unstamped one with client time 1000 makes the
        // unstamped one newest. On equal times the first in list order wins.
        val newest = messages.filterNotNull().maxByOrNull { if (it.serverTime > 0L) it.serverTime else it.clientTime }
        // Compared by identity and written onto the Message objects themselves, which the adapter
        // shares with the caller's list; with no messages every item is cleared.
        messages.forEach { it?.isLastMessage = it === newest }
    }

    /** True when the message before [message] in time comes from someone else, so the row names its sender. */
    private fun isFirstOfSender(position: Int, message: Message): Boolean {
        // With reverse layout the earlier message sits one position higher, so row 3's predecessor
        // is row 4. Going off either end, or landing on a loader, counts as no earlier message, so
        // the sender is shown.
        val earlier = messages.getOrNull(if (isReverseLayout) position + 1 else position - 1)
        return earlier == null || earlier.sender != message.sender
    }

    /** Tells [onInputStateChanged] when the newest message starts or stops hiding the input. */
    private fun updateInputState() {
        val newest = messages.filterNotNull().maxByOrNull { if (it.serverTime > 0L) it.serverTime else it.clientTime }
        // Only an explicit hideInput of true closes the input; an empty list or missing meta
        // leaves it open.
        val enabled = newest?.meta?.hideInput != true
        if (enabled != isInputEnabled) {
            isInputEnabled = enabled
            onInputStateChanged(enabled)
        }
    }

    /** A message's row. */
    private inner class MessageViewHolder(view: View) : BaseMessageViewHolder(view) {
        /**
         * The root is cast to LinearLayout because its gravity is what moves the content to the
         * visitor's side.
         */
        private val row = view as LinearLayout
        private val sender = view.findViewById<TextView>(R.id.siq_message_sender)!!
        private val text = view.findViewById<TextView>(R.id.siq_message_text)!!
        private val time = view.findViewById<TextView>(R.id.siq_message_time)!!

        fun bind(message: Message, isFirstOfSender: Boolean) {
            // Messages from an operator or a bot carry their attender; the visitor's carry none.
            val isFromVisitor = !message.isBot && message.attender == null
            row.gravity = if (isFromVisitor) Gravity.END else Gravity.START
            // The name shows only on others' messages, only on the first of a run from the same
            // sender, and only when there is a name.
            sender.visibility = if (!isFromVisitor && isFirstOfSender && !message.displayName.isNullOrEmpty()) View.VISIBLE else View.GONE
            sender.text = message.displayName
            // The preview text is built with the text view's own size.
            text.text = if (message.isTyping == true) "…" else getReplyPreviewText(message, text.textSize)
            // A width of 0 means the list hasn't been measured yet, and the row keeps its previous
            // limit; for example, a 1000 px list caps the text at 800 px.
            if (chatViewWidth > 0) text.maxWidth = chatViewWidth * 4 / 5
            val sentAt = if (message.serverTime > 0L) message.serverTime else message.clientTime
            // A preformatted time wins; otherwise the time is formatted in the device's time
            // format.
            time.text = message.formattedClientTime ?: DateFormat.getTimeFormat(itemView.context).format(Date(sentAt))
            row.alpha = if (message.status == Message.Status.Sending) 0.5f else 1f
            val isFailed = message.status == Message.Status.Failure
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, if (isFailed) android.R.drawable.stat_notify_error else 0, 0)
            // Cleared for any other status so that a recycled row doesn't retry a message it no
            // longer shows.
            itemView.setOnClickListener(if (isFailed) View.OnClickListener { callback?.retrySend(message) } else null)
            itemView.setOnLongClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) callback?.onMessageActionsRequested(message, position)
                // Consumes the long press only when it was reported.
                position != RecyclerView.NO_POSITION
            }
        }
    }

    /** The row of a page that is still loading. */
    private class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Every type must stay below RIGHT_SIDE, since the side is decoded with < and %.
         */
        private const val TYPE_MESSAGE = 0
        private const val TYPE_LOADER = 1
        private const val TYPE_NAME_INPUT = 2
        private const val TYPE_EMAIL_INPUT = 3
        private const val TYPE_PHONE_INPUT = 4
        private const val TYPE_PASSWORD_INPUT = 5
        private const val TYPE_DROPDOWN_INPUT = 6
        private const val TYPE_FEEDBACK = 7
        private const val TYPE_INPUT_CARD = 8
        private const val TYPE_TYPING = 9
        private const val TYPE_DISPLAY_CARD = 10
        private const val TYPE_ACTION_CARD = 11
        private const val TYPE_VOICE_NOTE = 12
        private const val TYPE_ATTACHMENT = 13
        private const val TYPE_RESOURCE = 14

        /** Added to a card's type for a row on the right (the visitor's message). */
        private const val RIGHT_SIDE = 100

        /** The list's width in pixels; a row's text takes at most four fifths of it. */
        @Volatile
        private var chatViewWidth = 0

        /** Records the list's width, as measured, for the rows laid out from now on. */
        @JvmStatic
        fun setChatViewWidth(width: Int) {
            // Kept in the companion, so one width serves every adapter instance; it is volatile so
            // that a write from one thread is seen by rows bound on another.
            chatViewWidth = width
        }
    }
}
