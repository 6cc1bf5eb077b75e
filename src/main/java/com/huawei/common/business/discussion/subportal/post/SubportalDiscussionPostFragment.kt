/*
 * Shows a subportal's discussion threads as a paged list, with pull-to-refresh, load-more and a
 * per-thread menu to edit or delete. The fragment passes its arguments to the presenter. The
 * presenter then calls back through the contract's View methods, which update the adapter, the
 * state view and the refresh layout. Loading starts lazily with topicId, and the retry button
 * repeats the same call. Dialogs go into the child fragment manager under fixed tags, so later
 * calls can find and dismiss them.
 */
package com.huawei.common.business.discussion.subportal.post

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.huawei.common.base.BaseLazyFragment
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.DiscussionThreadListAdapter
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.getDp
import com.huawei.common.widget.dialog.CenterDialogFragment
import com.huawei.common.widget.dialog.ItemConfig
import com.huawei.common.widget.dialog.OperationBottomSheet
import com.huawei.common.widget.load.SimpleStateView
import com.huawei.common.widget.load.WaitingDialog
import com.huawei.common.widget.other.EdxItemDecoration
import kotlinx.android.synthetic.main.fragment_discussion_list.view.*

class SubportalDiscussionPostFragment : BaseLazyFragment(), SubportalDiscussionPostContract.View,
    SimpleStateView.OnRetryClickListener {

    companion object {
        /**
         * The "discussion_id" key is read again in onViewCreated and openDiscussionEdit, so these
         * key strings must stay in step.
         */
        fun newInstance(subportalId: String?, discussionId: String?): SubportalDiscussionPostFragment =
            SubportalDiscussionPostFragment().apply {
                arguments = bundleOf(
                    "subportal_id" to subportalId,
                    "discussion_id" to discussionId
                )
            }
    }

    private val TAG_ASK = "Asking"
    private val TAG_WAIT = "Waiting"
    var topicId: String? = null

    // The adapter is null when no activity is attached at first access. Every use goes through ?.,
    // so calls on a null adapter do nothing.
    private val adapter by lazy {
        activity?.let {
            DiscussionThreadListAdapter(it)
        }
    }

    private val presenter: SubportalDiscussionPostPresenter by lazy {
        SubportalDiscussionPostPresenter(this)
    }

    // showActionMenu treats position 0 as edit and position 1 as delete, so the array order must
    // match that.
    private val operationData: Array<String> by lazy {
        resources.getStringArray(R.array.menu_edit_delete)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discussion_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter gets the arguments before getCourseId is read from it below.
        presenter.initData(arguments)
        adapter?.showDelete = true
        // view is non-null inside onViewCreated, which is why the !! here holds.
        this.view!!.discussion_list.adapter = adapter
        adapter?.courseId = presenter.getCourseId()
        adapter?.isSubportal = true
        adapter?.discussionId = arguments?.getString("discussion_id")
        this.view!!.discussion_list.addItemDecoration(
            EdxItemDecoration(
                1.getDp(), ContextCompat.getColor(
                    this.view!!.discussion_list.context, R.color.divider
                )
            )
        )
        this.view!!.state_view.setOnRetryListener(this)

        this.view!!.refresh_layout.setOnRefreshListener {
            presenter.refresh()
        }
        this.view!!.refresh_layout.setOnLoadMoreListener {
            presenter.loadNext()
        }

        // Only taps on img_menu are handled, and a position with no item is ignored.
        adapter?.setOnItemChildClickListener { _, childView, pos ->
            val item = adapter?.getItem(pos)
            if (item != null) {
                when (childView.id) {
                    R.id.img_menu -> {
                        showActionMenu(item)
                    }
                }
            }
        }
    }

    // This is the first load. onTryClicked repeats the same call with the same topicId.
    override fun onLoadLazy() {
        presenter.loadData(topicId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    // Does nothing when no fragment has the tag or the tagged fragment is not a DialogFragment.
    private fun dismiss(tag: String) {
        val pre = childFragmentManager.findFragmentByTag(tag)
        if (pre != null && pre is DialogFragment) {
            pre.dismiss()
        }
    }

    override fun onTryClicked(state: SimpleStateView.State) {
        presenter.loadData(topicId)
    }

    override fun showLoading() {
        view?.state_view?.showLoading()
    }

    override fun showEmpty() {
        // The rows are cleared first so stale threads do not stay behind the empty state.
        adapter?.setNewData(null)
        view?.state_view?.showEmpty()
    }

    override fun showError(e: Throwable) {
        view?.state_view?.showError()
    }

    override fun showData(data: List<DiscussionThread>?) {
        // A null page and an empty page both lead to the empty state.
        if (data == null || data.isEmpty()) {
            showEmpty()
        } else {
            view?.state_view?.showNormal()
            adapter?.setNewData(data)
        }
    }

    override fun addData(data: List<DiscussionThread>?) {
        if (data != null) {
            adapter?.addData(data)
        }
    }

    override fun deleteData(id: String?) {
        // A linear scan removes only the first thread whose identifier equals id. If no rows
        // remain, the list switches to the empty state.
        val count = adapter?.itemCount ?: 0
        for (i in 0 until count) {
            val item = adapter?.getItem(i)
            if (item?.identifier == id) {
                adapter?.remove(i)
                break
            }
        }
        if (adapter?.data.isNullOrEmpty()) {
            showEmpty()
        }
    }

    override fun addThread(thread: DiscussionThread) {
        view?.state_view?.showNormal()
        // The new thread goes at the top, and the list scrolls there so it is visible.
        adapter?.addData(0, thread)
        view?.discussion_list?.smoothScrollToPosition(0)
    }

    override fun modifyThread(thread: DiscussionThread) {
        // The first thread with the same identifier is replaced in place. The return leaves
        // modifyThread itself, because forEachIndexed is inline, so later matches are not touched.
        // With no match, nothing changes.
        adapter?.data?.forEachIndexed { index, discussionThread ->
            if (discussionThread.identifier == thread.identifier) {
                adapter?.data?.set(index, thread)
                adapter?.notifyItemChanged(index)
                return
            }
        }
    }

    override fun addComment(comment: DiscussionComment) {
        adapter?.data?.forEachIndexed { index, discussionThread ->
            if (comment.threadId == discussionThread.identifier) {
                // An empty or null parentId marks a top-level response. Otherwise the comment is a
                // reply, and only the comment count grows.
                if (comment.parentId.isNullOrEmpty()) {
                    discussionThread.incrementResponseCount()
                } else {
                    discussionThread.incrementCommentCount()
                }
                adapter?.notifyItemChanged(index)
                return
            }
        }
    }

    override fun deleteComment(comment: DiscussionComment) {
        adapter?.data?.forEachIndexed { index, discussionThread ->
            if (comment.threadId == discussionThread.identifier) {
                if (comment.parentId.isNullOrEmpty()) {
                    // Deleting a top-level response also subtracts its children. For example,
                    // childCount 3 subtracts 4 and childCount 0 subtracts 1.
                    discussionThread.decreaseResponseCount(if (comment.childCount > 0) comment.childCount + 1 else 1)
                } else {
                    discussionThread.decreaseCommentCount(1)
                }
                adapter?.notifyItemChanged(index)
                return
            }
        }
    }

    override fun setLoadMoreEnable(more: Boolean) {
        // The earlier no-more-data flag is cleared first. Both finish calls then use no delay,
        // report success and pass !more, so more = false leaves the layout in its no-more-data
        // state.
        view?.refresh_layout?.resetNoMoreData()
        view?.refresh_layout?.finishRefresh(
            0,
            true,
            !more
        )
        view?.refresh_layout?.finishLoadMore(0, true, !more)
    }

    override fun showWaiting() {
        // The TAG_WAIT tag lets hideWaiting find this dialog through dismiss.
        WaitingDialog().show(childFragmentManager, TAG_WAIT)
    }

    override fun hideWaiting() {
        dismiss(TAG_WAIT)
    }

    private fun showActionMenu(thread: DiscussionThread) {
        val bottomSheet = OperationBottomSheet()
        val valueConfig = ItemConfig()
        valueConfig.gravity = Gravity.CENTER
        bottomSheet.adapterValueConfig = valueConfig
        // The sheet closes before the chosen action opens its own screen or dialog.
        bottomSheet.setOnItemClickListener { position ->
            bottomSheet.dismiss()
            when (position) {
                0 -> {
                    openDiscussionEdit(thread)
                }
                1 -> {
                    showDeleteConfirm(thread)
                }
            }
        }
        bottomSheet.showWithNewData(operationData, childFragmentManager, "subportal_operation_bottom")
    }

    private fun showDeleteConfirm(thread: DiscussionThread) {
        // Any confirm dialog still shown under TAG_ASK is closed, so only one is open at a time.
        dismiss(TAG_ASK)
        val dialog = CenterDialogFragment.newInstance(getString(R.string.discussion_delete_thread_dialog_title))
        // presenter.delete runs only on the positive button. The list is changed later, when the
        // presenter calls deleteData.
        dialog.setPositiveClick {
            presenter.delete(thread)
        }
        dialog.show(childFragmentManager, TAG_ASK)
    }

    private fun openDiscussionEdit(thread: DiscussionThread?) {
        if (thread != null) {
            activity?.let {
                // The discussion id comes from this fragment's arguments rather than from the
                // thread.
                CommonRouter.showModifyThreadActivity(it, arguments?.getString("discussion_id"), thread, true, false)
            }
        }
    }
}
