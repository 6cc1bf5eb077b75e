/*
 * Callbacks the program list presenter uses to drive its screen: end states for loading, refresh
 * and load-more, whether more pages exist, and list data.
 */
package com.ralmeren.mprogram.contract

import com.huawei.common.base.mvp.BaseContract
import com.ralmeren.mprogram.model.ProgramDetailInfo

interface IProgramListView: BaseContract.IView {
    fun showLoadMoreFailed()
    fun showLoadMoreCompleted()
    fun showLoadingCompleted()
    fun showRefreshFailed()
    fun showRefreshCompleted()
    fun setLoadMoreEnable(hasNext: Boolean)
    fun setResultData(programItems: MutableList<ProgramDetailInfo>?)
    fun setLocalResultData(programItems: MutableList<out ProgramDetailInfo>?)
}
