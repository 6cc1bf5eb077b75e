/*
 * Pages through a list from getListFromRepository. It keeps the current page and the merged rows
 * in results, and reports each outcome through StateViewModel's state and refresh calls. Every
 * loadList subscription goes into compositeDisposable, which onCleared clears. deleteWait and the
 * delete methods let a subclass report a delete's progress and drop the deleted row.
 */
package com.huawei.common.base

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

abstract class BaseListViewModel<T> : StateViewModel() {
    protected val compositeDisposable by lazy {
        CompositeDisposable()
    }

    private val FIRST_PAGE = 1
    private var curPage = 0
    protected var isLastPage = false

    var results: MutableLiveData<MutableList<T>> = MutableLiveData()

    val deleteWait = WaitLiveData()

    abstract fun getListFromRepository(page: Int): Observable<List<T>>

    fun loadList(isRefresh: Boolean, showLoading: Boolean) {
        // A refresh always targets page 1; otherwise the next page, e.g. curPage 2 gives 3.
        var lodPage = curPage + 1
        if (isRefresh) {
            lodPage = FIRST_PAGE
        }
        if (showLoading) {
            startLoading()
        }
        compositeDisposable.add(
                getListFromRepository(lodPage)
                        .subscribe({ list ->
                            curPage = lodPage
                            // An empty first page is reported as having no more data
                            var noMore = true
                            // The first page replaces results, or sets the empty state if it has
                            // no rows.
                            if (curPage <= FIRST_PAGE) {
                                if (list.isNullOrEmpty()) {
                                    setEmpty()
                                } else {
                                    setNormal()
                                    // isLastPage is set by the subclass, so whether load-more
                                    // stays on depends on it.
                                    noMore = isLastPage
                                    results.value = list.toMutableList()
                                }
                            } else {
                                // An empty later page leaves results alone and keeps noMore true;
                                // curPage still advances.
                                if (!list.isNullOrEmpty()) {
                                    setNormal()
                                    noMore = isLastPage
                                    // The rows are appended in place and the value is set again so
                                    // observers fire; if results is null, nothing is added.
                                    results.value = results.value?.apply {
                                        addAll(list)
                                    }
                                }
                            }
                            if (isRefresh) {
                                endRefresh(noMore)
                            } else {
                                endLoad(noMore)
                            }
                        }, { throwable ->
                            if (lodPage == FIRST_PAGE){
                                // Only a first-page failure shows the error state. A later failure
                                // just ends load-more, and curPage is unchanged, so the next
                                // attempt asks for the same page.
                                setError(throwable)
                            }else {
                                endLoad(false)
                            }
                        })
        )
    }

    fun deleteSuccess(position: Int) {
        deleteWait.success()
        results.value?.apply {
            // The position must be a valid index in results, or removeAt throws.
            removeAt(position)
        }
        // The list was changed in place, so the same list is set again to notify observers.
        results.value = results.value
    }

    fun deleteFailed() {
        deleteWait.error()
    }

    fun deleteWaitStart(){
        deleteWait.start()
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes any load still pending.
        compositeDisposable.clear()
    }


    abstract fun initData(data: Bundle?)
}
