/*
 * A RecyclerView adapter for department rows. setItems stores a copy of the list and rebinds every
 * row. Binding fills in the name and the online or offline text, and colours a round dot by
 * isOnline. A tap reports the department at the row's current position to the listener set by
 * setOnItemClick, or null when the row has no position.
 */
package app.ui.departments

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The rows of [DepartmentPickerSheet]: each department's name and whether it is online. */
class DepartmentAdapter : RecyclerView.Adapter<DepartmentAdapter.DepartmentHolder>() {

    private var items: List<Channel.Department> = emptyList()
    private var onItemClick: ((Channel.Department?) -> Unit)? = null

    /** Shows [departments], in their order. */
    fun setItems(departments: List<Channel.Department>) {
        // A copy, so later changes to the caller's list appear only after another setItems.
        items = departments.toList()
        // Rebinds every row, since the old and new lists aren't compared.
        notifyDataSetChanged()
    }

    /** [listener] hears the department of a tapped row. */
    fun setOnItemClick(listener: (Channel.Department?) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentHolder =
        DepartmentHolder(LayoutInflater.from(parent.context).inflate(R.layout.siq_h12_department_item, parent, false))

    override fun onBindViewHolder(holder: DepartmentHolder, position: Int) {
        val department = items[position]
        holder.name.text = department.name
        holder.status.setText(if (department.isOnline) R.string.siq_online_status else R.string.siq_offline_status)
        val color = ContextCompat.getColor(
            holder.itemView.context,
            if (department.isOnline) R.color.siq_department_online else R.color.siq_department_offline
        )
        // A new drawable per bind keeps rows from sharing one mutable background.
        holder.dot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
        // The position is read at tap time, so a moved row reports its current department. While a
        // row has no position (NO_POSITION, -1), getOrNull gives null to the listener.
        holder.itemView.setOnClickListener { onItemClick?.invoke(items.getOrNull(holder.bindingAdapterPosition)) }
    }

    /** One department's row. */
    class DepartmentHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row layout must contain all three ids, or the !! throws when the holder is created.
         */
        val dot: View = view.findViewById<View>(R.id.siq_department_status_dot)!!
        val name: TextView = view.findViewById<TextView>(R.id.siq_department_name)!!
        val status: TextView = view.findViewById<TextView>(R.id.siq_department_status)!!
    }
}
