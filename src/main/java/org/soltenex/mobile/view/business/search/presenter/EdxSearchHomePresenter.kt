/*
 * Drives the search entry screen. On init it reads the launch extras, fills the input box and
 * loads hot searches, while history loads only through refreshHistoryOnResume. Each request goes
 * through addDisposableObserver, and its result is pushed to the ISearchHomeView. A submitted
 * keyword is saved to history for non-visitors, then either returned to the calling result page or
 * used to open EdxSearchResultActivity, and the page closes. The flags set in initData decide
 * which route routeToSearch takes, so initData must run first.
 */
package org.soltenex.mobile.view.business.search.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.huawei.common.base.mvp.BaseRxPresenter
import com.huawei.common.business.analytic.EdxAnalytics
import com.huawei.common.utils.other.ToastUtils
import com.ralmeren.constants.LoginPrefs

import org.soltenex.mobile.R
import org.soltenex.mobile.model.api.search.SearchApi
import org.soltenex.mobile.view.business.search.EdxSearchResultActivity
import org.soltenex.mobile.view.business.search.contract.ISearchHomeView

class EdxSearchHomePresenter : BaseRxPresenter<ISearchHomeView>() {
    override fun initData(args: Bundle?) {
        super.initData(args)
        args?.let {
            // When the extra is absent the code defaults to -1, and any other value marks the page
            // as opened from the result page.
            val edxResultSearchRequestCode = it.getInt("edx_result_search_request_code", -1)
            val searchKey = it.getString("search_keyword")

            // 判断是否是从subportal 入口到search
            isFromSubportal = it.getBoolean("is_from_subportal", false)
            subportalName = it.getString("subportal_name")

            if (edxResultSearchRequestCode != -1) {
                isFromResultPage = true
            }
            mView.initEnterEdit(searchKey)
        }
        // Hot searches are fetched even when args is null.
        fetchSearchHot()
    }

    private val searchApi by lazy { SearchApi.getInstance() }

    private var isFromResultPage = false

    private var isFromSubportal = false

    private var subportalName : String? = null

    // 查询建议
    fun getRelatedSearch(queryText: String?) {
        // Null or empty text returns without a request, so the suggestions already shown are left
        // in place.
        if (queryText == null || queryText.isEmpty()) return
        addDisposableObserver(searchApi.getTypeHeadResults(queryText)
                .subscribe { result ->
                    mView.refreshTypeHeadCourses(result?.results?.courses)
                })
    }

    // 历史搜索
    private fun fetchSearchHistory() {
        // Visitors send no history request, so the history list stays as the view left it.
        if (isVisitor()) return
        addDisposableObserver(searchApi.searchHistory
                .subscribe {
                    // An empty history list does not call the view, so older items are not cleared
                    // here.
                    if (it.data.isNotEmpty()) {
                        mView.refreshSearchHistory(it.data)
                    }
                })
    }

    // 热门搜索
    private fun fetchSearchHot() {
        addDisposableObserver(searchApi.searchHot
                .subscribe {
                    mView.refreshSearchHot(it.results)
                })
    }

    fun refreshHistoryOnResume() {
        fetchSearchHistory()
    }

    fun goToSearch(context: Activity, keyWord: String) {
        // The check is true only for length 1. For example, "a" shows the too-short toast and
        // returns, while "" or "ab" go on to routeToSearch.
        if(keyWord.isNotEmpty() && keyWord.length in 1..1){
            ToastUtils.toastShort(context, context.resources.getString(R.string.string_too_short))
            return
        }
        routeToSearch(context, keyWord)
        EdxAnalytics.trackHomeSearch("all",keyWord)
    }

    fun routeToSearch(context: Activity, keyWord: String) {
        // The keyword is saved before navigating, and the save's reply is only logged.
        saveSearchHistory(keyWord)

        // 如果是从结果页点击搜索到本页面，则把关键词返回给结果页
        if (isFromResultPage) {
            val intent = Intent()
            intent.putExtra("search_keyword", keyWord)
            // Result code 1 with the keyword hands the keyword back to the page that started this
            // one, and no new activity is started.
            context.setResult(1, intent)
        }
        // 否则进入结果页
        else {
            // 判断当前搜索是否是从subportal 到编辑页
            if(isFromSubportal){
                context.startActivity(Intent(context, EdxSearchResultActivity::class.java).apply {
                    putExtra("search_keyword", keyWord)
                    putExtra("is_from_subportal",true)
                    putExtra("subportal_name",subportalName)
                })
            }else{
                context.startActivity(Intent(context, EdxSearchResultActivity::class.java).apply {
                    putExtra("search_keyword", keyWord)
                })
            }

        }
        // The page is closed on every route.
        mView.finishCurrentPage()
    }

    // 保留历史搜索
    private fun saveSearchHistory(inputText: String) {

        if (isVisitor()) return
        addDisposableObserver(searchApi.saveSearchKey(inputText)
                .subscribe{
                    Log.i("tiaoshi", "save search "+it.string())
                }
        )
    }

    // 删除历史搜索
    fun deleteSearchHistory() {

        if (isVisitor()) return
        addDisposableObserver(searchApi.deleteSearchHistory()
                .subscribe{
                    Log.i("tiaoshi", "delete search "+it.string())
                }
        )

    }

    /**
     * The login state is read from LoginPrefs on each call, so a change is seen by the next
     * request.
     */
    fun isVisitor() = LoginPrefs.getInstance().isVisitor
}
