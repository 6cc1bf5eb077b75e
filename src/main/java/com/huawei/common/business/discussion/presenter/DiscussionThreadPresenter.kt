/*
 * Drives a course's discussion thread list. initData reads the course and starting topic, then
 * loadData fetches the topic tree, resolves the selected topic in it, and only then calls fetch
 * for thread pages. The selected topic, sort and page number are shared state: refresh, loadNext,
 * retry and the setters change that state and fetch again. RxBus thread and comment events are
 * passed to the view. Every request and the bus subscription share one CompositeDisposable, which
 * onDestroy clears.
 */
package com.huawei.common.business.discussion.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.huawei.common.base.R
import com.huawei.common.base.model.course.Page
import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.business.discussion.contract.DiscussionThreadContract
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.DiscussionTopic
import com.huawei.common.business.discussion.model.DiscussionTopicDepth
import com.huawei.common.utils.cache.TopicCache
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import io.reactivex.disposables.CompositeDisposable

class DiscussionThreadPresenter(val context: Context, private val view: DiscussionThreadContract.View) :
    DiscussionThreadContract.Presenter, DefaultLifecycleObserver {
    private val compositeDisposable by lazy { CompositeDisposable() }

    var mCourseId: String? = null

    // 帖子话题列表 (用于筛选)
    var mDiscussionTopicList: MutableList<DiscussionTopicDepth> = mutableListOf()

    // 当前选中的话题 (tips: 某些情况下会被切换)
    var mDefaultDiscussionTopic: DiscussionTopic? = null
    /**
     * Identifier that loadData matches against the fetched topic list. When the bundle has none,
     * it is taken from the all-topics item.
     */
    private var mDefaultTopicId: String? = null

    // 筛选选项 (key: text、value: value)
    private val FILTER_PROVIDER =
        mapOf(
            context.getString(R.string.discussion_posts_thread_filter_all) to "",
            context.getString(R.string.discussion_posts_thread_filter_unread) to "unread",
            context.getString(R.string.discussion_posts_thread_filter_unanswered) to "unanswered"
        )
    // 排序选项 (key: text、value: value)
    private val SORT_PROVIDER =
        mapOf(
            context.getString(R.string.discussion_posts_thread_sort_last_activity_at) to "last_activity_at",
            context.getString(R.string.discussion_posts_thread_sort_comment_count) to "comment_count",
            context.getString(R.string.discussion_posts_thread_sort_vote_count) to "vote_count",
        )

    // 当前选中的筛选类型 (tips: 默认全部)
    private var mSelectedFilter = context.getString(R.string.discussion_posts_thread_filter_all)

    // 当前选中的排序类型 (tips: 默认最近活跃)
    private var mSelectedSort = context.getString(R.string.discussion_posts_thread_sort_last_activity_at)

    /**
     * The 1-based page of the latest request. fetch rolls it back when a next page fails or comes
     * back empty.
     */
    private var page: Int = 1

    // 初始化数据
    override fun initData(bundle: Bundle?) {
        // A null bundle starts neither a request nor the bus subscription.
        bundle?.let {
            // 设置课程ID
            mCourseId = it.getString("edxCourseId")
            // 添加“全部话题”筛选项
            mDiscussionTopicList.add(DiscussionTopicDepth.getAllTopicsItem(context))
            // 设置页面初始的话题
            mDefaultTopicId = it.getString("topic_id")
            // Example: with no topic_id extra, the all-topics item becomes the selection, and its
            // identifier is used for matching.
            if (mDefaultTopicId.isNullOrEmpty()) {
                mDefaultDiscussionTopic = DiscussionTopic.getAllTopicsItem(context)
                mDefaultTopicId = mDefaultDiscussionTopic?.identifier
            }
            view.updateCurrentTopic(mDefaultTopicId)
            // 加载数据
            loadData()

            // 监听 RxBus 事件
            observeRxBusEvent()
        }
    }

    // 加载默认数据
    override fun loadData() {
        // Threads are fetched only after topics succeed, because fetch needs the selected topic
        // resolved from the tree.
        page = 1
        view.showLoading()
        compositeDisposable.add(
            CDiscussionApi.getCourseTopics(mCourseId)
                .subscribe({ list ->
                    list.add(0, DiscussionTopicDepth.getAllTopicsItem(context))
                    // 更新 筛选类型 数据
                    view.getTopicsSuccess(list, mDefaultTopicId)
                    mDiscussionTopicList = list
                    TopicCache.setTopicDepth(mDiscussionTopicList)

                    // 更新 帖子 数据
                    val result = list.filter { it.discussionTopic?.identifier == mDefaultTopicId }.getOrNull(0)
                    mDefaultDiscussionTopic = result?.discussionTopic
                    fetch(true)
                }, {
                    // A failed topic request shows the error and fetches no threads.
                    view.showError(it)
                })
        )
    }

    private fun fetch(isFirstLoad: Boolean = false) {
        if (isFirstLoad) {
            view.showLoading()
        }
        // Snapshot used to drop replies once page has moved on. Example: loadNext sets page to 2,
        // then refresh resets it to 1 before that reply arrives, so the reply is ignored.
        val requestPage = page
        compositeDisposable.add(
            CDiscussionApi.getThreadList(
                mCourseId, getAllTopicIds(), FILTER_PROVIDER[mSelectedFilter], SORT_PROVIDER[mSelectedSort], page
            ).subscribe({
                if (requestPage != page) return@subscribe
                if (it?.results.isNullOrEmpty()) {
                    if (page == 1) {
                        view.showEmpty()
                    } else {
                        // Undoes loadNext's increment, so the next loadNext asks for the same page
                        // again.
                        page--
                    }
                } else {
                    if (page == 1) {
                        view.showData(it!!.results)
                    } else {
                        view.addData(it!!.results)
                    }
                }
                view.setLoadMoreEnable(it!!.hasNext())
            }, {
                if (requestPage != page) return@subscribe
                // A failed later page keeps load-more on and rolls page back so it can be retried.
                // A failed first page shows the error instead.
                if (page > 1) {
                    view.setLoadMoreEnable(true)
                    page--
                } else {
                    view.setLoadMoreEnable(false)
                    view.showError(it)
                }
            })
        )
    }

    // 获取所有的话题id (含子话题)
    private fun getAllTopicIds(): List<String> {
        // The all-topics selection sends no topic ids.
        if (mDefaultDiscussionTopic?.isAllType() == true) {
            return mutableListOf()
        }
        val list = mutableListOf<String>()
        // Parent before children, depth first. Example: topic A with children B and C, where C has
        // child D, gives [A, B, C, D].
        appendTopicIds(mDefaultDiscussionTopic, list)
        return list
    }

    // 遍历获取当前话题及子话题的id
    private fun appendTopicIds(dTopic: DiscussionTopic?, ids: MutableList<String>) {
        dTopic?.let {
            // Entries without an identifier are skipped, but their children are still visited.
            if (!it.identifier.isNullOrEmpty()) {
                ids += it.identifier!!
            }
            it.children.forEach { item -> appendTopicIds(item, ids) }
        }
    }

    // 刷新页面数据
    override fun refresh() {
        // Unlike retry, this does not call showLoading.
        page = 1
        fetch()
    }

    // 加载更多
    override fun loadNext() {
        page++
        fetch()
    }

    // 重试加载
    fun retry() {
        page = 1
        fetch(true)
    }

    // 设置话题，并刷新
    fun setDiscussionTopic(discussionTopic: DiscussionTopic?) {
        // Compared by reference, so a different instance of the same topic still triggers a
        // refresh.
        if (mDefaultDiscussionTopic !== discussionTopic) {
            mDefaultDiscussionTopic = discussionTopic
            refresh()
        }
    }

    // 设置排序，并刷新
    fun setSelectedSort(sort: String) {
        // An unchanged sort avoids a refetch. TextUtils.equals also accepts null.
        if (!TextUtils.equals(mSelectedSort, sort)) {
            mSelectedSort = sort
            refresh()
        }
    }

    // 销毁资源
    override fun onDestroy(owner: LifecycleOwner) {
        // Disposes pending requests and the bus subscription, so their callbacks stop reaching the
        // view.
        compositeDisposable.clear()
    }

    // 判断话题是否属于当前选中的话题
    fun containTopicId(topicId: String?): Boolean {
        // Needs a selected topic and a non-empty id. Following and all-type selections accept any
        // id. Otherwise the id must be in the selected topic's subtree.
        return mDefaultDiscussionTopic != null && (!topicId.isNullOrEmpty()) &&
                (
                        mDefaultDiscussionTopic?.isFollowingType() == true ||
                                mDefaultDiscussionTopic?.isAllType() == true ||
                                getAllTopicIds().contains(topicId)
                        )
    }

    /**
     * Each event is forwarded only when its content has the expected type. Comment events also
     * need a non-empty identifier.
     */
    private fun observeRxBusEvent() {
        compositeDisposable.add(
            CommonRxBus.getInstance().toObserverable().subscribe {
                when (it.code) {
                    // 删除帖子
                    CommonActionType.RXBUS_EVENT_DELETE_THREAD -> {
                        if (it.content is String) {
                            view.deleteThread(it.content as String)
                        }
                    }
                    // 修改帖子
                    CommonActionType.RXBUS_EVENT_MODIFY_THREAD -> {
                        if (it.content is DiscussionThread) {
                            view.modifyThread(it.content as DiscussionThread)
                        }
                    }
                    // 新增评论
                    CommonActionType.RXBUS_EVENT_CREATE_COMMENT -> {
                        if (it.content is DiscussionComment && !(it.content as DiscussionComment).identifier.isNullOrEmpty()) {
                            view.addComment(it.content as DiscussionComment)
                        }
                    }
                    // 删除评论
                    CommonActionType.RXBUS_EVENT_DELETE_COMMENT -> {
                        if (it.content is DiscussionComment && !(it.content as DiscussionComment).identifier.isNullOrEmpty()) {
                            view.deleteComment(it.content as DiscussionComment)
                        }
                    }
                }
            }
        )
    }
}
