/*
 * Shows a list of discussion topics, marks the one whose id matches the selected topic and reports
 * taps to a listener. A tap stores the topic as the selection, which rebinds every row, then calls
 * onTopicSelectListener. The isSection flag fixes how the selection looks: a check icon for
 * sections, or a side indicator with a white background otherwise. Both modes set the selected
 * title to the brand colour. FilterViewHolder is also used by SubportalTopicAdapter, so changes to
 * its layout affect both lists.
 */
package com.huawei.common.business.discussion.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.business.discussion.model.CommonTopic

/**
 * isSection is fixed at construction, so one instance always uses one selection style and always
 * passes the same flag to the listener.
 */
class DiscussionTopicFilterAdapter(private val ctx: Context, private val isSection: Boolean)
    : RecyclerView.Adapter<DiscussionTopicFilterAdapter.FilterViewHolder>() {

    /**
     * Inflates the row with parent only for layout params and without attaching it, as
     * RecyclerView requires. The holder keeps no view references, so binding looks views up by id.
     */
    class FilterViewHolder(ctx: Context, parent: ViewGroup) :
            RecyclerView.ViewHolder(
                    LayoutInflater.from(ctx)
                            .inflate(R.layout.row_discussion_topic, parent, false)
            )

    var onTopicSelectListener: OnTopicSelectListener? = null

    /**
     * Topics are compared by id, not by instance: assigning another object with the same id keeps
     * the old one and skips the rebind. Assigning null when nothing is selected also does nothing.
     */
    var selectedTopic: CommonTopic? = null
        set(value) {
            if (field?.id != value?.id) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Every assignment rebinds the whole list, even if the new list is equal to the old one.
     */
    var topics: List<CommonTopic>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(ctx, parent)
    }

    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        // A position outside the current list leaves the row as it was rather than throwing.
        val topic = topics?.getOrNull(position) ?: return

        with(holder.itemView) {
            findViewById<TextView>(R.id.discussion_topic_name_text_view).text = topic.title
            when {
                selectedTopic?.id == topic.id -> {
                    // Selected - active
                    if (isSection) {
                        findViewById<ImageView>(R.id.iv_arrow).setImageResource(R.drawable.ic_check)
                        findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.select_indicator).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.discussion_topic_name_text_view).setBackgroundColor(ContextCompat.getColor(ctx, R.color.white))
                    }

                    findViewById<TextView>(R.id.discussion_topic_name_text_view)
                            .setTextColor(ContextCompat.getColor(ctx, R.color.edx_brand_primary_base))
                }
                else -> {
                    // Inactive
                    if (isSection) {
                        findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.select_indicator).visibility = View.GONE
                        findViewById<TextView>(R.id.discussion_topic_name_text_view).setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent))
                    }

                    findViewById<TextView>(R.id.discussion_topic_name_text_view)
                            .setTextColor(ContextCompat.getColor(ctx, R.color.edx_font_primary))
                }
            }
        }

        // The listener is set again on each bind, so it always holds the topic now shown in the
        // row. Selection is updated before the callback runs.
        holder.itemView.setOnClickListener {
            selectedTopic = topic
            onTopicSelectListener?.onTopicSelected(isSection, topic)
        }
    }

    interface OnTopicSelectListener {
        fun onTopicSelected(isSection: Boolean, topic: CommonTopic)
    }
}
