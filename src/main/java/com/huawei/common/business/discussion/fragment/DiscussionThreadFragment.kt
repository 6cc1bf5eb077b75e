/*
 * Shows a course's discussion threads in a pull-to-refresh, pageable list and acts as the view
 * side of the discussion thread contract. A presenter is created lazily from the host activity,
 * registered as a lifecycle observer and given the fragment arguments before the list is wired up.
 * It then drives the screen through showData, addData, setLoadMoreEnable and the thread and
 * comment callbacks, which patch adapter rows in place. Three popups (topic filter, sort and the
 * add menu) are built on first tap or rebuilt when their anchor has moved, and opening one
 * dismisses the other two. New posts open through the router and come back through
 * onActivityResult.
 */
package com.huawei.common.business.discussion.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.huawei.common.base.R
import com.huawei.common.business.discussion.adapter.DiscussionThreadListAdapter
import com.huawei.common.business.discussion.contract.DiscussionThreadContract
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.business.discussion.presenter.DiscussionThreadPresenter
import com.huawei.common.utils.CommonRouter
import com.huawei.common.utils.other.PublicUtil
import com.huawei.common.widget.dropdown.DiscussionPopupMenuWindow
import com.huawei.common.widget.dropdown.DiscussionSortPopupWindow
import com.huawei.common.widget.dropdown.DiscussionTopicFilterPopupWindow
import com.huawei.common.widget.dropdown.SimpleDropDownPopupWindow
import com.huawei.common.widget.load.SimpleStateView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.jvm.JvmStatic

class DiscussionThreadFragment : Fragment(), DiscussionThreadContract.View, View.OnClickListener {
    companion object {

        /**
         * Uses the bundle unchanged as the arguments, so it may carry the "discussion_topic",
         * "discussion_show_only" and "single_topic" keys that initView reads, plus whatever the
         * presenter reads in initData.
         */
        fun newInstance(bundle: Bundle?): DiscussionThreadFragment {
            val fragment = DiscussionThreadFragment()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(courseId: String?): DiscussionThreadFragment {
            val fragment = DiscussionThreadFragment()
            val args = bundleOf("edxCourseId" to courseId)
            fragment.arguments = args
            return fragment
        }

    }

    private var isSingleTopic: Boolean = false
    private var mTopicFilterPopupWindow: DiscussionTopicFilterPopupWindow? = null
    private var mSortPopupWindow: DiscussionSortPopupWindow? = null
    /**
     * Position last chosen in the sort popup. initSortPopupWindow passes it back through setIndex,
     * so a popup rebuilt after its anchor moves still marks the current sort.
     */
    private var mSortIndex: Int = 0
    /**
     * Chapter and section selections worked out in getTopicsSuccess. They are held here because
     * the topic results can arrive before the filter popup exists, and initTopicFilterPopupWindow
     * applies them when it builds the popup.
     */
    private var mDefaultSelectedChapterTopic: DiscussionTopicDepth? = null
    private var mDefaultSelectedSectionTopic: DiscussionTopicDepth? = null
    private var mDiscussionPopupMenuWindow: DiscussionPopupMenuWindow? = null

    /**
     * Built on first access from the host activity. If the fragment is detached at that moment,
     * the null result is cached for the life of the fragment, and every call site uses ?. so those
     * calls do nothing. The first access is in initData, which runs from onViewCreated.
     */
    private val presenter by lazy {
        activity?.let {
            DiscussionThreadPresenter(
                it,
                this
            )
        }
    }

    /**
     * Like presenter, this is created once from the host activity, and a null result stays null.
     */
    private val adapter by lazy {
        activity?.let {
            DiscussionThreadListAdapter(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_discussion_posts_thread, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters. initData hands the arguments to the presenter before mCourseId is
        // copied into the adapter, and initView and initListeners need the inflated view that
        // requireView returns.
        initData()
        initView()
        initListeners()

        adapter?.courseId = presenter?.mCourseId
        // The same RecyclerView is looked up three times to set a vertical linear layout, the
        // shared adapter and a divider between rows.
        requireView().findViewById<RecyclerView>(R.id.post_threads_recycler_view).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.post_threads_recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.post_threads_recycler_view)
            .addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
    }

    private fun initData() {
        presenter?.let {
            // The presenter is added as a lifecycle observer before initData so that it can react
            // to the fragment's lifecycle events from the start.
            lifecycle.addObserver(it)
            it.initData(arguments)
        }
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_discussion_topic_filter)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_discussion_sort)
            .setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.add_post_btn)
            .setOnClickListener(this)
        // The nullable cast means a bundle without "discussion_topic" leaves the filter label at
        // its layout default.
        arguments?.run {
            val topic = getSerializable("discussion_topic") as DiscussionTopic?
            topic?.let {
                val name = it.name
                requireView().findViewById<TextView>(R.id.tv_discussion_topic_filter).text =
                    name
            }
        }

        arguments?.run {
            // "discussion_show_only" hides the whole filter and sort bar. "single_topic" hides
            // only the topic filter, tells the adapter it is in single-topic mode and clears the
            // root background.
            val isOnly = getBoolean("discussion_show_only", false)
            if (isOnly) {
                requireView().findViewById<FrameLayout>(R.id.filter_and_sort_ll).visibility =
                    View.GONE
            }
            if (getBoolean("single_topic", false)) {
                adapter?.isSingleTopic = true
                requireView().findViewById<LinearLayout>(R.id.ll_discussion_topic_filter).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.root_container_ll).background = null
            }
        }

        requireView().findViewById<ImageView>(R.id.icon_add).setOnClickListener(this)
        // Search opens the course's post search screen with a null query.
        requireView().findViewById<ImageView>(R.id.icon_search).setOnClickListener {
            CommonRouter.showCourseDiscussionPostsForSearchQuery(
                activity,
                presenter?.mCourseId,
                null
            )
        }
    }

    private fun initListeners() {
        // Pull-to-refresh calls presenter.refresh and scrolling to the end calls loadNext. Both
        // indicators are closed later by setLoadMoreEnable and not here.
        requireView().findViewById<SmartRefreshLayout>(R.id.post_threads_refreshlayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    presenter?.refresh()
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.post_threads_refreshlayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    presenter?.loadNext()
                }
            })
        // The retry button of the error state calls presenter.retry.
        requireView().findViewById<SimpleStateView>(R.id.state_view).setOnRetryListener {
            presenter?.retry()
        }

        adapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val item = adapter?.getItem(position)
            // only the topic label of an item opens its topic
            if (view.id == R.id.tv_topic && item != null) {
                CommonRouter.showSingleTopicActivity(
                    activity,
                    presenter?.mCourseId,
                    item.topicId
                )
            }
        })
    }

    /**
     * Creates the add menu anchored to icon_add. Its three entries open, in order, the user's
     * followed posts (a followed-topics item with a fixed title), the user's own posts and the
     * user's replies, all for the presenter's course.
     */
    private fun initMenuWindow() {
        mDiscussionPopupMenuWindow = DiscussionPopupMenuWindow(
            requireActivity(),
            requireView().findViewById(R.id.icon_add)
        )
        mDiscussionPopupMenuWindow?.setOnAddPostListener(object :
            DiscussionPopupMenuWindow.OnMenuItemSelectedListener {
            override fun onMyFollowingSelected() {
                CommonRouter.showCourseDiscussionPostsForDiscussionTopic(
                    activity,
                    presenter?.mCourseId,
                    DiscussionTopic.getFollowingTopicsItem(activity!!), true,
                    getString(R.string.discussion_my_following), false
                )
            }

            override fun onMyPostListSelected() {
                CommonRouter.showMyPostList(activity, presenter?.mCourseId)
            }

            override fun onMyReplySelected() {
                CommonRouter.showMyReplyList(activity, presenter?.mCourseId)
            }

        })
    }

    /**
     * Selecting a topic sends it to the presenter, stores its identifier as the adapter's default
     * topic, and redraws the filter label in the brand colour with a red arrow. The popup starts
     * with the presenter's topic list and the default chapter and section picked in
     * getTopicsSuccess.
     */
    private fun initTopicFilterPopupWindow() {
        val listener =
            object : DiscussionTopicFilterPopupWindow.OnDiscussionTopicSelectListener {

                override fun onTopicSelected(item: DiscussionTopic?) {
                    presenter?.setDiscussionTopic(item)
                    updateCurrentTopic(item?.identifier)
                    requireView().findViewById<TextView>(R.id.tv_discussion_topic_filter).text =
                        item?.name
                    context?.let {
                        requireView().findViewById<TextView>(R.id.tv_discussion_topic_filter)
                            .setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.edx_brand_primary_base
                                )
                            )
                    }
                    requireView().findViewById<ImageView>(R.id.iv_discussion_topic_filter_arrow)
                        .setImageResource(R.drawable.ic_arrow_drop_down_red)
                }

            }
        mTopicFilterPopupWindow = DiscussionTopicFilterPopupWindow(
            requireActivity(),
            requireView().findViewById(R.id.tv_discussion_topic_filter),
            listener
        )
        mTopicFilterPopupWindow?.setTopicData(presenter?.mDiscussionTopicList)
        mTopicFilterPopupWindow?.setSelectedSectionTopic(mDefaultSelectedSectionTopic)
        mTopicFilterPopupWindow?.setSelectedChapterTopic(mDefaultSelectedChapterTopic)
        // On dismissal the arrow rotates back to 0 degrees, undoing the 180 degree turn that
        // onClick applies when the popup opens.
        mTopicFilterPopupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                requireView().findViewById<ImageView>(R.id.iv_discussion_topic_filter_arrow)
                    .animate()
                    .rotation(0f)
            }

        })
    }

    /**
     * Picking a sort entry sends its name to the presenter, remembers its index in mSortIndex, and
     * shows the name in brand colour with a red arrow.
     */
    private fun initSortPopupWindow() {
        mSortPopupWindow = DiscussionSortPopupWindow(
            activity,
            requireView().findViewById(R.id.tv_discussion_sort),
            object : SimpleDropDownPopupWindow.OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    var selectedSort = ""
                    mSortPopupWindow?.run {
                        // If getItemName returns null, an empty string is used for both the
                        // presenter and the label.
                        selectedSort = getItemName(index) ?: ""
                    }
                    presenter?.setSelectedSort(selectedSort)
                    mSortIndex = index
                    requireView().findViewById<TextView>(R.id.tv_discussion_sort).text =
                        selectedSort
                    requireView().findViewById<TextView>(R.id.tv_discussion_sort).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.edx_brand_primary_base
                        )
                    )
                    requireView().findViewById<ImageView>(R.id.iv_discussion_sort_arrow)
                        .setImageResource(R.drawable.ic_arrow_drop_down_red)
                }
            }
        )
        mSortPopupWindow?.setIndex(mSortIndex)
        // Turns the sort arrow back to 0 degrees when the popup closes, matching the 180 degree
        // turn in onClick.
        mSortPopupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                requireView().findViewById<ImageView>(R.id.iv_discussion_sort_arrow).animate()
                    .rotation(0f)
            }

        })
    }

    override fun showLoading() {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showLoading()
    }

    override fun showEmpty() {
        // The adapter data is cleared so that old rows do not come back when the state view is
        // later switched to normal.
        adapter?.setNewData(null)
        requireView().findViewById<SimpleStateView>(R.id.state_view).showEmpty()
    }

    override fun showError(e: Throwable?) {
        requireView().findViewById<SimpleStateView>(R.id.state_view).showError()
    }

    /**
     * A null or empty page goes to the empty state instead of showing an empty list. Otherwise the
     * state view is switched to normal and the adapter's rows are replaced.
     */
    override fun showData(data: List<DiscussionThread>?) {
        if (data.isNullOrEmpty()) {
            showEmpty()
        } else {
            requireView().findViewById<SimpleStateView>(R.id.state_view).showNormal()
            adapter?.setNewData(data)
        }
    }

    /**
     * Appends a further page to the current rows. A null list is ignored and the state view is
     * left as it is.
     */
    override fun addData(data: List<DiscussionThread>?) {
        data?.let {
            adapter?.addData(it)
        }
    }

    /**
     * Ends both the refresh and the load-more animations immediately and successfully, and sets
     * the no-more-data footer to the opposite of more. For example, more = false calls
     * finishLoadMore(0, true, true) and the footer shows that there is nothing left. The reset
     * runs first so that a later page with more = true can load again after a "no more" result.
     */
    override fun setLoadMoreEnable(more: Boolean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.post_threads_refreshlayout)
            .resetNoMoreData()
        requireView().findViewById<SmartRefreshLayout>(R.id.post_threads_refreshlayout)
            .finishRefresh(0, true, !more)
        requireView().findViewById<SmartRefreshLayout>(R.id.post_threads_refreshlayout)
            .finishLoadMore(0, true, !more)
    }

    /**
     * Removes only the first row whose identifier equals threadId, then returns. If no row
     * matches, the list is unchanged.
     */
    override fun deleteThread(threadId: String?) {
        adapter?.data?.run {
            for (i in indices) {
                val thread = get(i)
                if (threadId == thread.identifier) {
                    adapter?.remove(i)
                    return
                }
            }
        }
    }

    /**
     * Replaces the first row with the same identifier with the given thread and redraws just that
     * row. The index i is counted by hand alongside the for-each loop.
     */
    override fun modifyThread(thread: DiscussionThread) {
        adapter?.data?.run {
            var i = 0
            for (tempThread in this) {
                if (thread.identifier == tempThread.identifier) {
                    adapter?.data?.set(i, thread)
                    adapter?.notifyItemChanged(i)
                    return
                }
                ++i
            }
        }
    }

    /**
     * A comment with a null or empty parentId is a top-level response, so the thread's response
     * count goes up. A comment with a parent is a reply, so the comment count goes up. Only the
     * first matching thread changes, and only its row is redrawn.
     */
    override fun addComment(comment: DiscussionComment) {
        adapter?.data?.run {
            var index = 0
            for (thread in this) {
                if (comment.threadId == thread.identifier) {
                    if (comment.parentId.isNullOrEmpty()) {
                        thread.incrementResponseCount()
                    } else {
                        thread.incrementCommentCount()
                    }
                    adapter?.notifyItemChanged(index)
                    return
                }
                ++index
            }
        }
    }

    /**
     * Deleting a top-level response lowers the response count by the response plus its children.
     * For example, childCount 3 lowers it by 4, while childCount 0 or below lowers it by 1.
     * Deleting a reply lowers the comment count by 1. break ends the loop after the first matching
     * thread.
     */
    override fun deleteComment(comment: DiscussionComment) {
        adapter?.data?.run {
            var index = 0
            for (thread in this) {
                if (comment.threadId == thread.identifier) {
                    if (comment.parentId.isNullOrEmpty()) {
                        val count = if (comment.childCount > 0) {
                            comment.childCount + 1
                        } else {
                            1
                        }
                        thread.decreaseResponseCount(count)
                    } else {
                        thread.decreaseCommentCount(1)
                    }
                    adapter?.notifyItemChanged(index)
                    break
                }
                ++index
            }
        }
    }

    /**
     * For a non-empty topicId, the first depth whose own topic has that id becomes the section
     * selection and is shown on the filter label. If nothing matches, the label and both defaults
     * are left unchanged. An empty or null topicId resets both defaults to an "all topics" item at
     * depth 0. In every case the list and the defaults are pushed to the filter popup if it
     * already exists.
     */
    override fun getTopicsSuccess(discussionTopicDepths: List<DiscussionTopicDepth>, topicId: String?) {
        if (!topicId.isNullOrEmpty()) {
            val selectedSectionTopic = discussionTopicDepths.find {
                it.discussionTopic.identifier == topicId
            }

            if (selectedSectionTopic != null) {
                requireView().findViewById<TextView>(R.id.tv_discussion_topic_filter).text =
                    selectedSectionTopic.discussionTopic.name

                requireView().findViewById<TextView>(R.id.tv_discussion_topic_filter)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.edx_brand_primary_base
                        )
                    )

                requireView().findViewById<ImageView>(R.id.iv_discussion_topic_filter_arrow)
                    .setImageResource(R.drawable.ic_arrow_drop_down_red)
                mDefaultSelectedSectionTopic = selectedSectionTopic

                // The chapter selection is the depth whose children contain topicId. break leaves
                // only the inner loop, so when several depths contain it the last one scanned
                // wins.
                for (topicDepth in discussionTopicDepths) {
                    topicDepth.discussionTopic.children?.run {
                        if (isNotEmpty()) {
                            for (topic in topicDepth.discussionTopic.children) {
                                if (TextUtils.equals(topicId, topic.identifier)) {
                                    mDefaultSelectedChapterTopic = topicDepth
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // reset to default
            mDefaultSelectedSectionTopic =
                DiscussionTopicDepth(DiscussionTopic.getAllTopicsItem(context), 0, false)
            mDefaultSelectedChapterTopic = mDefaultSelectedSectionTopic
        }

        mTopicFilterPopupWindow?.setTopicData(discussionTopicDepths)
        mTopicFilterPopupWindow?.setSelectedSectionTopic(mDefaultSelectedSectionTopic)
        mTopicFilterPopupWindow?.setSelectedChapterTopic(mDefaultSelectedChapterTopic)
    }

    override fun updateCurrentTopic(topicId: String?) {
        // Stored on the adapter. initTopicFilterPopupWindow also calls this on each topic
        // selection.
        adapter?.defaultTopicId = topicId
    }

    /**
     * Each popup is built on first use, or rebuilt when its anchor has moved on screen. The other
     * two are then dismissed so that only one is open at a time. The filter and sort arrows turn
     * to 180 degrees here, and the popups' dismiss listeners turn them back.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_post_btn -> {
                addNewPost()
            }
            R.id.ll_discussion_topic_filter -> {
                if (mTopicFilterPopupWindow == null || isTopicAnchorMove()) {
                    initTopicFilterPopupWindow()
                }
                mSortPopupWindow?.dismiss()
                mDiscussionPopupMenuWindow?.dismiss()
                mTopicFilterPopupWindow?.show()
                requireView().findViewById<ImageView>(R.id.iv_discussion_topic_filter_arrow).animate()
                    .rotation(180f)
            }
            R.id.tv_discussion_sort -> {
                if (mSortPopupWindow == null || isSortAnchorMove()) {
                    initSortPopupWindow()
                }
                mTopicFilterPopupWindow?.dismiss()
                mDiscussionPopupMenuWindow?.dismiss()
                mSortPopupWindow?.show()
                requireView().findViewById<ImageView>(R.id.iv_discussion_sort_arrow).animate()
                    .rotation(180f)
            }
            R.id.icon_add -> {
                if (mDiscussionPopupMenuWindow == null || ismenuAnchorMove()) {
                    initMenuWindow()
                }
                mTopicFilterPopupWindow?.dismiss()
                mSortPopupWindow?.dismiss()
                mDiscussionPopupMenuWindow?.show()
            }
        }
    }

    /**
     * Moves the add-post button vertically by the given amount. requireView throws when the
     * fragment has no view, so this may only be set between onCreateView and the destruction of
     * the view.
     */
    var offsetY: Float = 0f
        set(value) {
            field = value
            requireView().findViewById<FloatingActionButton>(R.id.add_post_btn)?.translationY =
                value
        }


    /**
     * Compares the popup's recorded anchorX and anchorY with the filter label's current screen
     * position. For example, a label that moved from y = 300 to y = 420 returns true, and onClick
     * rebuilds the popup. Without a popup this returns true.
     */
    private fun isTopicAnchorMove(): Boolean {
        mTopicFilterPopupWindow?.run {
            val location = IntArray(2)
            requireView().findViewById<TextView>(R.id.tv_discussion_topic_filter)
                .getLocationOnScreen(location)
            return anchorX != location[0] || anchorY != location[1]
        }
        return true
    }

    /**
     * Works like isTopicAnchorMove, but for the sort popup and the tv_discussion_sort anchor.
     */
    private fun isSortAnchorMove(): Boolean {
        mSortPopupWindow?.run {
            val location = IntArray(2)
            requireView().findViewById<TextView>(R.id.tv_discussion_sort)
                .getLocationOnScreen(location)
            return anchorX != location[0] || anchorY != location[1]
        }
        return true
    }

    /**
     * Works like isTopicAnchorMove, but for the add menu and the icon_add anchor.
     */
    private fun ismenuAnchorMove(): Boolean {
        mDiscussionPopupMenuWindow?.run {
            val location = IntArray(2)
            requireView().findViewById<ImageView>(R.id.icon_add)
                .getLocationOnScreen(location)
            return anchorX != location[0] || anchorY != location[1]
        }
        return true
    }

    /**
     * Hides the soft keyboard, then chooses the topic for the new post. If the presenter has no
     * default topic or its default is the "all" type, the depth whose topic identifier is "course"
     * is used. The loop does not break, so the last such depth wins, and if none exists the
     * original value is kept.
     */
    private fun addNewPost() {
        val courseId = presenter?.mCourseId

        PublicUtil.hideSoftInput(activity)
        var discussionTopic: DiscussionTopic? = null
        discussionTopic = presenter?.mDefaultDiscussionTopic
        if (discussionTopic == null || discussionTopic.isAllType) {
            val topicList = presenter?.mDiscussionTopicList
            if (topicList != null) {
                for (depth in topicList) {
                    if (depth.discussionTopic.identifier == "course") {
                        discussionTopic = depth.discussionTopic
                    }
                }
            }
        }
        // showCourseDiscussionAddPost starts the new post with request code 0 (the last argument is
        // the create type). Its outcome arrives in onActivityResult.
        CommonRouter.showCourseDiscussionAddPost(this, courseId, discussionTopic, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_CREATE_POST_SUCCESS with an Intent carries a new thread. The thread is inserted at the
        // top only when its topic belongs to the list currently shown, and the state view is
        // switched back to normal in case the empty state was showing.
        if (resultCode == CommonRouter.RESULT_CREATE_POST_SUCCESS && data != null) {
            // The nullable cast means that a missing "discussion_thread" extra leaves
            // discussionThread null, and then nothing is inserted.
            val discussionThread = data
                .getSerializableExtra("discussion_thread")
                    as DiscussionThread?
            val topicId = data
                .getStringExtra("topic_id")
            discussionThread?.let {
                if (presenter?.containTopicId(topicId) == true) {
                    requireView().findViewById<SimpleStateView>(R.id.state_view).showNormal()
                    // The new thread is placed at index 0, and the list scrolls there so that it
                    // is visible.
                    adapter?.addData(0, it)
                    requireView().findViewById<RecyclerView>(R.id.post_threads_recycler_view)
                        .smoothScrollToPosition(0)
                }
            }
        }
    }

}
