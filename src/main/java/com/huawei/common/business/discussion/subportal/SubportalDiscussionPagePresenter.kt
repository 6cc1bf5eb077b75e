/*
 * Loads a subportal's discussion topics for a page and builds the arguments for adding a post.
 * init reads the subportal and tab ids from a bundle. retry fetches topics for the tab id, keeps
 * them in memory, caches them and passes a converted list to the view. getAddPostBundle relies on
 * those stored topics, so it returns null until retry has succeeded with a non-empty list. release
 * disposes the pending request.
 */
package com.huawei.common.business.discussion.subportal

import android.os.Bundle

import androidx.core.os.bundleOf

import com.huawei.common.base.R
import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.business.discussion.model.CommonTopic
import com.huawei.common.business.discussion.model.SubportalDiscussionTopic
import com.huawei.common.business.discussion.model.toCommonList
import com.huawei.common.utils.cache.TopicCache

import io.reactivex.disposables.Disposable

class SubportalDiscussionPagePresenter(
    private val view: SubportalDiscussionPageContract.View
) : SubportalDiscussionPageContract.Presenter {
    override var subportalId: String? = null

    override var discussionId: String? = null

    private var topics: List<SubportalDiscussionTopic.DiscussionTopic>? = null

    private var disposable: Disposable? = null

    override fun init(bundle: Bundle?) {
        subportalId = bundle?.getString("subportal_id")

        discussionId = bundle?.getString("subportal_tab_id")
    }

    /**
     * String templates print null as "null", so with no subportal id this yields
     * "subportal-v1:null".
     */
    override val courseId: String get() = "subportal-v1:$subportalId"

    override fun getAddPostBundle(parent: CommonTopic?, child: CommonTopic?): Bundle? {
        // Covers both the case where retry has not succeeded yet and the case where it returned an
        // empty topic list.
        if (topics.isNullOrEmpty()) {
            return null
        }

        // Indices fall back to 0 when the parent or child topic is not found
        val (topicParentIndex, topicChildIndex) = run {
            val parentTopic = topics?.find { it.value?.topicId == parent?.id }
            val parentIndex = parentTopic?.let { topics?.indexOf(it) } ?: 0
            // For example, a parent found at index 2 with an unmatched child gives (2, 0); an
            // unmatched parent gives (0, 0) without searching children.
            val childIndex = parentTopic?.value?.run {
                val childTopic = subTopics?.find { it.value?.topicId == child?.id }
                childTopic?.let { subTopics?.indexOf(it) } ?: 0
            } ?: 0

            parentIndex to childIndex
        }

        return bundleOf(
            "subportal_topic_list" to topics,
            "topic_parent_index" to topicParentIndex,
            "topic_child_index" to topicChildIndex,
            "issubportal" to true,
            "edxCourseId" to courseId
        )
    }

    override fun retry() {
        if (discussionId == null) {
            view.showEmpty()
            return
        }

        view.showLoading()

        // The null case returned above, so the !! here cannot throw.
        disposable = CDiscussionApi.getSubportalDiscussionTopic(discussionId!!)
            .subscribe({
                topics = it.discussionTopics
                TopicCache.setSubportalTopic(topics)
                view.showData(it.toCommonList(view.getContext().getString(R.string.all)))
            }, {
                view.showError(it)
            })
    }

    override fun release() {
        // Disposing stops a pending response from reaching the view's callbacks.
        disposable?.dispose()
    }
}
