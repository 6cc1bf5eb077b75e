/*
 * Shows one subportal topic's discussion threads in a list that can be pulled to refresh and
 * paged, and keeps that list in step with thread and comment changes sent by a presenter. The
 * presenter is built lazily with this fragment as its view and gets the arguments in onCreate. It
 * then calls back through the contract methods to fill or patch the adapter. Loading starts only
 * when the activity-scoped TopicIdViewModel delivers a topic ID that differs from the current one.
 * Tapping a thread's topic label passes that topic to the hosting SubportalDiscussionPageActivity.
 */
package com.huawei.common.business.discussion.subportal.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.DiscussionThreadListAdapter
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.subportal.SubportalDiscussionPageActivity
import com.huawei.common.business.discussion.subportal.model.TopicIdViewModel
import com.huawei.common.utils.dp
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.other.EdxItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Discussion fragment
 */
class SubportalDiscussionTopicFragment : Fragment(), SubportalDiscussionTopicContract.View,
    SimpleStateView.OnRetryClickListener {

    /**
     * Last topic ID handed to the presenter; it is null until the first ViewModel update, so a
     * retry before then loads with null.
     */
    private var topicId: String? = null

    /**
     * Null if the fragment has no activity on first access; because the delegate is lazy, that
     * first result is kept for the fragment's whole life.
     */
    private val adapter: DiscussionThreadListAdapter? by lazy {
        activity?.run { DiscussionThreadListAdapter(this) }
    }

    private val presenter by lazy { SubportalDiscussionTopicPresenter(this) }

    companion object {
        /**
         * Creates an instance of [SubportalDiscussionTopicFragment].
         *
         * @param subportalId The subportal ID of the discussion scenario.
         * @param discussionId The discussion block ID of the discussion scenario.
         */
        fun newInstance(subportalId: String?, discussionId: String?): SubportalDiscussionTopicFragment {
            val fragment = SubportalDiscussionTopicFragment()
            // "discussion_id" is read back from these arguments in onViewCreated and given to the
            // adapter.
            fragment.arguments = bundleOf("subportal_id" to subportalId, "discussion_id" to discussionId)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the arguments to the presenter before any view exists; onViewCreated then asks it
        // for the course ID.
        presenter.initData(this.arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discussion_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            // Activity scope shares one topic ID with everything else in the same activity, and
            // observing with viewLifecycleOwner drops the observer when the view is destroyed.
            ViewModelProvider(this).get(TopicIdViewModel::class.java).getModel().observe(
                viewLifecycleOwner
            ) {
                updateTopicId(it)
            }
        }
        val discussionList = requireView().findViewById<RecyclerView>(R.id.discussion_list)
        discussionList.adapter = adapter
        adapter?.courseId = presenter.getCourseId()
        adapter?.isSubportal = true
        adapter?.discussionId = arguments?.getString("discussion_id")

        requireView().findViewById<RecyclerView>(R.id.discussion_list).addItemDecoration(
            EdxItemDecoration(
                1.dp, ContextCompat.getColor(discussionList.context, R.color.divider)
            )
        )
        requireView().findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener(this)
        // Pull-to-refresh and load-more both go straight to the presenter.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { presenter.refresh() }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener { presenter.loadNext() }

        initListener()
    }

    private fun initListener() {
        adapter?.setOnItemChildClickListener { _, view, position ->
            val data: DiscussionThread? = adapter?.getItem(position)
            // Only clicks on the topic label act, and only when the host is
            // SubportalDiscussionPageActivity; other child clicks are ignored.
            if (view.id == R.id.tv_topic && data != null && activity is SubportalDiscussionPageActivity) {
                (activity as SubportalDiscussionPageActivity).updateTopic(data.topicId)
            }
        }
    }

    private fun updateTopicId(topicId: String?) {
        // LiveData gives its latest value to each new observer, so a recreated view would see the
        // same ID again; this check stops that from reloading.
        if (this.topicId != topicId) {
            this.topicId = topicId
            presenter.loadData(topicId)
            adapter?.defaultTopicId = topicId
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.release()
    }

    override fun onTryClicked(state: SimpleStateView.State) {
        // Retry reloads whatever topic is current.
        presenter.loadData(topicId)
    }

    override fun showLoading() {
        view?.findViewById<SimpleStateView>(R.id.state_view)?.showLoading()
    }

    override fun showEmpty() {
        // Clears the rows so stale threads don't stay behind the empty state.
        adapter?.setNewData(null)
        view?.findViewById<SimpleStateView>(R.id.state_view)?.showEmpty()
    }

    override fun showError(e: Throwable) {
        view?.findViewById<SimpleStateView>(R.id.state_view)?.showError()
    }

    override fun showData(data: List<DiscussionThread>?) {
        if (data.isNullOrEmpty()) {
            showEmpty()
        } else {
            view?.findViewById<SimpleStateView>(R.id.state_view)?.showNormal()
            adapter?.setNewData(data)
        }
    }

    override fun addData(data: List<DiscussionThread>?) {
        data?.let {
            adapter?.addData(it)
        }
    }

    override fun deleteData(threadId: String?) {
        // Linear scan removes only the first thread whose identifier matches, then falls back to
        // the empty state if no rows are left.
        for (index in 0 until (adapter?.itemCount ?: 0)) {
            if (adapter?.getItem(index)?.identifier == threadId) {
                adapter?.remove(index)
                break
            }
        }
        if (adapter?.data.isNullOrEmpty()) {
            showEmpty()
        }
    }

    override fun addThread(thread: DiscussionThread) {
        // Keeps the thread if its topic equals the current one or is a substring of it, e.g.
        // current "a,b" and thread topic "b"; threads for other topics are dropped.
        if (thread.topicId != topicId && topicId?.contains(thread.topicId) != true) {
            return
        }
        view?.findViewById<SimpleStateView>(R.id.state_view)?.showNormal()
        // New threads go to the top, and the list scrolls there.
        adapter?.addData(0, thread)
        view?.findViewById<RecyclerView>(R.id.discussion_list)?.smoothScrollToPosition(0)
    }

    override fun modifyThread(thread: DiscussionThread) {
        adapter?.data?.forEachIndexed { index, v ->
            if (v.identifier == thread.identifier) {
                // Replaces the row in the backing list and refreshes only that row; forEachIndexed
                // is inline, so return leaves modifyThread at the first match.
                adapter?.data?.set(index, thread)
                adapter?.notifyItemChanged(index)
                return
            }
        }
    }

    override fun addComment(comment: DiscussionComment) {
        adapter?.data?.forEachIndexed { index, thread ->
            if (comment.threadId == thread.identifier) {
                // A comment without a parent counts as a response to the thread; one with a parent
                // counts as a comment on a response.
                if (comment.parentId.isNullOrEmpty()) {
                    thread.incrementResponseCount()
                } else {
                    thread.incrementCommentCount()
                }
                adapter?.notifyItemChanged(index)
                return
            }
        }
    }

    override fun deleteComment(comment: DiscussionComment) {
        adapter?.data?.forEachIndexed { index, thread ->
            if (comment.threadId == thread.identifier) {
                if (comment.parentId.isNullOrEmpty()) {
                    // Deleting a response also takes its children, e.g. childCount 3 lowers the
                    // response count by 4; a response with no children lowers it by 1.
                    thread.decreaseResponseCount(if (comment.childCount > 0) comment.childCount + 1 else 1)
                } else {
                    thread.decreaseCommentCount(1)
                }
                adapter?.notifyItemChanged(index)
                return
            }
        }
    }

    override fun setLoadMoreEnable(more: Boolean) {
        // Clears the no-more flag first, then ends both refresh and load-more at once as
        // successful, marking no more data when more is false.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.resetNoMoreData()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(0, true, !more)
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore(0, true, !more)
    }
}
