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
import app.chat.cards.BaseMessageViewHolder
import app.chat.listeners.CardActionListener
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.getReplyPreviewText
import java.util.Date

/**
 * The chat's message list: one row a message, the visitor's on the right, and a spinner for each
 * null item (a page that is still loading). Reports through [onInputStateChanged] whether the newest
 * message leaves the chat's input open. [isReverseLayout] tells that the list is laid out from the
 * bottom, so an item's earlier message is the one after it.
 */
class MessagesAdapter(
    messages: List<Message?>,
    private var chat: SalesIQChat?,
    private val isReverseLayout: Boolean,
    private var callback: CardActionListener?,
    private val onInputStateChanged: (Boolean) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var messages: List<Message?> = messages.toList()
    private var isInputEnabled: Boolean? = null
    private var recyclerView: RecyclerView? = null

    init {
        updateInputState()
    }

    /** The chat whose messages are listed. */
    fun getChat(): SalesIQChat? = chat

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
        this.messages = messages.toList()
        updateInputState()
    }

    /** Replaces the list and updates only the rows that changed. */
    fun submitList(messages: List<Message?>) {
        val list = recyclerView
        val old = this.messages
        val wasAtNewest = (list?.layoutManager as? LinearLayoutManager)?.let {
            if (isReverseLayout) it.findFirstVisibleItemPosition() == 0 else it.findLastVisibleItemPosition() == old.size - 1
        } == true
        val new = messages.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val a = old[oldPosition]
                val b = new[newPosition]
                return if (a == null || b == null) a == b else a.chatId == b.chatId && a.id == b.id
            }
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == new[newPosition]
        })
        this.messages = new
        diff.dispatchUpdatesTo(this)
        // Laid out from the bottom, the newest message is the first item; otherwise the last.
        if (wasAtNewest && new.isNotEmpty()) list?.scrollToPosition(if (isReverseLayout) 0 else new.size - 1)
        updateInputState()
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int = if (messages[position] == null) TYPE_LOADER else TYPE_MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_LOADER) {
            val frame = FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(ProgressBar(parent.context), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            LoaderViewHolder(frame)
        } else {
            MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.siq_message_row, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position] ?: return
        (holder as MessageViewHolder).bind(message, isFirstOfSender(position, message))
    }

    /** True when the message before [message] in time comes from someone else, so the row names its sender. */
    private fun isFirstOfSender(position: Int, message: Message): Boolean {
        val earlier = messages.getOrNull(if (isReverseLayout) position + 1 else position - 1)
        return earlier == null || earlier.sender != message.sender
    }

    /** Tells [onInputStateChanged] when the newest message starts or stops hiding the input. */
    private fun updateInputState() {
        val newest = messages.filterNotNull().maxByOrNull { if (it.serverTime > 0L) it.serverTime else it.clientTime }
        val enabled = newest?.meta?.hideInput != true
        if (enabled != isInputEnabled) {
            isInputEnabled = enabled
            onInputStateChanged(enabled)
        }
    }

    /** A message's row. */
    private inner class MessageViewHolder(view: View) : BaseMessageViewHolder(view) {
        private val row = view as LinearLayout
        private val sender = view.findViewById<TextView>(R.id.siq_message_sender)!!
        private val text = view.findViewById<TextView>(R.id.siq_message_text)!!
        private val time = view.findViewById<TextView>(R.id.siq_message_time)!!

        fun bind(message: Message, isFirstOfSender: Boolean) {
            // Messages from an operator or a bot carry their attender; the visitor's carry none.
            val isFromVisitor = !message.isBot && message.attender == null
            row.gravity = if (isFromVisitor) Gravity.END else Gravity.START
            sender.visibility = if (!isFromVisitor && isFirstOfSender && !message.displayName.isNullOrEmpty()) View.VISIBLE else View.GONE
            sender.text = message.displayName
            text.text = if (message.isTyping == true) "…" else getReplyPreviewText(message, text.textSize)
            if (chatViewWidth > 0) text.maxWidth = chatViewWidth * 4 / 5
            val sentAt = if (message.serverTime > 0L) message.serverTime else message.clientTime
            time.text = message.formattedClientTime ?: DateFormat.getTimeFormat(itemView.context).format(Date(sentAt))
            row.alpha = if (message.status == Message.Status.Sending) 0.5f else 1f
            val isFailed = message.status == Message.Status.Failure
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, if (isFailed) android.R.drawable.stat_notify_error else 0, 0)
            itemView.setOnClickListener(if (isFailed) View.OnClickListener { callback?.retrySend(message) } else null)
            itemView.setOnLongClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) callback?.onMessageActionsRequested(message, position)
                position != RecyclerView.NO_POSITION
            }
        }
    }

    /** The row of a page that is still loading. */
    private class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val TYPE_MESSAGE = 0
        private const val TYPE_LOADER = 1

        /** The list's width in pixels; a row's text takes at most four fifths of it. */
        @Volatile
        private var chatViewWidth = 0

        /** Records the list's width, as measured, for the rows laid out from now on. */
        @JvmStatic
        fun setChatViewWidth(width: Int) {
            chatViewWidth = width
        }
    }
}
