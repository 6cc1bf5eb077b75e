/*
 * Binds topic rows for a topic list: each row shows the topic name, an arrow unless the topic is
 * the course-wide one, and an optional sub-name. The sub-name is the child topic matching
 * selectedTopicId, so it shows which child is currently chosen. Changing selectedTopicId only
 * affects rows bound afterwards.
 */
package com.huawei.common.business.discussion.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.common.base.R
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth

class DiscussionTopicAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.row_discussion_topic) :
    BaseQuickAdapter<DiscussionTopicDepth, BaseViewHolder>(layoutResId) {

    var selectedTopicId: String? = null

    override fun convert(helper: BaseViewHolder, item: DiscussionTopicDepth?) {
        // A missing item or topic leaves the recycled row unchanged.
        val topic = item?.discussionTopic ?: return
        val isCourseTopic = "course" == topic.identifier
        val subName = getSubName(topic)
        val showSubName = !subName.isNullOrEmpty()
        helper.setText(R.id.discussion_topic_name_text_view, topic.name)
            ?.setVisible(R.id.iv_arrow,!isCourseTopic)
            ?.setText(R.id.tv_discussion_topic_sub_name, subName)
            ?.setVisible(R.id.tv_discussion_topic_sub_name, showSubName)

    }

    /**
     * Returns the name of the first child whose identifier equals selectedTopicId. It returns an
     * empty string when there are no children or no match, and that empty result hides the
     * sub-name view.
     */
    private fun getSubName(discussionTopic: DiscussionTopic): String? {
        discussionTopic.children?.forEach { item ->
            if (item.identifier == selectedTopicId) {
                return item.name
            }
        }
        return ""
    }


}
