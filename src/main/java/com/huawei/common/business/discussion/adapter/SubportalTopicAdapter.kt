/*
 * Lists discussion topics in the current language, with a right arrow on topics that have
 * subtopics. The row at parentIndex also shows the name of its subtopic at childIndex. Taps pass
 * only the view and position to onItemClickListener. The caller must keep the indexes up to date
 * and rebind.
 */
package com.huawei.common.business.discussion.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huawei.common.base.R
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.library.listener.ItemClickListener
import com.huawei.common.utils.other.Language

class SubportalTopicAdapter : RecyclerView.Adapter<DiscussionTopicFilterAdapter.FilterViewHolder>() {

    /**
     * Setting parentIndex or childIndex does not notify the adapter, so the caller must trigger a
     * rebind for the change to show.
     */
    var parentIndex = 0
    var childIndex = 0

    var topics: List<SubportalDiscussionTopic.DiscussionTopic>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscussionTopicFilterAdapter.FilterViewHolder {
        return DiscussionTopicFilterAdapter.FilterViewHolder(parent.context, parent)
    }

    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }

    override fun onBindViewHolder(holder: DiscussionTopicFilterAdapter.FilterViewHolder, position: Int) {
        val topic = topics?.getOrNull(position) ?: return

        with(holder.itemView) {
            // Fall back to the Chinese name when no name exists for the current language
            var name = if (Language.isZHLanguage()) topic.value?.topicNameZh else topic.value?.topicNameEn
            if (name == null) name = topic.value?.topicNameZh
            findViewById<TextView>(R.id.discussion_topic_name_text_view).text = name
            // A null subtopic list and an empty one both hide the arrow.
            findViewById<ImageView>(R.id.iv_arrow).visibility = if (topic.value?.subTopics.isNullOrEmpty()) View.GONE else View.VISIBLE
            val tvSubTopic = findViewById<TextView>(R.id.tv_discussion_topic_sub_name)
            // Only the row at parentIndex can show a subtopic name; all other rows hide it.
            val isSelect = parentIndex == position
            tvSubTopic.visibility = if (isSelect) View.VISIBLE else View.GONE
            if (isSelect) {
                // For example, with 3 subtopics childIndex 2 shows the third name, while
                // childIndex 3 hides the line. A null list counts as size 0, so it also hides the
                // line.
                if (childIndex < (topic.value?.subTopics?.size ?: 0)) {
                    val subTopic = topic.value!!.subTopics?.getOrNull(childIndex)
                    // The elvis applies only to the English branch. In Chinese the Chinese name is
                    // used as it is, and in English a null English name falls back to the Chinese
                    // one.
                    tvSubTopic.text = if (Language.isZHLanguage()) subTopic?.value?.topicNameZh else subTopic?.value?.topicNameEn ?: subTopic?.value?.topicNameZh
                } else {
                    tvSubTopic.visibility = View.GONE
                }
            }
        }
        holder.itemView.setOnClickListener {
            // The position is captured at bind time, so it can be stale if items move without a
            // rebind.
            onItemClickListener?.onItemClick(it, position)
        }
    }

}
