/*
 * Shows a paged list of subportal replies with pull-to-refresh and load-more. Loading goes to the
 * presenter, and thread and comment changes are applied to the adapter in place. Arguments from
 * newInstance are read twice: the whole bundle goes to the presenter in onCreate, and
 * "discussion_id" goes to the adapter in onViewCreated. topicId must be set through setTopicId
 * before the lazy load, because onLoadLazy and retry both pass it to loadData. State callbacks use
 * safe calls on the synthetic views, so they do nothing once the layout is gone.
 */
package com.huawei.common.business.discussion.subportal.reply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.huawei.common.base.BaseLazyFragment
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.SubportalReplyAdapter
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.SubportalReply
import com.huawei.common.utils.getDp
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.other.EdxItemDecoration
import kotlinx.android.synthetic.main.fragment_discussion_list.*

class SubportalDiscussionReplyFragment : BaseLazyFragment(), SubportalDiscussionReplyContract.View, SimpleStateView.OnRetryClickListener {

    companion object {

        fun newInstance(subportalId: String?, discussionId: String?): SubportalDiscussionReplyFragment {
            return SubportalDiscussionReplyFragment().apply {
                // Both ids may be null; they are stored as nullable strings under these keys.
                arguments = bundleOf("subportal_id" to subportalId, "discussion_id" to discussionId)
            }
        }
    }

    private var topicId: String? = null

    fun getTopicId(): String? = topicId

    fun setTopicId(topicId: String?) {
        this.topicId = topicId
    }

    private val adapter by lazy {
        SubportalReplyAdapter()
    }

    private val presenter by lazy {
        SubportalDiscussionReplyPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, before any view exists, so the presenter gets its arguments
        // before the first lazy load.
        presenter.initData(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discussion_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.discussionId = arguments?.getString("discussion_id")
        discussion_list.adapter = adapter
        discussion_list.addItemDecoration(EdxItemDecoration(1.getDp(), ContextCompat.getColor(discussion_list.context, R.color.divider)))
        state_view.setOnRetryListener(this)
        refresh_layout.setOnRefreshListener {
            presenter.refresh()
        }
        refresh_layout.setOnLoadMoreListener {
            presenter.loadNext()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released in onDestroy, not onDestroyView, so it lives as long as the
        // fragment.
        presenter.release()
    }

    override fun onLoadLazy() {
        presenter.loadData(topicId)
    }

    override fun onTryClicked(state: SimpleStateView.State) {
        presenter.loadData(topicId)
    }

    override fun showLoading() {
        state_view?.showLoading()
    }

    override fun showEmpty() {
        state_view?.showEmpty()
    }

    override fun showError(e: Throwable) {
        state_view?.showError()
    }

    override fun showData(data: List<SubportalReply>?) {
        // A null or empty list switches to the empty state and leaves the adapter's old data in
        // place.
        if (data.isNullOrEmpty()) {
            showEmpty()
        } else {
            state_view?.showNormal()
            adapter.setNewData(data)
        }
    }

    override fun addData(data: List<SubportalReply>?) {
        if (data != null)
            adapter.addData(data)
    }

    override fun setLoadMoreEnable(more: Boolean) {
        // The earlier no-more-data flag is cleared first, so a refresh after the end of the list
        // can turn load-more back on; no-more-data is then set to !more for both refresh and
        // load-more.
        refresh_layout?.resetNoMoreData()
        refresh_layout?.finishRefresh(0, true, !more)
        refresh_layout?.finishLoadMore(0, true, !more)
    }

    override fun deleteThread(threadId: String?) {
        // The loop runs backwards so that each removal shifts only indices already visited. Every
        // reply of the deleted thread is removed.
        for (i in adapter.itemCount - 1 downTo 0) {
            if (adapter.getItem(i)?.threadId == threadId)
                adapter.remove(i)
        }
        if (adapter.data.isNullOrEmpty())
            showEmpty()
    }

    override fun modifyThread(thread: DiscussionThread) {
        for (index: Int in adapter.data.indices) {
            // Every reply belonging to the thread is updated, with no early exit, because many
            // replies can share one threadId.
            if (adapter.data[index].threadId == thread.identifier) {
                adapter.data[index].threadTitle = thread.title
                adapter.data[index].renderedThreadBody = thread.renderedBody
                adapter.data[index].threadBody = thread.rawBody
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun addComment(comment: DiscussionComment) {
        // A new comment causes a full refresh from page 1 rather than a local insert.
        presenter.refresh()
    }

    override fun deleteComment(comment: DiscussionComment) {
        for (i in adapter.itemCount - 1 downTo 0) {
            // Removes the comment itself and any reply whose parentId is that comment, going
            // backwards so indices stay valid.
            if (adapter.getItem(i)?.id == comment.identifier) {
                adapter.remove(i)
            } else if (adapter.getItem(i)?.parentId == comment.identifier) {
                adapter.remove(i)
            }
        }
        if (adapter.data.isNullOrEmpty())
            showEmpty()
    }

    override fun modifyComment(comment: DiscussionComment) {
        for (index: Int in adapter.data.indices) {
            // Only the first reply with a matching id is updated, since ids are taken to be
            // unique.
            if (adapter.data[index].id == comment.identifier) {
                adapter.data[index].rawBody = comment.rawBody
                adapter.data[index].renderedBody = comment.renderedBody
                adapter.notifyItemChanged(index)
                return
            }
        }
    }
}
