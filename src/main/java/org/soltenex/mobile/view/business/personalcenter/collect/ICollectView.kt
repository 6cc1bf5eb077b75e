/*
 * Callbacks that CollectPresenter uses to show the collect list, its paging state and the result
 * of removing an entry.
 */
package org.soltenex.mobile.view.business.personalcenter.collect

import com.huawei.common.base.mvp.BaseContract

import org.soltenex.mobile.model.data.course.CollectItem

interface ICollectView : BaseContract.IView {
    fun cancelCollectSuccess(position: Int)
    fun cancelCollectFailed()
    /**
     * May receive null when the response carries no results list.
     */
    fun setResultData(collectItems: List<CollectItem>?)
    fun setLoadMoreEnable(hasNext: Boolean)
    fun showRefreshCompleted()
    fun showRefreshFailed()
    fun showLoadMoreCompleted()
    fun showLoadMoreFailed()
    fun showLoadingCompleted()
}
