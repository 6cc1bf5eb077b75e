package org.soltenex.mobile.view.business.search.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.model.data.course.SearchResultData

import org.soltenex.mobile.model.data.search.FilterData

/**
 * View contract for the search results screen. The presenter drives the keyword, the sort, type
 * and filter popups, the result list, and the load-more and refresh states through it.
 */
interface IEdxSearchView : BaseContract.IView {

    // The current search keyword
    fun getKeyWord(): String?

    // Set the initial filtering condition
    fun setInitialCondition(key: String, value: String)

    // Show the sort popup window
    fun showSortWindow()

    // Set the initial sort index
    fun setInitialSortIndex(sortIndex: Int)

    // Show the type window
    fun showLiveTypeWindow()

    // Set the initial type index
    fun setTypeIndex(typeIndex: Int)

    // Show the filter window
    fun showFilterWindow()

    // Set the filter pop-up page data
    fun setFilterData(data: FilterData?)

    // Set search keywords
    fun setKeyWord(keyWord: String?)

    // Refresh search results
    fun setResultData(data: List<SearchResultData.SearchResult>?)

    // Enable or disable pull-up load more
    fun setLoadMoreEnable(hasNext: Boolean)

    // Loading has completed
    fun showLoadingCompleted()

    // Loading more has failed
    fun showLoadMoreFailed()

    // Loading more has completed
    fun showLoadMoreCompleted()

    // Refreshing has failed
    fun showRefreshFailed()

    // Refreshing has completed
    fun showRefreshCompleted()

    // Set the status of the toolbar
    fun setToolbarTouchable(touchable: Boolean)
}
