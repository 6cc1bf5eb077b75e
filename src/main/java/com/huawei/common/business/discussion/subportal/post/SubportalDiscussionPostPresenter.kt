/*
 * Loads pages of the "sent_threads" list for one subportal and topic, and passes thread and
 * comment events from the app-wide RxBus to the view. initData must run first: it reads the
 * subportal id and subscribes to the bus. loadData sets the topic and starts again at page 1;
 * refresh and loadNext reuse fetch with the shared page counter. That counter is moved back
 * whenever a later page comes back empty or fails. release stops the in-flight list request, the
 * bus subscription and any pending deletes.
 */
package com.huawei.common.business.discussion.subportal.post

import android.os.Bundle

import com.huawei.common.base.proxy.CAppProxy
import com.huawei.common.base.service.HttpManager
import com.huawei.common.business.discussion.model.DiscussionComment
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SubportalDiscussionPostPresenter(private val view: SubportalDiscussionPostContract.View) : SubportalDiscussionPostContract.Presenter {

    companion object {

        /**
         * A page with exactly this many items keeps load-more enabled; any shorter page turns it
         * off.
         */
        private const val STANDARD_PAGE_SIZE = 20
    }

    /**
     * Holds only the current list request; fetch disposes it before starting another, so a late
     * response for an older page is dropped.
     */
    private var disposable: Disposable? = null

    /**
     * Kept apart from the composite so a repeated initData can drop the old subscription and not
     * handle each event twice.
     */
    private var busDisposable: Disposable? = null

    private var subportalId: String? = null

    private var topicId: String? = null

    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * 1-based page number. loadNext advances it before the request, and it is rolled back when
     * that page is empty or fails.
     */
    private var page = 1

    private val baseContext by lazy {
        CAppProxy.application
    }

    private val discussionApi by lazy {
        HttpManager.getInstance().getDiscussionApi()
    }

    override fun initData(bundle: Bundle?) {
        subportalId = bundle?.getString("subportal_id")
        // CompositeDisposable.remove also disposes the previous bus subscription.
        busDisposable?.let { compositeDisposable.remove(it) }
        busDisposable = CommonRxBus.getInstance().toObserverable()
                .subscribe(Consumer {
                    val content = it.content
                    when (it.code) {
                        // thread deleted
                        CommonActionType.RXBUS_EVENT_DELETE_THREAD -> {
                            if (content is String)
                                view.deleteData(content)
                        }
                        // thread modified
                        CommonActionType.RXBUS_EVENT_MODIFY_THREAD -> {
                            if (content is DiscussionThread)
                                view.modifyThread(content)
                        }
                        // comment added
                        CommonActionType.RXBUS_EVENT_CREATE_COMMENT -> {
                            // Comments with a null or empty identifier are ignored, here and on
                            // delete.
                            if (content is DiscussionComment && !content.identifier.isNullOrEmpty()) {
                                view.addComment(content)
                            }
                        }
                        // comment deleted
                        CommonActionType.RXBUS_EVENT_DELETE_COMMENT -> {
                            if (content is DiscussionComment && !content.identifier.isNullOrEmpty()) {
                                view.deleteComment(content)
                            }
                        }
                    }
                })
        busDisposable?.let { compositeDisposable.add(it) }
    }

    override fun getSubportalId() = subportalId

    override fun getCourseId(): String {
        // For subportal id "abc" this gives "subportal-v1:abc"; with no id it gives
        // "subportal-v1:null".
        return "subportal-v1:${getSubportalId()}"
    }

    override fun loadData(id: String?) {
        this.topicId = id
        page = 1
        fetch(true)
    }

    override fun refresh() {
        page = 1
        fetch(false)
    }

    override fun loadNext() {
        page++
        fetch(false)
    }

    private fun fetch(isFirstLoad: Boolean) {
        if (isFirstLoad) {
            view.showLoading()
        }
        subportalId.let {
            // With no subportal or topic, no request is made: the view shows empty, load-more is
            // disabled and a pending loadNext increment is undone.
            if (subportalId.isNullOrEmpty() || topicId.isNullOrEmpty()) {
                view.showEmpty()
                if (page > 1)
                    page--
                view.setLoadMoreEnable(false)
                return
            }
            disposable?.dispose()
            disposable = discussionApi.getSubportalMyThreads(baseContext, subportalId, page, topicId, "sent_threads")
                    .subscribe({
                        // An empty first page shows the empty state. An empty later page keeps the
                        // list and only steps page back, so the next loadNext asks for the same
                        // page.
                        if (it.isNullOrEmpty()) {
                            if (page == 1)
                                view.showEmpty()
                            else
                                page--
                            view.setLoadMoreEnable(false)
                            return@subscribe
                        }
                        if (page == 1)
                            view.showData(it)
                        else
                            view.addData(it)
                        // For example, 20 items leave load-more on and 13 turn it off.
                        view.setLoadMoreEnable(it.size == STANDARD_PAGE_SIZE)
                    }, {
                        // A failed later page keeps the list and leaves load-more on so the same
                        // page can be retried. A failed first page shows the error screen.
                        if (page > 1) {
                            view.setLoadMoreEnable(true)
                            page--
                        } else {
                            view.setLoadMoreEnable(false)
                            view.showError(it)
                        }
                    })
        }
    }

    override fun delete(thread: DiscussionThread?) {
        view.showWaiting()
        // Success and failure both go to onDeleted, so the thread is removed from the view and the
        // waiting state ends either way.
        compositeDisposable.add(discussionApi.deleteThread(thread?.identifier, true)
                .subscribe({
                    onDeleted(thread)
                }, {
                    onDeleted(thread)
                }))
    }

    private fun onDeleted(thread: DiscussionThread?) {
        // RXBUS_EVENT_DELETE_THREAD matches the "thread deleted" branch in initData.
        CommonRxBus.getInstance().send(CommonRxBus.Event(CommonActionType.RXBUS_EVENT_DELETE_THREAD, thread?.identifier))
        view.deleteData(thread?.identifier)
        view.hideWaiting()
    }

    override fun release() {
        disposable?.dispose()
        // clear disposes the bus and delete subscriptions but leaves the composite usable, so a
        // later initData can subscribe again.
        compositeDisposable.clear()
    }
}
