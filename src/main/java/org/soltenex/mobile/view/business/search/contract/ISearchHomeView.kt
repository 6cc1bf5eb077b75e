package org.soltenex.mobile.view.business.search.contract

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.search.TypeHeadCourse

/**
 * View contract for the search home page: hot list, history, type-ahead courses and the search
 * input.
 */
interface ISearchHomeView : BaseContract.IView {

    // Finish the current page
    fun finishCurrentPage()

    // Refresh hot list data
    fun refreshSearchHot(searchHotList: List<String>?)

    // refresh history list data
    fun refreshSearchHistory(searchHistoryList: List<String>?)

    // typeHeadCourses data
    fun refreshTypeHeadCourses(typeHeadCourses: MutableList<TypeHeadCourse>?)

    // edittext Focus in for editing
    fun initEnterEdit(keyWord: String?)
}
