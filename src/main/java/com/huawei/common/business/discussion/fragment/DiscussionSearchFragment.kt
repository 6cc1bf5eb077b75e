/*
 * Shows discussion thread search results in a pull-to-refresh list and acts as the view for
 * DiscussionSearchPresenter. Refresh and load-more gestures go to the presenter, which answers
 * through the View callbacks. Thread edits and comment changes are patched in place by scanning
 * the adapter data for the matching thread id.
 */
package com.huawei.common.business.discussion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.DiscussionThreadListAdapter
import com.huawei.common.business.discussion.contract.DiscussionSearchContract
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.presenter.DiscussionSearchPresenter
import kotlinx.android.synthetic.main.fragment_course_discussion_posts_list.*

class DiscussionSearchFragment : Fragment(), DiscussionSearchContract.View {

    // Built on first access. If the fragment has no activity at that moment, the lazy value stays
    // null from then on and every adapter call becomes a no-op.
    private val adapter: DiscussionThreadListAdapter? by lazy {
        activity?.let { activity ->
            DiscussionThreadListAdapter(activity)
        }
    }

    private val presenter: DiscussionSearchPresenter by lazy {
        DiscussionSearchPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        lifecycle.addObserver(presenter)
        presenter.initData(arguments)
        return inflater.inflate(R.layout.fragment_course_discussion_posts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        post_threads_recycler_view.layoutManager = LinearLayoutManager(context)
        post_threads_recycler_view.adapter = adapter
        post_threads_recycler_view.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // This relies on presenter.initData having run in onCreateView, which always happens
        // before onViewCreated.
        adapter?.courseId = presenter.mCourseId
        post_threads_refreshlayout.setOnRefreshListener { presenter.refresh() }
        post_threads_refreshlayout.setOnLoadMoreListener { presenter.loadNext() }
    }

    override fun showLoading() {
        state_view.showLoading()
    }

    override fun showEmpty() {
        // Clears the list too, so rows from an earlier search do not remain behind the empty
        // state.
        adapter?.setNewData(null)
        state_view.showEmpty()
    }

    override fun showError(e: Throwable) {
        state_view.showError()
    }

    override fun showData(data: List<DiscussionThread>?) {
        // A null or empty first page falls back to the empty state instead of showing an empty
        // list.
        if (data == null || data.isEmpty()) {
            showEmpty()
        } else {
            state_view.showNormal()
            adapter?.setNewData(data)
        }
    }

    override fun addData(data: List<DiscussionThread>?) {
        if (data != null) {
            adapter?.addData(data)
        }
    }

    override fun deleteThread(threadId: String?) {
        // Counts positions while scanning. The first thread whose identifier equals threadId is
        // removed, and the return ends the whole method because forEach is inline. If nothing
        // matches, the list is left unchanged.
        var index = 0
        adapter?.data?.run {
            forEach { thread ->
                if (thread.getIdentifier() == threadId) {
                    adapter?.remove(index)
                    return
                } else {
                    index++
                }
            }
        }
    }

    override fun modifyThread(thread: DiscussionThread) {
        adapter?.data?.run {
            var index = 0
            run {
                forEach { courseDiscussionThread ->
                    if (thread.identifier == courseDiscussionThread.identifier) {
                        // Swaps in the new thread object and refreshes only that position.
                        adapter?.data?.set(index, thread)
                        adapter?.notifyItemChanged(index)
                        return
                    } else {
                        index++
                    }
                }
            }
        }
    }

    override fun addComment(comment: DiscussionComment) {
        var index = 0
        adapter?.data?.forEach { thread ->
            if (comment.threadId == thread.identifier) {
                // A null or empty parentId marks a top-level reply, which raises the response
                // count. Otherwise it is a nested comment, and the comment count rises.
                if (comment.parentId.isNullOrEmpty()) {
                    //增加回复
                    thread.incrementResponseCount()
                } else {
                    //增加评论
                    thread.incrementCommentCount()
                }
                adapter?.notifyItemChanged(index)
                return
            } else {
                index++
            }
        }
    }

    override fun deleteComment(comment: DiscussionComment) {
        var index = 0
        adapter?.data?.forEach { thread ->
            if (comment.threadId == thread.identifier) {
                if (comment.parentId.isNullOrEmpty()) {
                    //删除回复
                    thread.decreaseResponseCount(if (comment.childCount > 0) comment.childCount + 1 else 1)
                } else {
                    //删除评论
                    thread.decreaseCommentCount(1)
                }
                adapter?.notifyItemChanged(index)
                return
            } else {
                index++
            }
        }
    }

    override fun setLoadMoreEnable(more: Boolean) {
        post_threads_refreshlayout.run {
            resetNoMoreData()
            // !more is passed as the no-more-data flag to both finish calls, so more = false stops
            // further load-more. resetNoMoreData clears any earlier flag first.
            finishRefresh(0, true, !more)
            finishLoadMore(0, true, !more)
        }
    }

    fun setInputString(inputString: String){
        // Keeps the adapter and the presenter on the same search string.
        adapter?.mSearchKey = inputString
        presenter.setInputString(inputString)
    }

}
