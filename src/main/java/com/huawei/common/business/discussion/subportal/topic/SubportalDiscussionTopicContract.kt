/*
 * Defines the view and presenter pair for a subportal topic list of discussion threads. The
 * presenter loads, refreshes and pages the list and reports its subportal and course ids. The view
 * shows whole or appended pages, the loading, empty and error states, and single thread and
 * comment changes.
 */
package com.huawei.common.business.discussion.subportal.topic

import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread

interface SubportalDiscussionTopicContract {
    interface View {
        fun showData(data: List<DiscussionThread>?)

        fun addData(data: List<DiscussionThread>?)

        fun showLoading()

        fun showEmpty()

        fun showError(e: Throwable)

        fun setLoadMoreEnable(more: Boolean)

        /**
         * Removes a thread by id; the id may be null.
         */
        fun deleteData(id: String?)

        fun addThread(thread: DiscussionThread)

        fun addComment(comment: DiscussionComment)

        fun deleteComment(comment: DiscussionComment)

        fun modifyThread(thread: DiscussionThread)
    }

    interface Presenter {
        fun initData(bundle: Bundle?)

        fun refresh()

        fun loadNext()

        fun loadData(id: String?)

        fun release()

        fun getSubportalId(): String?

        fun getCourseId(): String?
    }
}
