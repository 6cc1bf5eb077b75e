/*
 * Runs a paged thread search within one course and keeps the view in step with edits made
 * elsewhere. page tracks the last requested page: loadData and refresh reset it to 1 (only
 * loadData shows the loading indicator), loadNext advances it, and fetch rolls it back when a
 * later page comes back empty or fails. Each reply is checked against the page it was requested
 * for, so replies overtaken by a newer request are dropped. initData also subscribes to the event
 * bus so deleted or modified threads are updated without a new search, and onDestroy clears all
 * subscriptions.
 */
package com.huawei.common.business.discussion.presenter

import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.huawei.common.base.service.CDiscussionApi
import com.huawei.common.business.discussion.contract.DiscussionSearchContract
import com.huawei.common.business.discussion.model.DiscussionThread
import com.huawei.common.utils.rxjava.CommonActionType
import com.huawei.common.utils.rxjava.CommonRxBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * description:课程评论检索presenter
 */
class DiscussionSearchPresenter(val view: DiscussionSearchContract.View) : DiscussionSearchContract.Presenter, DefaultLifecycleObserver {

    private val compositeDisposable by lazy { CompositeDisposable() }

    var mCourseId: String? = null
    private var mSearchWord: String? = null

    private var page: Int = 1

    override fun initData(bundle: Bundle?) {
        bundle?.let {
            mCourseId = bundle.getString("edxCourseId")
            mSearchWord = bundle.getString("search_query")
            // Searches at once only when the bundle carries a query; otherwise nothing loads until
            // setInputString is called.
            if (!mSearchWord.isNullOrEmpty()) {
                loadData()
            }
        }
        // Registered on every initData call, even with a null bundle, so calling it twice leaves
        // two bus subscriptions.
        compositeDisposable.add(
            CommonRxBus.getInstance().toObserverable().subscribe(object : Consumer<CommonRxBus.Event>{
                override fun accept(event: CommonRxBus.Event) {
                    when (event.code) {
                        // a post was deleted
                        CommonActionType.RXBUS_EVENT_DELETE_THREAD ->
                            if (event.content is String) {
                                view.deleteThread(event.content as String)
                            }

                        // a post was modified
                        CommonActionType.RXBUS_EVENT_MODIFY_THREAD ->
                            if (event.content is DiscussionThread) {
                                view.modifyThread(event.content as DiscussionThread)
                            }
                    }
                }
            }))

    }

    override fun loadData() {
        page = 1
        fetch(true)
    }

    /**
     * Starts over at page 1 without the loading indicator, even when the new input is empty.
     */
    fun setInputString(inputString: String) {
        this.mSearchWord = inputString
        refresh()
    }

    private fun fetch(isFirstLoading: Boolean) {
        if(isFirstLoading) {
            view.showLoading()
        }
        // Snapshot of the page for this request, compared in both callbacks. For example, loadNext
        // sets page 2, then refresh resets it to 1 before the page-2 reply arrives; requestPage 2
        // differs from 1, so that reply is ignored.
        val requestPage = page
        compositeDisposable.add(
            CDiscussionApi.searchThreadList(mCourseId, mSearchWord, page)
                .subscribe(Consumer {
                    if (requestPage != page) return@Consumer
                    if (it.results.isNullOrEmpty()) {
                        if (page == 1) {
                            view.showEmpty()
                        } else {
                            // Rolling back means the next loadNext asks for the same page again
                            // instead of skipping one.
                            page--
                        }
                    } else {
                        if (page == 1) {
                            view.showData(it.results)
                        } else {
                            view.addData(it.results)
                        }
                    }

                    // Also runs after an empty first page, so load-more follows the server's
                    // hasNext for every reply that is not stale.
                    view.setLoadMoreEnable(it.hasNext())
                }, Consumer {
                    if (requestPage != page) return@Consumer
                    // A failed later page leaves the shown results alone, reopens load-more and
                    // rolls page back for a retry. Only a first-page failure calls showError and
                    // disables load-more.
                    if (page > 1) {
                        view.setLoadMoreEnable(true)
                        page--
                    } else {
                        view.setLoadMoreEnable(false)
                        view.showError(it)
                    }
                }))
    }

    override fun refresh() {
        page = 1
        fetch(false)
    }

    override fun loadNext() {
        page++
        fetch(false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        compositeDisposable.clear()
    }
}
