/*
 * Shows the replies of one topic in a subportal discussion as pages, and keeps that list in step
 * with thread and comment events from the app-wide RxBus. initData must run first: it reads the
 * subportal id from the bundle and starts the bus subscription. loadData then sets the topic and
 * loads page 1. refresh and loadNext reuse that topic and change only the page counter. All three
 * go through fetch, and release ends both the page request and the bus subscription.
 */
package com.huawei.common.business.discussion.subportal.reply

import android.app.Application
import android.os.Bundle
import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.service.HttpManager
import com.huawei.common.base.service.IDiscussionApi
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SubportalDiscussionReplyPresenter(private val view: SubportalDiscussionReplyContract.View) :
    SubportalDiscussionReplyContract.Presenter {

    companion object {
        /**
         * A reply page of exactly this size may have more after it. A shorter page is taken as the
         * last one.
         */
        private const val STANDARD_PAGE_SIZE = 20
    }

    private val discussionApi: IDiscussionApi by lazy {
        HttpManager.getInstance().discussionApi
    }
    private val baseContext: Application by lazy { CAppProxy.application }
    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Holds only the current page request, apart from the bus subscription, so fetch can cancel it
     * without touching the event handling.
     */
    private var disposable: Disposable? = null
    private var subportalId: String? = null
    private var topicId: String? = null
    /**
     * One-based page number. loadNext raises it before the request, and fetch lowers it again when
     * that page comes back empty or fails, so the next loadNext asks for the same page.
     */
    private var page = 1

    override fun initData(bundle: Bundle?) {
        this.subportalId = bundle?.getString("subportal_id")
        // Each bus code maps to one view update. Content of the wrong type is dropped, except
        // RXBUS_EVENT_DELETE_THREAD, which passes null on.
        compositeDisposable.add(CommonRxBus.getInstance().toObserverable().subscribe {
            when (it.code) {
                CommonActionType.RXBUS_EVENT_DELETE_THREAD -> {
                    view.deleteThread(it.content as? String)
                }
                CommonActionType.RXBUS_EVENT_MODIFY_THREAD -> {
                    (it.content as? DiscussionThread)?.let { thread ->
                        view.modifyThread(thread)
                    }
                }
                CommonActionType.RXBUS_EVENT_CREATE_COMMENT -> {
                    (it.content as? DiscussionComment)?.let { comment ->
                        view.addComment(comment)
                    }
                }
                CommonActionType.RXBUS_EVENT_DELETE_COMMENT -> {
                    (it.content as? DiscussionComment)?.let { comment ->
                        view.deleteComment(comment)
                    }
                }
                CommonActionType.RXBUS_EVENT_MODIFY_COMMENT -> {
                    (it.content as? DiscussionComment)?.let { comment ->
                        view.modifyComment(comment)
                    }
                }
            }
        })
    }

    override fun loadData(id: String?) {
        this.topicId = id
        // A new topic always starts again from page 1, and only this path shows the loading state.
        this.page = 1
        fetch(isFirstLoad = true)
    }

    override fun refresh() {
        this.page = 1
        fetch(isFirstLoad = false)
    }

    override fun loadNext() {
        // For example, page 2 becomes 3 here; if page 3 returns nothing, fetch sets it back to 2.
        page++
        fetch(isFirstLoad = false)
    }

    private fun fetch(isFirstLoad: Boolean) {
        if (isFirstLoad) {
            view.showLoading()
        }
        // Without both ids no request is made, so the pending page increment is undone and paging
        // is switched off.
        if (subportalId.isNullOrEmpty() || topicId.isNullOrEmpty()) {
            view.showEmpty()
            if (page > 1) {
                page--
            }
            view.setLoadMoreEnable(false)
            return
        }
        // Cancels any earlier request so an older response cannot reach the view after a newer one
        // has started.
        disposable?.dispose()
        disposable = discussionApi.getSubportReplies(baseContext, subportalId, page, topicId, "sent_replies")
            .subscribe({
                if (it.isNullOrEmpty()) {
                    if (page == 1) {
                        view.showEmpty()
                    } else {
                        page--
                    }
                    view.setLoadMoreEnable(false)
                } else {
                    if (page == 1) {
                        view.showData(it)
                    } else {
                        view.addData(it)
                    }
                    // For example, 20 replies leave load-more on, while 13 replies switch it off.
                    view.setLoadMoreEnable(it.size == STANDARD_PAGE_SIZE)
                }
            }, { throwable ->
                if (page > 1) {
                    // A failed later page keeps the rows already shown, and leaves load-more on so
                    // the same page can be tried again.
                    view.setLoadMoreEnable(true)
                    page--
                } else {
                    view.setLoadMoreEnable(false)
                    view.showError(throwable)
                }
            })
    }

    override fun release() {
        disposable?.dispose()
        // clear disposes the bus subscription but keeps the container usable, so a later initData
        // can subscribe again.
        compositeDisposable.clear()
    }
}
