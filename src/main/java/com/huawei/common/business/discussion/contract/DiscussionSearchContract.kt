/*
 * Defines the presenter and view roles for searching discussion threads. The presenter takes an
 * optional Bundle, then loads, pages or refreshes. The view shows loading, empty, error or thread
 * lists, and patches single threads or their counts.
 */
package com.huawei.common.business.discussion.contract

import android.os.Bundle
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread

interface DiscussionSearchContract {

    interface Presenter {

        fun initData(bundle: Bundle?)

        fun loadData()

        fun loadNext()

        fun refresh()
    }

    interface View {

        fun showLoading()

        fun showEmpty()

        fun showError(e: Throwable)

        fun showData(data: List<DiscussionThread>?)

        fun addData(data: List<DiscussionThread>?)

        fun deleteThread(threadId: String?)

        fun modifyThread(thread: DiscussionThread)

        fun addComment(comment: DiscussionComment)

        fun deleteComment(comment: DiscussionComment)

        fun setLoadMoreEnable(more: Boolean)
    }
}
