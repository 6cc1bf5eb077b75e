/*
 * Keeps an in-memory map from topic id to display name, created on first use and capped at 200
 * entries with least-recently-used eviction. Both bulk setters, which read different topic models,
 * write through setTopicName, and getTopicName serves the later lookups.
 */
package com.huawei.common.utils.cache

import androidx.collection.LruCache
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.utils.other.Language

object TopicCache {

    private val mCourseTopicCache by lazy {
        LruCache<String, String>(200)
    }

    fun setTopicName(topicId: String, topicName: String) {
        mCourseTopicCache.put(topicId, topicName)
    }

    fun getTopicName(topicId: String): String {
        // A miss, including an entry that has been evicted, yields the bare "#" rather than null.
        return mCourseTopicCache.get(topicId) ?: "#"
    }

    fun setTopicDepth(discussionTopicList: List<DiscussionTopicDepth>) {
        discussionTopicList.forEach { topicDepth ->
            with(topicDepth.discussionTopic) {
                if (identifier.isNullOrEmpty().not() && name.isNullOrEmpty().not()) {
                    setTopicName(identifier ?: "", "#" + (name ?: ""))
                }
                // Only direct children are read, so deeper levels of the topic tree are not cached
                // here.
                children.forEach { topic ->
                    if (topic.identifier.isNullOrEmpty().not() && topic.name.isNullOrEmpty().not()) {
                        setTopicName(topic.identifier ?: "", "#" + (topic.name ?: ""))
                    }
                }
            }
        }
    }

    fun setSubportalTopic(topicList: List<SubportalDiscussionTopic.DiscussionTopic>?) {
        topicList?.forEach { topic ->
            val currentTopic = topic.value
            // Unlike setTopicDepth, these names get no "#" prefix; e.g. outside Chinese with
            // topicNameEn null and topicNameZh "A", "A" is stored.
            val currentName = if (Language.isZHLanguage()) currentTopic?.topicNameZh ?: "" else {
                currentTopic?.topicNameEn ?: currentTopic?.topicNameZh ?: ""
            }
            setTopicName(currentTopic?.topicId ?: "", currentName)
        }
    }
}
