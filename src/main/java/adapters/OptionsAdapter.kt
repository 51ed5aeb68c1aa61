/*
 * Options are only ever appended, and each row reports its current adapter position on a tap; the
 * caller maps that position back to an option through getItem.
 */
package adapters

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.DisplayUtil
import com.zoho.livechat.android.models.d_2
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** A list of options (the chat's attach menu): each row shows its icon and text, and a tap reports its position. */
class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

    private val options = ArrayList<d_2>()
    /**
     * Null until setOnItemClick is called, and until then taps do nothing.
     */
    private var onItemClick: ((Int) -> Unit)? = null
    private var activeMessage: Message? = null

    /** Adds [option] at the end of the list. */
    fun addOption(option: d_2) {
        options.add(option)
        // Only the new last row is announced, so existing rows aren't rebound.
        notifyItemInserted(options.size - 1)
    }

    /** The option at [position]. */
    fun getItem(position: Int): d_2 = options[position]

    /** [listener] gets the position of each tapped row. */
    fun setOnItemClick(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    /** The message that the options act on (the one the chat screen marks active), or null for none. */
    fun setActiveMessage(message: Message?) {
        activeMessage = message
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        // One 16dp value serves as the padding on every side and as the gap between icon and text.
        val padding = DisplayUtil.dpToPx(16f)
        // Each row is a single TextView built in code, with no layout file, and carries its icon
        // as a compound drawable.
        val row = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
            textSize = 16f
            val background = TypedValue()
            // The theme's touch background is applied only when the attribute resolves; otherwise
            // the row has none.
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
                setBackgroundResource(background.resourceId)
            }
        }
        return OptionViewHolder(row)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        holder.text.text = option.text
        // The option's id is passed as the start drawable's resource id; 0 there shows no icon.
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(option.id, 0, 0, 0)
        holder.text.setOnClickListener {
            // The position is read at tap time rather than bind time, so a row moved by a later
            // insertion reports where it is now; NO_POSITION is dropped.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onItemClick?.invoke(at)
        }
    }

    /** One option's row. */
    class OptionViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
