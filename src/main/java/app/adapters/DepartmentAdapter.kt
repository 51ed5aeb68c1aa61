/*
 * Adapts a fixed department list for an AdapterView: item ids are positions, and each row shows
 * the department's name.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The departments that the visitor can choose for a chat, one name a row. */
class DepartmentAdapter(
    private val context: Context?,
    private val departments: List<Channel.Department>,
) : BaseAdapter() {

    override fun getCount(): Int = departments.size

    override fun getItem(position: Int): Channel.Department = departments[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * A recycled row is reused; otherwise a new one is inflated with the given context, or the
     * parent's when that is null, and only the row's text changes.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // simple_list_item_1 is a single TextView.
        val row = (convertView
            ?: LayoutInflater.from(context ?: parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        row.text = getItem(position).name
        return row
    }
}
