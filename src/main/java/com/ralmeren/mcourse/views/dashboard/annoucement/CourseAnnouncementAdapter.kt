/*
 * Backs the announcement list by holding models in announcements, inflating
 * item_course_announcement rows and filling each row's date and content text. Data enters through
 * refreshData. Row taps look up the tapped model by its adapter position and pass it to
 * onItemClickListener.
 */
package com.ralmeren.mcourse.views.dashboard.annoucement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmeren.mcourse.R
import com.ralmeren.mcourse.model.AnnouncementsModel

class CourseAnnouncementAdapter(val context : Context) : RecyclerView.Adapter<CourseAnnouncementAdapter.AnnouncementViewHolder>() {

    /**
     * Serves as the single source for the item count, binding and click lookups.
     */
    val announcements = mutableListOf<AnnouncementsModel>()
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Non-null input is appended after the existing items and the list is redrawn. Null input
     * empties the backing list.
     */
    fun refreshData(datas: List<AnnouncementsModel>?) {
        if (datas != null) {
            announcements.addAll(datas)
            notifyDataSetChanged()
        } else {
            announcements.clear()
        }
    }

    override fun getItemCount(): Int {
        return announcements.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_announcement, parent, false)
        return AnnouncementViewHolder(view)
    }

    override fun onBindViewHolder(holder: AnnouncementViewHolder, position: Int) {
        // Guards against a position beyond the list, in which case nothing is bound.
        if (announcements.size > position)
            holder.setAnnouncementModel(announcements[position])
    }


    /**
     * Declared inner so the click handler can read the adapter's announcements and listener.
     */
    inner class AnnouncementViewHolder(itemRoot: View) : RecyclerView.ViewHolder(itemRoot) {

        init {
            itemView.setOnClickListener { view ->
                val model = announcements.getOrNull(adapterPosition) ?: return@setOnClickListener
                onItemClickListener?.onItemClick(view, model)
            }
        }

        fun setAnnouncementModel(announcementsModel: AnnouncementsModel) {
            // The views are looked up again on every bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.tvwNoticeDate).text = announcementsModel.date
            itemView.findViewById<TextView>(R.id.tvwNoticeContent).text = announcementsModel.content
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, announcementsModel: AnnouncementsModel)
    }
}
