/*
 * Loads collected items page by page, keeps the merged result in mCollectList, and pushes each
 * state change to an ICollectView. initData starts the first request and an RxBus listener.
 * refresh, loadMore and retry each set mPageIndex and the two mode flags before calling
 * requestData. The requestData observer then reads those flags to decide whether to replace the
 * list, append to it, or treat the response as an initial load. Every subscription is handed to
 * addDisposableObserver. cancelCollect is a separate request that only reports success or failure
 * for one row.
 */
package org.soltenex.mobile.view.business.personalcenter.collect

import android.os.Bundle

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.utils.EmptyHelper
import com.huawei.common.utils.rxjava.SimpleObserver
import com.ralmeren.utils.rxjava.ActionType
import com.ralmeren.utils.rxjava.RxBus

import io.reactivex.disposables.Disposable

import org.soltenex.mobile.model.api.home.HomeApi
import org.soltenex.mobile.model.data.course.CollectList

class CollectPresenter : BaseRxPresenter<ICollectView>() {
    /**
     * Page to request next, starting at 1. loadMore moves it forward and a failed load-more moves
     * it back.
     */
    private var mPageIndex: Int = 1
    private var mCollectList: CollectList? = null
    private val homeApi: HomeApi by lazy {
        HomeApi.getInstance()
    }
    private var isRefreshing: Boolean = false
    private var isLoadingMore: Boolean = false
    /**
     * Set to true here on a collect-status RxBus event. Nothing in this class reads or clears it.
     */
    var refreshOnResume: Boolean = false
    override fun initData(bundle: Bundle?) {
        requestData()
        observeRxBusEvent()
    }

    fun requestData() {
        homeApi.getCollectList(mPageIndex).subscribe(object : SimpleObserver<CollectList>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposableObserver(d)
                // Refresh and load-more finish through their own view callbacks, so the full-page
                // loading view appears only for an initial load or a retry.
                if (!(isRefreshing || isLoadingMore)) {
                    mView.showLoading()
                }
            }

            override fun onNext(collectList: CollectList) {
                if (isLoadingMore) {
                    isLoadingMore = false
                    mView.showLoadMoreCompleted()
                    if (mCollectList == null) {
                        mCollectList = collectList
                    } else {
                        mCollectList?.next = collectList.next
                        // An empty accumulated list is replaced by the new page instead of being
                        // appended to. Otherwise the page is appended, so a 10-item page after 10
                        // existing items gives 20.
                        if (mCollectList?.results != null && mCollectList?.results!!.isEmpty()) {
                            mCollectList?.results = collectList.results
                        } else if (mCollectList?.results != null) {
                            mCollectList?.results?.addAll(collectList.results)
                        }
                    }
                } else if (isRefreshing) {
                    isRefreshing = false
                    mCollectList = collectList
                    mView.showRefreshCompleted()
                } else {
                    mCollectList = collectList
                    mView.showLoadingCompleted()
                }
                // A null results list still counts as content and is passed on. Only a null list
                // object or an empty results list shows the empty state.
                if (mCollectList != null && (mCollectList?.results == null || !mCollectList!!.results.isEmpty())) {
                    mView.setResultData(mCollectList?.results)
                    mView.setLoadMoreEnable(EmptyHelper.isNotEmpty(mCollectList?.next))
                } else {
                    mView.showEmpty()
                    mView.setLoadMoreEnable(false)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (isLoadingMore) {
                    isLoadingMore = false
                    // Undoes the increment from loadMore. After a failed page 3 the index is back
                    // at 2, and the next loadMore asks for page 3 again.
                    mPageIndex -= 1
                }
                mView.showError(e)
            }
        })
    }


    fun cancelCollect(id: String?, position: Int) {
        homeApi.cancelCollect(id).subscribe(object : SimpleObserver<String>() {
            override fun onSubscribe(d: Disposable) {
                addDisposableObserver(d)
            }

            override fun onNext(t: String) {
                super.onNext(t)
                // mCollectList is left unchanged here; only the view learns which position to
                // drop.
                mView.cancelCollectSuccess(position)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView.cancelCollectFailed()
            }
        })
    }


    override fun retry() {
        // No mode flag is set, so the response takes the initial-load path and replaces the whole
        // list.
        resetPageIndex()
        requestData()
    }

    fun refresh() {
        isRefreshing = true
        resetPageIndex()
        requestData()

    }

    fun loadMore() {
        isLoadingMore = true
        mPageIndex += 1
        requestData()
    }

    private fun resetPageIndex() {
        mPageIndex = 1
    }


    private fun observeRxBusEvent() {
        RxBus.getInstance().toObserverable().subscribe(object : SimpleObserver<RxBus.Event>() {
            override fun onSubscribe(d: Disposable) {
                addDisposableObserver(d)
            }

            override fun onNext(event: RxBus.Event) {
                if (event.code == ActionType.RXBUS_EVENT_REFRESH_COLLECT_STATUS) {
                    refreshOnResume = true
                }
            }
        })
    }
}
