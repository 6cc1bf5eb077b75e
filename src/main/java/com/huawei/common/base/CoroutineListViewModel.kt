/*
 * Pages a list from an abstract repository call, merges every page into one LiveData list, and
 * turns each outcome into state changes and end-of-refresh or end-of-load signals. loadList runs
 * loadData in a UI coroutine and routes any failure to handleError. isLastPage is read right after
 * getListFromRepository returns, so a subclass updates it there to stop paging.
 */
package com.huawei.common.base

import androidx.lifecycle.MutableLiveData

abstract class CoroutineListViewModel<T> : CoroutineViewModel() {

    private val FIRST_PAGE: Int = 1
    private var curPage: Int = 0
    private var lodPage: Int = 0
    protected var isLastPage: Boolean = false

    var results = MutableLiveData<MutableList<T>>()

    fun loadList(isRefresh: Boolean, showLoading: Boolean) {
        launchOnUITryCatch(tryBlock = {
            loadData(isRefresh, showLoading)
        }, catchBlock = {
            handleError(it)
        })
    }

    private suspend fun loadData(isRefresh: Boolean, showLoading: Boolean) {
        // For example, with curPage at 3, a load-more requests page 4, while a refresh always
        // requests page 1.
        lodPage = curPage + 1
        if (isRefresh) {
            lodPage = FIRST_PAGE
        }
        if (showLoading) {
            startLoading()
        }
        val list = getListFromRepository(lodPage)
        // curPage moves only after the fetch returns; if the fetch throws, curPage is unchanged
        // and lodPage still holds the failed page for handleError.
        curPage = lodPage
        // It stays true on an empty result, so an empty page also ends further loading.
        var noMoreData = true
        if (curPage <= FIRST_PAGE) {
            /**
             * 包括第一页和刷新操作
             */
            if (list.isNullOrEmpty()) {
                setEmpty()
            } else {
                setNormal()
                noMoreData = isLastPage
                results.value = list.toMutableList()
            }
        } else {
            /**
             * 加载下一页的数据
             */
            if (!list.isNullOrEmpty()) {
                setNormal()
                noMoreData = isLastPage
                // The existing list is appended in place and the same instance is reassigned so
                // that observers are notified.
                val target = results.value
                target?.addAll(list)
                results.value = target
            }
        }

        if (isRefresh) {
            endRefresh(noMoreData)
        } else {
            endLoad(noMoreData)
        }
    }


    /**
     * position is an index into results.value.
     */
    fun deleteSuccess(position: Int) {
        deleteWait.success()
        val mutableList = results.value
        mutableList?.removeAt(position)
        results.value = mutableList
    }

    fun deleteFailed() {
        deleteWait.error()
    }

    fun deleteWaitStart() {
        deleteWait.start()
    }

    private fun handleError(throwable: Throwable) {
        // A failure on page one shows the error state and ends the refresh with no more data; a
        // later page only ends the load-more, so load-more stays allowed.
        if (lodPage == FIRST_PAGE) {
            setError(throwable)
            endRefresh(true)
        } else {
            endLoad(false)
        }
    }


    abstract suspend fun getListFromRepository(page: Int): List<T>?

}
