/*
 * Shows a list of strings as tappable rows and reports the tapped row's position to an optional
 * listener. The list is fixed at construction, so changing the rows means making a new adapter.
 */
package com.huawei.common.h5.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.R
import com.huawei.common.library.listener.OnItemClickListener

class ActionSheetAdapter(private val list: List<String>) :
    RecyclerView.Adapter<ActionSheetAdapter.ActionSheetViewHolder>() {

    /**
     * If this is null, taps do nothing. The listener is read when the tap happens, so it can be
     * set after binding.
     */
    var onItemClickListener: OnItemClickListener? = null

    class ActionSheetViewHolder(v: View): RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionSheetViewHolder = ActionSheetViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_action_sheet, parent, false)
    )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ActionSheetViewHolder, position: Int) {
        // getOrNull skips binding for a position outside the list instead of throwing.
        list.getOrNull(position)?.let {
            holder.itemView.findViewById<TextView>(R.id.action_title).text = it
            // The divider shows only on the last row, and only when there are at least two rows.
            // For example, with 3 items only position 2 shows it, and with 1 item none does.
            holder.itemView.findViewById<View>(R.id.divider).visibility = if (list.size > 1 && position == list.lastIndex) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.action_title).setOnClickListener {
                onItemClickListener?.onItemSelected(position)
            }
        }
    }
}
