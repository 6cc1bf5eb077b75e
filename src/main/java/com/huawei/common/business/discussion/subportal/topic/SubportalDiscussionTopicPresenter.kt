/*
 * Loads a paged list of discussion threads for one subportal topic and passes thread and comment
 * events from CommonRxBus on to the view. initData must run first: it stores the subportal id and
 * subscribes to the bus. loadData then sets the topic and starts again at page 1. refresh and
 * loadNext change the page counter before calling fetch. A later page that comes back empty or
 * fails rolls the counter back. release disposes both the request and the bus subscription.
 */
package com.huawei.common.business.discussion.subportal.topic

import android.os.Bundle

import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SubportalDiscussionTopicPresenter(private val view: SubportalDiscussionTopicContract.View) :
    SubportalDiscussionTopicContract.Presenter {
    /**
     * Holds only the latest thread-list request; fetch disposes it before starting another, so an
     * older response never reaches the view after a newer request starts.
     */
    private var disposable: Disposable? = null
    private var subportalId: String? = null
    private var topicId: String? = null
    /**
     * Owns the bus subscription from initData until release clears it; each call to initData adds
     * one more subscription.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Counts pages from 1 and holds the last requested page. For example, loadNext moves it from 3
     * to 4, and an empty or failed reply puts it back to 3.
     */
    private var page = 1

    override fun initData(bundle: Bundle?) {
        subportalId = bundle?.getString("subportal_id")
        compositeDisposable.add(CommonRxBus.getInstance().toObserverable().subscribe { event ->
            val content = event.content
            when (event.code) {
                // thread removed
                CommonActionType.RXBUS_EVENT_DELETE_THREAD -> {
                    if (content is String) {
                        view.deleteData(content)
                    }
                }
                // thread changed
                CommonActionType.RXBUS_EVENT_MODIFY_THREAD -> {
                    if (content is DiscussionThread) {
                        view.modifyThread(content)
                    }
                }
                // new comment posted
                CommonActionType.RXBUS_EVENT_CREATE_COMMENT -> {
                    // Comments without an identifier are dropped.
                    if (content is DiscussionComment && !content.identifier.isNullOrEmpty()) {
                        view.addComment(content)
                    }
                }
                // comment removed
                CommonActionType.RXBUS_EVENT_DELETE_COMMENT -> {
                    if (content is DiscussionComment && !content.identifier.isNullOrEmpty()) {
                        view.deleteComment(content)
                    }
                }
                else -> {
                    // ignore
                }
            }
        })
    }

    override fun getSubportalId(): String? = subportalId

    override fun getCourseId(): String {
        // A subportal id "abc" gives "subportal-v1:abc"; a null id gives "subportal-v1:null"
        // through string templating.
        return "subportal-v1:$subportalId"
    }

    override fun loadData(id: String?) {
        topicId = id
        page = 1
        fetch(true)
    }

    private fun fetch(isFirstLoad: Boolean) {
        if (isFirstLoad) {
            view.showLoading()
        }
        // Null ids become empty strings, so the check below treats null and empty the same.
        val subportalId: String = subportalId ?: ""
        val topicId: String = topicId ?: ""
        // Without both ids no request is made, and any page increment from loadNext is undone.
        if (subportalId.isEmpty() || topicId.isEmpty()) {
            view.showEmpty()
            if (page > 1) {
                page -= 1
            }
            view.setLoadMoreEnable(false)
        } else {
            disposable?.dispose()
            disposable = CDiscussionApi.getSubportalDiscussionThreadList(subportalId, page, topicId)
                .subscribe({ page ->
                    if (page.results.isNullOrEmpty()) {
                        // Inside this lambda, page is the response and this.page is the counter.
                        if (this.page == 1) {
                            view.showEmpty()
                        } else {
                            this.page -= 1
                        }
                    } else {
                        if (this.page == 1) {
                            view.showData(page.results)
                        } else {
                            view.addData(page.results)
                        }
                    }
                    // The response's hasNext decides whether loading more pages stays possible.
                    view.setLoadMoreEnable(page.hasNext())
                }, { e ->
                    if (this.page > 1) {
                        // A failed later page keeps the items already shown and leaves load-more
                        // on so the user can retry; only a failure on page 1 shows the error.
                        view.setLoadMoreEnable(true)
                        this.page -= 1
                    } else {
                        view.setLoadMoreEnable(false)
                        view.showError(e)
                    }
                })
        }
    }

    override fun refresh() {
        page = 1
        // Passing false skips the full loading indicator used by loadData.
        fetch(false)
    }

    override fun loadNext() {
        page += 1
        fetch(false)
    }

    override fun release() {
        disposable?.dispose()
        compositeDisposable.clear()
    }
}
