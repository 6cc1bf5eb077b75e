/*
 * Loads the program list either from a JSON string passed in the bundle or page by page from
 * ProgramApi, then drives the view. refresh and loadMore first set their flag and adjust
 * mPageIndex, then call requestData. loadData reads those flags to decide whether the fetched page
 * replaces or extends programPage and which completion callback to fire. handleError uses the same
 * flags to undo state. Each flag is cleared when its request finishes or fails.
 */
package com.ralmeren.mprogram.presenter

import android.os.Bundle
import android.util.Log
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.huawei.common.base.mvp.BaseKtPresenter
import com.ralmeren.mprogram.api.ProgramApi
import com.ralmeren.mprogram.contract.IProgramListView
import com.ralmeren.mprogram.model.ProgramDetailInfo
import com.ralmeren.mprogram.model.ProgramPage

class ProgramListPresenter: BaseKtPresenter<IProgramListView>(){
    companion object{
        const val TAG = "ProgramListPresenter"
    }

    /**
     * The 1-based page number sent with the next request.
     */
    private var mPageIndex: Int = 1
    private var isRefreshing: Boolean = false
    private var isLoadingMore: Boolean = false
    /**
     * Holds the pages fetched so far. Its results list is what the view displays.
     */
    private var programPage: ProgramPage<ProgramDetailInfo>? = null
    private val programApi by lazy { ProgramApi.instance }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // A non-empty "program_list_str" switches to local mode, and no network request is made.
        bundle?.getString("program_list_str")?.let {
            if(it.isNotEmpty()){
                loadLocalData(it)
                return
            }
        }
        requestData()
    }

    private fun loadLocalData(programListJson: String){
        var programList: MutableList<ProgramDetailInfo>? = null
        try {
            // A parse failure leaves the list null. The view still receives the call and turns off
            // paging.
            programList = JSONArray.parseArray(programListJson, ProgramDetailInfo::class.java)
        }catch (e: JSONException){
            Log.e(TAG, Log.getStackTraceString(e))
        }
        mView.setLocalResultData(programList)
    }

    private fun requestData() {
        launchOnUITryCatch({ loadData() }, { throwable: Throwable -> handleError(throwable) })
    }

    suspend fun loadData(){
        // The full-screen loading state is shown only for a first load or retry, not while a
        // gesture's own indicator is running.
        if (!(isRefreshing || isLoadingMore)) {
            mView.showLoading()
        }
        val data = programApi.getProgramList(false, mPageIndex)
        if (isLoadingMore) { //上拉加载
            isLoadingMore = false
            mView.showLoadMoreCompleted()

            if (programPage == null) {
                programPage = data
            } else {
                // next is taken from the newest page, so whether load-more stays enabled follows
                // the last page fetched.
                programPage!!.next = data.next
                // An empty accumulated list is replaced rather than appended to.
                if (programPage!!.results.isEmpty()) {
                    programPage!!.results = data.results
                } else {
                    programPage!!.results.addAll(data.results)
                }
            }
        } else if (isRefreshing) { //下拉刷新
            isRefreshing = false
            programPage = data
            mView.showRefreshCompleted()
        } else {
            programPage = data
            mView.showLoadingCompleted()
        }

        // An empty or missing result shows the empty state and blocks further load-more.
        if (programPage != null) {
            if (programPage?.results?.isEmpty() == true) {
                mView.showEmpty()
                mView.setLoadMoreEnable(false)
            } else {
                mView.setResultData(programPage?.results)
                mView.setLoadMoreEnable(programPage?.next != null)
            }
        } else {
            mView.showEmpty()
            mView.setLoadMoreEnable(false)
        }
    }

    private fun handleError(throwable: Throwable){
        when {
            isLoadingMore -> {
                // For example, after page 1 has loaded, loadMore raises the index to 2. If that
                // fails, the index returns to 1, so the next attempt asks for page 2 again.
                mPageIndex--//加载失败页码需要回退
                isLoadingMore = false
                mView.showLoadMoreFailed()
            }
            isRefreshing -> {
                isRefreshing = false
                mView.showRefreshFailed()
            }
            else -> {
                // Only a first load or retry reports the error to the view. Gesture failures just
                // stop their indicator.
                mView.showError(throwable)
            }
        }
    }

    /**
     * Starts again from page 1. The flags are left as they are.
     */
    override fun retry() {
        resetPageIndex()
        requestData()
    }

    /**
     * 下拉刷新数据
     */
    fun refresh() {
        // The flag must be set before requestData so loadData replaces programPage instead of
        // appending to it.
        isRefreshing = true
        resetPageIndex()
        requestData()
    }

    /**
     * 上拉加载数据
     */
    fun loadMore() {
        // The index is raised before the request. handleError lowers it again if the request
        // fails.
        isLoadingMore = true
        mPageIndex++
        requestData()
    }

    private fun resetPageIndex(){
        mPageIndex = 1
    }
}
