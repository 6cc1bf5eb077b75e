package com.huawei.common.business.discussion.subportal.reply

import android.os.Bundle

import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.business.discussion.model.SubportalReply

/**
 * The view only renders state. Loading, paging and refresh are requested through the presenter.
 */
interface SubportalDiscussionReplyContract {

    /**
     * showData replaces the whole list and addData appends one page. The thread and comment calls
     * change existing rows without a reload.
     */
    interface View {

        /**
         * 展示加载中界面
         */
        fun showLoading()

        /**
         * 展示空布局
         */
        fun showEmpty()

        /**
         * 展示错误界面
         */
        fun showError(e: Throwable)

        /**
         * 展示列表
         * [data] 列表数据
         */
        fun showData(data: List<SubportalReply>?)

        /**
         * 添加列表
         * [data] 新的数据
         */
        fun addData(data: List<SubportalReply>?)

        /**
         * 设置加载更多的状态
         * @param more 是否支持加载更多
         */
        fun setLoadMoreEnable(more: Boolean)

        /**
         * 删除Thread
         * [threadId] Thread id
         */
        fun deleteThread(threadId: String?)

        /**
         * 修改Thread
         * [thread] 最新的消息
         */
        fun modifyThread(thread: DiscussionThread)

        /**
         * 新增评论
         * [comment] 新评论
         */
        fun addComment(comment: DiscussionComment)

        /**
         * 删除评论
         * [comment] 删除评论
         */
        fun deleteComment(comment: DiscussionComment)

        /**
         * 修改评论
         * [comment] 最新评论
         */
        fun modifyComment(comment: DiscussionComment)
    }

    /**
     * The fragment calls initData once in onCreate and loadData on lazy load or retry. It calls
     * refresh and loadNext from the pull gestures and release in onDestroy.
     */
    interface Presenter {

        /**
         * 初始化页面数据
         * [bundle] intent
         */
        fun initData(bundle: Bundle?)

        /**
         * 加载数据
         * [id] topic id
         */
        fun loadData(id: String?)

        /**
         * 刷新
         */
        fun refresh()

        /**
         * 加载下一页
         */
        fun loadNext()

        /**
         * 资源释放
         */
        fun release()
    }
}
