/*
 * Defines the presenter and view roles for a thread list tied to topics. The presenter is seeded
 * from an optional Bundle and then loads, pages or refreshes. The view renders states and lists,
 * patches threads and comments, and receives topic depth lists along with a current topic id.
 */
package com.huawei.common.business.discussion.contract

import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopicDepth

interface DiscussionThreadContract {

    interface Presenter {

        fun initData(bundle: Bundle?)

        fun loadData()

        fun loadNext()

        fun refresh()
    }

    interface View {

        fun showLoading()

        fun showEmpty()

        fun showError(e: Throwable?)

        fun showData(data: List<DiscussionThread>?)

        fun addData(data: List<DiscussionThread>?)

        fun addComment(comment: DiscussionComment)

        fun deleteThread(threadId: String?)

        fun modifyThread(thread: DiscussionThread)

        fun deleteComment(comment: DiscussionComment)

        fun setLoadMoreEnable(more: Boolean)

        fun getTopicsSuccess(discussionTopicDepths: List<DiscussionTopicDepth>, topicId: String?)

        fun updateCurrentTopic(topicId: String?)
    }
}
