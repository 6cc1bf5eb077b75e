/*
 * Shows a user's viewed-course records in a RecyclerView, with a type badge, course name, cover
 * image and selection checkbox on each row. Checkbox state and checkbox visibility are stored per
 * adapter position in two sparse boolean maps. Callers fill these maps through putStateMap and
 * putStateVisibleMap and read the checked states back through sBooleanArray. Binding reapplies
 * both maps to each row. Assigning studyRecords redraws the list, and a row tap passes that row's
 * position and record to onItemClickListener.
 */
package org.soltenex.mobile.view.business.personalcenter.history

import android.content.Context
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralmeren.constants.LevelType
import com.ralmeren.module.db.entitity.LastStudy
import com.ralmeren.utils.common.GlideUtils

import org.soltenex.mobile.R

class ViewHistoryAdapter(val ctx: Context) :
    RecyclerView.Adapter<ViewHistoryAdapter.ViewHistoryViewHolder>() {

    /**
     * Checked flags keyed by adapter position. A position that was never put reads as false, so
     * rows start unchecked.
     */
    private val checkStatusMap by lazy { SparseBooleanArray() }

    /**
     * Checkbox visibility flags keyed by adapter position. A position that was never put reads as
     * false, so its checkbox is hidden.
     */
    private val checkVisibleMap by lazy { SparseBooleanArray() }

    fun putStateMap(position: Int, state: Boolean) {
        checkStatusMap.put(position, state)
    }

    fun putStateVisibleMap(position: Int, state: Boolean) {
        checkVisibleMap.put(position, state)
    }

    /**
     * Returns the same map instance the adapter binds from, so callers see later changes and
     * cleancheckMap affects what they read.
     */
    val sBooleanArray get() = checkStatusMap

    /**
     * Clears only the checked flags; the visibility flags stay as they were.
     */
    fun cleancheckMap() {
        checkStatusMap.clear()
    }

    /**
     * Every assignment triggers a full redraw. A null list gives zero rows.
     */
    var studyRecords: List<LastStudy>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: LastStudy)
    }

    override fun getItemCount(): Int {
        return studyRecords?.size ?: 0
    }

    /**
     * The click listener captures the position and record as they were at bind time and reports
     * those two values.
     */
    override fun onBindViewHolder(holder: ViewHistoryViewHolder, position: Int) {
        studyRecords?.let {
            with(it[position]) {
                initSelectMap(holder, position)
                holder.updateType(type)
                holder.title.text = courseName
                GlideUtils.loadIamgeView(ctx, courseCover, holder.imageView)
                holder.itemView.setOnClickListener {
                    onItemClickListener?.onItemClick(position, this)
                }
            }
        }
    }

    /**
     * Both the checked state and the visibility are set on every bind, because a recycled holder
     * may still show the values of the row it displayed before.
     */
    private fun initSelectMap(holder: ViewHistoryAdapter.ViewHistoryViewHolder, position: Int) {
        val status = checkStatusMap.get(position)
        holder.mCheckBox.isChecked = status
        if (checkVisibleMap.get(position)) {
            holder.mCheckBox.visibility = View.VISIBLE
        } else {
            holder.mCheckBox.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHistoryViewHolder {
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.item_history_record, parent, false)
        return ViewHistoryViewHolder(itemView)
    }

    inner class ViewHistoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.courseImv)
        private val typeTv: TextView = v.findViewById(R.id.type_tv)
        val title: TextView = v.findViewById(R.id.titleTv)
        val mCheckBox: CheckBox = v.findViewById(R.id.history_select)

        /**
         * TextUtils.equals accepts null, so a null type or any type that matches neither the micro
         * nor the spoc constant falls through to the mooc label and colour.
         */
        fun updateType(type: String?) {
            when {
                TextUtils.equals(type, LevelType.TYPE_MICRO) -> {
                    typeTv.text = ctx.getString(R.string.micro)
                    typeTv.setBackgroundColor(ctx.resources.getColor(R.color.x17C891))
                }
                TextUtils.equals(type, LevelType.TYPE_SPOC) -> {
                    typeTv.text = ctx.getString(R.string.spoc)
                    typeTv.setBackgroundColor(ctx.resources.getColor(R.color.x783ce5))
                }
                else -> {
                    typeTv.text = ctx.getString(R.string.mooc)
                    typeTv.setBackgroundColor(ctx.resources.getColor(R.color.edx_brand_primary_base))
                }
            }
        }
    }

}
